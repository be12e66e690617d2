/*
 * Collects device and app facts for the SDK: model, OS and app versions, screen size, locale
 * country and language, and whether the mobile or Wi-Fi network is connected or connecting. It
 * also keeps a device UUID in SdkSettings, derived from the Android ID, which is left unchanged
 * once a value longer than one character is stored.
 */
package com.tms.sdk.common.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.view.Display;

import java.io.UnsupportedEncodingException;
import java.util.Locale;
import java.util.UUID;

public class DeviceInfo {

	public static String getModel() {
		return Build.MODEL;
	}

	/**
	 * Returns true only when a new UUID was written. A stored value whose trimmed length exceeds
	 * one character is kept, and false is returned.
	 */
	public static boolean refreshDeviceUuid(final Context context) {
		String oldUUID = SdkSettings.getUuid(context);
        if(oldUUID.trim().length() > 1){
            Logger.info("strOldUUID is exists, strOldUUID : " + oldUUID);
            return false;
        }

        String newUUID = generateUuid(context);
        // The same Android ID always yields the same name-based UUID, so a stored value equal to
        // the new one is not rewritten.
        if(oldUUID.equals(newUUID)){
            return false;
        }
        Logger.info("ChangeNewUUID : " + newUUID);
		SdkSettings.setUuid(context, newUUID);
        return true;
	}

	public static int[] getScreenSize(final Activity activity) {
		int[] sizeValue = new int[2];
		Display dis = activity.getWindowManager().getDefaultDisplay();
		// Sizes are in pixels, with the width at index 0 and the height at index 1.
		sizeValue[0] = dis.getWidth();// width
		sizeValue[1] = dis.getHeight();// height

		return sizeValue;
	}

	public static String getOsVersion() {
		String version = "";
		try {
			new Build.VERSION();
			version = Build.VERSION.RELEASE;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * Device 의 안드로이드 아이디 값으로 디바이스 UUID를 생성한다.
	 * @param context
	 * @return 디바이스 UUID
	 */
	private static String generateUuid(final Context context) {
		String tmsDeviceId = null;
		final String androidDeviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		StringBuilder buff = new StringBuilder();

		try {
			// nameUUIDFromBytes builds an MD5-based version 3 UUID, so one Android ID always maps
			// to the same value.
			UUID tmsUUID = UUID.nameUUIDFromBytes(androidDeviceId.getBytes("utf8"));
			if(tmsUUID == null){
				return "";
			}
			tmsDeviceId = tmsUUID.toString();
			// A UUID string is 36 characters (32 hex digits plus four hyphens), so fillAmt comes
			// out 0 and the padding loop appends nothing.
			int fillAmt = 36 - tmsDeviceId.length();

			buff.append(tmsDeviceId);
			for(int i = 0; i < fillAmt; i++){
				buff.append("0");
			}
			return buff.toString();
		} catch (UnsupportedEncodingException e) {
			e.getStackTrace();
		}
		// Reached only when UTF-8 encoding is unsupported, and the caller then gets an empty
		// string.
		return "";
	}

	public static boolean isEnabled(){
		return true;
	}

	public static boolean isMobileConnected(final Context context){
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobileNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// Counting "connecting" as connected means a link still being set up also reports true.
		return mobileNetwork != null && mobileNetwork.isConnectedOrConnecting();
	}

	public static String getAppVersion(final Context context) {
		// This value is returned when the package lookup fails.
		String versionName = "unknown";
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	public static String getLocaleCountry(final Context context) {
		try {
			// Any exception while resolving the locale is caught, and an empty string is returned
			// instead.
			return getPrimaryLocale(context).getCountry();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public static String getLocaleLanguage(final Context context) {
		try {
			return getPrimaryLocale(context).getLanguage();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * On API 24 and up, takes the user's first locale that matches a locale in the app's assets;
	 * below that, the configuration locale. LocaleList needs API 24.
	 */
	@TargetApi(Build.VERSION_CODES.N)
	private static Locale getPrimaryLocale(Context context) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			return getLegacyLocale(context);
		}
		return context.getResources()
				.getConfiguration()
				.getLocales()
				.getFirstMatch(context.getResources().getAssets().getLocales());
	}

	@SuppressWarnings("deprecation")
	private static Locale getLegacyLocale(Context context) {
		return context.getResources()
				.getConfiguration().locale;
	}

	public static boolean isWifiConnected(final Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// This is the same check as isMobileConnected, applied to the Wi-Fi network type.
		NetworkInfo wifiNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return wifiNetwork != null && wifiNetwork.isConnectedOrConnecting();
	}
}
