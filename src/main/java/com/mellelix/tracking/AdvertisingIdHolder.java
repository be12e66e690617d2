/*
 * Process-wide static store for the identifiers that every tracking request carries: the shop id,
 * the tracking key, the unique id, two ad ids and a common UUID. Callers fill it through
 * updateAdId, which takes the values passed in and starts a background lookup, or through
 * updateAdIdAsync, which looks up the Google advertising id on a new thread. TrackingUtils and
 * AesEncryptor read the values back through the static getters. The Play Services lookup blocks,
 * so both lookup paths refuse to run on the main looper thread.
 */
package com.mellelix.tracking;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class AdvertisingIdHolder {
	/**
	 * Volatile so that a value written by a background lookup thread is seen by callers on other
	 * threads; adId is assigned only in updateAdId, on the caller's own thread.
	 */
	private static volatile String googleAdId;
	private static String adId;
	private static volatile String shopId;
	private static volatile String trackingKey;
	private static volatile String uniqueId;
	private static volatile String commonUuid;

	public AdvertisingIdHolder() {
		
	}
	
	public static String getGoogleAdId() {
		return googleAdId;
	}

	public static String getAdId() {
		return adId;
	}

	public static String getShopId() {
		return shopId;
	}

	public static String getTrackingKey() {
		return trackingKey;
	}

	public static String getUniqueId() {
		return uniqueId;
	}

	public static String getCommonUuid() {
		return commonUuid;
	}

	/**
	 * Queries Play Services for the advertising id and stores the result in commonUuid, not
	 * googleAdId. On the main thread it only logs and leaves commonUuid unchanged.
	 */
	public static void updateGoogleAdId(final Context context) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			TrackingUtils.log("cannot update advertising id from main thread!");
		} else {

			String id = null;

			try {
				AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);			
				id = info.getId();
			} catch (IOException e) {
				TrackingUtils.log("Google Play Services not available - "
						+ e.getMessage());
			} catch (GooglePlayServicesNotAvailableException e) {
				TrackingUtils.log("Google Play Services not available - "
						+ e.getMessage());
			} catch (GooglePlayServicesRepairableException e) {
				TrackingUtils.log("Google Play Services not available - "
						+ e.getMessage());
			} catch (Exception e) {				
				TrackingUtils.log("Google Play Services not available - "
						+ e.getMessage());
			}
			
			// Runs after every catch, so a failed lookup also overwrites an earlier value with
			// null.
			commonUuid = id;
		}
	}

	/**
	 * Returns at once. The lookup and the assignments of shop id, tracking key and unique id
	 * happen later on a fresh thread, so the getters may still return the old values right after
	 * this call.
	 */
	public static void updateAdIdAsync(final Context context,
			final String pshopId, final String ptrackingKey, final String unique) {
		
		new Thread(new Runnable() {
			public void run() {
				updateAdIdSynchronized(context, pshopId, ptrackingKey, unique);
			}
		}).start();

	}

	/**
	 * Stores the five passed values right away on the caller's thread, then starts a thread whose
	 * lookup fills only commonUuid, so googleAdId keeps the passed-in value.
	 */
	public static void updateAdId(String pgoogle_ad_id, String padId,
			final String pshopId, final String ptrackingKey,
			final String unique, final Context context) {
		
		googleAdId = pgoogle_ad_id;
		adId = padId;
		shopId = pshopId;
		trackingKey = ptrackingKey;
		uniqueId = unique;
		
		TrackingUtils.log("updateAdId2 Start2");
		
		new Thread(new Runnable() {
			public void run() {
				TrackingUtils.log("updateAdGoogleIdSynchronized Start3");
				updateGoogleAdId(context);
			}
		}).start();
		

	}

	/**
	 * A successful lookup goes into googleAdId; a failed one keeps the old googleAdId. Called on
	 * the main thread, it returns before storing the other three values.
	 */
	public static void updateAdIdSynchronized(Context context,
			final String pshopId, final String ptrackingKey,
			final String unique) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			TrackingUtils.log("cannot update advertising id from main thread!");
			return;
		} else {
			
			try {
				AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
				TrackingUtils.log("info.getId() : " + info.getId());
				googleAdId = info.getId();
			} catch (IOException e) {
				TrackingUtils.log("Google Play Services not available - "
						+ e.getMessage());
			} catch (GooglePlayServicesNotAvailableException e) {
				TrackingUtils.log("Google Play Services not available - "
						+ e.getMessage());
			} catch (GooglePlayServicesRepairableException e) {
				TrackingUtils.log("Google Play Services not available - "
						+ e.getMessage());
			} catch (Exception e) {
				TrackingUtils.log("Google Play Services not available - "
						+ e.getMessage());
			}
		}

		// Reached after both a successful and a failed lookup, so these three values are stored
		// even when Play Services is unavailable.
		shopId = pshopId;
		trackingKey = ptrackingKey;
		uniqueId = unique;
	}
}
