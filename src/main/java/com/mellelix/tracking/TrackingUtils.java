/*
 * Shared helpers that build the query-string payloads for tracking events and queue them on
 * TrackingExecutor. They also handle logging, timestamps and the last order number sent. Each
 * payload starts with the identifiers held in AdvertisingIdHolder, appended as they are, followed
 * by the event's fields percent-encoded as UTF-8.
 */
package com.mellelix.tracking;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * <ul>
 * <li>유틸리티 클래스</li>
 * </ul>
 */
class TrackingUtils {
	public static boolean debugEnabled = true;

	/**
	 * Holds the last order number sent; TrackerImpl compares against it to skip repeats. It starts
	 * empty.
	 */
	public static String uniqueId = "";
	
	public static String launchKey = "";

	private TrackingUtils() {
	}

	public static void log(String message) {
		if (debugEnabled) {
			Log.w("MelleLixTracking", message);
		}
	}

	/**
	 * The fixed fields are always present, even when empty; category, addr and adId are appended
	 * only when non-null and non-empty.
	 */
	public static void sendPurchaseRequest(Context context,
			TrackingExecutor executor, String appstime, String appetime,
			String buytime, String pcode, String price, String referrer,
			String notiopentime, String rkey, String ordernum,
			String var, String category, String addr, String adId) {
		String now_time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.KOREA).format(new Date());

		// Identifier values are not passed through encode, so a null identifier is sent as the
		// text "null".
		String data = "shop_id=" + AdvertisingIdHolder.getShopId();
		data = data + "&adId=" + AdvertisingIdHolder.getAdId();
		data = data + "&common_uuid=" + AdvertisingIdHolder.getCommonUuid();
		data = data + "&unique=" + AdvertisingIdHolder.getUniqueId();
		data = data + "&os=ANDROID";
		data = data + "&appstime=" + encode(appstime);
		data = data + "&appetime=" + encode(appetime);
		data = data + "&pcode=" + encode(pcode);
		data = data + "&price=" + encode(price);
		data = data + "&buytime=" + encode(buytime);
		data = data + "&referrer=" + encode(referrer);
		data = data + "&notiopentime=" + encode(notiopentime);
		data = data + "&rkey=" + encode(rkey);
		data = data + "&now_time=" + encode(now_time);
		data = data + "&ordernum=" + encode(ordernum);
		data = data + "&var=" + encode(var);
		
		// Among the callers in TrackerImpl, only sendAppEnd passes a category, so only app-end
		// events carry the package name.
		if (category != null && !category.equals("")) {
			data = data + "&package=" + context.getPackageName();
			data = data + "&category=" + encode(category);
		}
		
		if (addr != null && !addr.equals("")) {
			data = data + "&addr=" + encode(addr);
		}
		
		if (adId != null && !adId.equals("")) {
			data = data + "&google_adId=" + encode(adId);
		}

		TrackingRequest request = new TrackingRequest(data);

		try {
			executor.execute(request);
		} catch (TrackingException te) {
			te.printStackTrace();
		}
	}

	private static String encode(String value) {
		// String.valueOf turns null into "null", so every field gets a value.
		String text = String.valueOf(value);
		try {
			// URLEncoder writes spaces as "+", and the replace turns them into "%20". For example,
			// "a b&c" becomes "a%20b%26c". A literal plus is already "%2B", so the replace does
			// not touch it.
			return URLEncoder.encode(text, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}
	
	public static void sendTransUrlRequest(TrackingExecutor executor, String transUrl, String rkey, String adId) {

		String data = "shop_id=" + AdvertisingIdHolder.getShopId();
		data = data + "&adId=" + AdvertisingIdHolder.getAdId();
		data = data + "&unique=" + AdvertisingIdHolder.getUniqueId();
		data = data + "&os=ANDROID";
		// Base64.DEFAULT wraps lines with newlines, and removing them keeps the value on one line.
		// The Base64 text is not percent-encoded, so "+", "/" and "=" are sent as they are.
		// getBytes uses the platform default charset.
		data = data + "&trans_url=" + Base64.encodeToString(transUrl.getBytes(), Base64.DEFAULT).replace("\n", "");
		data = data + "&rkey=" + encode(rkey);
		
		if (adId != null && !adId.equals("")) {
			data = data + "&google_adId=" + encode(adId);
		}

		TrackingRequest request = new TrackingRequest(data);

		try {
			executor.execute(request);
		} catch (TrackingException te) {
			te.printStackTrace();
		}
	}

	/**
	 * Device-local time in the pattern yyyy-MM-dd HH:mm:ss; TrackerImpl records it as event times.
	 */
	public static String currentTimestamp() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA)
				.format(new Date());
	}

	public static String getUniqueId() {
		return uniqueId;
	}

	public static void setUniqueId(String uniqueId) {
		TrackingUtils.uniqueId = uniqueId;
	}

}
