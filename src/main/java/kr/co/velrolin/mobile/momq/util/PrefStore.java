/*
 * Wraps one SharedPreferences file as typed get and put calls and defines the key names stored in
 * it. Every method reopens the same named file in mode 0 (private) through a context held in a
 * static field, so the context passed to the most recent constructor serves all instances. Getters
 * fall back to the caller's default when the stored value cannot be read as the requested type,
 * and setters write one key and commit synchronously. Doubles have no native slot, so they are
 * stored as the 64-bit pattern of a long.
 */
package kr.co.velrolin.mobile.momq.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefStore
{
    /**
     * Static, so each new PrefStore replaces it for every existing instance; any live context
     * reaches the same file because the name and mode are fixed.
     */
    static Context appContext;
    /**
     * Changing this name points every method at a new, empty file, and all saved values would then
     * read as their defaults.
     */
    private final String prefsName = "com.makeshop.mellelix.pref";

    public PrefStore(Context context)
    {
        appContext = context;
    }

    /**
     * Reads the long slot and turns its bits back into a double. The default is converted the same
     * way, so a missing key returns defValue unchanged: for example, 2.5 goes to bits and back to
     * 2.5.
     */
    public double getDouble(String key, double defValue)
    {
        SharedPreferences prefs = appContext.getSharedPreferences(prefsName, 0);
        return Double.longBitsToDouble(prefs.getLong(key, Double.doubleToLongBits(defValue)));
    }

    public int getInt(String key, int defValue)
    {
        SharedPreferences prefs = appContext.getSharedPreferences(prefsName, 0);
        // SharedPreferences throws ClassCastException when the key holds another type, such as a
        // String. The catch turns that into defValue, as each getter below also does.
        try
        {
            return prefs.getInt(key, defValue);
        }
        catch (Exception e)
        {
            return defValue;
        }
    }

    public long getLong(String key, long defValue)
    {
        SharedPreferences prefs = appContext.getSharedPreferences(prefsName, 0);
        try
        {
            return prefs.getLong(key, defValue);
        }
        catch (Exception e)
        {
            return defValue;
        }
    }

    /**
     * A null defValue is allowed and is returned as it is when the key is missing. The tasks read
     * USER_ID here with an empty default.
     */
    public String getString(String key, String defValue)
    {
        SharedPreferences prefs = appContext.getSharedPreferences(prefsName, 0);
        try
        {
            return prefs.getString(key, defValue);
        }
        catch (Exception e)
        {
            return defValue;
        }
    }

    public boolean getBoolean(String key, boolean defValue)
    {
        SharedPreferences prefs = appContext.getSharedPreferences(prefsName, 0);
        try
        {
            return prefs.getBoolean(key, defValue);
        }
        catch (Exception e)
        {
            return defValue;
        }
    }

    public void putDouble(final String key, final double value)
    {
        final SharedPreferences prefs = appContext.getSharedPreferences(prefsName, 0);
        final SharedPreferences.Editor edit = prefs.edit();
        // Stores the raw bits, while getDouble encodes its default with doubleToLongBits. The two
        // differ only for NaN values, so ordinary numbers round-trip exactly.
        edit.putLong(key, Double.doubleToRawLongBits(value));
        // commit writes to storage on the calling thread before returning. Its success result is
        // discarded here, as in each put method.
        edit.commit();
    }

    public void putInt(final String key, final int value)
    {
        final SharedPreferences prefs = appContext.getSharedPreferences(prefsName, 0);
        final SharedPreferences.Editor edit = prefs.edit();
        edit.putInt(key, value);
        edit.commit();
    }

    public void putLong(final String key, final long value)
    {
        final SharedPreferences prefs = appContext.getSharedPreferences(prefsName, 0);
        final SharedPreferences.Editor edit = prefs.edit();
        edit.putLong(key, value);
        edit.commit();
    }

    public void putString(final String key, final String value)
    {
        final SharedPreferences prefs = appContext.getSharedPreferences(prefsName, 0);
        final SharedPreferences.Editor edit = prefs.edit();
        edit.putString(key, value);
        edit.commit();
    }

    public void putBoolean(final String key, final boolean value)
    {
        final SharedPreferences prefs = appContext.getSharedPreferences(prefsName, 0);
        final SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(key, value);
        edit.commit();
    }

    /**
     * Each string here is the stored key name, so renaming one orphans the data already saved
     * under the old name. A key written with one type must keep that type, or the getters return
     * their defaults.
     */
    public static final String LAUNCH_TIME = "PREF_LAUNCH_TIME";
    public static final String TOKEN_VALUE = "PREF_TOKEN_VALUE";
    public static final String TOKEN_VALUE_PREV = "PREF_TOKEN_VALUE_PREV";
    public static final String REF_VALUE = "PREF_REF_VALUE";

    /**
     * Holds the string Y or N, written by the agreement dialog's buttons.
     */
    public static final String ALIM_VALUE = "PREF_ALIM_VALUE";

    public static final String ALIM_KEYWORD = "PREF_ALIM_KEYWORD";
    public static final String ALIM_KEYWORD_TOGGLE = "PREF_ALIM_KEYWORD_TOGGLE";
    /**
     * Read by the login and token tasks with an empty default.
     */
    public static final String USER_ID = "PREF_USER_ID";
    public static final String SKEY = "PREF_SKEY";
    public static final String USER_NAME = "PREF_USER_NAME";
    public static final String LOCATION_DIALOG = "PREF_LOCATION_DIALOG";
    public static final String LOCATION_VALUE = "PREF_LOCATION_VALUE";
    public static final String REF_INPUT_TIME = "PREF_REF_INPUT_TIME";
    public static final String ONETIME_RKEY_VALUE = "PREF_ONETIME_RKEY_VALUE";
    public static final String AUTOLOGIN_VALUE = "PREF_AUTOLOGIN_VALUE";
    public static final String IMG_UPLOAD_DATE_VALUE = "PREF_IMGUPLOADDATE_VALUE";
    public static final String MENU_CHANGE_VALUE = "PREF_MENUCHANGE_VALUE";
    public static final String CHECK_ONE_DAY_VALUE = "PREF_CHECKONEDAY_VALUE";
    public static final String ONETIME_RKEY_INPUT_TIME = "PREF__ONETIME__RKEY_INPUT_TIME";
    public static final String MANAGER_VALUE = "PREF_MANAGER_VALUE";
    public static final String MANAGER_START_VALUE = "PREF_MANAGER_START_VALUE";
    public static final String MANAGER_END_VALUE = "PREF_MANAGER_END_VALUE";
    public static final String LED_VALUE = "PREF_LED_VALUE";
    public static final String VIBRATION_VALUE = "PREF_VIBRATION_VALUE";
    public static final String SOUND_VALUE = "PREF_SOUND_VALUE";
    public static final String SCREEN_VALUE = "PREF_SCREEN_VALUE";
    /**
     * Set to true by the agreement dialog when an answer is given while the dialog was not in the
     * agreed state.
     */
    public static final String AGREE_DIALOG = "PREF_AGREE_DIALOG";
    public static final String BADGE_COUNT = "PREF_BADGE_COUNT";
    public static final String BADGE_PUSH_LOG = "PREF_BADGE_PUSH_LOG";
    public static final String INIT_PUSH_HISTORY_TIME = "PREF_INIT_PUSHHISTORY_TIME";
    public static final String INTRO_RANDOM_IMG = "PREF_INTRO_RANDOM_IMG";
    public static final String INTRO_RANDOM_IMG_ARRAY = "PREF_INTRO_RANDOM_IMGARRAY";
    public static final String LOGIN_KEY = "PREF_LOGIN_KEY";
    public static final String NEW_DOMAIN = "PREF_NEW_DOMAIN";
    public static final String STATIC_INIT = "PREF_STATICINIT";
    public static final String TOOLTIP = "PREF_TOOLTIP";
    public static final String BOTTOM_DISPLAY = "PREF_BOTTOM_DISPLAY";
    public static final String FINISH_CRM_PROCESS = "PREF_FINISH_CRM_PROCESS";
    public static final String OFFLINE_PUSH_RECEIVED_TIME = "PREF_OFFLINE_PUSH_RECEIVED_TIME";
    public static final String OFFLINE_PUSH_UPDATE_TIME = "PREF_OFFLINE_PUSH_UPDATE_TIME";
    public static final String FACEBOOK_DEFERRED_URL = "PERF_FACEBOOK_DEFERREDURL";
    public static final String INTRO_TIME = "PREF_INTRO_TIME";
    public static final String INSTALL_REFERRER_SETUP_FINISH = "PREF_IS_INSTALLREFERRERSETUP_FINISH";
    public static final String AI_FIT_FINDER_MP_ID = "PREF_AI_FIT_FINDER_MP_ID";
    public static final String AI_FIT_FINDER_SF_DATA = "PREF_AI_FIT_FINDER_SF_DATA";

    public static final String MANTOMAN_PUSH_DATE = "PREF_MANTOMANPUSH_DATE";
    public static final String MANTOMAN_PUSH_CNAME = "PREF_MANTOMANPUSH_CNAME";

    public static final String FREE_PUSH_POPUP_RKEY = "PREF_FREEPUSHPOPUP_RKEY";

    /**
     * These ALIM_ON_ keys have no PREF_ prefix in their stored strings, so they must be matched
     * exactly as written.
     */
    public static final String ALIM_ON_CLOSE_COUNT = "ALIM_ON_CLOSE_COUNT";
    public static final String ALIM_ON_USE_YN = "ALIM_ON_USEYN";
    public static final String ALIM_ON_ALERTPOPUP_STATE = "ALIM_ON_ALERTPOPUP_STATE";
    public static final String ALIM_ON_ALERTPOPUP_COUPON_NUM = "ALIM_ON_ALERTPOPUP_COUPONNUM";
    public static final String ALIM_ON_ALERTPOPUP_EVENT_PAGE_URL = "ALIM_ON_ALERTPOPUP_EVENTPAGEURL";
    public static final String ALIM_ON_ALERTPOPUP_VALID_DAY = "ALIM_ON_ALERTPOPUP_VALIDDAY";

    public static final String IS_CHECK_PERMISSION = "PREF_IS_CHECK_PERMISSION";
}
