/*
 * Singleton entry point of the tracking library. init starts the shared single-thread executor and
 * stores the identifiers in AdvertisingIdHolder. The send methods then build event requests
 * through TrackingUtils using those stored identifiers. recordAppStart saves a launch time that
 * sendAppEnd later reads from PreferenceStore. Purchase and referrer events are skipped when their
 * order number equals the last one sent, which TrackingUtils keeps.
 */
package com.mellelix.tracking;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TrackerImpl implements Tracker {
	/**
	 * Created eagerly, so getInstance needs no locking.
	 */
	private static TrackerImpl instance = new TrackerImpl();

	private TrackingExecutor executor;

	private boolean enabled;

	private Context context;

	private TrackerImpl() {
	}

	public static TrackerImpl getInstance() {
		return instance;
	}

	@Override
	public void setLogEnabled(boolean logEnabled) {
		this.enabled = logEnabled;
		// Also switches TrackingUtils.log output, which is on by default.
		TrackingUtils.debugEnabled = logEnabled;
	}

	@Override
	public void init(Context context, boolean async, final String googleAdId,
			final String adId, final String shopId, final String trackingKey,
			final String uniqueId) {
		String start = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss",
				Locale.KOREA).format(new Date());

		// Must run before any send, or execute throws and the event is only printed as a stack
		// trace.
		executor = TrackingExecutor.getInstance();
		executor.init();
		// With async false, the passed googleAdId is kept and the background lookup fills
		// commonUuid. With async true, googleAdId and adId are ignored and googleAdId is filled
		// from Play Services on a new thread.
		if (async == false) {
			TrackingUtils.log("updateAdId2 Start");
			AdvertisingIdHolder.updateAdId(googleAdId, adId, shopId,
					trackingKey, uniqueId, context);
		} else {
			AdvertisingIdHolder.updateAdIdAsync(context, shopId, trackingKey,
					uniqueId);
		}
	}

	/**
	 * 앱종료 정보를 전달한다
	 */
	public void sendAppEnd(Context context, boolean async, String rkey,
			String category) {
		String appetime = TrackingUtils.currentTimestamp();
		executor = TrackingExecutor.getInstance();

		PreferenceStore pref = new PreferenceStore(context);
		// If recordAppStart never ran, appstime is empty and the event is still sent.
		String appstime = pref.getString(
				PreferenceStore.APP_LAUNCH_TIME_KEY, "");
				
		// The app-end event reuses the purchase request with only launch time, end time, rkey and
		// category set. The non-empty category also adds the package name.
		TrackingUtils.sendPurchaseRequest(context, executor, appstime,
				appetime, "", "", "", "", "", rkey, ""/* orderNum */, "",
				category, "", AdvertisingIdHolder.getGoogleAdId());
	}

	/**
	 * 앱시작 시간을 유지한다
	 */
	public void recordAppStart(Context context, boolean async, String rkey) {
		String appstime = TrackingUtils.currentTimestamp();
		executor = TrackingExecutor.getInstance();
		// Unlike the send methods, this creates a new executor thread pool.
		executor.init();
		TrackingUtils.launchKey = rkey;
		PreferenceStore pref = new PreferenceStore(context);
		// Stored here, then read back by sendAppEnd as appstime.
		pref.putString(PreferenceStore.APP_LAUNCH_TIME_KEY, appstime);
	}

	/**
	 * 구매 정보를 전달한다
	 */
	public void sendPurchase(Context context, boolean async, String price,
			String pcode, String orderNum, String rkey, String notiOpenTime,
			String var, String addr) {
		String buytime = TrackingUtils.currentTimestamp();
		executor = TrackingExecutor.getInstance();

		// The last order number is kept in TrackingUtils, so two calls with order "A100" send only
		// once.
		if (!TrackingUtils.getUniqueId().equals(orderNum)) {
			TrackingUtils.sendPurchaseRequest(context, executor, "", "",
					buytime, pcode, price, "", notiOpenTime, rkey, orderNum,
					var, "", addr, AdvertisingIdHolder.getGoogleAdId());
			TrackingUtils.setUniqueId(orderNum);
		}
	}

	/**
	 * Returns only what setContext stored; TrackingWebViewClient depends on it having been set.
	 */
	Context getContext() {
		return this.context;
	}

	public void onDestroy() {

	}

	/**
	 * push open시 전달정보
	 */
	public void sendPushOpen(Context context, String rkey) {
		String notiOpenTime = TrackingUtils.currentTimestamp();
		executor = TrackingExecutor.getInstance();
		// Besides the stored identifiers, the push-open event carries only the open time and rkey.
		TrackingUtils.sendPurchaseRequest(context, executor, "", "", "", "",
				"", "", notiOpenTime, rkey, "", "", "", "",
				AdvertisingIdHolder.getGoogleAdId());
	}
	
	public void sendReferrer(Context context, boolean async, String price, String orderNum,
			String rkey, String notiOpenTime, String var) {
		String buytime = TrackingUtils.currentTimestamp();
		executor = TrackingExecutor.getInstance();

		// Uses the same guard and the same last order number as sendPurchase, so a referrer and a
		// purchase with one order number send only the first.
		if (!TrackingUtils.getUniqueId().equals(orderNum)) {
			TrackingUtils.sendPurchaseRequest(context, executor, "", "",
					buytime, "", price, "", notiOpenTime, rkey, orderNum,
					var, "", "", AdvertisingIdHolder.getGoogleAdId());
			TrackingUtils.setUniqueId(orderNum);
		}
	}
	
	/**
	 * trans_url을 전달한다
	 */
	public void sendTransUrl(Context context, String rkey, String transUrl) {
		executor = TrackingExecutor.getInstance();
		// googleAdId is null until a lookup or updateAdId stores it, and while it is null the
		// google_adId field is left out.
		TrackingUtils.sendTransUrlRequest(executor, transUrl, rkey, AdvertisingIdHolder.getGoogleAdId());
	}

	public void setContext(Context context) {
		this.context = context;
	}

}
