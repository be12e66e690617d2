/*
 * Drives the notification keyword screen through taps and checks both the toasts it shows and what
 * it writes to shared preferences. A toggle gates adding: while it is off every add is refused,
 * and once it is on, duplicates and empty input are refused while valid keywords are stored
 * comma-joined in entry order. A second instance of the screen, built without an intent, reads the
 * stored toggle and list back, so the screen's state lives in those preference keys.
 */
package kr.co.velrolin.mobile.momq.inbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import kr.co.velrolin.mobile.momq.KeywordActivity;
import kr.co.velrolin.mobile.momq.R;
import kr.co.velrolin.mobile.momq.util.PrefStore;

/** Notification keywords, opened as the app opens the screen. */
@RunWith(RobolectricTestRunner.class)
public class KeywordActivityTest {

    /**
     * Types the keyword, taps add and drains the main looper so the toast and list update have run
     * before the caller asserts.
     */
    private static void add(KeywordActivity activity, String keyword) {
        ((EditText) activity.findViewById(R.id.keyword_input)).setText(keyword);
        activity.findViewById(R.id.keyword_add_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void togglesAddsRejectsAndRemovesKeywords() {
        KeywordActivity activity = Robolectric.buildActivity(KeywordActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), KeywordActivity.class)).setup().get();
        PrefStore prefs = new PrefStore(activity);
        View toggle = activity.findViewById(R.id.keyword_toggle_button);

        // off at first: nothing can be added
        add(activity, "sale");
        assertEquals(activity.getString(R.string.keyword_noaddable), ShadowToast.getTextOfLatestToast());

        toggle.performClick();
        assertEquals("on", prefs.getString("PREF_ALIM_KEYWORD_TOGGLE", null));

        add(activity, "sale");
        add(activity, "쿠폰");
        add(activity, "sale");
        assertEquals(activity.getString(R.string.keyword_dup), ShadowToast.getTextOfLatestToast());
        add(activity, "");
        assertEquals(activity.getString(R.string.keyword_invalid), ShadowToast.getTextOfLatestToast());
        // Two accepted adds out of five attempts: the repeated "sale" and the empty text left the
        // stored list unchanged.
        assertEquals("sale,쿠폰", prefs.getString("PREF_ALIM_KEYWORD", null));
        assertEquals("(2 / 10)", ((TextView) activity.findViewById(R.id.keyword_count)).getText().toString());

        // a tap on a row in delete mode removes it
        ListView list = activity.findViewById(R.id.keyword_list);
        // A ListView has no child rows until it is measured and laid out, so this forces a 1080 by
        // 1920 layout before reading row 0, which holds "sale".
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).findViewById(R.id.keyword_row).performClick();
        assertEquals("쿠폰", prefs.getString("PREF_ALIM_KEYWORD", null));

        toggle.performClick();
        assertEquals("off", prefs.getString("PREF_ALIM_KEYWORD_TOGGLE", null));

        // the stored state comes back with the screen, and the toggle turns it on again
        KeywordActivity again = Robolectric.buildActivity(KeywordActivity.class).setup().get();
        again.findViewById(R.id.keyword_toggle_button).performClick();
        assertEquals("on", prefs.getString("PREF_ALIM_KEYWORD_TOGGLE", null));
        // Removing the only keyword left leaves no stored value for the key, not an empty string.
        again.removeKeyword(0);
        assertNull(prefs.getString("PREF_ALIM_KEYWORD", null));
    }
}
