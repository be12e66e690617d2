/*
 * Provides one shared entry point for a push-messaging SDK: it stores settings through
 * SdkSettings, DataKeyUtil and Logger, and passes message queries, counts and read or delete
 * updates to a MessageDatabase. getInstance creates the single TmsManager on its first call. On
 * every call it also replaces a static Context, which all instance methods without a Context
 * parameter use. Call getInstance first, because before that the static Context is null.
 * List-returning methods walk a database Cursor, build one model object per row and close the
 * Cursor. The nested Builder collects options and applies all of them at once in build, which
 * calls getInstance before writing anything.
 */
package com.tms.sdk;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import com.tms.sdk.common.util.DataKeyUtil;
import com.tms.sdk.common.util.DialogConfig;
import com.tms.sdk.common.util.Logger;
import com.tms.sdk.common.util.Options;
import com.tms.sdk.common.util.RetryPolicy;
import com.tms.sdk.common.util.NotificationOptions;
import com.tms.sdk.common.util.PreferenceStore;
import com.tms.sdk.common.util.StringUtils;
import com.tms.sdk.common.util.SdkSettings;
import com.tms.sdk.common.util.NotificationBuilder;
import com.tms.sdk.db.MessageDatabase;
import com.tms.sdk.push.PushReceiver;

import java.io.Serializable;
import java.util.ArrayList;

import model.Message2;
import model.MessageGroup;

public class TmsManager implements PushConstants, Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Created lazily by getInstance and set back to null by clearInstance. Every caller of
     * getInstance gets this same object until it is cleared.
     */
    private static TmsManager instance;
    /**
     * Set to true only by registerToken and kept only in memory. A new instance made after
     * clearInstance starts again at false.
     */
    public boolean registered = false;
    /**
     * Obtained once in the constructor. Every message query, count and read or delete update in
     * this class goes through it.
     */
    private MessageDatabase database = null;

    /**
     * Null until setNotificationState runs, and replaced on each later call. getNotificationState
     * returns whatever the last call stored.
     */
    private static NotificationPopup notificationState = null;

    @Deprecated
    public static NotificationPopup getNotificationState() {
        return notificationState;
    }

    /**
     * Overwritten on every getInstance call, so the last Context passed wins. Instance methods
     * without a Context parameter and the static clearInstance all read it.
     */
    private static Context appContext = null;

    private void setAppContext(Context context) {
        appContext = context;
    }

    /**
     * Runs only when getInstance finds no instance. It opens the database and seeds missing
     * preference flags before any caller can use the object.
     */
    private TmsManager(Context context) {

        database = MessageDatabase.getInstance(context);
        Logger.info("Version:3.9.36,UpdateDate:202407301745");

        initDefaultFlags(context);
    }

    /**
     * The project id is logged through ctx before the instance check, so this works even on the
     * first call. The instance is built only once, but the Context is refreshed on every call. For
     * example, calling first with an Activity and then with the application context leaves the
     * application context stored.
     */
    public static TmsManager getInstance(Context ctx) {
        Logger.debug("getInstance:projectId=" + SdkSettings.getGcmProjectId(ctx));

        if (instance == null) {
            instance = new TmsManager(ctx);
        }
        // Runs even when the instance already exists, which keeps the static Context pointed at
        // the latest caller's Context.
        instance.setAppContext(ctx);
        return instance;
    }

    /**
     * Writes a default only when StringUtils.isEmpty reports the stored value as empty, so values
     * chosen earlier survive later constructions, such as the one after clearInstance. For
     * example, a stored ring_flag of "N" stays "N", while a missing one becomes "Y". alert_flag
     * and logined_state default to "N".
     */
    private void initDefaultFlags(Context context) {
        if (StringUtils.isEmpty(DataKeyUtil.getValue(context, "ring_flag"))) {
            DataKeyUtil.setValue(context, "ring_flag", "Y");
        }
        if (StringUtils.isEmpty(DataKeyUtil.getValue(context, "vibe_flag"))) {
            DataKeyUtil.setValue(context, "vibe_flag", "Y");
        }
        if (StringUtils.isEmpty(DataKeyUtil.getValue(context, "alert_flag"))) {
            DataKeyUtil.setValue(context, "alert_flag", "N");
        }
        if (StringUtils.isEmpty(DataKeyUtil.getValue(context, "logined_state"))) {
            DataKeyUtil.setValue(context, "logined_state", "N");
        }
        // Stored as the string "-1", not as a number.
        if (StringUtils.isEmpty(DataKeyUtil.getValue(context, "max_user_msg_id"))) {
            DataKeyUtil.setValue(context, "max_user_msg_id", "-1");
        }
    }

    /**
     * Resets the stored device certificate status through the static Context, then drops the
     * singleton. If the settings write throws, the instance is kept and the method returns false.
     * The static Context is left as it was. The next getInstance builds a new instance, which
     * fetches the database again and re-runs the default-flag seeding.
     */
    public static boolean clearInstance() {
        boolean result = true;
        try {
            SdkSettings.setDeviceCertStatus(appContext, "");
            instance = null;
        } catch (Exception e) {
            result = false;
        }

        return result;
    }

    /**
     * Writes the MQTT flag through the static Context; the Builder writes the same setting through
     * setPushEnabled.
     */
    public void setPushEnabled(boolean enabled) {
        SdkSettings.setMqttFlag(appContext, enabled);
    }

    public int countMessages(String msgGrpCode) {
        return this.database.countUnreadInGroup(msgGrpCode);
    }

    /**
     * SdkSettings.setMqttServerUrls receives the SSL URL before the TCP URL, and Builder.build
     * passes them in the same order.
     */
    public void setServerUrls(String mqttTcpUrl, String mqttSslUrl) {
        SdkSettings.setMqttServerUrls(appContext, mqttSslUrl, mqttTcpUrl);
    }

    /**
     * The long returned by the database is passed back unchanged. The same holds for the three
     * mark-read methods below.
     */
    public long updateMessage(String msgCode, ContentValues values) {
        return this.database.updateGroupValues(msgCode, values);
    }

    /**
     * Both range bounds are passed as strings, exactly as given.
     */
    public long markGroupReadRange(String msgGrpCd, String firstUserMsgId, String lastUserMsgId) {
        return this.database.markGroupRangeRead(msgGrpCd, firstUserMsgId, lastUserMsgId);
    }

    public long markMessageRead(String msgId) {
        return this.database.markReadByMsgId(msgId);
    }

    public long markUserMessageRead(String userMsgId) {
        return this.database.markReadByUserMsgId(userMsgId);
    }

    @Deprecated
    private long getIndexByMsgCode(String messageCode) {
        return -1;
    }

    @Deprecated
    private long getIndexByMsgId(String msgId) {
        return -1;
    }

    @Deprecated
    private long getIndexByUserMsgId(String userMsgId) {
        return -1;
    }

    /**
     * Three search variants share the same group and query arguments; each passes them to a
     * different database search method. The caller owns each returned Cursor and should close it.
     */
    public Cursor queryGroupMessages(String groupCode, String query) {
        return this.database.searchTitleAndText(groupCode, query);
    }

    public Cursor queryMatchingGroupMessages(String groupCode, String query) {
        return this.database.searchText(groupCode, query);
    }

    public Cursor queryGroupMessagesByTitle(String groupCode, String query) {
        return this.database.searchTitle(groupCode, query);
    }

    /**
     * The token is persisted first; the in-memory registered flag is set only after that write.
     */
    public void registerToken(String gcmToken) {
        SdkSettings.setRegistrationId(appContext, gcmToken);
        registered = true;
    }

    /**
     * A value of -1 clears the stored large icon. Any other id is decoded from the app's
     * resources. applyNotificationConfig calls this when the config sets a large-icon resource id.
     */
    private void setIconResource(int drawableId) {
        if (drawableId == -1) {
            SdkSettings.saveLargeIcon(appContext, null);
        } else {
            // BitmapFactory.decodeResource returns null when the resource cannot be decoded, and
            // that null is then stored.
            Bitmap icon = BitmapFactory.decodeResource(appContext.getResources(), drawableId);
            SdkSettings.saveLargeIcon(appContext, icon);
        }
    }

    /**
     * applyNotificationConfig calls this after setIconResource. So when a config holds both a
     * large-icon resource id and a Bitmap, the Bitmap is written last and is the one that stays
     * stored.
     */
    private void setIconBitmap(Bitmap iconBitmap) {
        SdkSettings.saveLargeIcon(appContext, iconBitmap);
    }

    public void setAppKey(String appKey) {
        SdkSettings.setAppKey(appContext, appKey);
    }

    public void setSenderId(String senderId) {
        SdkSettings.setGcmProjectId(appContext, senderId);
    }

    /**
     * Returns the raw stored string. No method in this class writes noti_flag, so the value
     * depends on other code.
     */
    public String getNotiFlag() {
        return DataKeyUtil.getValue(appContext, "noti_flag");
    }

    public String getProjectId() {
        return SdkSettings.getGcmProjectId(appContext);
    }

    public String getDeviceId() {
        return SdkSettings.getCustId(appContext);
    }

    public String getToken() {
        return SdkSettings.getRegistrationId(appContext);
    }

    public int getNotificationDefaults() {
        return SdkSettings.getSmallIconResId(appContext);
    }

    /**
     * Reads the stored badge preference through a new PreferenceStore on each call. getBadgeValue
     * instead counts unread rows in the database.
     */
    public int getBadgeCount() {
        return new PreferenceStore(appContext).getInt("pref_badge_count");
    }

    public void setLandingUrl(String landingUrl) {
        SdkSettings.setServerUrl(appContext, landingUrl);
    }

    public String getMarketingFlag() {
        return DataKeyUtil.getValue(appContext, "mkt_flag");
    }

    public String getNotificationSound() {
        return SdkSettings.getRegistrationId(appContext);
    }

    public String getNotificationImage() {
        return NotificationBuilder.getInstance().getChannelId(appContext);
    }

    public Bitmap getNotificationBitmap() {
        return NotificationBuilder.getInstance().getDefaultLargeIcon(appContext);
    }

    public String getUuid() {
        return SdkSettings.getUuid(appContext);
    }

    public MessageGroup getMessageGroup(String code) {
        return this.database.getMessageGroup(code);
    }

    /**
     * True only for an exact "Y". The seeded default is "N", so this stays false until
     * setAlertFlag(true) runs or a notification config sets its show flag.
     */
    public boolean isAlertEnabled() {
        return "Y".equals(DataKeyUtil.getValue(appContext, "alert_flag"));
    }

    public String getNotificationTitle() {
        return SdkSettings.getAppKey(appContext);
    }

    public String getNotificationMessage() {
        return SdkSettings.getNotiContent(appContext);
    }

    public String getSenderId() {
        return SdkSettings.getGcmProjectId(appContext);
    }

    public String getUserId() {
        return SdkSettings.getAppUserId(appContext);
    }

    /**
     * Each of these Cursor getters passes straight to the database. getRecentMessageCursor and
     * getMessageCursor call the same query.
     */
    public Cursor getAllMessagesCursor() {
        return this.database.queryMessages();
    }

    public Cursor getMessagesCursorByGroup(String msgGrpCode) {
        return this.database.queryMessagesByGroup(msgGrpCode);
    }

    public Cursor getRecentMessageCursor() {
        return this.database.queryMessageGroupList();
    }

    /**
     * Sends the badge-clear broadcast with isAll set to true.
     */
    public void clearNotifications() {
        sendBadgeClearBroadcast(true);
    }

    public Cursor getMessageCursor() {
        return this.database.queryMessageGroupList();
    }

    public Cursor getMessagesByCode(String groupCode) {
        return this.database.queryMessagesByGroupCode(groupCode);
    }

    public Cursor getPagedMessagesByCode(String groupCode, int pageNumber, int pageSize) {
        return this.database.queryMessagesByGroupPage(groupCode, pageNumber, pageSize);
    }

    public Cursor getMessagePage(int pageNumber, int pageSize) {
        return this.database.queryAllMessagesPage(pageNumber, pageSize);
    }

    /**
     * Closes the shared database object; the manager keeps holding that same reference afterwards.
     */
    public void closeDb() {
        this.database.close();
    }

    /**
     * clearAll returns nothing, while deleteMessages returns the database's long result from
     * markAllDeleted.
     */
    public void clearAllMessages() {
        this.database.clearAll();
    }

    public long deleteMessages() {
        return this.database.markAllDeleted();
    }

    /**
     * The explicit Intent targets PushReceiver inside this app. Type 3 puts an int count under the
     * shared extra key.
     */
    public void sendBadgeCountBroadcast(int count) {
        Intent intent = new Intent(appContext, PushReceiver.class);
        intent.setAction("pushreceiver.badge.action");
        intent.putExtra("pushreceiver.badge.type", 3);
        intent.putExtra("pushreceiver.badge.extra", count);
        appContext.sendBroadcast(intent);
    }

    /**
     * Uses the same action and extra key as the count broadcast, but type 4 stores a boolean
     * there. The type value decides how the extra is meant to be read.
     */
    public void sendBadgeClearBroadcast(boolean isAll) {
        Intent intent = new Intent(appContext, PushReceiver.class);
        intent.setAction("pushreceiver.badge.action");
        intent.putExtra("pushreceiver.badge.type", 4);
        intent.putExtra("pushreceiver.badge.extra", isAll);
        appContext.sendBroadcast(intent);
    }

    /**
     * A null config is logged and ignored. Each value is written only when its paired flag is
     * true: E gates A, F gates B, G gates C and H gates D. For example, E true with A false stores
     * false, while E false leaves that setting untouched.
     */
    public void applyBadgeConfig(Options config) {
        if (config == null) {
            Logger.info("BadgeConfig cannot be null");
            return;
        }

        if (config.getOptionE()) {
            SdkSettings.setNotiOBadge(appContext, config.getOptionA());
        }
        if (config.getOptionF()) {
            SdkSettings.setLauncherBadgeEnabled(appContext, config.getOptionB());
        }
        if (config.getOptionG()) {
            SdkSettings.setLauncherBadgeAutoUpdateEnabled(appContext, config.getOptionC());
        }
        if (config.getOptionH()) {
            SdkSettings.setLauncherBadgeAutoClearEnabled(appContext, config.getOptionD());
        }
    }

    /**
     * The Cursor is read from its first row until it passes the last. For an empty result,
     * moveToFirst fails and isAfterLast is already true, so an empty list is returned. The Cursor
     * is closed before returning.
     */
    public ArrayList<MessageGroup> getMessageItemList() {
        Cursor cursor = this.database.queryMessageGroups();
        ArrayList<MessageGroup> list = new ArrayList<MessageGroup>();
        MessageGroup item = null;
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            item = new MessageGroup(cursor);
            list.add(item);
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * getMessageById and findMessageById make the same database call.
     */
    public Message2 getMessageById(String messageId) {
        return this.database.getMessageByMsgId(messageId);
    }

    public Message2 getMessageByUserId(String userMsgId) {
        return this.database.getMessageByUserMsgId(userMsgId);
    }

    /**
     * Computed from the database's unread count, not from the stored badge preference that
     * getBadgeCount reads.
     */
    public int getBadgeValue() {
        return getUnreadCount();
    }

    public ArrayList<Message2> getAllMessages() {
        Cursor cursor = this.database.queryMessages();
        ArrayList<Message2> list = new ArrayList<Message2>();
        Message2 message = null;
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            message = new Message2(cursor);
            list.add(message);
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    public int getUnreadCount() {
        return this.database.countUnread();
    }

    public void setCustomerId(String customerId) {
        SdkSettings.setCustId(appContext, customerId);
    }

    public Message2 findMessageById(String messageId) {
        return this.database.getMessageByMsgId(messageId);
    }

    public int getMessageTotal() {
        return this.database.countActiveMessages();
    }

    /**
     * Logging settings are stored through the static Context, the same ones Builder.build writes.
     */
    public void setLogEnabled(boolean isDebug) {
        Logger.setDebugEnabled(appContext, isDebug);
    }

    public void setLogTag(String tag) {
        Logger.setTag(appContext, tag);
    }

    public int getGroupMessageCount(String messageGroupCode) {
        return this.database.countActiveInGroup(messageGroupCode);
    }

    /**
     * A null config is only logged. Most settings are written only when their "Set" flag is true
     * or the value is non-null. The placeholder, the title and the click activity class are
     * written on every call, so they take whatever the config returns.
     */
    public void applyNotificationConfig(NotificationOptions config) {
        if (config == null) {
            Logger.info("NotificationConfig cannot be null");
            return;
        }

        if (config.isExpandableSet()) {
            SdkSettings.setBigTextMode(appContext, config.isExpandable());
        }
        if (config.isGroupableSet()) {
            SdkSettings.setNotiGroupFlag(appContext, config.isGroupable());
        }
        if (config.isStackableSet()) {
            SdkSettings.setNotificationStackable(appContext, config.isStackable());
        }
        // Written without a check, so a config that never set a placeholder overwrites the stored
        // one with whatever getPlaceholder returns.
        SdkSettings.setNotiContent(appContext, config.getPlaceholder());
        if (config.isVibrateSet()) {
            // These three use the deprecated flag setters. They write the same "Y"/"N" keys that
            // initDefaultFlags seeds and isAlertEnabled reads.
            setVibeMode(config.isVibrate());
        }
        if (config.isRingSet()) {
            setRingMode(config.isRing());
        }
        if (config.isShowSet()) {
            setAlertFlag(config.isShow());
        }
        if (config.isShowWhenForegroundStateOnlySet()) {
            setPopupEnabled(config.isShowWhenForegroundStateOnly());
        }
        if (config.isWakeLockScreenSet()) {
            SdkSettings.setScreenWakeupFlag(appContext, config.isWakeLockScreen());
        }
        if (config.getPopupActivity() != null) {
            SdkSettings.setPushPopupActivity(appContext, config.getPopupActivity());
        }

        // Stored before the image layout options below check it. So a config that turns on the
        // custom layout and sets a scale type gets both stored in this same call.
        if (config.isUseCustomLayoutSet()) {
            SdkSettings.setUseCustomLayout(appContext, config.isUseCustomLayout());
        }
        if (config.isSmallIconResIdSet()) {
            SdkSettings.setSmallIconResId(appContext, config.getSmallIconResId());
        }
        if (config.isLargeIconResIdSet()) {
            setIconResource(config.getLargeIconResId());
        }
        if (config.isColorSet()) {
            SdkSettings.setNotiBackColor(appContext, config.getColor());
        }
        if (config.isSoundResIdSet()) {
            SdkSettings.setNotiSoundResId(appContext, config.getSoundResId());
        }
        SdkSettings.setNotiTitle(appContext, config.getTitle());
        if (config.getTitleColor() != null) {
            SdkSettings.setNotiTitleColor(appContext, config.getTitleColor());
        }
        if (config.getContentColor() != null) {
            SdkSettings.setNotiContentColor(appContext, config.getContentColor());
        }
        if (config.getTimeColor() != null) {
            SdkSettings.setNotiTimeColor(appContext, config.getTimeColor());
        }
        if (config.getSubTextColor() != null) {
            SdkSettings.setNotiSubTextColor(appContext, config.getSubTextColor());
        }
        if (config.isActionButtonEnabledSet()) {
            SdkSettings.setActionButtonEnabled(appContext, config.isActionButtonEnabled());
        }
        // Action texts are skipped when null or empty, while intents and receivers are skipped
        // only when null.
        if (!TextUtils.isEmpty(config.getLeftActionText())) {
            SdkSettings.setLeftActionText(appContext, config.getLeftActionText());
        }
        if (config.getLeftActionIntent() != null) {
            SdkSettings.setLeftActionIntent(appContext, config.getLeftActionIntent());
        }
        if (!TextUtils.isEmpty(config.getRightActionText())) {
            SdkSettings.setRightActionText(appContext, config.getRightActionText());
        }
        if (config.getRightActionIntent() != null) {
            SdkSettings.setRightActionIntent(appContext, config.getRightActionIntent());
        }
        if (config.getLeftActionReceiver() != null) {
            SdkSettings.setLeftActionReceiver(appContext, config.getLeftActionReceiver());
        }
        if (config.getRightActionReceiver() != null) {
            SdkSettings.setRightActionReceiver(appContext, config.getRightActionReceiver());
        }
        if (config.isPrioritySet()) {
            SdkSettings.setNotificationPriority(appContext, config.getPriority());
        }
        if (config.isVisibilitySet()) {
            SdkSettings.setNotiVisibility(appContext, config.getVisibility());
        }
        if (config.isTimeEnabledSet()) {
            // The time window is stored only when both ends are non-empty. For example, "2200" and
            // "0700" are saved as "22000700".
            setDoNotDisturb(config.isTimeEnabled());
        }
        if (!TextUtils.isEmpty(config.getStartTime()) && !TextUtils.isEmpty(config.getEndTime())) {
            setDoNotDisturbTime(config.getStartTime(), config.getEndTime());
        }
        if (config.getLargeIcon() != null) {
            setIconBitmap(config.getLargeIcon());
        }
        if (config.isShowThumbnailByImageSet()) {
            SdkSettings.setShowThumbnail(appContext, config.isShowThumbnailByImage());
        }
        if (config.isShowThumbnailWhenExpandedSet()) {
            SdkSettings.setShowThumbnailWhenExpanded(appContext, config.isShowThumbnailWhenExpanded());
        }
        if (config.isShowLargeIconWhenExpandedSet()) {
            SdkSettings.setShowLargeIconWhenExpanded(appContext, config.isShowLargeIconWhenExpanded());
        }
        // These three image options are stored only when the custom-layout setting is already
        // true. Otherwise only an error is logged, and the other settings are still written.
        if (config.isScaleTypeSet()) {
            if (SdkSettings.isUseCustomLayout(appContext)) {
                SdkSettings.setExpandedImageScaleType(appContext, config.getScaleType());
            } else {
                Logger.error("If you want to use ImageScaleType, you must call useCustomLayout(true)");
            }
        }
        if (config.isPaddingTypeSet()) {
            if (SdkSettings.isUseCustomLayout(appContext)) {
                SdkSettings.setExpandedPaddingType(appContext, config.getPaddingType());
            } else {
                Logger.error("If you want to use ImagePaddingType, you must call useCustomLayout(true)");
            }
        }
        if (config.isRatioTypeSet()) {
            if (SdkSettings.isUseCustomLayout(appContext)) {
                SdkSettings.setExpandedRatioType(appContext, config.getRatioType());
            } else {
                Logger.error("If you want to use ImageRatioType, you must call useCustomLayout(true)");
            }
        }

        // The small icon must be declared as TMS_SET_ICON meta-data in the manifest
        int smallIconResId = 0;
        // Any failure, such as a missing package, a null metaData bundle, a missing key unboxed to
        // int, or a value that is not an Integer, leaves the value at 0.
        try {
            ApplicationInfo ai = appContext.getPackageManager().getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            smallIconResId = (Integer) bundle.get("TMS_SET_ICON");
        } catch (Exception ignored) {

        }
        // Settings written above stay stored when this throws, but the click-activity settings
        // below are not written. In Builder.build, the exception also stops the badge, dialog and
        // network configs from being applied.
        if (smallIconResId == 0) {
            throw new IllegalArgumentException("AndroidManifest\uc5d0 smallIcon\uc774 \uc124\uc815\ub418\uc5b4 \uc788\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4. \ud544\uc218\uac12\uc774\ubbc0\ub85c \uc124\uc815\ud558\uc5ec \uc8fc\uc2dc\uae30 \ubc14\ub78d\ub2c8\ub2e4.\n\uc608\uc2dc)<meta-data android:name=\"TMS_SET_ICON\" android:resource=\"@drawable/...\"/>");
        }

        if (!TextUtils.isEmpty(config.getClickAction())) {
            SdkSettings.setClickActivityAction(appContext, config.getClickAction());
        }
        // Written on every call, even when the config gives no click activity.
        SdkSettings.setClickActivityClass(appContext, config.getClickActivity());
        if (config.isClickActionSet()) {
            SdkSettings.setClickActivityUseBackStack(appContext, config.isClickBroadcast());
        }
        if (config.isFlagsSet()) {
            SdkSettings.setClickActivityFlags(appContext, config.getFlags());
        }
        if (config.isEnableSet()) {
            SdkSettings.setClickActivityFlagsEnabled(appContext, config.isEnable());
        }
    }

    /**
     * A null config is only logged. Each dialog style value is written only when its "Set" flag is
     * true. Button texts are skipped only when null, so an empty string is stored, while listener
     * actions are skipped when null or empty.
     */
    public void applyDefaultConfig(DialogConfig config) {
        if (config == null) {
            Logger.info("DefaultConfig cannot be null");
            return;
        }

        if (config.isCancellableSet()) {
            SdkSettings.setCancellable(appContext, config.isCancellable());
        }
        if (config.isCornerStyleSet()) {
            SdkSettings.setCornerStyle(appContext, config.getCornerStyle());
        }
        if (config.isShadowSet()) {
            SdkSettings.setHasShadow(appContext, config.isShadow());
        }
        if (config.isDimOnOutsideSet()) {
            SdkSettings.setDimOnOutside(appContext, config.isDimOnOutside());
        }
        if (config.isTransitionSet()) {
            SdkSettings.setHasTransition(appContext, config.isTransition());
        }
        if (config.isShowOnLockScreenSet()) {
            SdkSettings.setShowOnLockScreen(appContext, config.isShowOnLockScreen());
        }
        if (config.isBackgroundColorSet()) {
            SdkSettings.setBackgroundColor(appContext, config.getBackgroundColor());
        }
        if (config.isTitleColorSet()) {
            SdkSettings.setTitleTextColor(appContext, config.getTitleColor());
        }
        if (config.isEdgeMarginSet()) {
            SdkSettings.setTitleTextSize(appContext, config.getEdgeMargin());
        }
        if (config.isMessageColorSet()) {
            SdkSettings.setContentTextColor(appContext, config.getMessageColor());
        }
        if (config.isMessagePaddingSet()) {
            SdkSettings.setContentTextSize(appContext, config.getMessagePadding());
        }
        if (config.isLeftButtonColorSet()) {
            SdkSettings.setLeftButtonTextColor(appContext, config.getLeftButtonColor());
        }
        if (config.isLeftButtonPaddingSet()) {
            SdkSettings.setLeftButtonTextSize(appContext, config.getLeftButtonPadding());
        }
        if (config.isDividerColorSet()) {
            SdkSettings.setLeftButtonBackgroundColor(appContext, config.getDividerColor());
        }
        if (config.isRightButtonColorSet()) {
            SdkSettings.setRightButtonTextColor(appContext, config.getRightButtonColor());
        }
        if (config.isRightButtonPaddingSet()) {
            SdkSettings.setRightButtonTextSize(appContext, config.getRightButtonPadding());
        }
        if (config.isHighlightColorSet()) {
            SdkSettings.setRightButtonBackgroundColor(appContext, config.getHighlightColor());
        }
        if (config.getLeftButtonText() != null) {
            SdkSettings.setLeftButtonText(appContext, config.getLeftButtonText());
        }
        if (config.getRightButtonText() != null) {
            SdkSettings.setRightButtonText(appContext, config.getRightButtonText());
        }
        if (!TextUtils.isEmpty(config.getLeftButtonAction())) {
            SdkSettings.setLeftButtonClickListenerAction(appContext, config.getLeftButtonAction());
        }
        if (config.getLeftButtonReceiver() != null) {
            SdkSettings.setLeftButtonClickListenerReceiver(appContext, config.getLeftButtonReceiver());
        }
        if (!TextUtils.isEmpty(config.getRightButtonAction())) {
            SdkSettings.setRightButtonClickListenerAction(appContext, config.getRightButtonAction());
        }
        if (config.getRightButtonReceiver() != null) {
            SdkSettings.setRightButtonClickListenerReceiver(appContext, config.getRightButtonReceiver());
        }
    }

    /**
     * A null config is only logged. Timeout, retry count, backoff multiplier, duplicate-request
     * prevention and its minimum interval are each written only when their "Set" flag is true.
     */
    public void applyNetworkConfig(RetryPolicy config) {
        if (config == null) {
            Logger.info("NetworkConfig cannot be null");
            return;
        }

        if (config.isTimeoutSet()) {
            SdkSettings.setNetworkTimeout(appContext, config.getTimeout());
        }
        if (config.isMaxRetriesSet()) {
            SdkSettings.setNetworkRetryCount(appContext, config.getMaxRetries());
        }
        if (config.isBackoffMultiplierSet()) {
            SdkSettings.setNetworkBackoffMultiplier(appContext, config.getBackoffMultiplier());
        }
        if (config.isEnabledSet()) {
            SdkSettings.setNetworkPreventDuplicatedRequestEnabled(appContext, config.isEnabled());
        }
        if (config.isInitialDelaySet()) {
            SdkSettings.setNetworkPreventDuplicatedRequestMinimumInterval(appContext, config.getInitialDelayMillis());
        }
    }

    /**
     * The boolean is turned into the stored read-state string: true queries "Y" and false queries
     * "N". The rows are then gathered as in getAllMessages.
     */
    public ArrayList<Message2> getMessagesByRead(boolean isRead) {
        Cursor cursor = this.database.queryMessagesByReadState(isRead ? "Y" : "N");
        ArrayList<Message2> list = new ArrayList<Message2>();
        Message2 message = null;
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            message = new Message2(cursor);
            list.add(message);
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    public ArrayList<Message2> getMessagesByReadAndGroup(boolean isRead, String groupCode) {
        Cursor cursor = this.database.queryGroupMessagesByReadState(isRead ? "Y" : "N", groupCode);
        ArrayList<Message2> list = new ArrayList<Message2>();
        Message2 message = null;
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            message = new Message2(cursor);
            list.add(message);
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * The page number and size are passed through unchanged; the database query decides how they
     * map to rows.
     */
    public ArrayList<Message2> getMessagesByReadGroupPaged(boolean isRead, String groupCode, int pageNumber, int pageSize) {
        Cursor cursor = this.database.queryGroupMessagesPage(isRead ? "Y" : "N", groupCode, pageNumber, pageSize);
        ArrayList<Message2> list = new ArrayList<Message2>();
        Message2 message = null;
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            message = new Message2(cursor);
            list.add(message);
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * Same Cursor-to-list loop as getAllMessages, limited to one group code.
     */
    public ArrayList<Message2> getMessagesByGroup(String groupCode) {
        Cursor cursor = this.database.queryMessagesByGroup(groupCode);
        ArrayList<Message2> messages = new ArrayList<Message2>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            messages.add(new Message2(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        return messages;
    }

    public ArrayList<Message2> getMessagesByGroupPaged(String groupCode, int pageNumber, int pageSize) {
        Cursor cursor = this.database.queryMessagesByGroupPage(groupCode, pageNumber, pageSize);
        ArrayList<Message2> messages = new ArrayList<Message2>();

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            messages.add(new Message2(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        return messages;
    }

    /**
     * Parses both strings with Integer.parseInt; for example, "2" and "20" become page 2 with size
     * 20. Null or non-numeric text throws NumberFormatException before any query runs.
     */
    public ArrayList<Message2> getMessagesByGroupPagedText(String groupCode, String pageNumber, String pageSize) {
        return getMessagesByGroupPaged(groupCode, Integer.parseInt(pageNumber), Integer.parseInt(pageSize));
    }

    /**
     * Combines the "Y"/"N" read-state mapping with paging. The Cursor is closed after the list is
     * built.
     */
    public ArrayList<Message2> getMessagesByReadPaged(boolean isRead, int pageNumber, int pageSize) {
        Cursor cursor = this.database.queryMessagesPage(isRead ? "Y" : "N", pageNumber, pageSize);
        ArrayList<Message2> list = new ArrayList<Message2>();
        Message2 message = null;
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            message = new Message2(cursor);
            list.add(message);
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    public ArrayList<Message2> getMessagesPaged(int pageNumber, int pageSize) {
        Cursor cursor = this.database.queryAllMessagesPage(pageNumber, pageSize);
        ArrayList<Message2> list = new ArrayList<Message2>();
        Message2 message = null;
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            message = new Message2(cursor);
            list.add(message);
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * Stores "Y" or "N". applyNotificationConfig calls this when the config's show flag is set.
     */
    @Deprecated
    public void setAlertFlag(boolean isShowPopup) {
        DataKeyUtil.setValue(appContext, "alert_flag", isShowPopup ? "Y" : "N");
    }

    @Deprecated
    public void setRingMode(boolean isRingMode) {
        DataKeyUtil.setValue(appContext, "ring_flag", isRingMode ? "Y" : "N");
    }

    @Deprecated
    public void setVibeMode(boolean isVibeMode) {
        DataKeyUtil.setValue(appContext, "vibe_flag", isVibeMode ? "Y" : "N");
    }

    /**
     * Unlike setDoNotDisturb, this writes through the Context passed in rather than the static
     * one.
     */
    @Deprecated
    public void setDoNotDisturbWithContext(Context context, boolean isEnable) {
        DataKeyUtil.setValue(context, "do_not_disturb_flag", isEnable ? "Y" : "N");
    }

    public void setDoNotDisturb(boolean isEnable) {
        DataKeyUtil.setValue(appContext, "do_not_disturb_flag", isEnable ? "Y" : "N");
    }

    // Start and end times (HHMM) are stored concatenated
    @Deprecated
    public void setQuietHours(Context context, String startHHmm, String endHHmm) {
        DataKeyUtil.setValue(context, "do_not_disturb_time", startHHmm + endHHmm);
    }

    /**
     * Writes the same key as setQuietHours, but through the static Context, and checks neither
     * input.
     */
    public void setDoNotDisturbTime(String startHHmm, String endHHmm) {
        DataKeyUtil.setValue(appContext, "do_not_disturb_time", startHHmm + endHHmm);
    }

    /**
     * Replaces the static popup state, using the static Context and its package name.
     */
    @Deprecated
    public void setNotificationState(Boolean isPopupActive, String message) {
        notificationState = NotificationPopup.createInstance(appContext, appContext.getPackageName(), isPopupActive, message);
    }

    @Deprecated
    public void setNotificationOrPopup(Boolean isnotiorpopup) {
        // Stores the notification-or-popup choice through the static Context.
        SdkSettings.setNotiOrPopup(appContext, isnotiorpopup);
    }

    @Deprecated
    public void setPopupEnabled(Boolean ispopup) {
        // applyNotificationConfig calls this with the foreground-only display option.
        SdkSettings.setPopupActivityState(appContext, ispopup);
    }

    /**
     * Holds options until build, and writes nothing before then. The two booleans have separate
     * "Set" flags so that an explicit false can be told apart from an option that was never given.
     */
    public static class Builder {
        private boolean logEnabledSet;
        private boolean pushEnabledSet;
        private String senderId;
        private String appKey;
        private String landingUrl;
        private String logTag;
        private String mqttTcpUrl;
        private String mqttSslUrl;
        private NotificationOptions notificationConfig;
        private Options badgeConfig;
        private DialogConfig defaultConfig;
        private RetryPolicy networkConfig;
        private boolean logEnabled = false;
        private boolean pushEnabled = false;

        /**
         * Calls getInstance first, so the static Context used by the apply methods is the Context
         * passed here. String options are written only when non-empty. The URLs are written when
         * either one is non-empty, and both are passed, even if one is null. The configs are then
         * applied in a fixed order: notification, badge, dialog, network.
         */
        public TmsManager build(Context context) {
            TmsManager manager = TmsManager.getInstance(context);
            if (!TextUtils.isEmpty(senderId)) {
                SdkSettings.setGcmProjectId(context, senderId);
            }
            if (!TextUtils.isEmpty(appKey)) {
                SdkSettings.setAppKey(context, appKey);
            }
            if (!TextUtils.isEmpty(landingUrl)) {
                SdkSettings.setServerUrl(context, landingUrl);
            }
            if (logEnabledSet) {
                Logger.setDebugEnabled(context, logEnabled);
            }
            if (!TextUtils.isEmpty(logTag)) {
                Logger.setTag(context, logTag);
            }
            if (pushEnabledSet) {
                SdkSettings.setMqttFlag(context, pushEnabled);
            }
            // Both URLs are passed in the same SSL-then-TCP order as TmsManager.setServerUrls.
            if (!TextUtils.isEmpty(mqttTcpUrl) || !TextUtils.isEmpty(mqttSslUrl)) {
                SdkSettings.setMqttServerUrls(context, mqttSslUrl, mqttTcpUrl);
            }
            NotificationOptions notificationConfig = this.notificationConfig;
            if (notificationConfig != null) {
                manager.applyNotificationConfig(notificationConfig);
            }
            Options badgeConfig = this.badgeConfig;
            if (badgeConfig != null) {
                manager.applyBadgeConfig(badgeConfig);
            }
            DialogConfig defaultConfig = this.defaultConfig;
            if (defaultConfig != null) {
                manager.applyDefaultConfig(defaultConfig);
            }
            RetryPolicy networkConfig = this.networkConfig;
            if (networkConfig != null) {
                manager.applyNetworkConfig(networkConfig);
            }
            return manager;
        }

        public Builder setBadgeConfig(Options badgeConfig) {
            this.badgeConfig = badgeConfig;
            return this;
        }

        /**
         * Marks the flag so build writes the value even when it is false.
         */
        public Builder setLogEnabled(boolean enabled) {
            logEnabled = enabled;
            logEnabledSet = true;
            return this;
        }

        public Builder setLogTag(String tag) {
            logTag = tag;
            return this;
        }

        public Builder setDefaultConfig(DialogConfig defaultDialogConfig) {
            defaultConfig = defaultDialogConfig;
            return this;
        }

        public Builder setSenderId(String senderId) {
            this.senderId = senderId;
            return this;
        }

        public Builder setNetworkConfig(RetryPolicy networkConfig) {
            this.networkConfig = networkConfig;
            return this;
        }

        public Builder setNotificationConfig(NotificationOptions notificationConfig) {
            this.notificationConfig = notificationConfig;
            return this;
        }

        /**
         * As with logging, the "Set" flag makes build write the MQTT flag even for false.
         */
        public Builder setPushEnabled(boolean enabled) {
            pushEnabled = enabled;
            pushEnabledSet = true;
            return this;
        }

        /**
         * Only stores the two URLs; build decides whether to write them.
         */
        public Builder setServerUrls(String tcpUrl, String sslUrl) {
            mqttTcpUrl = tcpUrl;
            mqttSslUrl = sslUrl;
            return this;
        }

        public Builder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setLandingUrl(String url) {
            landingUrl = url;
            return this;
        }
    }
}
