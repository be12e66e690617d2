/*
 * Tests OneDayPopup, which shows its dialog once its image has loaded, and OneDayDialog, which
 * shows without an image. It checks how each closing choice updates PrefStore.CHECK_ONE_DAY_VALUE.
 * setUp starts the stub servers, serves the intro image under a popup path too, and puts that URL
 * in AppConstants.settingsCache so the popup has an image the server can return. The listener
 * collects every choice in order, so tests check choices by index.
 */
package kr.co.velrolin.mobile.momq.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import kr.co.velrolin.mobile.momq.OneDayPopup;
import kr.co.velrolin.mobile.momq.R;
import kr.co.velrolin.mobile.momq.util.AppConstants;
import kr.co.velrolin.mobile.momq.util.AppUtils;
import kr.co.velrolin.mobile.momq.util.OneDayDialog;
import kr.co.velrolin.mobile.momq.util.PrefStore;
import stubs.ShopServer;
import stubs.Stubs;

/** The one-day popup and its "don't show today" choice. */
@RunWith(RobolectricTestRunner.class)
public class OneDayPopupTest {

    /**
     * Formatted as yyyyMMdd in the default time zone, the same form the tests expect to find in
     * CHECK_ONE_DAY_VALUE.
     */
    private final String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
    private final List<String> choices = new ArrayList<>();
    private Activity activity;
    private PrefStore pref;

    @Before
    public void setUp() throws Exception {
        Stubs.startAll(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        pref = new PrefStore(activity);
        AppUtils.initImageLoader(activity);
        // the shop's app settings name the popup image (MainActivity keeps them in settingsCache)
        String intro = "/shopimages/" + AppConstants.appPassword + "/mellelix_intro_android.png";
        // Copies the intro image's entry to the popup path, so the server answers the popup
        // request with the intro image.
        ShopServer.running.images.put("/shopimages/popup/oneday.png", ShopServer.running.images.get(intro));
        AppConstants.settingsCache = new HashMap<String, String>();
        AppConstants.settingsCache.put(AppConstants.popupImageKey, ShopServer.running.baseUrl() + "shopimages/popup/oneday.png");
    }

    @After
    public void stopServers() {
        ShopServer.running.stop();
    }

    private View showPopup() {
        View layout = LayoutInflater.from(activity).inflate(R.layout.activity_main_popup_oneday, null);
        new OneDayPopup(activity, new OneDayPopup.OnChoiceListener() {
            @Override
            public void onChoice(String choice) {
                choices.add(choice);
            }
        }, layout).show();
        // the dialog shows once the image is loaded
        long until = System.currentTimeMillis() + 20000;
        Dialog dialog;
        // Idles the main looper and yields until the latest dialog is showing or 20 seconds pass.
        // If time runs out, the assertion after the loop fails.
        while (((dialog = ShadowDialog.getLatestDialog()) == null || !dialog.isShowing()) && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        assertTrue(dialog.isShowing());
        assertTrue(ShopServer.running.requests.contains("/shopimages/popup/oneday.png"));
        return layout;
    }

    @Test
    public void dontShowTodayIsRememberedForTheDay() {
        View layout = showPopup();
        ((CheckBox) layout.findViewById(R.id.chk_popup_oneday_)).setChecked(true);
        layout.findViewById(R.id.lnr_popup_oneday_no).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("N", choices.get(0));
        assertEquals(today, pref.getString(PrefStore.CHECK_ONE_DAY_VALUE, ""));
        // Also checks the stored date through AppUtils.daysBetween, which gives 0 when today is
        // compared with itself.
        assertEquals(0, AppUtils.daysBetween(today, pref.getString(PrefStore.CHECK_ONE_DAY_VALUE, "")));

        // image tap answers Y
        showPopup().findViewById(R.id.img_popup_oneday_image).performClick();
        assertEquals("Y", choices.get(1));
    }

    @Test
    public void unTickedCloseRemembersNothingEvenAfterAnEarlierDay() {
        // An earlier stored date must survive a close with the box unticked; the image tap answers
        // Y and leaves the date as it was.
        pref.putString(PrefStore.CHECK_ONE_DAY_VALUE, "20200101");
        showPopup().findViewById(R.id.img_popup_oneday_image).performClick();
        assertEquals("Y", choices.get(0));
        assertEquals("20200101", pref.getString(PrefStore.CHECK_ONE_DAY_VALUE, ""));
    }

    @Test
    public void oneDayDialogWithoutImageShowsAndTickedCloseRemembersTheDay() {
        // With an empty popup image value, OneDayDialog is expected to show at once, with no image
        // load to wait for.
        AppConstants.settingsCache.put(AppConstants.popupImageKey, "");
        OneDayDialog dialog = new OneDayDialog(activity);
        dialog.show();
        assertTrue(dialog.isShowing());
        ((CheckBox) dialog.findViewById(R.id.oneday_checkbox)).setChecked(true);
        dialog.findViewById(R.id.oneday_check_layout).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(today, pref.getString(PrefStore.CHECK_ONE_DAY_VALUE, ""));
    }
}
