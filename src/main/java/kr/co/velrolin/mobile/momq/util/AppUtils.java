/*
 * Static helpers for an Android app, grouped loosely by area: stored preferences (referrer,
 * one-time key, badge count, intro images), device identity, network state, date arithmetic, a
 * password policy check, bitmap and QR generation, and push-token registration. Most methods are
 * independent and keep no state of their own; shared state lives in PrefStore preferences, the
 * image-loader singleton and AppConstants fields. A few call chains matter: incrementBadgeCount
 * feeds setBadgeCount, which uses getLauncherActivityName; registerPushToken gathers values
 * through getAndroidId and getAdDeviceId, then hands them to TokenPostThread; getReferrer relies
 * on isWithinWeek, which reads today through getCurrentDateString. Every log call goes through
 * logMessage into logWithTag, whose body is empty, so nothing logged here is written anywhere.
 */
package kr.co.velrolin.mobile.momq.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import kr.co.velrolin.mobile.momq.R;
import kr.co.velrolin.mobile.momq.database.PushHistoryDb;
import kr.co.velrolin.mobile.momq.database.PushInfo;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * The suppressions cover date and string formatting done without an explicit locale, and TargetApi
 * 19 lets lint accept API-19 calls such as WebView.evaluateJavascript used below.
 */
@SuppressLint({"DefaultLocale", "SimpleDateFormat"})
@TargetApi(19)
public class AppUtils {

    // Asks the ActivityManager for at most one running task and returns the package of that task's
    // top activity, or null when the list is null or empty.
    public static String getTopPackageName(ActivityManager am) {
        List<ActivityManager.RunningTaskInfo> rtis;

        rtis = am.getRunningTasks(1);
        if (rtis == null || rtis.size() == 0)
            return null;

        return rtis.get(0).topActivity.getPackageName();
    }

    // Returns the stored referrer only while its stored input time, read as yyyyMMdd, passes
    // isWithinWeek; otherwise the result is the empty string.
    public static String getReferrer(Context context) {
        String referrer = "";
        PrefStore pref = new PrefStore(context);

        String REF_SVAE = pref.getString("PREF_REF_VALUE", "");
        logMessage(LogLevel.ERROR, "saved referrer : " + REF_SVAE);
        String REF_SVAE_TIME = pref.getString("PREF_REF_INPUT_TIME", "");
        logMessage(LogLevel.ERROR, "savedTime : " + REF_SVAE_TIME);
        if (REF_SVAE == null || REF_SVAE.length() == 0) {
            REF_SVAE = "";
        }
        // An empty input time also blanks the referrer; isWithinWeek would reject the empty string
        // anyway, because parsing it fails and it returns false.
        if (REF_SVAE_TIME == null || REF_SVAE_TIME.length() == 0) {
            REF_SVAE = "";
        }
        if (isWithinWeek(REF_SVAE_TIME)) {
            referrer = REF_SVAE;
        }
        logMessage(LogLevel.ERROR, "referrer : " + referrer);
        return referrer;
    }

    // The stored key is good for one calendar day after its stored time, which must use the
    // yyyy-MM-dd HH:mm:ss layout. A malformed time makes parse throw ParseException out to the
    // caller, and nothing is cleared in that case.
    public static String getOnetimeRkey(Context context) throws ParseException {
        PrefStore pref = new PrefStore(context);

        String REF_SVAE = pref.getString("PREF_ONETIME_RKEY_VALUE", "");
        logMessage(LogLevel.ERROR, "saved rkey : " + REF_SVAE);
        String REF_SVAE_TIME = pref.getString("PREF__ONETIME__RKEY_INPUT_TIME", "");
        logMessage(LogLevel.ERROR, "savedTime : " + REF_SVAE_TIME);
        if (REF_SVAE == null || REF_SVAE.length() == 0) {
            return "";
        }
        if (REF_SVAE_TIME == null || REF_SVAE_TIME.length() == 0) {
            return "";
        }

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA);

        Date currentTime = new Date();
        Date putDay = dateFormat.parse(REF_SVAE_TIME);
        Calendar cal = Calendar.getInstance();
        cal.setTime(putDay);
        // Expiry is the stored instant plus one day, so a key stored at 10:00 is returned until
        // 10:00 the next day. Because after() is strict, a call at exactly that boundary still
        // returns the key.
        cal.add(Calendar.DATE, 1);

        if (currentTime.after(cal.getTime())) {
            // Both preferences are blanked on expiry, so later calls stop at the empty-value check
            // and never reach the parse.
            pref.putString("PREF_ONETIME_RKEY_VALUE", "");
            pref.putString("PREF__ONETIME__RKEY_INPUT_TIME", "");
            return "";
        }
        logMessage(LogLevel.ERROR, "rkey : " + REF_SVAE);
        return REF_SVAE;

    }

    // Null or empty input gives "". Otherwise the one-argument URLDecoder.decode runs with the
    // platform default charset, turning "%20" and "+" into spaces.
    public static String decodeUrl(String url) {
        if (url == null || url.length() == 0) {
            return "";
        }
        return URLDecoder.decode(url);
    }


    @SuppressLint("DefaultLocale")
    private static String chooseEncoding(CharSequence contents) {

        for (int i = 0; i < contents.length(); i++) {
            if (contents.charAt(i) > 255) { // non-ascii
                return "UTF-8";
            }
        }
        // else use the default encoding
        return null;
    }

    // Read-increment-write of the stored badge count, which starts from 0 when absent, followed by
    // a broadcast of the new value.
    public static void incrementBadgeCount(Context context) {
        PrefStore pUtil = new PrefStore(context);
        int count = pUtil.getInt("PREF_BADGE_COUNT", 0);
        count++;
        pUtil.putInt("PREF_BADGE_COUNT", count);
        setBadgeCount(context, count);
    }

    /**
     * Initializes the image loader configuration
     */
    public static void initImageLoader(Context context) {

        com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder builder =
                new com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder(context);

        // Three loader threads, one decoded size per image kept in memory, a custom disk file-name
        // generator, and a disk cache of 50*1024*1024 = 52,428,800 bytes. LIFO means the most
        // recently queued image loads first, which suits scrolling lists. loadIntroImages reads
        // this singleton's memory and disk caches.
        builder.threadPoolSize(3);
        builder.denyCacheImageMultipleSizesInMemory();
        builder.diskCacheFileNameGenerator(new imagecache.CacheFileNameGenerator());
        builder.diskCacheSize(50 * 1024 * 1024);
        builder.tasksProcessingOrder(com.nostra13.universalimageloader.core.assist.QueueProcessingType.LIFO);
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(builder.build());
    }

    // Starts from true and flips to false only when a process with foreground importance lists
    // this package in its pkgList; all processes are scanned, and later matches do not reset the
    // flag.
    public static boolean isAppInBackground(final Context context) {
        boolean isInBackground = true;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = am
                .getRunningAppProcesses();

        for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
            if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                for (String activeProcess : processInfo.pkgList) {
                    if (activeProcess.equals(context.getPackageName())) {
                        isInBackground = false;
                    }
                }
            }
        }

        return isInBackground;
    }

    // Inputs of length 0 or 1 come back unchanged. Lengths 2 to 4 keep only the first character,
    // so "abcd" becomes "a***". From length 5 up, the last three characters are replaced, so
    // "abcdef" becomes "abc***".
    public static String maskTail(final String input) {
        String __fmt = "";
        int len = input.length();
        if (len <= 1) {
            return input;
        }
        if (len <= 4) {
            for (int i = 0; i < len - 1; i++) {
                __fmt += "*";
            }
            __fmt = input.charAt(0) + __fmt;
        } else {
            __fmt = input.substring(0, input.length() - 3) + "***";
        }
        return __fmt;
    }

    // Keeps the first and last characters and stars everything between them: "ab" becomes "a*" and
    // "abcde" becomes "a***e"; lengths 0 and 1 are returned as is.
    public static String maskMiddle(final String input) {
        String __fmt = "";
        int len = input.length();
        if (len <= 1) {
            return input;
        }
        if (len == 2) {
            __fmt = input.charAt(0) + "*";
        } else {
            for (int i = 1; i < len - 1; i++) {
                __fmt += "*";
            }
            __fmt = input.charAt(0) + __fmt + input.charAt(len - 1);
        }
        return __fmt;
    }

    // Builds a name-based UUID (UUID.nameUUIDFromBytes, an MD5-derived version 3 UUID) from the
    // UTF-8 bytes of ANDROID_ID, so the same ID always gives the same UUID.
    public static String getDeviceUuid(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        UUID deviceUuid;
        try {

            if (!"9774d56d682e549c".equals(androidId)) {
                deviceUuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
            } else {
                // In this branch ANDROID_ID is read again through getAndroidId. A random UUID is
                // used only if that read returns null, and in that case each call returns a
                // different value.
                final String deviceId = getAndroidId(context);
                deviceUuid = deviceId != null ? UUID.nameUUIDFromBytes(deviceId
                        .getBytes("utf8")) : UUID.randomUUID();
            }

        } catch (UnsupportedEncodingException e) {
            // "utf8" is an accepted charset alias, so this wrap into an unchecked exception only
            // matters if UTF-8 support were missing.
            throw new RuntimeException(e);
        }
        return deviceUuid.toString();
    }

    // 단말 정보 (제조사, 모델, OS 버전)
    public static String getDeviceInfo(Context context) {
        // The context argument is not used; the result has the form "manufacturer|model|release".
        return Build.MANUFACTURER + "|" + Build.MODEL + "|" + Build.VERSION.RELEASE;
    }

    public static String getAndroidId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId;
    }

    // Reads the line-1 number. A null or empty value is replaced by the fixed string below, and a
    // leading "+82" country prefix is swapped for a domestic "0", so "+8210..." becomes "010...".
    public static String getPhoneNumber(Context context) {
        TelephonyManager telephoneManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String phoneNumber = telephoneManager.getLine1Number();
        String orgPhoneNumber = telephoneManager.getLine1Number();
        if (phoneNumber == null || phoneNumber.length() == 0) {
            phoneNumber = "01011111111";
        } else {
            // Only the first three characters are compared.
            if (phoneNumber.substring(0, 3).equals("+82")) {
                phoneNumber = "0" + phoneNumber.substring(3, orgPhoneNumber.length());
            }

        }
        return phoneNumber;
    }

    /**
     * 사용자 단말기 안전 여부 체크 (SIM 상태와 빌드 태그 확인)
     *
     * @param context 어플리케이션 context instance
     * @return SIM이 있고 release-keys 빌드인 경우 TRUE 그게 아니면 FALSE
     */
    public static boolean isSafeDevice(Context context) {

        TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        logMessage(LogLevel.ERROR, "+++++++" + telMgr.getSimState());
        // An absent or unknown SIM fails the check before the build properties are looked at. The
        // SIM state is read again for each comparison.
        if (telMgr.getSimState() == TelephonyManager.SIM_STATE_ABSENT ||
                telMgr.getSimState() == TelephonyManager.SIM_STATE_UNKNOWN) {
            return false;
        }

        String buildTags = Build.TAGS;
        String buildFingerPrint = Build.FINGERPRINT;
        // This passes when "userdebug" is missing from the fingerprint (-1) and also when it
        // appears at index 0. Build.TAGS must equal "release-keys" exactly.
        int userdebug = buildFingerPrint.indexOf("userdebug");
        if (buildTags.equals("release-keys") && (userdebug <= 0)) {
            return true;
        }
        return false;

    }

    // Luhn-style check over a digits-only device ID. Every digit except the last is added to a
    // running list, with digits at odd 0-based indexes doubled and the digits of each product
    // added separately. The last digit acts as the check digit. For example "125": 1 + (2×2=4) =
    // 5, plus check digit 5 gives 10, so the result is true.
    public static boolean isValidImei(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(
                Context.TELEPHONY_SERVICE);
        List<String> array = new ArrayList<String>();
        String imei = telephonyManager.getDeviceId();

        if (Pattern.matches("^[0-9]+$", imei)) {
            for (int i = 0; i < imei.length() - 1; i++) {
                if (i % 2 == 0) {
                    array.add(String.valueOf(imei.charAt(i)));
                } else {
                    // A doubled digit of 5 or more produces two digits, for example 8×2=16, which
                    // adds '1' and '6' to the sum instead of 16.
                    String multipleStr = String.valueOf(Integer.parseInt(String.valueOf(imei.charAt(i))) * 2);

                    for (int j = 0; j < multipleStr.length(); j++) {
                        array.add(String.valueOf(multipleStr.charAt(j)));
                    }
                }
            }

            int sum = 0;
            for (String str : array) {
                sum += Integer.valueOf(str);
            }

            int chkDigit = Integer.parseInt(String.valueOf(imei.charAt(imei.length() - 1)));

            // Any input that is not all digits skips to false.
            return (chkDigit + sum) % 10 == 0;
        }
        return false;
    }

    public static boolean isNetworkConnected(final Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager != null) {
            // From API 29 the capabilities of the active network are checked. Cellular, Wi-Fi or
            // Ethernet transport counts as connected; any other transport falls through to false.
            if (Build.VERSION.SDK_INT >= 29) {
                NetworkCapabilities capabilities =
                        connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());

                if (capabilities != null) {
                    if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {

                        return true;

                    } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {

                        return true;

                    } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {

                        return true;

                    }
                }
                else {
                    // With no active-network capabilities, this falls back to whether mobile data
                    // or Wi-Fi is switched on. That reports an enabled radio, not a live
                    // connection.
                    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

                    if (telephonyManager != null) {
                        if (telephonyManager.isDataEnabled()) return true;
                    }
                    if (wifiManager != null) {
                        if (wifiManager.isWifiEnabled()) return true;
                    }
                }
            } else {
                try {
                    // Below API 29 the answer is NetworkInfo.isConnected on the active network.
                    // Any exception is swallowed and the method returns false.
                    NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

                    if (activeNetwork != null && activeNetwork.isConnected()) {
                        return true;
                    }

                } catch (Exception e) {

                }
            }
        }

        return false;
    }

    // The month is 1-based and converted to Calendar's 0-based field. set() leaves the hour,
    // minute, second and millisecond at the current values. The millisecond difference is divided
    // down to days with integer division, which truncates toward zero, so past dates give negative
    // counts.
    public static long daysUntil(int year, int month, int day) {
        Calendar specificCal = Calendar.getInstance();
        specificCal.set(year, month - 1, day);
        long diffMillis = specificCal.getTimeInMillis() - Calendar.getInstance().getTimeInMillis();
        return diffMillis / 1000 / 86400;
    }

    // Only acts when verifyLogin is true. It collects the encrypted ANDROID_ID, the token, a fixed
    // app id, AppConstants.appPassword as shop id, the stored notification flag (default "N"), the
    // URL-encoded user name and getAdDeviceId, then posts them on a new TokenPostThread and
    // returns without waiting for a reply.
    public static void registerPushToken(Context context, String token, boolean verifyLogin, boolean soundUse) {
        if (verifyLogin) {
            String uid = AppUtils.getAndroidId(context);
            String uid_encode = "";
            PrefStore pref = new PrefStore(context);
            String pushOnOff = pref.getString("PREF_ALIM_VALUE", "N");

            String user_name = pref.getString("PREF_USER_NAME", "");
            try {
                user_name = URLEncoder.encode(user_name, "UTF-8");
            } catch (UnsupportedEncodingException e2) {
                e2.printStackTrace();
                user_name = "";
            }

            String user_id = pref.getString("PREF_USER_ID", "");
            user_id = user_id.trim();

            // If any encryption exception is caught, uid_encode stays "" and the request is still
            // sent with an empty uuid.
            try {
                uid_encode = CryptoUtil.encrypt(uid, "ENCRYPTION_KEY_PLACEHOLDER");
            } catch (InvalidKeyException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (NoSuchPaddingException e) {
                e.printStackTrace();
            } catch (InvalidAlgorithmParameterException e) {
                e.printStackTrace();
            } catch (IllegalBlockSizeException e) {
                e.printStackTrace();
            } catch (BadPaddingException e) {
                e.printStackTrace();
            }

            List<NameValuePair> mParam = new ArrayList<NameValuePair>();
            // Newlines are stripped from the encrypted text before it is sent as a form value.
            mParam.add(new BasicNameValuePair("uuid", uid_encode.replace("\n", "")));
            mParam.add(new BasicNameValuePair("token", token));
            mParam.add(new BasicNameValuePair("app_id", "ANDROID"));
            mParam.add(new BasicNameValuePair("shop_id", AppConstants.appPassword));

            mParam.add(new BasicNameValuePair("alim_yn", pushOnOff));
            mParam.add(new BasicNameValuePair("user_name", user_name));
            mParam.add(new BasicNameValuePair("common_uuid", AppUtils.getAdDeviceId(context)));

            logMessage(LogLevel.ERROR, "mParam :" + mParam);

            new TokenPostThread(AppConstants.tokenRegisterUrl, mParam).start();

        }
    }


    // A zero orientation returns null rather than an unrotated image, so callers must treat null
    // as "use the original". BitmapFactory rounds inSampleSize down to a power of two, so 5
    // decodes at quarter width and height; a 4000×3000 file comes out near 1000×750.
    public static Bitmap loadRotatedBitmap(String picturePath, int orientation) {

        Bitmap bitmap = null;
        if (orientation == 0)
            return null;
        if (picturePath == null) {
            return null;
        }

        Matrix m;
        try {

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 5;

            bitmap = BitmapFactory.decodeFile(picturePath, options);
            if (bitmap == null)
                return null;

            m = new Matrix();

            // Rotation runs about the bitmap centre, and createBitmap grows the output bounds to
            // fit the rotated image.
            m.setRotate(orientation, ((float) bitmap.getWidth()) / 2, ((float) bitmap.getHeight()) / 2);

            Bitmap newBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), m, true);

            // createBitmap can return the same object when the transform changes nothing.
            // Recycling only a distinct original avoids recycling the bitmap that is being
            // returned.
            if (bitmap != newBmp) {
                bitmap.recycle();
                bitmap = newBmp;
            }


        } catch (OutOfMemoryError ex) {
            // On OutOfMemoryError the method returns whatever bitmap holds at that point: null if
            // decoding failed, or the unrotated sampled bitmap if the rotation step failed.
            ex.printStackTrace();
        }
        return bitmap;
    }

    // Sends an implicit broadcast carrying the count, this package and its launcher activity
    // class. Launchers that do not listen for this action ignore it, and the class extra is null
    // when getLauncherActivityName finds no activity.
    public static void setBadgeCount(Context context, int badgeCnt) {
        Intent broadCast = new Intent("android.intent.action.BADGE_COUNT_UPDATE");

        broadCast.putExtra("badge_count", badgeCnt);
        broadCast.putExtra("badge_count_package_name", context.getPackageName());
        broadCast.putExtra("badge_count_class_name", getLauncherActivityName(context));
        context.sendBroadcast(broadCast);
    }


    public static void shareText(Context context, String text, String dialogTitle) {
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.addCategory(Intent.CATEGORY_DEFAULT);

        share.putExtra(Intent.EXTRA_TEXT, text);
        share.setType("text/plain");

        // EXTRA_TITLE comes from the sharetitle resource, while the chooser dialog uses the
        // dialogTitle argument.
        share.putExtra(Intent.EXTRA_TITLE, context.getResources().getText(R.string.sharetitle));
        context.startActivity(Intent.createChooser(share, dialogTitle));
    }


    public static void showCenteredToast(Context context, String message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);

        // Up to API 29 a text toast still has a default view, so its android.R.id.message TextView
        // can be centred. Above 29 getView returns null for text toasts, which is why the toast is
        // shown unchanged there.
        if (Build.VERSION.SDK_INT <= 29) {
            TextView v = ((TextView) toast.getView().findViewById(android.R.id.message));
            if (v != null) v.setGravity(Gravity.CENTER);
            toast.show();
        } else {
            toast.show();
        }
    }


    // Returns the map's keys ordered by ascending value, so {a=3, b=1, c=2} gives [b, c, a].
    // Values must be mutually Comparable, otherwise the comparator throws ClassCastException.
    // Collections.sort is stable, so keys with equal values keep the key set's iteration order.
    public static List sortedKeys(final Map map) {
        List ret = new ArrayList();
        ret.addAll(map.keySet());
        Collections.sort(ret, new Comparator() {
            public int compare(final Object o1, final Object o2) {
                final Object v1 = map.get(o1);
                final Object v2 = map.get(o2);
                return ((Comparable) v1).compareTo(v2);
            }
        });
        return ret;
    }

    public static ArrayList<String> getPastDateParts(int before) {
        Calendar cal = Calendar.getInstance();

        // A negative before moves forward. Calendar.add clamps the day, so going back one month
        // from the 31st lands on that month's last day.
        cal.add(Calendar.MONTH, -before);
        ArrayList<String> currentDateParts = new ArrayList<String>();

        // Returns three strings: the four-digit year, then the month and the day, each zero-padded
        // to two digits.
        currentDateParts.add(Integer.toString(cal.get(Calendar.YEAR)));
        if (cal.get(Calendar.MONTH) + 1 < 10) {
            currentDateParts.add("0" + Integer.toString(cal.get(Calendar.MONTH) + 1));
        } else {
            currentDateParts.add(Integer.toString(cal.get(Calendar.MONTH) + 1));
        }
        if (cal.get(Calendar.DATE) < 10) {
            currentDateParts.add("0" + Integer.toString(cal.get(Calendar.DATE)));
        } else {
            currentDateParts.add(Integer.toString(cal.get(Calendar.DATE)));
        }


        return currentDateParts;

    }

    // A new thread is started for each call. The result is only written into
    // AppConstants.blankText4 and no callback fires, so readers must expect that field to be unset
    // until the thread finishes.
    public static void fetchAdvertisingIdAsync(final Context context) {
        // Cannot be ran on UI thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                fetchAdvertisingId(context);
            }
        }).start();
    }


    public static void fetchAdvertisingId(Context context) {
        // Called on the main thread, it returns at once without fetching anything.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // Cannot be ran on UI thread
            return;
        }

        try {
            // Cannot be ran on UI thread
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            // On every caught failure, errors are only logged and blankText4 keeps its previous
            // value.
            AppConstants.blankText4 = adInfo.getId();

        } catch (IOException e) {
            // Unrecoverable error connecting to Google Play services
            logMessage(LogLevel.ERROR, "Google Play Services not available - " + e.getMessage());

        } catch (GooglePlayServicesNotAvailableException e) {
            // Google Play services is not available entirely.
            logMessage(LogLevel.ERROR, "Google Play Services not available - " + e.getMessage());

        } catch (GooglePlayServicesRepairableException e) {
            // Encountered a recoverable error connecting to Google Play services.
            logMessage(LogLevel.ERROR, "Google Play Services not available - " + e.getMessage());

        } catch (Exception e) {
            // The rest of exceptions unrelated to Google Play Services
            logMessage(LogLevel.ERROR, "Google Play Services not available - " + e.getMessage());

        }
    }

    // Returns true when the password is rejected, after showing one toast, and false when it
    // passes. Checks run in a fixed order and the first failure wins: character classes and
    // length, equality with the confirmation, overall length, overlap with the id, forbidden
    // characters, then runs of repeated or sequential characters.
    public static Boolean validatePassword(String user_id, String user_pw, String user_pw2, Context context) {
        Pattern p1 = Pattern.compile("([a-z])");
        Pattern p2 = Pattern.compile("([A-Z])");
        Pattern p3 = Pattern.compile("([0-9])");
        Pattern p4 = Pattern.compile("([^a-zA-Z0-9])");
        Matcher m1 = p1.matcher(user_pw);
        Matcher m2 = p2.matcher(user_pw);
        Matcher m3 = p3.matcher(user_pw);
        Matcher m4 = p4.matcher(user_pw);

        boolean includeSmall = m1.find();
        boolean includeCapital = m2.find();
        boolean includeNumber = m3.find();
        boolean includeSpecial = m4.find();
        // Counts the classes present among lowercase, uppercase, digit and other; a space counts
        // as "other" here, although the forbidden-character check below rejects it. For example
        // "abcd1234" has two classes but only 8 characters, fewer than the 10 required for two
        // classes, so it is rejected.
        int charCtg = 0;
        if (includeSmall) charCtg++;
        if (includeCapital) charCtg++;
        if (includeNumber) charCtg++;
        if (includeSpecial) charCtg++;

        // 정책체크 시작
        if (charCtg < 2) {
            String toastText = context.getString(R.string.toast_pwd_err_3);
            Toast toast = Toast.makeText(context, toastText, Toast.LENGTH_SHORT);
            toast.show();
            return true;
        } else if (charCtg == 2) {
            // 두 가지 문자 종류는 10자리 ~ 16자리
            if (user_pw.length() < 10 || user_pw.length() > 16) {
                String toastText = context.getString(R.string.toast_pwd_err_3);
                Toast toast = Toast.makeText(context, toastText, Toast.LENGTH_SHORT);
                toast.show();
                return true;
            }
        } else if (charCtg >= 3) {
            if (user_pw.length() < 8 || user_pw.length() > 16) {
                String toastText = context.getString(R.string.toast_pwd_err_3);
                Toast toast = Toast.makeText(context, toastText, Toast.LENGTH_SHORT);
                toast.show();
                return true;
            }
        }
        // 동일 암호입력
        if (!user_pw.equals(user_pw2)) {
            String toastText = context.getString(R.string.toast_pwd_err);
            Toast toast = Toast.makeText(context, toastText, Toast.LENGTH_SHORT);
            toast.show();
            return true;
        }

        // Every password reaching this point already has 8 to 16 characters, so this 6-to-16 bound
        // cannot fail here.
        if (user_pw.length() < 6 || user_pw.length() > 16) {
            String toastText = context.getString(R.string.toast_pwd_err_1);
            Toast toast = Toast.makeText(context, toastText, Toast.LENGTH_SHORT);
            toast.show();
            return true;
        }
        // ID 검사
        for (int i = 0; i <= user_id.length() - 4; i++) {
            user_id.substring(i, i + 4);
            int ii = user_pw.indexOf(user_id.substring(i, i + 4));
            if (ii > -1) {
                String toastText = context.getString(R.string.toast_pwd_err_4);
                Toast toast = Toast.makeText(context, toastText, Toast.LENGTH_SHORT);
                toast.show();
                return true;
            }
        }

        // ID에 비밀번호 전체가 포함된 경우
        int ii = user_id.indexOf(user_pw);
        if (ii > -1) {
            String toastText = context.getString(R.string.toast_pwd_err_2);
            Toast toast = Toast.makeText(context, toastText, Toast.LENGTH_SHORT);
            toast.show();
            return true;
        }

        // 불가문자
        ii = user_pw.indexOf("\\");
        if (ii > -1) {
            String toastText = context.getString(R.string.toast_pwd_err_5);
            Toast toast = Toast.makeText(context, toastText, Toast.LENGTH_SHORT);
            toast.show();
            return true;
        }

        ii = user_pw.indexOf("\"");
        if (ii > -1) {
            String toastText = context.getString(R.string.toast_pwd_err_5);
            Toast toast = Toast.makeText(context, toastText, Toast.LENGTH_SHORT);
            toast.show();
            return true;
        }

        ii = user_pw.indexOf("'");
        if (ii > -1) {
            String toastText = context.getString(R.string.toast_pwd_err_5);
            Toast toast = Toast.makeText(context, toastText, Toast.LENGTH_SHORT);
            toast.show();
            return true;
        }

        ii = user_pw.indexOf(" ");
        if (ii > -1) {
            String toastText = context.getString(R.string.toast_pwd_err_5);
            Toast toast = Toast.makeText(context, toastText, Toast.LENGTH_SHORT);
            toast.show();
            return true;
        }

        // count1 tracks equal neighbouring pairs, count2 descending steps of one code point, and
        // count3 ascending steps of one. Each counter resets when its pattern breaks.
        int count1 = 0;
        int count2 = 0;
        int count3 = 0;

        for (int i = 0; i < user_pw.length() - 1; i++) {
            char value1 = user_pw.charAt(i);
            char value2;
            if (user_pw.length() <= i) {
                value2 = user_pw.charAt(user_pw.length());
            } else {
                value2 = user_pw.charAt(i + 1);
            }

            //동일 문자(YYY)형태 3개 초과 사용불가
            if (value1 == value2) {
                count1++;
                // Three equal pairs in a row means four identical characters: "aaaa" is rejected
                // while "aaa" passes.
                if (count1 > 2) {
                    String toastText = context.getString(R.string.toast_pwd_err_6);
                    Toast toast = Toast.makeText(context, toastText, Toast.LENGTH_SHORT);
                    toast.show();
                    return true;
                }
            } else {
                count1 = 0;
            }

            // 연속 문자는 12 -> 3개 초과 사용불가능
            // 순차 문자는 321 -> 3개 초과 사용불가능
            if (Character.codePointAt(String.valueOf(value1), 0) - Character.codePointAt(String.valueOf(value2), 0) == 1) {
                // 감소의 경우
                count2++;
            } else {
                // 연속 오류 방지
                count2 = 0;
            }
            if (Character.codePointAt(String.valueOf(value1), 0) - Character.codePointAt(String.valueOf(value2), 0) == -1) {
                // 증가의 경우
                count3++;
            } else {
                // 순차 오류 방지
                count3 = 0;
            }

            // Three steps in a row means four characters in sequence, so "1234" or "dcba" is
            // rejected while "123" passes.
            if (count2 > 2 || count3 > 2) {
                String toastText = context.getString(R.string.toast_pwd_err_7);
                Toast toast = Toast.makeText(context, toastText, Toast.LENGTH_SHORT);
                toast.show();
                return true;
            }
        }
        return false;
    }

    public enum LogLevel {
        ERROR,
        INFO,
        WARN,
        DEBUG
    }

    public static void doNothing() {

    }

    // Delegates with a null tag. logWithTag does nothing, so messages passed here are discarded.
    public static void logMessage(LogLevel level, String message) {
        logWithTag(level, null, message);
    }

    public static void logWithTag(LogLevel level, String tag, String message) {
    }

    // WebView methods must be called on the thread that owns the WebView. The callback receives
    // the script's result as a JSON string.
    public static void evaluateJs(WebView webView, String jsString, ValueCallback<String> callback) {
        webView.evaluateJavascript(jsString, callback);
    }

    // Builds uppercase colon-separated SHA-1 hex of every signing certificate, joined in order. A
    // digest of bytes 0x0A and 0xFF gives "0A:FF:", then trimmed to "0A:FF". Any failure reading
    // the package or hashing returns null.
    public static String getSignatureHash(Activity activity) {
        String hash;
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(
                    activity.getPackageName(), PackageManager.GET_SIGNATURES);

            hash = "";
            Signature[] s = info.signatures;
            for (Signature signature : s) {
                MessageDigest md = MessageDigest.getInstance("SHA1");
                md.update(signature.toByteArray());
                byte[] digest = md.digest();
                for (int i = 0; i < digest.length; i++) {
                    // Formatter adds 256 to a negative Byte for %X, so byte -1 prints as "FF" and
                    // not as a longer negative form.
                    hash = hash + String.format("%02X:", digest[i]);
                }
            }
        } catch (Exception e) {
            return null;
        }
        logMessage(LogLevel.ERROR, "hash : " + hash);

        try {
            // Drops the final colon. With no signatures the string is empty and substring throws,
            // which is caught below, so "" is returned.
            hash = hash.substring(0, hash.length() - 1);
            logMessage(LogLevel.ERROR, "hash : " + hash);
            // If encryption throws, hash keeps the trimmed plain-hex form set above, and that form
            // is returned.
            hash = CryptoUtil.encrypt(hash, "ENCRYPTION_KEY_PLACEHOLDER").replace("\n", "");
            logMessage(LogLevel.ERROR, "convert hash : " + hash);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hash;
    }

    public static boolean isValidEmail(String email) {
        String regex = "^[_a-zA-Z0-9-\\.]+@[\\.a-zA-Z0-9-]+\\.[a-zA-Z]+$";

        return Pattern.compile(regex)
                .matcher(email)
                .matches();
    }

    public static boolean canShowUi(Activity context) {
        // Ignores its argument and always returns true.
        return true;
    }

    // Despite loading nothing, this evicts each URL in the stored JSON array from both the memory
    // and disk caches of the image-loader singleton, so the next display fetches it again. A
    // missing preference or an empty array returns early; malformed JSON is only printed.
    public static void loadIntroImages(Context context) {
        PrefStore pref = new PrefStore(context);

        String shuffledJsonArr = pref.getString("PREF_INTRO_RANDOM_IMGARRAY", null);
        if (shuffledJsonArr == null) {
            return;
        }

        try {
            JSONArray imgArr = new JSONArray(shuffledJsonArr);

            int len = imgArr.length();
            if (len == 0) return;

            for (int i = 0; i < len; i++) {
                String url = imgArr.getString(i);
                if (url != null) {
                    com.nostra13.universalimageloader.utils.MemoryCacheUtils.removeFromCache(
                            url, com.nostra13.universalimageloader.core.ImageLoader.getInstance().getMemoryCache());
                    com.nostra13.universalimageloader.utils.DiskCacheUtils.removeFromCache(
                            url, com.nostra13.universalimageloader.core.ImageLoader.getInstance().getDiskCache());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // True when today, read as a yyyyMMdd date through getCurrentDateString, is no later than the
    // given day plus 6. A date stored six days ago still passes, one from seven days ago fails,
    // and future dates always pass. Text that cannot be parsed gives false.
    public static boolean isWithinWeek(String string) {
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        Date date;
        try {
            date = dateFormat.parse(string);

            Calendar c = Calendar.getInstance();
            c.setTime(date);

            c.add(Calendar.DATE, 6);

            Date dateAfterAdding6Days = c.getTime();

            Date dateNow = dateFormat.parse(AppUtils.getCurrentDateString("yyyyMMdd"));

            return dateNow.compareTo(dateAfterAdding6Days) <= 0;
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
    }


    // Splits the URL's cookie header on ';' and takes the value after the first '=' of each piece
    // whose text contains "_key" anywhere, in its name or its value. The last match wins, so "a=1;
    // sess_key=abc" gives "abc". Null is returned when there are no cookies or no match.
    public static String getKeyCookie(String url) {
        String key = null;

        CookieManager cookieManager = CookieManager.getInstance();
        String cookieString = cookieManager.getCookie(url);
        if (cookieString != null) {
            String[] cookie_temp = cookieString.split(";");

            for (String sCookie_temp : cookie_temp) {
                if (sCookie_temp.indexOf("_key") != -1)
                    key = sCookie_temp.substring(sCookie_temp.indexOf("=") + 1);
            }
        }
        return key;
    }

    // Carries the URL and parameter list built by registerPushToken. Each instance sends exactly
    // one request when started.
    public static class TokenPostThread extends Thread {
        private String url;
        private List<NameValuePair> params;

        public TokenPostThread(String url, List<NameValuePair> params) {
            this.url = url;
            this.params = params;
        }

        @Override
        public void run() {
            HttpRequestHelper2 mRequestHelper = new HttpRequestHelper2();

            String response = null;
            try {

                // Exceptions from the request are printed and the thread ends normally. The
                // response is then logged as null, and nothing is reported back to the caller.
                response = mRequestHelper.requestWithParams(url, 2, params);

                logMessage(LogLevel.ERROR, "response : " + response);

            } catch (Exception e) {
                e.printStackTrace();
            }

            logMessage(LogLevel.WARN, "Success :" + response);

        }
    }


    public static String getCurrentDateString(String format) {
        // Uses a fixed-offset zone built from this raw offset, so the result does not depend on
        // the device's time zone setting. The caller supplies the pattern, formatted in the
        // default locale.
        Calendar cal = Calendar.getInstance(new SimpleTimeZone(0x1ee6280, "KST"));
        Date currentLocalTime = cal.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        sdf.setTimeZone(cal.getTimeZone());
        return sdf.format(currentLocalTime);
    }

    // Compares dot-separated numeric parts from left to right, treating missing parts as 0. "1.2"
    // against "1.2.0" are equal and give false, while "1.2.9" against "1.10" gives true because 2
    // < 10. A non-numeric part throws NumberFormatException.
    public static boolean isVersionOlder(String currentVersion, String
            latestVersion) {

        String[] c_ver = currentVersion.split("\\.");

        String[] l_ver = latestVersion.split("\\.");

        int idx = 0;
        int maxLength = Math.max(c_ver.length, l_ver.length);
        while (idx < maxLength) {
            int v_a = idx < c_ver.length ? Integer.parseInt(c_ver[idx]) : 0;
            int v_b = idx < l_ver.length ? Integer.parseInt(l_ver[idx]) : 0;
            if (v_a < v_b) {
                return true;
            } else if (v_a > v_b) {
                return false;
            }

            idx++;
        }

        return false;

    }



    public static String getAdDeviceId(Context context) {
        // Tries a value read through ProviderReader first and falls back to getDeviceUuid when
        // that read returns null.
        String common_uuid = ProviderReader.readValue(context, "com.makeshop.podbbang", "ad_device_id");
        if (common_uuid == null) {
            common_uuid = getDeviceUuid(context);
        }
        return common_uuid;
    }

    public static com.nostra13.universalimageloader.core.DisplayImageOptions defaultImageOptions() {
        // Builds a new options object on each call: in-sample integer downscaling, RGB_565 at 2
        // bytes per pixel instead of 4 for ARGB_8888, memory and disk caching, and EXIF
        // orientation applied on decode.
        return new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
    }

    // 저장된 첫 번째 푸시 메시지를 읽는다
    public static PushInfo getFirstPushMessage(Context context) {
        PushHistoryDb db = new PushHistoryDb(context);
        db.open();
        // Reads only the first row of page "0" of push history; which message that is depends on
        // the query's ordering. An empty result gives null.
        Cursor cursor = db.getPushHistoryPage(String.valueOf(0));
        PushInfo message = cursor.moveToNext()
                ? new PushInfo(cursor.getInt(cursor.getColumnIndex("_id")),
                cursor.getString(cursor.getColumnIndex("msg")),
                cursor.getString(cursor.getColumnIndex("title")),
                cursor.getString(cursor.getColumnIndex("imgurl")),
                cursor.getString(cursor.getColumnIndex("regdate")),
                cursor.getString(cursor.getColumnIndex("key")),
                cursor.getString(cursor.getColumnIndex("loadurl")),
                cursor.getString(cursor.getColumnIndex("check_yn")),
                cursor.getString(cursor.getColumnIndex("silent_yn")))
                : null;
        // Closes the cursor before the database so the cursor is not left reading a closed
        // connection.
        cursor.close();
        db.close();
        return message;
    }

    public static String getLauncherActivityName(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Queries every MAIN/LAUNCHER activity and returns the class name of the first one whose
        // package matches this app's package, ignoring case, or null if none match.
        for (ResolveInfo resolveInfo : pm.queryIntentActivities(intent, 0)) {
            if (resolveInfo.activityInfo.applicationInfo.packageName.equalsIgnoreCase(context.getPackageName())) {
                return resolveInfo.activityInfo.name;
            }
        }
        return null;
    }

    public static String getForegroundProcessName(ActivityManager am) {
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null || processes.size() == 0)
            return null;

        // Only the first process in the list is examined. Its name is returned only when it has
        // foreground importance, otherwise null.
        ActivityManager.RunningAppProcessInfo processInfo = processes.get(0);
        if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
            return processInfo.processName;
        }
        return null;
    }

    // Play 스토어 페이지에 표시된 버전을 읽는다
    public static String getMarketVersion(String packageName) {
        String version;
        String html;
        try {
            version = null;
            HttpURLConnection conn = (HttpURLConnection) new URL(
                    "https://play.google.com/store/apps/details?id=" + packageName).openConnection();
            if (conn == null) {
                return null;
            }
            conn.setConnectTimeout(5000);
            conn.setUseCaches(false);
            conn.setDoOutput(true);
            try {
                int responseCode = conn.getResponseCode();
                html = "";
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    try {
                        while (true) {
                            String line = br.readLine();
                            if (line == null) {
                                br.close();
                                break;
                            }
                            html = html + line;
                        }
                    } finally {
                        br.close();
                    }
                }
            } finally {
                conn.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        int start = html.indexOf("softwareVersion\">");
        if (start != -1) {
            // 17 is the length of the marker string, so sub holds the 100 characters after it. The
            // version is the text before the next '<', trimmed of surrounding whitespace.
            String sub = html.substring(start + 17, start + 117);
            version = sub.substring(0, sub.indexOf("<")).trim();
        }
        return version;
    }

    public static Uri createImageUri(Context context) {
        // The timestamp uses the device's default time zone, and createTempFile appends a unique
        // number, so repeated calls in the same second still get distinct files.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }
        try {
            File image = File.createTempFile(
                    imageFileName,
                    ".jpg",
                    storageDir
            );
            // Returns a content URI from the FileProvider at "<package>.imageprovider". That
            // provider must be declared with a path covering the public Pictures directory. An
            // IOException while creating the file returns null.
            return FileProvider.getUriForFile(context, context.getPackageName() + ".imageprovider", image);

        } catch (IOException ex) {
            // Error occurred while creating the File
        }
        return null;
    }

    // Returns whole days from sDate1 to sDate2, both read as yyyyMMdd. The value is negative when
    // sDate2 is earlier, so dates three days apart give 3 or -3. The finally assignment runs after
    // a successful return value has been computed and does not change it; only a parse failure
    // returns 0.
    public static long daysBetween(String sDate1, String sDate2) {
        SimpleDateFormat myFormat = new SimpleDateFormat("yyyyMMdd");
        long diff;
        try {
            Date date1 = myFormat.parse(sDate1);
            Date date2 = myFormat.parse(sDate2);
            diff = date2.getTime() - date1.getTime();
            return diff / (1000 * 60 * 60 * 24);
        } catch (ParseException e) {
            e.printStackTrace();
        } finally {
            diff = 0;
        }
        return diff;
    }

    // Null contents give null, as does a format the writer rejects with IllegalArgumentException;
    // a WriterException propagates. The matrix may come back larger than requested. Each set
    // module becomes opaque black and every other pixel opaque white, in row-major order, so
    // 500×500 needs 250,000 ints before the bitmap is filled.
    public static Bitmap generateQrBitmap(String contents, com.google.zxing.BarcodeFormat format, int desiredWidth,
                                          int desiredHeight) throws com.google.zxing.WriterException {

        if (contents == null) {
            return null;
        }

        Map<com.google.zxing.EncodeHintType, Object> hints = null;

        String encoding = chooseEncoding(contents);
        if (encoding != null) {
            hints = new EnumMap<com.google.zxing.EncodeHintType, Object>(com.google.zxing.EncodeHintType.class);
            hints.put(com.google.zxing.EncodeHintType.CHARACTER_SET, encoding);
        }

        com.google.zxing.MultiFormatWriter writer = new com.google.zxing.MultiFormatWriter();
        com.google.zxing.common.BitMatrix result;
        try {
            result = writer.encode(contents, format, desiredWidth, desiredHeight, hints);

        } catch (IllegalArgumentException iae) {
            // Unsupported format
            return null;
        }
        int width = result.getWidth();
        int height = result.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = result.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    public static void deleteUri(Context context, Uri uri) {
        // Content URIs are deleted through the ContentResolver, with exceptions printed. File URIs
        // are deleted directly and the boolean result is ignored. Any other scheme does nothing.
        if (uri.getScheme().equals("content")) {
            ContentResolver resolver = context.getContentResolver();
            try {
                resolver.delete(uri, null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (uri.getScheme().equals("file")) {
            new File(uri.getPath()).delete();
        }
    }

    // Blocking download that decodes the image at full size. It returns null on IOException or
    // when the stream is not a decodable image. The input stream is closed before the connection
    // is disconnected.
    public static Bitmap downloadBitmap(String url) {
        try {
            URLConnection urlConnection = new URL(url).openConnection();

            HttpURLConnection httpConn = (HttpURLConnection) urlConnection;
            httpConn.setDoInput(true);
            try {
                httpConn.connect();

                InputStream input = httpConn.getInputStream();
                try {
                    Bitmap bitmap = BitmapFactory.decodeStream(input);
                    return bitmap;
                } finally {
                    input.close();
                }
            } finally {
                httpConn.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

}
