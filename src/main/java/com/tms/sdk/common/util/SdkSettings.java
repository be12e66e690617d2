/*
 * Keeps the SDK's settings as named string values, with static getters and setters that take a
 * Context. Many getters first read a value saved through DataKeyUtil, then fall back to
 * AssetConfig or the manifest meta-data, and finally to a hard-coded default. Setters often skip
 * empty or null input, so a blank value cannot hide those fallbacks. Booleans are saved as "Y"/"N"
 * and numbers as decimal text, which is parsed back with a default on failure. JSON-array lists,
 * the read-message list and the device cert status go through PreferenceStore instead, and
 * notification images are cached as PNG files under the cache directory. A few helpers build
 * message JSON, copy JSON into a Bundle, check manifest receivers and read a bundled script.
 */
package com.tms.sdk.common.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import com.tms.sdk.PushConstants;
import com.tms.sdk.crypto.StringDecoder;
import com.tms.sdk.crypto.TextDecryptor;
import com.tms.sdk.crypto.TextEncryptor;

/**
 * All members are static, so callers pass a Context on each call and no instance of this class is
 * ever needed.
 */
public class SdkSettings implements PushConstants {

    /**
     * getMqttServerUrl treats only the exact value "S" as a request for the SSL endpoint; anything
     * else, including null or empty, selects TCP.
     */
    public static String getPrivateProtocol(final Context context) {
        return DataKeyUtil.getValue(context, "private_protocol");
    }

    public static String getPrivateFlag(final Context context) {
        return DataKeyUtil.getValue(context, "private_flag");
    }

    public static String getSdkLockFlag(final Context context) {
        return DataKeyUtil.getValue(context, "sdk_lock_flag");
    }

    public static void setSdkLockFlag(final Context context, final String sdkLockFlag) {
        DataKeyUtil.setValue(context, "sdk_lock_flag", sdkLockFlag);
    }

    public static String getAppUserId(final Context context) {
        return DataKeyUtil.getValue(context, "app_user_id");
    }

    /**
     * Project ID 가져오기
     */
    public static String getGcmProjectId(final Context context) {
        // A stored, non-empty ID wins over the bundled configuration. AssetConfig is read under
        // the same key only while nothing usable has been stored.
        String projectId = DataKeyUtil.getValue(context, "gcm_project_id");
        if (!TextUtils.isEmpty(projectId)) {
            return projectId;
        }

        return AssetConfig.getConfigValue(context, "gcm_project_id");
    }

    /**
     * Project ID 설정하기
     */
    public static void setGcmProjectId(final Context context, String projectId) {
        // Empty input is ignored, so a stored ID can be replaced through this setter but never
        // cleared back to the AssetConfig value.
        if (!TextUtils.isEmpty(projectId)) {
            DataKeyUtil.setValue(context, "gcm_project_id", projectId);
        }
    }

    public static void setAppUserId(final Context context, final String appUserId) {
        DataKeyUtil.setValue(context, "app_user_id", appUserId);
    }

    public static String getCustId(final Context context) {
        return DataKeyUtil.getValue(context, "cust_id");
    }

    public static void setCustId(final Context context, final String custId) {
        DataKeyUtil.setValue(context, "cust_id", custId);
    }

    public static String getAppKey(final Context context) {
        // Uses the same stored-then-AssetConfig order. Any exception from either lookup is printed
        // and becomes "", so callers should treat an empty key as missing rather than expect an
        // error.
        try {
            String appKey = DataKeyUtil.getValue(context, "app_key");

            if (TextUtils.isEmpty(appKey)) {
                appKey = AssetConfig.getConfigValue(context, "app_key");
            }

            return appKey;

        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static void setAppKey(final Context context, final String appKey) {
        DataKeyUtil.setValue(context, "app_key", appKey);
    }

    public static String getServerUrl(final Context context) {
        // The keys differ between the two levels: setServerUrl saves under server_url, while the
        // bundled default is looked up as api_server_url.
        try {
            String serverUrl = DataKeyUtil.getValue(context, "server_url");
            if (!TextUtils.isEmpty(serverUrl)) {
                return serverUrl;
            }

            return AssetConfig.getConfigValue(context, "api_server_url");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static void setServerUrl(final Context context, final String serverUrl) {
        // Skipping empty input keeps a blank value from shadowing the AssetConfig default that
        // getServerUrl falls back to.
        if (!TextUtils.isEmpty(serverUrl)) {
            DataKeyUtil.setValue(context, "server_url", serverUrl);
        }
    }

    /**
     * Expects at least two arguments, with the SSL URL first and the TCP URL second; with fewer,
     * the array indexing throws ArrayIndexOutOfBoundsException. Each empty slot is skipped, so
     * ("", tcpUrl) updates only the TCP entry and keeps the SSL URL saved earlier.
     */
    public static void setMqttServerUrls(final Context context, final String... urls) {
        if (!TextUtils.isEmpty(urls[0])) {
            DataKeyUtil.setValue(context, "mqtt_server_ssl_url", urls[0]);
        }

        if (!TextUtils.isEmpty(urls[1])) {
            DataKeyUtil.setValue(context, "mqtt_server_tcp_url", urls[1]);
        }
    }

    public static String getMqttServerUrl(final Context context) {
        try {
            // The protocol flag picks the pair of keys; for example, protocol null or "T" both
            // take the TCP branch. Within each branch the saved URL is preferred, then the
            // AssetConfig default under that branch's own asset key.
            if ("S".equals(getPrivateProtocol(context))) {
                String sslUrl = DataKeyUtil.getValue(context, "mqtt_server_ssl_url");
                if (!TextUtils.isEmpty(sslUrl)) {
                    return sslUrl;
                }

                return AssetConfig.getConfigValue(context, "mqtt_server_url_ssl");
            } else {
                String tcpUrl = DataKeyUtil.getValue(context, "mqtt_server_tcp_url");
                if (!TextUtils.isEmpty(tcpUrl)) {
                    return tcpUrl;
                }

                return AssetConfig.getConfigValue(context, "mqtt_server_url_tcp");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static void setMqttFlag(final Context context, boolean enable) {
        DataKeyUtil.setValue(context, "mqtt_flag", enable ? "Y" : "N");
    }

    public static String getMqttFlag(final Context context) {
        // Resolves in three steps: the stored flag, then AssetConfig, then "N". An exception
        // during a lookup also gives "N", so the result is never null or empty.
        String assetValue;
        try {
            String value = DataKeyUtil.getValue(context, "mqtt_flag");
            if (!TextUtils.isEmpty(value)) {
                return value;
            }

            assetValue = AssetConfig.getConfigValue(context, "mqtt_flag");
        } catch (Exception e) {
            e.printStackTrace();
            return "N";
        }

        if (!TextUtils.isEmpty(assetValue)) {
            return assetValue;
        }

        return "N";
    }

    public static void setEncKey(final Context context, final String encKey) {
        // The key is encrypted with getSecretKey() before it is saved, so reading enc_key directly
        // yields ciphertext and only getEncKey returns the usable value.
        DataKeyUtil.setValue(context, "enc_key", TextEncryptor.encrypt(encKey, getSecretKey()));
    }

    public static String getEncKey(final Context context) {
        // Decrypts with the same key that setEncKey used; both must agree on getSecretKey() for
        // the round trip to work.
        return TextDecryptor.decrypt(DataKeyUtil.getValue(context, "enc_key"), getSecretKey());
    }

    /**
     * Input to getSecretKey. Changing these bytes changes the derived key, which would no longer
     * match the key used for values already saved under enc_key.
     */
    private static byte[] secretKeyBytes = new byte[]{'K', 'E', 'Y', '_', 'P', 'L', 'A', 'C', 'E', 'H', 'O', 'L', 'D', 'E', 'R'};

    public static String getSecretKey() {
        // Converts the bytes to a String with the platform default charset and passes it through
        // StringDecoder.decode. This is done on every call and nothing is cached.
        return StringDecoder.decode(new String(secretKeyBytes));
    }


    public static void setDeviceCertStatus(final Context context, final String deviceCertStatus) {
        // Goes through PreferenceStore rather than DataKeyUtil, so the value must be read back
        // with getDeviceCertStatus and not with the DataKeyUtil-based getters.
        new PreferenceStore(context).putString("pref_devicecert_status", deviceCertStatus);
    }

    public static String getDeviceCertStatus(final Context context) {
        return new PreferenceStore(context).getString("pref_devicecert_status");
    }

    public static int getTargetSdkVersion(final Context context) {
        try {

            // Reads targetSdkVersion from this package's own ApplicationInfo. Any failure is
            // printed and reported as 0, so a caller comparing against an API level sees the
            // lowest possible value.
            return context.getPackageManager().getApplicationInfo(context.getPackageName(), 0).targetSdkVersion;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static void setNotiOrPopup(Context context, Boolean isNotiOrPopup) {
        // The Boolean is unboxed, so passing null throws NullPointerException. getNotiOrPopup
        // returns true only for a stored "Y", so an unset value reads as false.
        DataKeyUtil.setValue(context, "notiorpopup_setting", (isNotiOrPopup ? "Y": "N"));
    }
    public static Boolean getNotiOrPopup(Context context) {
        return "Y".equals(DataKeyUtil.getValue(context, "notiorpopup_setting"));
    }

    /**
     * Same "Y"/"N" storage as the noti-or-popup flag: a null Boolean throws when unboxed, and
     * isPopupActivity is false until "Y" has been saved.
     */
    public static void setPopupActivityState(Context context, Boolean isActivityState) {
        DataKeyUtil.setValue(context, "ispopup_activity", (isActivityState ? "Y": "N"));
    }
    public static boolean isPopupActivity(Context context) {
        return "Y".equals(DataKeyUtil.getValue(context, "ispopup_activity"));
    }


    /**
     * Falls back to the package name when the ApplicationInfo lookup throws anything or returns
     * null. Otherwise the label from PackageManager is cast to String. getChannelName uses this
     * result as its default.
     */
    public static String getAppLabel(Context context) {
        PackageManager pm = context.getPackageManager();
        String appName;
        ApplicationInfo ai;
        try {
            ai = pm.getApplicationInfo(context.getApplicationInfo().packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            appName = context.getPackageName();
            return appName;
        } catch (Throwable th) {
            appName = context.getPackageName();
            return appName;
        }

        appName = (String) (ai != null ? pm.getApplicationLabel(ai) : context.getPackageName());
        return appName;
    }

    public static void setRegistrationId(final Context context, final String registrationId) {
        DataKeyUtil.setValue(context, "registration_id", registrationId);
    }

    public static String getRegistrationId(final Context context) {
        // An empty or missing ID is reported as the literal "noToken". This method never returns
        // null, so callers detect the absence of a token by comparing against that string.
        String registrationId = DataKeyUtil.getValue(context, "registration_id");
        if (TextUtils.isEmpty(registrationId)) {
            registrationId = "noToken";
        }
        return registrationId;
    }

    public static void setUuid(final Context context, final String uuid) {
        DataKeyUtil.setValue(context, "uuid", uuid);
    }

    public static String getUuid(final Context context) {
        return DataKeyUtil.getValue(context, "uuid");
    }

    public static String getLicenseFlag(final Context context) {
        return DataKeyUtil.getValue(context, "license_flag");
    }

    public static void setLicenseFlag(final Context context, final String licenseFlag) {
        DataKeyUtil.setValue(context, "license_flag", licenseFlag);
    }

    public static void setNotiContent(final Context context, final String content) {
        // Null is saved as "", which getNotiContent then returns as is instead of consulting the
        // manifest meta-data.
        DataKeyUtil.setValue(context, "TMS_NOTI_CONTENT", (content == null ? "" : content));
    }

    public static void setNotiTitle(final Context context, final String title) {
        // Like setNotiContent, this converts null to "" before saving.
        DataKeyUtil.setValue(context, "TMS_NOTI_TITLE", (title == null ? "" : title));
    }

    public static String getNotiContent(final Context context) {
        try {
            String push_msg = DataKeyUtil.getValue(context, "TMS_NOTI_CONTENT");
            // Any non-null stored value is returned, even an empty one. Once setNotiContent has
            // been called, the TMS_NOTI_CONTENT meta-data is read only if DataKeyUtil returns
            // null.
            if (null != push_msg) {
                return push_msg;
            }

            ApplicationInfo app = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = app.metaData;
            String label = (String) bundle.get("TMS_NOTI_CONTENT");
            if (!TextUtils.isEmpty(label)) {
                return label;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }

        // Reached when the meta-data entry is empty or absent. A null result here means neither
        // source had content, which differs from the "" returned when the package lookup fails.
        return null;
    }

    ////////////////////////////////////////////////////////////////////////////

    public static int getSmallIconResId(final Context context) {
        // Unlike most getters, the manifest meta-data TMS_SET_ICON takes precedence over the value
        // saved by setSmallIconResId. A missing entry, a null metaData bundle or a non-Integer
        // value throws inside the try, is swallowed, and leaves 0.
        int smallIconResId = 0;

        try {
            smallIconResId = (Integer) context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.get("TMS_SET_ICON");
        } catch (Exception e) {}

        // A 0 here means no usable meta-data, so the stored decimal string is parsed instead. For
        // example, setSmallIconResId(ctx, 42) saves "42", which parses back to 42. When neither
        // source has a value, 0 is returned.
        if (smallIconResId == 0) {
            String value = DataKeyUtil.getValue(context, "TMS_SET_ICON");
            if (!TextUtils.isEmpty(value)) {
                smallIconResId = Integer.parseInt(value);
            }
        }

        return smallIconResId;
    }

    public static void setSmallIconResId(final Context context, final int smallIconResId) {
        // Saves the id with String.valueOf, the form that getSmallIconResId parses. It takes
        // effect only when the TMS_SET_ICON meta-data is absent or 0.
        DataKeyUtil.setValue(context, "TMS_SET_ICON", String.valueOf(smallIconResId));
    }

    public static int getNotiSoundResId(final Context context) {
        int smallIconResId = 0;

        try {
            // Uses the same order as the small icon: the TMS_SET_NOTI_SOUND meta-data first, then
            // the value saved by setNotiSoundResId, then 0.
            smallIconResId = (Integer) context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.get("TMS_SET_NOTI_SOUND");
        } catch (Exception e) {}

        if (smallIconResId == 0) {
            String value = DataKeyUtil.getValue(context, "TMS_SET_NOTI_SOUND");
            if (!TextUtils.isEmpty(value)) {
                smallIconResId = Integer.parseInt(value);
            }
        }

        return smallIconResId;
    }

    public static void setNotiSoundResId(final Context context, final int smallIconResId) {
        DataKeyUtil.setValue(context, "TMS_SET_NOTI_SOUND", String.valueOf(smallIconResId));
    }


    public static int getLargeIconResId(final Context context) {
        // Uses the same meta-data-first order with TMS_SET_LARGE_ICON. The result is 0 when
        // neither the manifest nor the stored value supplies a non-zero id.
        int largeIconResId = 0;

        try {
            largeIconResId = (Integer) context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.get("TMS_SET_LARGE_ICON");
        } catch (Exception e) {}

        if (largeIconResId == 0) {
            String value = DataKeyUtil.getValue(context, "TMS_SET_LARGE_ICON");
            if (!TextUtils.isEmpty(value)) {
                largeIconResId = Integer.parseInt(value);
            }
        }

        return largeIconResId;
    }

    ////////////////////////////////////////////////////////////////////////////

    public static void setNotiOBadge(Context context, boolean notiOBadge) {
        DataKeyUtil.setValue(context, "noti_o_badge", notiOBadge ? "Y" : "N");
    }

    public static boolean isNotiOBadge(Context context) {
        // Checks the stored flag, then AssetConfig, then defaults to false. The first level
        // holding a non-empty value decides the result, so a stored "N" hides an asset "Y".
        String value = DataKeyUtil.getValue(context, "noti_o_badge");
        if (!TextUtils.isEmpty(value)) {
            return "Y".equals(value);
        }

        value = AssetConfig.getConfigValue(context, "noti_o_badge");
        if (!TextUtils.isEmpty(value)) {
            return "Y".equals(value);
        }

        return false;
    }

    public static boolean isLauncherBadgeEnabled(Context context) {
        // Only the stored flag is consulted here, with no AssetConfig level, and an unset value
        // means false.
        String value = DataKeyUtil.getValue(context, "launcher_badge_enabled");
        if (!TextUtils.isEmpty(value)) {
            return "Y".equals(value);
        }

        return false;
    }

    public static void setLauncherBadgeEnabled(Context context, boolean enabled) {
        DataKeyUtil.setValue(context, "launcher_badge_enabled", enabled ? "Y" : "N");
    }

    public static boolean isLauncherBadgeAutoClearEnabled(Context context) {
        // Unlike the other launcher-badge flags, this one defaults to true when nothing has been
        // saved. It turns off only when a non-"Y" value is stored.
        String value = DataKeyUtil.getValue(context, "launcher_badge_auto_clear_enabled");
        if (!TextUtils.isEmpty(value)) {
            return "Y".equals(value);
        }

        return true;
    }

    public static void setLauncherBadgeAutoClearEnabled(Context context, boolean enabled) {
        DataKeyUtil.setValue(context, "launcher_badge_auto_clear_enabled", enabled ? "Y" : "N");
    }

    public static boolean isLauncherBadgeAutoUpdateEnabled(Context context) {
        // Defaults to false when unset; only a stored "Y" enables it.
        String value = DataKeyUtil.getValue(context, "launcher_badge_auto_update_enabled");
        if (!TextUtils.isEmpty(value)) {
            return "Y".equals(value);
        }

        return false;
    }

    public static void setLauncherBadgeAutoUpdateEnabled(Context context, boolean enabled) {
        DataKeyUtil.setValue(context, "launcher_badge_auto_update_enabled", enabled ? "Y" : "N");
    }


    ////////////////////////////////////////////////////////////////////////////

    public static boolean isBigTextMode(Context context) {
        // If neither level holds a value, the result becomes "Y", so big-text mode is on by
        // default. It is off only when the first level that has a value holds something other than
        // "Y".
        String value = DataKeyUtil.getValue(context, "big_text_mode");
        if (TextUtils.isEmpty(value)) {
            value = AssetConfig.getConfigValue(context, "big_text_mode");
        }
        value = TextUtils.isEmpty(value) ? "Y" : value;

        return "Y".equals(value);
    }

    public static void setBigTextMode(Context context, boolean value) {
        DataKeyUtil.setValue(context, "big_text_mode", value ? "Y" : "N");
    }

    ////////////////////////////////////////////////////////////////////////////

    public static boolean isScreenWakeupEnabled(Context context) {
        // Checks the stored flag, then AssetConfig, and ends with true. Screen wake-up is
        // therefore enabled unless one of the levels explicitly holds a non-"Y" value.
        String value = DataKeyUtil.getValue(context, "screen_wakeup_flag");
        if (!TextUtils.isEmpty(value)) {
            return "Y".equals(value);
        }

        value = AssetConfig.getConfigValue(context, "screen_wakeup_flag");
        if (!TextUtils.isEmpty(value)) {
            return "Y".equals(value);
        }

        return true;
    }

    public static void setScreenWakeupFlag(Context context, boolean flag) {
        DataKeyUtil.setValue(context, "screen_wakeup_flag", flag ? "Y" : "N");
    }

    ////////////////////////////////////////////////////////////////////////////

    public static void setNotiGroupFlag(Context context, boolean flag) {
        DataKeyUtil.setValue(context, "noti_group_flag", flag ? "Y" : "N");
    }

    public static boolean isNotiGroupEnabled(Context context) {
        // Uses the same three levels as the other flags, defaulting to true when neither the
        // stored nor the bundled flag is present.
        String value = DataKeyUtil.getValue(context, "noti_group_flag");
        if (!TextUtils.isEmpty(value)) {
            return "Y".equals(value);
        }

        value = AssetConfig.getConfigValue(context, "noti_group_flag");
        if (!TextUtils.isEmpty(value)) {
            return "Y".equals(value);
        }

        return true;
    }

    public static void setNotificationStackable(Context context, boolean value) {
        DataKeyUtil.setValue(context, "notification_stackable", value ? "Y" : "N");
    }

    public static boolean isNotificationStackable(Context context) {
        // Reads the stored flag first, then a value from AssetConfig, and returns true when
        // neither is set.
        String value = DataKeyUtil.getValue(context, "notification_stackable");
        if (TextUtils.isEmpty(value) == false) {
            return "Y".equals(value);
        }

        value = AssetConfig.getConfigValue(context, "noti_group_flag");
        if (!TextUtils.isEmpty(value)) {
            return "Y".equals(value);
        }

        return true;
    }

    ////////////////////////////////////////////////////////////////////////////

    public static void setNotiBackColor(Context context, int notiBackColor) {
        // A color of 0 is saved as an empty string, which getNotiBackColorHex treats as unset
        // before moving on to the manifest meta-data. As a result, the int 0 cannot be kept as a
        // color.
        DataKeyUtil.setValue(context, "TMS_NOTI_BACK", (notiBackColor == 0 ? "" : String.valueOf(notiBackColor)));
    }

    public static String getNotiBackColorHex(final Context context) {
        try {
            String push_msg = DataKeyUtil.getValue(context, "TMS_NOTI_BACK");
            if (!TextUtils.isEmpty(push_msg)) {
                // Drops the alpha byte and formats the remaining 24 bits as six uppercase hex
                // digits. For example, stored "-16776961" (0xFF0000FF) is masked to 0x0000FF and
                // becomes "#0000FF".
                return String.format("#%06X", 0xFFFFFF & Integer.parseInt(push_msg));
            }

            ApplicationInfo app = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = app.metaData;
            // The meta-data fallback is returned as written only when it is a non-empty String. A
            // numeric entry, a missing entry or a null metaData bundle all end in "".
            Object label = bundle != null ? bundle.get("TMS_NOTI_BACK") : null;
            if (label instanceof String && !TextUtils.isEmpty((String) label)) {
                return (String) label;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }

        return "";
    }

    ////////////////////////////////////////////////////////////////////////////

    public static void setClickActivityFlagsEnabled(Context context, boolean enable) {
        DataKeyUtil.setValue(context, "NotificationClickActivityFlagsEnable", enable ? "Y" : "N");
    }

    public static boolean isClickActivityFlagsEnabled(Context context) {
        // Checks the stored flag, then the AssetConfig key push_click_activity_flag_enable, then
        // defaults to false, so custom click-activity flags stay off until configured.
        String value = DataKeyUtil.getValue(context, "NotificationClickActivityFlagsEnable");
        if (!TextUtils.isEmpty(value)) {
            return "Y".equals(value);
        }

        value = AssetConfig.getConfigValue(context, "push_click_activity_flag_enable");
        if (!TextUtils.isEmpty(value)) {
            return "Y".equals(value);
        }

        return false;
    }

    public static String getClickActivityFlags(Context context) {
        // Returns the flags as text, not as an int. setClickActivityFlags saves them in decimal,
        // so Intent.FLAG_ACTIVITY_NEW_TASK is kept as "268435456", while an AssetConfig value is
        // passed through unparsed. Returns "" when neither is set.
        String value = DataKeyUtil.getValue(context, "NotificationClickActivityFlags");
        if (!TextUtils.isEmpty(value)) {
            return value;
        }

        value = AssetConfig.getConfigValue(context, "push_click_activity_flag");
        if (!TextUtils.isEmpty(value)) {
            return value;
        }

        return "";
    }

    public static void setClickActivityFlags(Context context, int flags) {
        DataKeyUtil.setValue(context, "NotificationClickActivityFlags", String.format("%d", flags));
    }


    public static void setClickActivityUseBackStack(Context context, boolean useBackStack) {
        // Saved as "Y"/"N". isClickActivityUseBackStack falls back to AssetConfig and then false.
        DataKeyUtil.setValue(context, "NotificationClickActivityUseBackStack", useBackStack ? "Y" : "N");
    }

    public static boolean isClickActivityUseBackStack(Context context) {
        String value = DataKeyUtil.getValue(context, "NotificationClickActivityUseBackStack");
        if (!TextUtils.isEmpty(value)) {
            return "Y".equals(value);
        }

        value = AssetConfig.getConfigValue(context, "push_click_activity_backstack");
        if (!TextUtils.isEmpty(value)) {
            return "Y".equals(value);
        }

        return false;
    }

    public static void setClickActivityAction(Context context, String action) {
        // Empty input is ignored, so the previous action, or the default built from the package
        // name, stays in effect.
        if (!TextUtils.isEmpty(action)) {
            DataKeyUtil.setValue(context, "NotificationClickActivityAction", action);
        }
    }

    public static String getClickActivityAction(Context context) {
        // After the stored and AssetConfig values, the default is built from the package name. For
        // package com.example.app it becomes "com.tms.sdk.push.clickActivity.com.example.app".
        String value = DataKeyUtil.getValue(context, "NotificationClickActivityAction");
        if (!TextUtils.isEmpty(value)) {
            return value;
        }

        value = AssetConfig.getConfigValue(context, "push_click_activity_action");
        if (!TextUtils.isEmpty(value)) {
            return value;
        }

        return "com.tms.sdk.push.clickActivity." + context.getPackageName();
    }

    public static void setClickActivityClass(Context context, Class clazz) {
        // Null is saved as "", which clears any earlier class, so the getter falls back to
        // AssetConfig and then null. By contrast, setPushReceiverClass ignores null and keeps the
        // old value.
        DataKeyUtil.setValue(context, "NotificationClickActivityClass", (clazz != null ? clazz.getCanonicalName() : ""));
    }

    public static String getClickActivityClass(Context context) {
        String value = DataKeyUtil.getValue(context, "NotificationClickActivityClass");
        if (!TextUtils.isEmpty(value)) {
            return value;
        }

        value = AssetConfig.getConfigValue(context, "push_click_activity_class");
        if (!TextUtils.isEmpty(value)) {
            return value;
        }

        // Null, not "", is the result when no class is configured, so callers must null-check
        // before resolving the name into a Class.
        return null;
    }

    public static void setPushReceiverClass(Context context, Class clazz) {
        // Null is ignored. The class's canonical name is what gets saved, and for an anonymous or
        // local class getCanonicalName returns null.
        if (clazz != null) {
            DataKeyUtil.setValue(context, "push_receiver_class", clazz.getCanonicalName());
        }
    }

    public static String getPushReceiverClass(Context context) {
        // The stored name wins; otherwise the AssetConfig result is returned as is, with no
        // hard-coded default behind it.
        String value = DataKeyUtil.getValue(context, "push_receiver_class");
        if (!TextUtils.isEmpty(value)) {
            return value;
        }

        return AssetConfig.getConfigValue(context, "push_receiver_class");
    }

    public static void setPushReceiverAction(Context context, String action) {
        if (!TextUtils.isEmpty(action)) {
            DataKeyUtil.setValue(context, "push_receiver_action", action);
        }
    }

    public static String getPushReceiverAction(Context context) {
        // Checks the stored action, then AssetConfig, then "com.tms.sdk.push." followed by the
        // package name. A result is always produced.
        String value = DataKeyUtil.getValue(context, "push_receiver_action");
        if (!TextUtils.isEmpty(value)) {
            return value;
        }

        value = AssetConfig.getConfigValue(context, "push_receiver_action");
        if (!TextUtils.isEmpty(value)) {
            return value;
        }

        return "com.tms.sdk.push." + context.getPackageName();
    }

    public static void setNotiReceiverClass(Context context, Class clazz) {
        if (clazz != null) {
            DataKeyUtil.setValue(context, "noti_receiver_class", clazz.getCanonicalName());
        }
    }

    public static String getNotiReceiverClass(Context context) {
        // Like the push receiver class: the stored name first, then the raw AssetConfig value,
        // with no further default.
        String value = DataKeyUtil.getValue(context, "noti_receiver_class");
        if (!TextUtils.isEmpty(value)) {
            return value;
        }

        return AssetConfig.getConfigValue(context, "noti_receiver_class");
    }

    public static void setNotiReceiverAction(Context context, String action) {
        if (!TextUtils.isEmpty(action)) {
            DataKeyUtil.setValue(context, "noti_receiver_action", action);
        }
    }

    public static String getNotiReceiverAction(Context context) {
        // Has four levels: the stored action, the AssetConfig key noti_receiver_action, the
        // AssetConfig key noti_receiver, and finally "com.tms.sdk.click." plus the package name.
        String value = DataKeyUtil.getValue(context, "noti_receiver_action");
        if (!TextUtils.isEmpty(value)) {
            return value;
        }

        value = AssetConfig.getConfigValue(context, "noti_receiver_action");
        if (!TextUtils.isEmpty(value)) {
            return value;
        }

        value = AssetConfig.getConfigValue(context, "noti_receiver");

        if (!TextUtils.isEmpty(value)) {
            return value;
        }

        return "com.tms.sdk.click." + context.getPackageName();
    }

    ////////////////////////////////////////////////////////////////////////////

    public static void appendJsonArrayPref(Context context, String key, Object data) {
        // Reads the whole array text, appends one element and writes it all back. The
        // read-modify-write covers only this call, so two concurrent callers could each write
        // their own version.
        PreferenceStore ps = new PreferenceStore(context);
        String toBeAddedArray = ps.getString(key);

        try {
            JSONArray jsonArray = new JSONArray();
            // Only an exactly empty string starts a new array. Any other text is parsed, and if
            // parsing fails the catch drops the append without a trace.
            if ("".equals(toBeAddedArray)) {
                jsonArray = new JSONArray();
            } else {
                jsonArray = new JSONArray(toBeAddedArray);
            }

            // put adds the element at the end, so entries keep their insertion order in the saved
            // text.
            jsonArray.put(data);
            ps.putString(key, jsonArray.toString());
        } catch (Exception e) {}
    }

    public static JSONArray getJsonArrayPref(Context context, String key) {
        // Any text that does not parse as a JSON array, including an empty string, yields a new
        // empty array, so callers never receive null.
        String toBeReadArray = new PreferenceStore(context).getString(key);

        JSONArray jsonArray = new JSONArray();
        try {
            jsonArray = new JSONArray(toBeReadArray);
        } catch (Exception e) {}

        return jsonArray;
    }

    public static void addReadMsgBatch(Context context, JSONArray jsonArr) {
        JSONArray addedJsonArr = new JSONArray();
        // Copies the incoming batch element by element into a fresh array. A null jsonArr throws
        // inside the try, is printed, and leaves the batch empty.
        try {
            for (int i = 0; i < jsonArr.length(); i++) {
                addedJsonArr.put(jsonArr.get(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Previous entries are appended after the new batch, so the newest batch ends up at the
        // front: saved [a,b] plus batch [c] is stored as [c,a,b]. If the saved text does not
        // parse, the error is printed and only the new batch is saved, replacing the old list.
        PreferenceStore ps = new PreferenceStore(context);
        String jsonArrStr = ps.getString("read_list");
        if (!TextUtils.isEmpty(jsonArrStr)) {
            try {
                JSONArray prevJsonArr = new JSONArray(jsonArrStr);

                for (int i = 0; i < prevJsonArr.length(); i++) {
                    addedJsonArr.put(prevJsonArr.get(i));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        jsonArrStr = addedJsonArr.toString();

        Logger.info("addReadMsgBatchListToPrefs " + jsonArrStr);
        ps.putString("read_list", jsonArrStr);
    }

    public static JSONArray getReadList(Context context) {
        // Reads the list that addReadMsgBatch maintains. The empty string left by clearReadList
        // fails to parse and is returned as an empty array.
        String str = new PreferenceStore(context).getString("read_list");

        JSONArray jsonArray = new JSONArray();
        try {
            jsonArray = new JSONArray(str);
        } catch (Exception e) {}

        return jsonArray;
    }

    public static void clearReadList(Context context) {
        // Stores an empty string rather than "[]". Both getReadList and addReadMsgBatch treat it
        // as an empty list.
        new PreferenceStore(context).putString("read_list", "");
    }

    ////////////////////////////////////////////////////////////////////////////

    public static void setShowLargeIconWhenExpanded(Context context, boolean enable) {
        DataKeyUtil.setValue(context, "notification_show_large_icon_when_expanded", enable ? "Y" : "N");
    }

    public static boolean isShowLargeIconWhenExpanded(Context context) {
        // Defaults to true when unset, so the large icon is shown in the expanded view until a
        // non-"Y" value is saved.
        String value = DataKeyUtil.getValue(context, "notification_show_large_icon_when_expanded");
        if (TextUtils.isEmpty(value)) {
            return true;
        }

        return "Y".equals(value);
    }

    public static void setShowThumbnail(Context context, boolean enable) {
        DataKeyUtil.setValue(context, "notification_show_thumbnail", enable ? "Y" : "N");
    }

    public static boolean isShowThumbnail(Context context) {
        // True only for a stored "Y", so thumbnails are off until setShowThumbnail(true) is
        // called.
        return "Y".equals(DataKeyUtil.getValue(context, "notification_show_thumbnail"));
    }

    public static void setShowThumbnailWhenExpanded(Context context, boolean enable) {
        DataKeyUtil.setValue(context, "notification_show_thumbnail_when_expanded", enable ? "Y" : "N");
    }

    public static boolean isShowThumbnailWhenExpanded(Context context) {
        // Defaults to true when unset, unlike isShowThumbnail.
        String value = DataKeyUtil.getValue(context, "notification_show_thumbnail_when_expanded");
        if (TextUtils.isEmpty(value)) {
            return true;
        }
        return "Y".equals(value);
    }

    public static void setUseCustomLayout(Context context, boolean enable) {
        DataKeyUtil.setValue(context, "notification_use_custom_layout", enable ? "Y" : "N");
    }

    public static boolean isUseCustomLayout(Context context) {
        // Defaults to false; the custom layout is used only after "Y" has been saved.
        String value = DataKeyUtil.getValue(context, "notification_use_custom_layout");
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        return "Y".equals(value);
    }

    public static void setNotificationImportance(Context context, int importance) {
        // Saved as decimal text; getChannelImportance parses it back.
        DataKeyUtil.setValue(context, "notification_importance", "" + importance);
    }

    public static int getChannelImportance(Context context) {
        // Returns 4 when the value is missing or does not parse as an int, so a corrupt entry
        // never surfaces as an exception.
        String _v = DataKeyUtil.getValue(context, "notification_importance");
        try {
            if (!TextUtils.isEmpty(_v)) {
                return Integer.parseInt(_v);
            }
        } catch (Exception e) {}

        return 4;
    }


    public static void setNotificationPriority(Context context, int priority) {
        // Saved as decimal text, the same way the importance value is.
        DataKeyUtil.setValue(context, "notification_priority", "" + priority);
    }

    public static void setNotiVisibility(Context context, int visibility) {
        DataKeyUtil.setValue(context, "notification_visibility", "" + visibility);
    }

    ////////////////////////////////////////////////////////////////////////////

    public static void setNotiTitleColor(Context context, String color) {
        // The color text is stored exactly as passed, including null, with no check on its format.
        DataKeyUtil.setValue(context, "noti_title_color", color);
    }

    public static void setNotiContentColor(Context context, String color) {
        DataKeyUtil.setValue(context, "noti_content_color", color);
    }

    public static void setNotiTimeColor(Context context, String color) {
        DataKeyUtil.setValue(context, "noti_time_color", color);
    }

    public static void setNotiSubTextColor(Context context, String color) {
        DataKeyUtil.setValue(context, "noti_sub_text_color", color);
    }

    ////////////////////////////////////////////////////////////////////////////

    public static void setActionButtonEnabled(Context context, boolean enabled) {
        // Saved as "Y"/"N" like the other notification flags.
        DataKeyUtil.setValue(context, "action_button_enabled", enabled ? "Y" : "N");
    }

    public static void setLeftActionText(Context context, String text) {
        DataKeyUtil.setValue(context, "left_action_text", text);
    }

    public static void setRightActionText(Context context, String text) {
        DataKeyUtil.setValue(context, "right_action_text", text);
    }

    public static void setLeftActionIntent(Context context, Intent intent) {
        if (intent != null) {
            // The Intent is serialized as an "intent:" URI string with toUri(URI_INTENT_SCHEME),
            // which Intent.parseUri can turn back into an Intent. A null intent leaves the
            // previous value in place.
            DataKeyUtil.setValue(context, "left_action_intent", intent.toUri(Intent.URI_INTENT_SCHEME));
        }
    }

    public static void setRightActionIntent(Context context, Intent intent) {
        if (intent != null) {
            // Uses the same serialization as the left action. A null intent keeps the earlier
            // right-action intent.
            DataKeyUtil.setValue(context, "right_action_intent", intent.toUri(Intent.URI_INTENT_SCHEME));
        }
    }

    public static void setLeftActionReceiver(Context context, Class clazz) {
        if (clazz != null) {
            // Stores the receiver's canonical name; null is ignored.
            DataKeyUtil.setValue(context, "left_action_receiver", clazz.getCanonicalName());
        }
    }

    public static void setRightActionReceiver(Context context, Class clazz) {
        if (clazz != null) {
            DataKeyUtil.setValue(context, "right_action_receiver", clazz.getCanonicalName());
        }
    }


    public static void setPushPopupActivity(Context context, Class clazz) {
        // Null is ignored, so an earlier popup activity cannot be cleared through this setter.
        if (clazz != null) {
            DataKeyUtil.setValue(context, "push_popup_activity", clazz.getCanonicalName());
        }
    }

    public static String getPushPopupActivity(Context context) {
        // The stored name wins; otherwise the AssetConfig value is returned unchanged.
        String value = DataKeyUtil.getValue(context, "push_popup_activity");
        if (!TextUtils.isEmpty(value)) {
            return value;
        }

        return AssetConfig.getConfigValue(context, "push_popup_activity");
    }

    ////////////////////////////////////////////////////////////////////////////


    public static void setExpandedImageScaleType(Context context, int imageScaleType) {
        // Stores the enum's ordinal as text. getExpandedImageScaleType matches it against
        // ImageView.ScaleType ordinals.
        DataKeyUtil.setValue(context, "notification_expanded_image_scale_type", String.valueOf(imageScaleType));
    }

    public static ImageView.ScaleType getExpandedImageScaleType(Context context) {
        ImageView.ScaleType type = ImageView.ScaleType.CENTER_CROP;
        try {
            String value = DataKeyUtil.getValue(context, "notification_expanded_image_scale_type");
            if (TextUtils.isEmpty(value)) {
                return type;
            }

            int val = Integer.parseInt(value);
            // Matches the stored number against each ScaleType ordinal. For example, "6" selects
            // CENTER_CROP, while an out-of-range "42" or a non-numeric value leaves the
            // CENTER_CROP default.
            for (ImageView.ScaleType t : ImageView.ScaleType.values()) {
                if (t.ordinal() == val) {
                    type = t;
                    break;
                }
            }
        } catch (Exception e) {}
        return type;
    }

    public static void setExpandedPaddingType(Context context, int paddingType) {
        DataKeyUtil.setValue(context, "notification_expanded_padding_type", String.valueOf(paddingType));
    }

    public static ExpandedPaddingType getExpandedPaddingType(Context context) {
        // Maps the stored number to ExpandedPaddingType by ordinal, so reordering that enum
        // changes the meaning of values already saved. Missing, non-numeric or out-of-range input
        // gives HAS_PADDING.
        ExpandedPaddingType type = ExpandedPaddingType.HAS_PADDING;
        try {
            String value = DataKeyUtil.getValue(context, "notification_expanded_padding_type");
            if (TextUtils.isEmpty(value)) {
                return type;
            }

            int val = Integer.parseInt(value);
            for (ExpandedPaddingType t : ExpandedPaddingType.values()) {
                if (t.ordinal() == val) {
                    type = t;
                    break;
                }
            }
        } catch (Exception e) {}
        return type;
    }

    public static void setExpandedRatioType(Context context, int ratioType) {
        DataKeyUtil.setValue(context, "notification_expanded_ratio_type", String.valueOf(ratioType));
    }

    public static ExpandedImageScaleType getExpandedRatioType(Context context) {
        // Uses the same ordinal matching, but against ExpandedImageScaleType, with FIXED as the
        // result for missing, unparseable or unmatched input.
        ExpandedImageScaleType type = ExpandedImageScaleType.FIXED;
        try {
            String value = DataKeyUtil.getValue(context, "notification_expanded_ratio_type");
            if (TextUtils.isEmpty(value)) {
                return type;
            }

            int val = Integer.parseInt(value);
            for (ExpandedImageScaleType t : ExpandedImageScaleType.values()) {
                if (t.ordinal() == val) {
                    type = t;
                    break;
                }
            }
        } catch (Exception e) {}
        return type;
    }

    ////////////////////////////////////////////////////////////////////////////


    public static void setNetworkBackoffMultiplier(Context context, float m) {
        // Only positive values are saved. Zero, negatives and NaN, which all fail the comparison,
        // are logged and the previous value is kept.
        if (m > 0) {
            DataKeyUtil.setValue(context, "networkBackoffMultiplier", String.valueOf(m));
        } else {
            Logger.info("networkBackoffMultiplier must be > 0");
        }
    }

    public static float getNetworkBackoffMultiplier(Context context) {
        // Both sources are read up front. A stored value is used without the positivity check,
        // because the setter already enforces it, while an asset value must pass that check.
        String value = DataKeyUtil.getValue(context, "networkBackoffMultiplier");
        String assetValue = AssetConfig.getConfigValue(context, "network_back_off_multiplier");
        float backoffMultiplier = 2.0f;
        try {
            if (!TextUtils.isEmpty(value)) {
                backoffMultiplier = Float.parseFloat(value);
            } else if (!TextUtils.isEmpty(assetValue)) {
                // Example: with nothing stored, an asset value of "1.5" gives 1.5, "0" is logged
                // and gives 2.0, and "abc" throws NumberFormatException and also gives 2.0.
                float m = Float.parseFloat(assetValue);
                if (m > 0) {
                    backoffMultiplier = m;
                } else {
                    Logger.info("networkBackoffMultiplier must be > 0");
                }
            }
        } catch (NumberFormatException e) {
            Logger.info("networkBackoffMultiplier must be Float");
        }

        return backoffMultiplier;
    }

    public static void setNetworkRetryCount(Context context, int count) {
        // Zero and negative counts are rejected with a log, so 0 can never be saved through this
        // setter.
        if (count > 0) {
            DataKeyUtil.setValue(context, "networkRetryCount", String.valueOf(count));
        } else {
            Logger.info("networkRetryCount must be > 0");
        }
    }

    public static int getNetworkRetryCount(Context context) {
        // Uses the same pattern as the backoff multiplier, but the default is 0. For example, with
        // nothing stored and an asset value of "3", the result is 3, while "-1" or "x" leaves 0.
        String value = DataKeyUtil.getValue(context, "networkRetryCount");
        String assetValue = AssetConfig.getConfigValue(context, "network_retry_count");
        int retryCount = 0;
        try {
            if (!TextUtils.isEmpty(value)) {
                retryCount = Integer.parseInt(value);
            } else if (!TextUtils.isEmpty(assetValue)) {
                int m = Integer.parseInt(assetValue);
                if (m > 0) {
                    retryCount = m;
                } else {
                    Logger.info("networkRetryCount must be > 0");
                }
            }
        } catch (NumberFormatException e) {
            Logger.info("networkRetryCount must be Integer");
        }

        return retryCount;
    }

    public static void setNetworkTimeout(Context context, int timeout) {
        if (timeout > 0) {
            DataKeyUtil.setValue(context, "networkTimeout", String.valueOf(timeout));
        } else {
            Logger.info("networkTimeout must be > 0");
        }
    }

    public static int getNetworkTimeout(Context context) {
        // Uses the same stored-then-asset order. The default of 15000 remains when nothing is set,
        // when the asset value is not positive, or when parsing fails.
        String value = DataKeyUtil.getValue(context, "networkTimeout");
        String assetValue = AssetConfig.getConfigValue(context, "network_time_out");
        int timeout = 15000;
        try {
            if (!TextUtils.isEmpty(value)) {
                timeout = Integer.parseInt(value);
            } else if (!TextUtils.isEmpty(assetValue)) {
                int m = Integer.parseInt(assetValue);
                if (m > 0) {
                    timeout = m;
                } else {
                    Logger.info("networkTimeout must be > 0");
                }
            }
        } catch (NumberFormatException e) {
            Logger.info("networkTimeout must be Integer");
        }

        return timeout;
    }

    public static void setNetworkPreventDuplicatedRequestEnabled(Context context, boolean enable) {
        DataKeyUtil.setValue(context, "networkPreventDuplicatedRequestEnabled", enable ? "Y" : "N");
    }

    public static boolean isNetworkPreventDuplicatedRequestEnabled(Context context) {
        // Defaults to false; duplicate-request prevention is off until "Y" is saved.
        String value = DataKeyUtil.getValue(context, "networkPreventDuplicatedRequestEnabled");
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        return "Y".equals(value);
    }

    public static void setNetworkPreventDuplicatedRequestMinimumInterval(Context context, int millis) {
        // Unlike the other network setters, any int is accepted here, including zero and
        // negatives.
        DataKeyUtil.setValue(context, "networkPreventDuplicatedRequestMinimumInterval", String.valueOf(millis));
    }

    public static int getNetworkPreventDuplicatedRequestMinimumInterval(Context context) {
        // Returns 500 when nothing is stored. The parse has no catch, but values written by the
        // setter come from String.valueOf(int) and always parse.
        String millis = DataKeyUtil.getValue(context, "networkPreventDuplicatedRequestMinimumInterval");
        if (!TextUtils.isEmpty(millis)) {
            return Integer.parseInt(millis);
        }

        return 500;
    }

    ////////////////////////////////////////////////////////////////////////////


    public static void setNotificationInterceptorReceiver(Context context, Class clazz) {
        // Null is ignored. Otherwise the class's canonical name is stored.
        if (clazz != null) {
            DataKeyUtil.setValue(context, "notificationInterceptorReceiver", clazz.getCanonicalName());
        }
    }

    public static String getNotificationInterceptorReceiver(Context context) {
        // Has no AssetConfig level; an unset receiver is reported as "".
        String value = DataKeyUtil.getValue(context, "notificationInterceptorReceiver");
        if (!TextUtils.isEmpty(value)) {
            return value;
        }

        return "";
    }

    public static void setInterceptorAction(Context context, String action) {
        if (!TextUtils.isEmpty(action)) {
            DataKeyUtil.setValue(context, "notificationInterceptorAction", action);
        }
    }

    public static String getInterceptorAction(Context context) {
        // When no action has been saved, the default is "com.tms.sdk.push.interceptor." followed
        // by the package name.
        String value = DataKeyUtil.getValue(context, "notificationInterceptorAction");
        if (!TextUtils.isEmpty(value)) {
            return value;
        }

        return "com.tms.sdk.push.interceptor." + context.getPackageName();
    }

    ////////////////////////////////////////////////////////////////////////////

	/*
	Notification Channel related
	 */

    public static void setChannelName(Context context, String channelName) {
        // Null is ignored, but "" is saved. An empty saved name makes getChannelName fall back to
        // getAppLabel.
        if (channelName != null) {
            DataKeyUtil.setValue(context, "notification_channel_name", channelName);
        }
    }

    public static String getChannelName(Context context) {
        // The app label is the default, so the channel shows the app's name until one is set.
        String _v = DataKeyUtil.getValue(context, "notification_channel_name");
        if (!TextUtils.isEmpty(_v)) {
            return _v;
        }

        return getAppLabel(context);
    }


    public static void setChannelDescription(Context context, String channelDescription) {
        if (channelDescription != null) {
            DataKeyUtil.setValue(context, "notification_channel_description", channelDescription);
        }
    }

    public static String getChannelDescription(Context context) {
        // Returns the saved description with no fallback, so it may be empty or null.
        return DataKeyUtil.getValue(context, "notification_channel_description");
    }


    public static void setChannelMutedName(Context context, String channelName) {
        // Null is ignored. An empty name falls back to the built-in default in
        // getChannelMutedName.
        if (channelName != null) {
            DataKeyUtil.setValue(context, "notification_channel_muted_name", channelName);
        }
    }

    public static String getChannelMutedName(Context context) {
        // Falls back to the fixed Korean label when nothing non-empty is stored.
        String _v = DataKeyUtil.getValue(context, "notification_channel_muted_name");
        if (!TextUtils.isEmpty(_v)) {
            return _v;
        }

        return "무음 알림";
    }

    public static void setChannelMutedDescription(Context context, String channelDescription) {
        if (channelDescription != null) {
            DataKeyUtil.setValue(context, "notification_channel_muted_description", channelDescription);
        }
    }

    public static String getChannelMutedDescription(Context context) {
        return DataKeyUtil.getValue(context, "notification_channel_muted_description");
    }


    public static void setChannelIdSetByForced(Context context, final String channelId) {
        // Null is saved as "", which clears any earlier forced channel id.
        DataKeyUtil.setValue(context, "notification_channel_id_set_by_forced", (channelId == null ? "" : channelId));
    }

    public static String getChannelIdSetByForced(Context context) {
        return DataKeyUtil.getValue(context, "notification_channel_id_set_by_forced");
    }

    public static void setCanModifyChannelByUser(Context context, boolean enable) {
        DataKeyUtil.setValue(context, "can_modify_notification_channel_by_user", enable ? "Y" : "N");
    }

    public static boolean canModifyChannelByUser(Context context) {
        // Defaults to false when unset. Only a stored "Y" allows the user to modify the channel.
        String value = DataKeyUtil.getValue(context, "can_modify_notification_channel_by_user");
        if (!TextUtils.isEmpty(value)) {
            return value.equals("Y");
        }
        return false;
    }

    ////////////////////////////////////////////////////////////////////////////

    public static void setHasShadow(Context context, boolean enable) {
        // The dialog flags in this group store "Y"/"N". Their getters return true only for a
        // stored "Y", so each flag is off until set.
        DataKeyUtil.setValue(context, "hasShadow", enable ? "Y" : "N");
    }

    public static boolean hasShadow(Context context) {
        return "Y".equals(DataKeyUtil.getValue(context, "hasShadow"));
    }

    public static void setHasTransition(Context context, boolean enable) {
        DataKeyUtil.setValue(context, "hasTransition", enable ? "Y" : "N");
    }

    public static boolean hasTransition(Context context) {
        return "Y".equals(DataKeyUtil.getValue(context, "hasTransition"));
    }

    public static void setShowOnLockScreen(Context context, boolean enable) {
        DataKeyUtil.setValue(context, "showOnLockScreen", enable ? "Y" : "N");
    }

    public static boolean isShowOnLockScreen(Context context) {
        return "Y".equals(DataKeyUtil.getValue(context, "showOnLockScreen"));
    }

    public static void setDimOnOutside(Context context, boolean enable) {
        DataKeyUtil.setValue(context, "isDimOnOutside", enable ? "Y" : "N");
    }

    public static boolean isDimOnOutside(Context context) {
        return "Y".equals(DataKeyUtil.getValue(context, "isDimOnOutside"));
    }

    public static void setCancellable(Context context, boolean cancellable) {
        DataKeyUtil.setValue(context, "isCancellable", cancellable ? "Y" : "N");
    }

    public static boolean isCancellable(Context context) {
        return "Y".equals(DataKeyUtil.getValue(context, "isCancellable"));
    }

    ////////////////////////////////////////////////////////////////////////////

    public static void setCornerStyle(Context context, int type) {
        // Stores the style number as decimal text.
        DataKeyUtil.setValue(context, "cornerStyle", String.valueOf(type));
    }

    public static int getCornerStyle(Context context) {
        // Integer.parseInt fails on a missing (null) or non-numeric value, and the catch returns
        // 1. The color and size getters below follow the same parse-or-default pattern, each with
        // its own default.
        String value = DataKeyUtil.getValue(context, "cornerStyle");
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return 1;
        }
    }

    public static void setBackgroundColor(Context context, int color) {
        // Colors are stored as signed decimal text: 0xFFFFFFFF is saved as "-1" and parses back to
        // the same int.
        DataKeyUtil.setValue(context, "backgroundColor", String.valueOf(color));
    }

    public static int getBackgroundColor(Context context) {
        // Returns 0xFFFFFFFF when the value is missing or unparseable.
        String value = DataKeyUtil.getValue(context, "backgroundColor");
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return 0xFFFFFFFF;
        }
    }

    public static void setContentTextColor(Context context, int color) {
        DataKeyUtil.setValue(context, "contentTextColor", String.valueOf(color));
    }

    public static int getContentTextColor(Context context) {
        String value = DataKeyUtil.getValue(context, "contentTextColor");
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return 0xFF000000;
        }
    }

    public static void setContentTextSize(Context context, int textSize) {
        DataKeyUtil.setValue(context, "contentTextSize", String.valueOf(textSize));
    }

    public static int getContentTextSize(Context context) {
        String value = DataKeyUtil.getValue(context, "contentTextSize");
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return 16;
        }
    }

    public static void setLeftButtonBackgroundColor(Context context, int color) {
        // Uses the same signed storage: 0xFFE0E0E0 is saved as "-2039584".
        DataKeyUtil.setValue(context, "leftButtonBackgroundColor", String.valueOf(color));
    }

    public static int getLeftButtonBackgroundColor(Context context) {
        String value = DataKeyUtil.getValue(context, "leftButtonBackgroundColor");
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return 0xFFE0E0E0;
        }
    }

    public static void setLeftButtonText(Context context, String text) {
        // Null is ignored, but an empty string is saved and returned as is by getLeftButtonText.
        if (text != null) {
            DataKeyUtil.setValue(context, "leftButtonText", text);
        }
    }

    public static String getLeftButtonText(Context context) {
        // Returns the saved text with no default.
        return DataKeyUtil.getValue(context, "leftButtonText");
    }

    public static void setLeftButtonTextColor(Context context, int color) {
        DataKeyUtil.setValue(context, "leftButtonTextColor", String.valueOf(color));
    }

    public static int getLeftButtonTextColor(Context context) {
        String value = DataKeyUtil.getValue(context, "leftButtonTextColor");
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return 0xFF000000;
        }
    }

    public static void setLeftButtonTextSize(Context context, int textSize) {
        DataKeyUtil.setValue(context, "leftButtonTextSize", String.valueOf(textSize));
    }

    public static void setLeftButtonClickListenerAction(Context context, String action) {
        // Empty input is ignored, keeping the previous action or the built-in default.
        if (!TextUtils.isEmpty(action)) {
            DataKeyUtil.setValue(context, "leftButtonClickListenerAction", action);
        }
    }

    public static String getLeftButtonClickListenerAction(Context context) {
        // Falls back to the fixed action "sdk.defaultdialog.click.left" when none is saved.
        String value = DataKeyUtil.getValue(context, "leftButtonClickListenerAction");
        if (!TextUtils.isEmpty(value)) {
            return value;
        }

        return "sdk.defaultdialog.click.left";
    }

    public static void setLeftButtonClickListenerReceiver(Context context, Class clazz) {
        if (clazz != null) {
            // Stores the receiver's canonical name; null keeps the previous entry.
            DataKeyUtil.setValue(context, "leftButtonClickListenerReceiver", clazz.getCanonicalName());
        }
    }

    public static String getLeftButtonClickReceiver(Context context) {
        // Has no default, so the result is whatever DataKeyUtil holds.
        return DataKeyUtil.getValue(context, "leftButtonClickListenerReceiver");
    }

    public static void setRightButtonBackgroundColor(Context context, int color) {
        DataKeyUtil.setValue(context, "rightButtonBackgroundColor", String.valueOf(color));
    }

    public static int getRightButtonBackgroundColor(Context context) {
        String value = DataKeyUtil.getValue(context, "rightButtonBackgroundColor");
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return 0xFFE0E0E0;
        }
    }

    public static void setRightButtonText(Context context, String text) {
        // Null is ignored, the same as for the left button text.
        if (text != null) {
            DataKeyUtil.setValue(context, "rightButtonText", text);
        }
    }

    public static String getRightButtonText(Context context) {
        return DataKeyUtil.getValue(context, "rightButtonText");
    }

    public static void setRightButtonTextColor(Context context, int color) {
        DataKeyUtil.setValue(context, "rightButtonTextColor", String.valueOf(color));
    }

    public static int getRightButtonTextColor(Context context) {
        String value = DataKeyUtil.getValue(context, "rightButtonTextColor");
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return 0xFF000000;
        }
    }

    public static void setRightButtonTextSize(Context context, int textSize) {
        DataKeyUtil.setValue(context, "rightButtonTextSize", String.valueOf(textSize));
    }

    public static void setRightButtonClickListenerAction(Context context, String action) {
        // Empty input is ignored.
        if (!TextUtils.isEmpty(action)) {
            DataKeyUtil.setValue(context, "rightButtonClickListenerAction", action);
        }
    }

    public static String getRightButtonClickListenerAction(Context context) {
        // Falls back to "sdk.defaultdialog.click.right" when none is saved.
        String value = DataKeyUtil.getValue(context, "rightButtonClickListenerAction");
        if (!TextUtils.isEmpty(value)) {
            return value;
        }

        return "sdk.defaultdialog.click.right";
    }

    public static void setRightButtonClickListenerReceiver(Context context, Class clazz) {
        if (clazz != null) {
            // Null is ignored, so an earlier receiver stays registered here.
            DataKeyUtil.setValue(context, "rightButtonClickListenerReceiver", clazz.getCanonicalName());
        }
    }

    public static String getRightButtonClickReceiver(Context context) {
        return DataKeyUtil.getValue(context, "rightButtonClickListenerReceiver");
    }

    public static void setTitleTextColor(Context context, int color) {
        DataKeyUtil.setValue(context, "titleTextColor", String.valueOf(color));
    }

    public static int getTitleTextColor(Context context) {
        // Defaults to 0xFF000000 when the value is missing or unparseable.
        String value = DataKeyUtil.getValue(context, "titleTextColor");
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return 0xFF000000;
        }
    }

    public static void setTitleTextSize(Context context, int textSize) {
        DataKeyUtil.setValue(context, "titleTextSize", String.valueOf(textSize));
    }

    public static int getTitleTextSize(Context context) {
        // Defaults to 20 when the value is missing or unparseable, compared with 16 for the
        // content text.
        String value = DataKeyUtil.getValue(context, "titleTextSize");
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return 20;
        }
    }

    public static void saveLargeIcon(Context context, Bitmap bitmap) {
        File imageDirPath = new File(context.getCacheDir(), "image");
        File largeIconImage = new File(context.getCacheDir(), "image/largeIcon.png");
        // A null bitmap means the cached icon should be removed: the file is deleted if present,
        // and getLargeIconBitmap then returns null.
        if (bitmap != null) {

            // Creates the image directory under the cache dir when it is absent, so the file can
            // be created inside it.
            if (!imageDirPath.exists() || !imageDirPath.isDirectory()) {
                imageDirPath.mkdirs();
            }

            try {
                largeIconImage.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument of 100 does not change the output. The
            // whole image is encoded in memory before the file is opened.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
            byte[] bitmapdata = bos.toByteArray();

            FileOutputStream fos = null;
            try {
                // FileOutputStream truncates the existing file, so each call replaces the previous
                // icon. Errors are printed rather than thrown.
                fos = new FileOutputStream(largeIconImage);
                fos.write(bitmapdata);
                fos.flush();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The stream is closed in finally so that a failed write does not leave the file
                // handle open.
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            if (largeIconImage.exists()) {
                largeIconImage.delete();
            }
        }
    }

    public static void saveThumbnail(Context context, Bitmap bitmap) {
        File imageDirPath = new File(context.getCacheDir(), "image");
        File thumbnailImage = new File(context.getCacheDir(), "image/thumbnail.png");
        // Works like saveLargeIcon but with thumbnail.png: a non-null bitmap is written as PNG,
        // and null deletes the cached file.
        if (bitmap != null) {

            if (!imageDirPath.exists() || !imageDirPath.isDirectory()) {
                imageDirPath.mkdirs();
            }

            try {
                thumbnailImage.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // Encodes the full bitmap as PNG in memory first, then writes the bytes over any
            // earlier thumbnail.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
            byte[] bitmapdata = bos.toByteArray();

            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(thumbnailImage);
                fos.write(bitmapdata);
                fos.flush();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            if (thumbnailImage.exists()) {
                thumbnailImage.delete();
            }
        }
    }

    public static Bitmap getLargeIconBitmap(Context context) {
        File imageDirPath = new File(context.getCacheDir(), "image");
        File largeIconImage = new File(context.getCacheDir(), "image/largeIcon.png");
        Bitmap bitmap = null;
        try {
            // Returns null when the directory or the file is missing, or when BitmapFactory cannot
            // decode the file.
            if (imageDirPath.exists() && imageDirPath.isDirectory()) {
                if (largeIconImage.exists()) {
                    bitmap = BitmapFactory.decodeFile(largeIconImage.getPath());
                }
            }
        } catch (Exception e) {}

        return bitmap;
    }

    public static Bitmap getThumbnailBitmap(Context context) {
        File imageDirPath = new File(context.getCacheDir(), "image");
        File thumbnailImage = new File(context.getCacheDir(), "image/thumbnail.png");
        Bitmap bitmap = null;
        try {
            // Reads back what saveThumbnail wrote. It returns null when the file is missing or
            // cannot be decoded.
            if (imageDirPath.exists() && imageDirPath.isDirectory()) {
                if (thumbnailImage.exists()) {
                    bitmap = BitmapFactory.decodeFile(thumbnailImage.getPath());
                }
            }
        } catch (Exception e) {}

        return bitmap;
    }

    ////////////////////////////////////////////////////////////////////////////


    public static JSONObject buildMsgJson(String msgId) {
        // Builds an object with msgId and a workday from DateUtil.currentDateTime(). It returns
        // null if building fails, so callers must check for null.
        JSONObject json = new JSONObject();
        try {
            json.put("msgId", msgId);
            json.put("workday", DateUtil.currentDateTime());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return json;
    }

    public static Bundle toBundle(JSONObject json) {
        // Every value is copied with getString, so non-string values arrive as text: {"cnt":3}
        // becomes the string "3". If json is null or a read fails, the error is logged and the
        // keys copied so far are returned.
        Bundle map = new Bundle();
        try {
            Iterator<String> iter = json.keys();
            while (iter.hasNext()) {
                String key = (String) iter.next();
                String value = json.getString(key);
                map.putString(key, value);
            }
        } catch (Exception e) {
            Logger.error(e.toString());
        }

        return map;
    }

    public static String getPackageName(Context ctx) {
        return ctx.getPackageName();
    }

    public static boolean isClassRegistered(Context ctx, String className) {
        boolean isRegistered = false;
        try {
            // Lists the receivers declared in this package's manifest (GET_RECEIVERS) and compares
            // each name with className exactly. The loop does not stop at a match, but the flag
            // can only change from false to true.
            ActivityInfo[] act = ctx.getPackageManager().getPackageInfo(getPackageName(ctx), PackageManager.GET_RECEIVERS).receivers;
            int size = act != null ? act.length : 0;

            for (int i = 0; i < size; i++) {
                if (className.equals(act[i].name) == true) {
                    isRegistered = true;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return isRegistered;
    }

    public static boolean isReceiverRegistered(Context ctx, Class receiverClass) {
        boolean isRegistered = false;
        try {
            // Uses the same manifest scan, comparing against the class's canonical name. A package
            // with no declared receivers yields a null array, which is treated as size 0.
            ActivityInfo[] act = ctx.getPackageManager().getPackageInfo(getPackageName(ctx), PackageManager.GET_RECEIVERS).receivers;
            int size = act != null ? act.length : 0;

            for (int i = 0; i < size; i++) {
                if (receiverClass.getCanonicalName().equals(act[i].name) == true) {
                    isRegistered = true;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return isRegistered;
    }

    public static String readTmsSdkScript(final Context con) {
        // Reads the bundled asset tms-sdk.js into a String. A missing asset raises IOException and
        // returns "", and the stream is closed in finally either way.
        InputStream is = null;
        try {

            is = con.getAssets().open("tms-sdk.js");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);

            return new String(buffer);

        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
