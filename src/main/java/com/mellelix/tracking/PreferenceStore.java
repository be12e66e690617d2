/*
 * Typed wrapper over one private SharedPreferences file. Each getter opens the file, reads the key
 * and falls back to the caller's default on any exception; each setter writes a single value and
 * commits it synchronously. Doubles are stored as their 64-bit pattern in a long slot. TrackerImpl
 * uses the store to carry the launch time from recordAppStart to sendAppEnd.
 */
package com.mellelix.tracking;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {
	/**
	 * Static, so every instance shares the context of the most recently constructed store.
	 */
	static Context context;

	private final String prefsName = "com.makeshop.mellelix.pref2";
	
	public static final String APP_LAUNCH_TIME_KEY = "APP_LAUNCH_TIME";

	public PreferenceStore(Context context) {
		// Keeps the application context rather than the one passed in, so an Activity is not held
		// by the static field.
		this.context = context.getApplicationContext();
	}

	/**
	 * 방법: 1. double타입을 long타입으로 binary값으로 변환 2.
	 * 변환된 long값을 putLong(key, <long value>)값으로 저장시킨다. 3. getDouble()로 값을 가져온다.
	 * 4. getLong(key, <double default value>)으로 저장된값을 가절온다
	 */
	public double getDouble(String key, double defaultValue) {
		// Converts the default to bits as well, so a missing key returns defaultValue exactly. For
		// example, 1.0 is stored as the long 0x3FF0000000000000 and converts back to 1.0.
		return Double.longBitsToDouble(context.getSharedPreferences(prefsName,
				Activity.MODE_PRIVATE).getLong(key,
				Double.doubleToLongBits(defaultValue)));
	}

	public int getInt(String key, int defaultValue) {
		SharedPreferences pref = context.getSharedPreferences(prefsName,
				Activity.MODE_PRIVATE);
		// A value stored under the same key with another type makes SharedPreferences throw
		// ClassCastException, which lands here and yields the default.
		try {
			return pref.getInt(key, defaultValue);
		} catch (Exception ex) {
			return defaultValue;
		}
	}

	public long getLong2(String key, long defaultValue) {
		SharedPreferences pref = context.getSharedPreferences(prefsName,
				Activity.MODE_PRIVATE);
		try {
			return pref.getLong(key, defaultValue);
		} catch (Exception ex) {
			return defaultValue;
		}
	}

	public String getString(String key, String defaultValue) {
		SharedPreferences pref = context.getSharedPreferences(prefsName,
				Activity.MODE_PRIVATE);
		try {
			return pref.getString(key, defaultValue);
		} catch (Exception ex) {
			return defaultValue;
		}
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		SharedPreferences pref = context.getSharedPreferences(prefsName,
				Activity.MODE_PRIVATE);
		try {
			return pref.getBoolean(key, defaultValue);
		} catch (Exception ex) {
			return defaultValue;
		}
	}

	public void putDouble(String key, double value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(
				prefsName, Activity.MODE_PRIVATE).edit();
		// doubleToRawLongBits keeps the exact bit pattern, including that of NaN, so
		// longBitsToDouble in getDouble returns the same double.
		editor.putLong(key, Double.doubleToRawLongBits(value));
		// commit writes to storage on the calling thread before returning.
		editor.commit();
	}

	public void putInt(String key, int value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(
				prefsName, Activity.MODE_PRIVATE).edit();
		editor.putInt(key, value);
		editor.commit();
	}

	public void putLong(String key, long value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(
				prefsName, Activity.MODE_PRIVATE).edit();
		editor.putLong(key, value);
		editor.commit();
	}

	public void putString(String key, String value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(
				prefsName, Activity.MODE_PRIVATE).edit();
		editor.putString(key, value);
		editor.commit();
	}

	public void putBoolean(String key, boolean value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(
				prefsName, Activity.MODE_PRIVATE).edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

}
