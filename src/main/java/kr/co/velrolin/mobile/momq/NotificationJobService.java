/*
 * Handles incoming push-message intents on a background work queue. onHandleWork reads the message
 * extras and URL-decodes the title and text, then takes one of three paths: keyword filtering,
 * history commands carried in the retry extra, or regular mellelix pushes. Depending on the path
 * it stores or updates rows through PushHistoryDb, raises the badge counter, broadcasts a badge
 * refresh, and may call showNotification. showNotification applies the daytime window, placeholder
 * substitution, the channel and an optional big picture. Delivery preferences come from PrefStore
 * and reach showNotification through a NotificationOptions object, while other components hand
 * work in through enqueueNotification.
 */
package kr.co.velrolin.mobile.momq;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.BaseBundle;
import android.os.Build;
import android.os.PowerManager;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import kr.co.velrolin.mobile.momq.database.PushHistoryDb;
import kr.co.velrolin.mobile.momq.receiver.NotificationReceiver;
import kr.co.velrolin.mobile.momq.util.AlarmScheduler;
import kr.co.velrolin.mobile.momq.util.AppConstants;
import kr.co.velrolin.mobile.momq.util.AppUtils;
import kr.co.velrolin.mobile.momq.util.PrefStore;

/**
 * JobIntentService runs onHandleWork on a worker thread, one intent at a time, so the image
 * download and database writes below stay off the main thread.
 */
public class NotificationJobService extends JobIntentService {

    /**
     * Holds the last result of isOutsideManagerHours, and the mellelix branch shows a notification
     * only while it is true. It starts true, is kept across jobs handled by the same service
     * instance, and is set back to true after each shown notification, so when no manager start
     * and end times are stored the earlier value is reused.
     */
    private boolean withinManagerHours = true;
    private static PushHistoryDb databaseHelper;

    /**
     * Passed to enqueueWork as the job ID, not as an interval; JobIntentService expects the same
     * ID for every enqueue of this service class.
     */
    final static int jobIntervalMs = 1 * 1000;

    /**
     * Hour, minute and second fed to Calendar.set in isWithinAllowedTime, together with the end
     * array below: pushes other than the integrated one are shown only strictly after 08:01:00 and
     * strictly before 21:00:00 local time.
     */
    private static final int _windowStartHour[] = {8,1,0};
    private static final int _windowEndHour[] = {21,0,0};

    /**
     * Per-message delivery switches read from preferences in onHandleWork. showNotification reads
     * ledEnabled and vibrationEnabled directly, while configureBuilder applies LED, vibration and
     * a screen wake in one call.
     */
    private class NotificationOptions {

        private static final int colorLed = 0xFFFF4500;
        private static final int ledOnMs = 2000;
        private static final int ledOffMs = 5000;

        public boolean ledEnabled;
        public boolean vibrationEnabled;
        public boolean soundEnabled;
        public boolean screenWakeEnabled;
        private PowerManager.WakeLock wakeLock;

        /**
         * Mutates and returns the same builder so calls can be chained. The wake lock uses
         * ACQUIRE_CAUSES_WAKEUP so it turns the screen on, and ON_AFTER_RELEASE keeps the screen
         * on briefly after the timed release.
         */
        public NotificationCompat.Builder configureBuilder(
                final Context context, final NotificationCompat.Builder builder) {
            if (ledEnabled) {
                builder.setLights(colorLed, ledOnMs, ledOffMs);
            }
            if (vibrationEnabled) {
                // setDefaults replaces the whole defaults mask, leaving only vibration set.
                builder.setDefaults(Notification.DEFAULT_VIBRATE);
            }
            if (screenWakeEnabled) {
                final PowerManager pm = (PowerManager) context
                        .getSystemService(Context.POWER_SERVICE);
                wakeLock = pm.newWakeLock(
                        PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                                | PowerManager.ACQUIRE_CAUSES_WAKEUP
                                | PowerManager.ON_AFTER_RELEASE, "mellelix");
                // Wake lock is released automatically after 500 ms.
                wakeLock.acquire(500);
            }
            return builder;
        }
    }

    /**
     * Queues the intent so that onHandleWork receives it later on the worker thread.
     */
    public static void enqueueNotification(final Context context,
                                            final Intent intent) {

        JobIntentService.enqueueWork(
                context,
                NotificationJobService.class,
                jobIntervalMs,
                intent);
    }

    private void showNotification(final Context context, final String mMessage, final String mUrl,
                                  final String mTitle, final String mKey, final NotificationOptions notificationOptions) {

        // Keys may carry a fixed suffix. Stripping it lets the integrated key "00" be recognised
        // whether or not the suffix is present.
        final String mRemoveMkey = mKey.replace("|makepowerapp", "");
        // Only the integrated push ("00") ignores the daytime window. Any other key outside the
        // window returns before anything is built or downloaded.
        if (!(mRemoveMkey.equals("00")) && !isWithinAllowedTime()) {
            // 통합푸시 이외의 푸시는 시간에 영향을 받게 된다.
            return;
        }

        final long when = System.currentTimeMillis();

        final Intent myIntent;
        final PendingIntent intent;

        String mNotificationTitle = mTitle;
        String mNotificationMessage = mMessage;

        // 치환 태그가 있으면 사용자 이름을 표시하고 내용은 안내 문구로 바꾼다
        String _username = "";
        if(mNotificationTitle != null && !mNotificationTitle.isEmpty()){
            // A message counts as personalised when the title has [NAME] or the message has any of
            // the five tags. When it does, only [NAME] in the title is substituted, and the body
            // is swapped for a fixed prompt telling the user to open the message in the app, so
            // the other tags never reach the notification text.
            if ((mNotificationTitle.indexOf("[NAME]") != -1) || (mNotificationMessage != null && ((mNotificationMessage.indexOf("[NAME]") != -1) || (mNotificationMessage.indexOf("[COUPON]") != -1)
                    || (mNotificationMessage.indexOf("[RESERVE]") != -1) || (mNotificationMessage.indexOf("[POINT]") != -1) || (mNotificationMessage.indexOf("[EMONEY]") != -1)))) {
                final PrefStore _prefStore = new PrefStore(context);
                _username = _prefStore.getString("PREF_USER_NAME", "");

                if (_username != null && !_username.isEmpty()) {
                    final String strDisplayname = _username;
                    mNotificationTitle = mNotificationTitle.replace("[NAME]", strDisplayname);
                } else {
                    // Fallback display name used when no user name is stored, so [NAME] is never
                    // left in the title.
                    final String strDisplayname = "고객";
                    mNotificationTitle = mNotificationTitle.replace("[NAME]", strDisplayname);
                }
                mNotificationMessage = "알림내용보기에서 내용을 확인하세요!";
            }
        }else{
            // A null or empty title is replaced by the app name and skips tag handling, so tags in
            // the message are shown unchanged in that case.
            mNotificationTitle = context.getString(R.string.app_name);
        }

        // From Android 12 the tap target is an activity rather than a broadcast receiver. Both get
        // the same action and the full push_key, suffix included, which
        // NotificationReceiveActivity strips again.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            myIntent = new Intent(context, NotificationReceiveActivity.class);
        }else{
            myIntent = new Intent(context, NotificationReceiver.class);
        }
        myIntent.setAction(AppConstants.receivedAction);
        myIntent.putExtra("push_key", mKey);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // FLAG_IMMUTABLE is required on Android 12 and later. Request code 0 with
            // FLAG_CANCEL_CURRENT means each new notification cancels the previous PendingIntent,
            // so only the latest push_key stays valid.
            intent = PendingIntent.getActivity(context, 0, myIntent, PendingIntent.FLAG_IMMUTABLE|PendingIntent.FLAG_CANCEL_CURRENT);
        }else{
            intent = PendingIntent.getBroadcast(context, 0, myIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        }

        // 알림에 표시할 이미지를 내려받는다.
        Bitmap bmImg = AppUtils.downloadBitmap(mUrl);
        // The image download above runs on the worker thread; a null bitmap only means the
        // big-picture style is skipped below.
        Bitmap largeicon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);

        // The channel ID is the app name plus "_1"; a different ID would create a separate channel
        // with fresh settings.
        final String MY_PUSH_CHANNEL_ID = this.getString(R.string.app_name) + "_1";
        final String MY_CHANNEL_NAME = this.getString(R.string.app_name);
        final String MY_CHANNEL_DESCRIPTION = this.getString(R.string.app_name);
        final int importanceLevel = NotificationManager.IMPORTANCE_HIGH;

        final NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification Channel, Heads Up Notification을 위한 작업
        NotificationChannel notificationChannel = notificationManager.getNotificationChannel(MY_PUSH_CHANNEL_ID);
        // The channel is created only once, and Android ignores later changes to its vibration
        // setting. The vibration preference in force at the first notification therefore decides
        // channel vibration on Android 8 and later.
        if (notificationChannel == null) {
            NotificationChannel channel = new NotificationChannel(MY_PUSH_CHANNEL_ID, MY_CHANNEL_NAME, importanceLevel);

            if(notificationOptions.vibrationEnabled) {
                // configure the notification channel.
                channel.enableVibration(true);
                channel.setVibrationPattern(new long[]{100L, 1000L});
            }else{
                channel.enableVibration(false);
            }
            channel.setDescription(MY_CHANNEL_DESCRIPTION);

            notificationManager.createNotificationChannel(channel);
        }

        // LED values on the builder take effect only below Android 8, where no channel settings
        // exist.
        final NotificationCompat.Builder _builder = new NotificationCompat.Builder(this, MY_PUSH_CHANNEL_ID);
        if (notificationOptions.ledEnabled) {
            _builder.setLights(NotificationOptions.colorLed, NotificationOptions.ledOnMs, NotificationOptions.ledOffMs);
        }

        // The vibrate pattern waits 100 ms and then vibrates for 1000 ms; on Android 8 and later
        // the channel setting takes over.
        _builder.setContentTitle(mNotificationTitle)
                .setSmallIcon(R.drawable.icon_sys)
                .setContentText(mNotificationMessage)
                .setAutoCancel(true)
                .setContentIntent(intent)
               .setTicker(mNotificationMessage)
                .setVibrate(new long[]{100l, 1000l});

        int iconid = R.drawable.icon_sys;
        _builder.setSmallIcon(iconid);
        _builder.setLargeIcon(largeicon);
        _builder.setColor(Color.parseColor("#7A7A7A"));

        // The big-picture style expands the notification with the downloaded image and repeats the
        // title and message as the expanded title and summary.
        if(bmImg != null){
            final NotificationCompat.BigPictureStyle
                    _bm_style = new NotificationCompat.BigPictureStyle();
            _bm_style.setBigContentTitle(mNotificationTitle);
            _bm_style.setSummaryText(mNotificationMessage);
            _bm_style.bigPicture(bmImg);

            _builder.setStyle(_bm_style);
        }

                Notification n = _builder.build();

        // The fixed ID 100 makes every push replace the notification currently shown instead of
        // stacking.
        notificationManager.notify(100, n);
    }

    /**
     * Stores a history row stamped with date and time to the second. The mellelix branch calls it
     * with display flag "N".
     */
    private static void saveTimedRecord(final Context context, final String mMessage, final String mUrl,
                                        final String mTitle, final String mKey, final String mLoadUrl, final String mCTP, final String pushFlag, final String displayFlag){

        String format = "yyy/MM/dd HH:mm:ss";
        final SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        final long timestamp = System.currentTimeMillis();
        final String date = dateFormat.format(new Date(timestamp));

        // The shared static helper is replaced on every call and closed before returning, so no
        // connection outlives the call.
        databaseHelper = new PushHistoryDb(context);

        databaseHelper.open();

        databaseHelper.insertPushHistory(mMessage, mTitle, mUrl, date, mKey, mLoadUrl, mCTP, pushFlag, displayFlag);

        databaseHelper.close();

    }

    /**
     * Does the same insert as saveTimedRecord but stamps only the date. The keyword path and the
     * "ins" command call it with flags "Y","Y".
     */
    private static void saveDailyRecord(final Context context, final String mMessage, final String mUrl,
                                        final String mTitle, final String mKey, final String mLoadUrl, final String mCTP, final String pushFlag, final String displayFlag){

        String format = "yyy/MM/dd";
        final SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        final long timestamp = System.currentTimeMillis();
        final String date = dateFormat.format(new Date(timestamp));

        databaseHelper = new PushHistoryDb(context);

        databaseHelper.open();

        databaseHelper.insertPushHistory(mMessage, mTitle, mUrl, date, mKey, mLoadUrl, mCTP, pushFlag, displayFlag);

        databaseHelper.close();

    }

    /**
     * Builds today's window from the two arrays and uses strict after/before. For example, 20:59
     * gives true, while 21:30 or 07:00 gives false.
     */
    private static boolean isWithinAllowedTime() {
        // 단순한 시간비교
        boolean isAllowedTime = false;

        Calendar iNow = Calendar.getInstance();
        Calendar iStart = Calendar.getInstance();
        iStart.set(iNow.get(Calendar.YEAR), iNow.get(Calendar.MONTH), iNow.get(Calendar.DAY_OF_MONTH), _windowStartHour[0], _windowStartHour[1], _windowStartHour[2]);
        Calendar iEnd = Calendar.getInstance();
        iEnd.set(iNow.get(Calendar.YEAR), iNow.get(Calendar.MONTH), iNow.get(Calendar.DAY_OF_MONTH), _windowEndHour[0], _windowEndHour[1], _windowEndHour[2]);
        if (iNow.after(iStart) && iNow.before(iEnd)) {
            isAllowedTime = true;
        }

        return isAllowedTime;
    }

    /**
     * Returns true when the current minute of day is before the start or after the end, and false
     * inside the inclusive range. For start "09:30" and end "18:00": at 12:00, 34200 ≤ 43200 ≤
     * 64800 gives false; at 19:00 it gives true. A start later than the end makes every time count
     * as outside. Expects "HH:mm": without a colon the minute stays null and Integer.parseInt
     * throws.
     */
    private boolean isOutsideManagerHours(final String mStartHour, final String mEndHour) {
	   	String startHour = null;
	   	String startMinute = null;
	   	String endHour = null;
	   	String endMinute = null;

	    // 시간 값이 HH:mm 형식이므로 분리하여 값을 얻는다.
	    String[] time1 = mStartHour.split(":");
	    int i = 0;
	    for (String string : time1) {
	    	if(i == 0) {
	    		startHour = string;
	    		// Drops one leading zero: "08" becomes "8" and "00" becomes "0", because
	    		// substring(1,2) keeps only the second character.
	    		if(startHour.startsWith("0")) {
	    			startHour = startHour.substring(1,2);
	    		}
	    	} else {
	    		startMinute = time1[1];
	    		if(startMinute.startsWith("0")) {
	    			startMinute = startMinute.substring(1,2);
	    		}
	    	}
	    	i++;
		}
	    
	    i = 0;
	    String[] time2 = mEndHour.split(":");
	    for (String string : time2) {
	    	if(i == 0) {
	    		endHour = string;
	    		if(endHour.startsWith("0")) {
	    			endHour = endHour.substring(1,2);
	    		}
	    	} else {
	    		endMinute = time2[1];
	    		if(endMinute.startsWith("0")) {
	    			endMinute = endMinute.substring(1,2);
	    		}
	    	}
	    	i++;
		}
	    
	    // 기기의 현재 시간을 얻는다.
	    Calendar mCurrentDateTime = Calendar.getInstance();
	    int nowHour = mCurrentDateTime.get(Calendar.HOUR_OF_DAY);
	    int nowMinute = mCurrentDateTime.get(Calendar.MINUTE);

	    int nowSeconds = toSecondsOfDay(nowHour, nowMinute);
	    int startHourSenconds = toSecondsOfDay(Integer.parseInt(startHour), Integer.parseInt(startMinute));
	    int endHourSeconds = toSecondsOfDay(Integer.parseInt(endHour), Integer.parseInt(endMinute));
	    
	    if(startHourSenconds > nowSeconds || endHourSeconds < nowSeconds) {
	    	return true;
	    }

	   	return false;
	}

    /**
     * Seconds since midnight at minute precision, e.g. 9 h 30 min gives 9*3600 + 30*60 = 34200.
     */
    public int toSecondsOfDay(final int hours, final int minutes) {
        return hours * 60 * 60 + minutes * 60;
    }

    /**
     * Broadcasts the badge action when the foreground process is this app or AppUtils reports the
     * app is in the background; otherwise nothing is sent.
     */
    private void sendBadgeUpdate(final Context context) {
        if (getApplication() != null) {

            ActivityManager am = (ActivityManager)
                    context.getSystemService(Context.ACTIVITY_SERVICE);

            final String processName = AppUtils
                    .getForegroundProcessName(am);

            final boolean isBackground = AppUtils
                    .isAppInBackground(context);

            if ((processName != null
                    && processName.equals(context.getPackageName()))
                    || isBackground == true) {
                final Intent _action = new Intent(
                        "kr.co.velrolin.mobile.momq.pushbadge");

                sendBroadcast(_action);
            }
        }
    }

    /**
     * Sets the display flag of the stored push with this key; the del_n and del_y commands use it.
     */
    private static void updateNotificationFlag(final Context context, final String mKey, final String displayFlag){
        databaseHelper = new PushHistoryDb(context);

        databaseHelper.open();

        databaseHelper.updateUseYnByKey(mKey, displayFlag);

        databaseHelper.close();

    }

    /**
     * Updates the stored row for the key with the new message, title and URLs. The "re" command
     * uses it and then returns without touching the badge or showing anything.
     */
    private static void saveReceivedRecord(final Context context, final String mMessage, final String mTitle,
                                           final String mKey, final String mUrl, final String mLoadUrl){
        databaseHelper = new PushHistoryDb(context);

        databaseHelper.open();

        databaseHelper.updatePushWithCtp(mMessage, mTitle, mKey, mUrl, mLoadUrl);

        databaseHelper.close();

    }

    @Override
    protected void onHandleWork(Intent intent) {
        final Context context = getBaseContext();
        BaseBundle extras = intent.getExtras();
        // getMessageType classifies the intent. Only regular messages are processed below; other
        // types are only logged.
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);
        AppUtils.logMessage(AppUtils.LogLevel.ERROR,
                "GCMIntentService received message type : " + messageType);
        if (!extras.isEmpty()) { // has effect of unparcelling Bundle
            String message;
            String title;
            String ctp = "";
            String key;
            String from;
            String type;
            String url;
            String load_url;

            if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
                    .equals(messageType)) {
                from = intent.getStringExtra("from");
                type = intent.getStringExtra("type");

                message = intent.getStringExtra("message");
                title = intent.getStringExtra("title");
                url = intent.getStringExtra("url");
                key = intent.getStringExtra("key");
                load_url = intent.getStringExtra("load_url");

                ctp = intent.getStringExtra("ctp");

                final String retry = intent.getStringExtra("retry");

                AppUtils.logMessage(AppUtils.LogLevel.DEBUG,
                        "==>mKey :" + key);
                AppUtils.logMessage(AppUtils.LogLevel.DEBUG,
                        "==>mUrl :" + url);
                AppUtils.logMessage(AppUtils.LogLevel.DEBUG,
                        "==>mLoadUrl :" + load_url);

                AppUtils.logMessage(AppUtils.LogLevel.DEBUG,
                        "==>mMessage :" + message);
                AppUtils.logMessage(AppUtils.LogLevel.DEBUG,
                        "==>mTitle :" + title);
                AppUtils.logMessage(AppUtils.LogLevel.DEBUG,
                        "==>mCTP :" + ctp);

                AppUtils.logMessage(AppUtils.LogLevel.DEBUG,
                        "==>mRetry :" + retry);

                // Title and message arrive URL-encoded in EUC-KR; if decoding fails, the raw
                // strings are kept.
                try {
                    if (message != null) {
                        message = URLDecoder.decode(message, "EUC-KR");
                    }
                    if (title != null) {
                        title = URLDecoder.decode(title, "EUC-KR");
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                final PrefStore prefStore = new PrefStore(this);

                final PrefStore KeywordPrefStore = new PrefStore(context);

                // Global notification switch, "Y" when never set.
                String alimValue = prefStore.getString("PREF_ALIM_VALUE",
                        "Y");

                final String mAlimKeywordToggle = KeywordPrefStore
                        .getString("PREF_ALIM_KEYWORD_TOGGLE", null);

                // 통합푸시(00)이면서 CTP 푸시인 경우 키워드 검사를 건너뛴다
                boolean bDisplay = false;
                // 키워드가 제목 또는 내용에 포함된 경우 1
                int iCheckKeyword = 0;
                // 등록된 알림 키워드 수
                int alimkeywordCount = 0;

                // Each delivery switch defaults to on when unset.
                NotificationOptions notificationOptions = new NotificationOptions();
                notificationOptions.ledEnabled = prefStore.getBoolean(
                        "PREF_LED_VALUE", true);
                notificationOptions.vibrationEnabled = prefStore.getBoolean(
                        "PREF_VIBRATION_VALUE", true);
                notificationOptions.soundEnabled = prefStore.getBoolean(
                        "PREF_SOUND_VALUE", true);
                notificationOptions.screenWakeEnabled = prefStore.getBoolean(
                        "PREF_SCREEN_VALUE", true);

                final String KeywordValue = KeywordPrefStore
                        .getString("PREF_ALIM_KEYWORD", null);

                // A comma-separated keyword list such as "sale,event" turns on the keyword path; a
                // null preference skips it entirely.
                if (KeywordValue != null) {
                    final String[] KeywordArray = KeywordValue.split(",");

                    if (KeywordArray != null) {

                        try {
                            alimkeywordCount = KeywordArray.length;

                            if (alimkeywordCount > 0) {
                                // A null key throws here and is caught below. Both match markers
                                // stay unset, while alimkeywordCount is already positive.
                                final String removeKey = key
                                        .replace("|makepowerapp", "");

                                // Integrated pushes with ctp "Y" bypass the keyword match.
                                if ((removeKey != null) && removeKey.equals("00")) {
                                    if ((ctp != null) && ctp.equals("Y")) {
                                        bDisplay = true;
                                    }
                                }

                                if (bDisplay == false) {
                                    // Case-sensitive substring search over the title and message,
                                    // ending at the first hit. Empty keywords, or a null title or
                                    // message, never match.
                                    for (int i = 0; i < alimkeywordCount; i++) {
                                        final String keyword = KeywordArray[i];

                                        if (keyword != null && keyword.length() != 0 && title != null
                                                && message != null) {
                                            if (title.contains(keyword)
                                                    || message.contains(keyword)) {
                                                iCheckKeyword = 1;
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Any push with registered keywords ends here, for every retry value other than
                // re, del_n and del_y, including "ins" and none. Matched pushes are shown only
                // when the global switch is "Y". In every case the badge counter is raised and a
                // dated row is saved with flags "Y","Y".
                if (alimkeywordCount > 0 && !("re".equals(retry) || "del_n".equals(retry) || "del_y".equals(retry))) {
                    if (iCheckKeyword == 1 || bDisplay) {
                        if (alimValue.equals("Y")) {
                            showNotification(context, message, url, title,
                                    key, notificationOptions);
                            sendBadgeUpdate(context);
                        } else if ((mAlimKeywordToggle != null)
                                && mAlimKeywordToggle.equals("on")) {
                            sendBadgeUpdate(context);
                        }

                    } else {
                        // Unmatched pushes are not shown but still refresh the badge.
                        sendBadgeUpdate(context);
                    }

                    AppUtils.incrementBadgeCount(context);
                    saveDailyRecord(context, message,
                            url, title, key, load_url, ctp, "Y", "Y");
                    return;
                }

                // A missing sender or type marks a history command in the retry extra. Each
                // command branch also requires type to be null, so a message with a type but no
                // sender matches none of them.
                if ((from == null) || (type == null)) {
                    if (retry != null) {
                        if ((type == null) && (retry.equals("re"))) {
                            // 푸시 정보를 로컬DB에 저장한다.
                            saveReceivedRecord(this, message,
                                    title, key, url, load_url);
                            // "re" returns here, so it neither counts toward the badge nor shows
                            // anything.
                            return;
                        } else if ((type == null) && (retry.equals("del_n"))) {
                            // 해당 푸시의 표시 플래그를 N으로 바꾼다
                            updateNotificationFlag(this, key, "N");
                        } else if ((type == null) && (retry.equals("del_y"))) {
                            // 해당 푸시의 표시 플래그를 Y로 바꾼다
                            updateNotificationFlag(this, key, "Y");
                        } else if ((type == null) && (retry.equals("ins"))) {
                            // 로컬DB로 푸시 정보저장 및 그에 따른 Badge 설정값 적용

                            // 푸시 로그 키를 저장한다.
                            final String removeKey = key
                                    .replace("|makepowerapp", "");
                            // Only numeric keys without ctp are remembered; "00" and "location"
                            // are skipped, and any other non-numeric key makes Integer.parseInt
                            // throw.
                            if (removeKey.equals("00")) {
                            } else if (removeKey.equals("location")) {
                            } else if ((ctp == null) || ctp.isEmpty()) {
                                final int pushLog_Id = Integer.parseInt(removeKey);
                                // Keys above -2 become the pending click-statistics key.
                                // NotificationReceiveActivity's StatsSyncTask sends only while
                                // this preference is non-empty and clears it after a successful
                                // request.
                                if (pushLog_Id > -2) {
                                    prefStore.putString("PREF_BADGE_PUSH_LOG", removeKey);
                                }
                            }

                            AppUtils.incrementBadgeCount(context);

                            saveDailyRecord(context, message,
                                    url, title, key, load_url, ctp, "Y", "Y");

                            sendBadgeUpdate(context);
                        }
                    } else {
                        // 삼성 디바이스 케어가 설치된 기기에서만 서비스 재시작을 예약한다.
                        final PackageManager pm = context.getPackageManager();
                        // With no retry extra, a restart alarm is scheduled only when this
                        // particular system package is installed. Otherwise getPackageInfo throws
                        // NameNotFoundException and the job ends.
                        try {
                            pm.getPackageInfo("com.samsung.android.sm",
                                    PackageManager.GET_META_DATA);
                        } catch (PackageManager.NameNotFoundException e) {
                            return;
                        }

                        AlarmScheduler
                                .scheduleServiceRestart(NotificationJobService.this);
                    }
                    return;
                }

                // mellelix 푸시일경우, 로컬 DB 저장을 해준다.
                if (from.equals(AppConstants.gcmSenderId)
                        && type.equals("mellelix")) {

                    // Reached only for mellelix pushes from the configured sender ID; an empty
                    // title falls back to the app name before it is saved.
                    if (title == null || title.isEmpty()) {
                        title = context.getString(R.string.app_name);
                    }

                    AppUtils.incrementBadgeCount(context);

                    // The row is saved with display flag "N" before any decision to show the push,
                    // so it exists even when the time checks suppress the notification.
                    saveTimedRecord(context, message,
                            url, title, key, load_url, ctp, "Y", "N");

                    // 푸시 로그 키를 저장한다.
                    final String removeKey = key.replace("|makepowerapp", "");
                    if (removeKey.equals("00")) {
                    } else if (removeKey.equals("location")) {

                    } else if ((ctp == null) || ctp.isEmpty()) {

                        final int pushLog_Id = Integer.parseInt(removeKey);

                        if (pushLog_Id > -2) {
                            prefStore.putString("PREF_BADGE_PUSH_LOG", removeKey);
                        }
                    }

                    String managerValue = prefStore.getString(
                            "PREF_MANAGER_VALUE", "Y");
                    String managerStartValue = prefStore.getString(
                            "PREF_MANAGER_START_VALUE", "");
                    String managerEndValue = prefStore.getString(
                            "PREF_MANAGER_END_VALUE", "");

                    // Manager hours are re-evaluated only when both bounds are stored; otherwise
                    // withinManagerHours keeps its earlier value.
                    if (!managerStartValue.isEmpty()
                            && !managerEndValue.isEmpty()) {

                        withinManagerHours = isOutsideManagerHours(
                                managerStartValue, managerEndValue);
                    }

                    notificationOptions.ledEnabled = prefStore.getBoolean(
                            "PREF_LED_VALUE", true);
                    notificationOptions.vibrationEnabled = prefStore.getBoolean(
                            "PREF_VIBRATION_VALUE", true);
                    notificationOptions.soundEnabled = prefStore.getBoolean(
                            "PREF_SOUND_VALUE", true);
                    notificationOptions.screenWakeEnabled = prefStore.getBoolean(
                            "PREF_SCREEN_VALUE", true);

                    AppUtils
                            .logMessage(
                                    AppUtils.LogLevel.DEBUG,
                                    "mAlimValue : " + alimValue
                                            + ", mManagerValue : "
                                            + managerValue);

                    // 알림 설정 On/Off
                    if (alimValue.equals("Y") == true) {
                        // 매니저 시간설정이 On 인경우
                        if (managerValue.equals("Y") == true) {
                            // 매니저 설정 시간 조건을 만족할 경우
                            if (withinManagerHours == true) {
                                // The push is shown only if the global switch is "Y" and either
                                // manager mode is off or withinManagerHours is true.
                                // showNotification then applies its own daytime window for keys
                                // other than "00".
                                showNotification(context, message,
                                        url, title, key, notificationOptions);
                                withinManagerHours = true;
                            }
                        } else {
                            showNotification(context, message,
                                    url, title, key, notificationOptions);
                            withinManagerHours = true;
                        }
                    }

                    // The badge broadcast is sent whether or not the notification was shown.
                    sendBadgeUpdate(context);
                }
            }
        }

    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }
}
