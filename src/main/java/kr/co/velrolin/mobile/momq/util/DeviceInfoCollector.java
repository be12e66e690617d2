/*
 * Builds a comma-separated device profile (package, app version, OS release, model, locale, time
 * zone, carrier, screen size and density, CPU count, external storage in GB) and stores it as a
 * meta_app_data cookie for the home URL under m/. The text accumulates in one instance field, so
 * every call appends to whatever earlier calls left there.
 */
package kr.co.velrolin.mobile.momq.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.webkit.CookieManager;
import android.webkit.WebView;

import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfoCollector {
    private final CookieManager cookieManager;
    private Context context;
    private final JSONObject extraInfo;

    private String deviceInfo;

    public DeviceInfoCollector(Context context) {
        this.cookieManager = CookieManager.getInstance();
        this.context = context;
        this.extraInfo = new JSONObject();

        // deviceInfo starts empty, and nothing else resets it.
        this.deviceInfo = "";
    }

    public void setDeviceCookie(WebView webView) {
        deviceInfo += "a2,";
        deviceInfo += context.getPackageName() + ",";

        PackageInfo pInfo = null;
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // This looks up the app's own package by name; any failure is rethrown unchecked.
            throw new RuntimeException(e);
        }
        String version = pInfo.versionName;

        deviceInfo += version + ",";
        deviceInfo += version + " long,";
        deviceInfo += android.os.Build.VERSION.RELEASE + ",";
        deviceInfo += Build.MODEL + ",";
        deviceInfo += Locale.getDefault().toString() + ",";
        deviceInfo += TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT) + ",";
        
        TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

        // carrier stays empty when no TelephonyManager is available, which leaves an empty field
        // between two commas.
        String carrier = "";
        if (manager != null) {
            carrier = manager.getNetworkOperatorName();
        }
        deviceInfo += carrier + ",";

        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        deviceInfo += dm.widthPixels + ",";

        deviceInfo += dm.heightPixels + ",";

        deviceInfo += dm.densityDpi + ",";

        deviceInfo += String.valueOf(Runtime.getRuntime().availableProcessors()) + ",";

        // 외부 저장소 전체/여유 용량 (GB)
        Integer allSpace = 0;
        Integer freeSpace = 0;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            long bytesAvailable = stat.getBlockSizeLong() * stat.getBlockCountLong();
            // Integer division by 2^30 truncates to whole gigabytes, so 64,000,000,000 bytes gives
            // 59. Unmounted storage leaves both values at 0.
            allSpace = Math.toIntExact(bytesAvailable / (1024 * 1024 * 1024));

            long bytesFree = stat.getBlockSizeLong() * stat.getAvailableBlocksLong();
            freeSpace = Math.toIntExact(bytesFree / (1024 * 1024 * 1024));
        }

        deviceInfo += allSpace + ",";
        deviceInfo += freeSpace + ",";

        // The last field has no trailing comma, so the string ends without a separator.
        deviceInfo += TimeZone.getDefault().getID();
        try {
            extraInfo.put("extinfo", deviceInfo);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        extraInfo.toString();

        String cookieString = "meta_app_data={\"extinfo\":\"" + deviceInfo + "\"}";

        // The cookie is set for homeUrl plus "m/", with the profile embedded by string
        // concatenation into a JSON-like value.
        cookieManager.setCookie(AppConstants.homeUrl + "m/", cookieString);
        // This lets the given WebView accept third-party cookies.
        cookieManager.setAcceptThirdPartyCookies(webView, true);
    }
}
