/*
 * Wraps one SharedPreferences file named "pref_tms", opened with MODE_MULTI_PROCESS, behind typed
 * getters and putters. A null key is logged and answered with a fallback instead of an exception.
 * Getters return false, -1, -1L or "" when a key is missing or the read throws. Every put goes
 * through one editor created in the constructor and commits at once.
 */
package com.tms.sdk.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.tms.sdk.PushConstants;

/**
 * Reads and writes values in the SDK's shared preferences.
 */
public class PreferenceStore implements PushConstants
{
	private SharedPreferences prefs = null;
	private SharedPreferences.Editor editor = null;

	public PreferenceStore(Context context)
	{
		prefs = context.getSharedPreferences("pref_tms", Context.MODE_MULTI_PROCESS);
		// The single editor is reused by all put methods; each put commits immediately, so nothing
		// stays pending between calls.
		editor = prefs.edit();
	}

	public Boolean getBoolean(String key)
	{
		try
		{
			if (key != null)
				return prefs.getBoolean(key, false);
			else
				Logger.error("[Prefs] key cannot be null");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * A stored -1 cannot be told apart from a missing key here; getIntWithDefault lets the caller
	 * choose the fallback.
	 */
	public int getInt(String key)
	{
		if (key == null)
		{
			Logger.error("[Prefs] key cannot be null");
			return -1;
		}

		try
		{
			return prefs.getInt(key, -1);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return -1;
	}
	public int getIntWithDefault(String key, int defaultVal)
	{
		if (key == null)
		{
			Logger.error("[Prefs] key cannot be null");
			return defaultVal;
		}

		try
		{
			return prefs.getInt(key, defaultVal);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return defaultVal;
	}

	public Long getLong(String key)
	{
		if (key == null)
		{
			Logger.error("[Prefs] key cannot be null");
			return -1L;
		}

		try
		{
			return prefs.getLong(key, -1);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return -1L;
	}

	public String getString(String key)
	{
		if (key == null)
		{
			Logger.error("[Prefs] key cannot be null");
			return "";
		}

		try
		{
			return prefs.getString(key, "");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return "";
	}

	public void putBoolean(String key, boolean value)
	{
		if (key == null)
		{
			Logger.error("[Prefs] key cannot be null");
			return;
		}

		try
		{
			editor.putBoolean(key, value);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// commit() runs even if the put threw, and it writes synchronously on the calling thread.
		// putInt, putLong and putString follow the same order.
		editor.commit();
	}

	public void putInt(String key, int value)
	{
		if (key == null)
		{
			Logger.error("[Prefs] key cannot be null");
			return;
		}

		try
		{
			editor.putInt(key, value);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		editor.commit();

	}

	public void putLong(String key, long value)
	{
		if (key == null)
		{
			Logger.error("[Prefs] key cannot be null");
			return;
		}

		try
		{
			editor.putLong(key, value);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		editor.commit();

	}

	public void putString(String key, String value)
	{
		if (key == null)
		{
			Logger.error("[Prefs] key cannot be null");
			return;
		}

		// Null values are refused, so this method cannot clear a key by writing null.
		if (value == null)
		{
			Logger.error("[Prefs] value cannot be null");
			return;
		}

		try
		{
			editor.putString(key, value);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		editor.commit();

	}
}
