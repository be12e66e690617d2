/*
 * Tests how a push is shown by DefaultDialog and by PushPopupActivity, the latter in text, rich
 * and link forms. pushIntent copies PushReceiptTest's push map into extras and adds a separate
 * "msg" extra, so the tests can tell whether a screen shows notiMsg or msg. collect walks the
 * window's decor view to gather visible button labels and text, and find returns the first view of
 * a given type. Popup buttons are configured on the NotificationPopup singleton before the
 * activity is built.
 */
package com.tms.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.tms.sdk.common.util.DialogConfig;
import com.tms.sdk.common.util.PopupSettings;
import com.tms.sdk.push.PushPopupActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The default dialog and the push popup activity show a push with its buttons. */
@RunWith(RobolectricTestRunner.class)
public class DialogAndPopupTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        TmsTestSupport.resetSdk();
        context = RuntimeEnvironment.getApplication();
    }

    private Intent pushIntent(Class<?> target, String msgId) {
        Intent intent = new Intent(context, target);
        for (Map.Entry<String, String> e : PushReceiptTest.push(msgId, "Notice", "Store opens at 10").entrySet()) {
            intent.putExtra(e.getKey(), e.getValue());
        }
        // "msg" differs from notiMsg ("Store opens at 10"), so the dialog test shows notiMsg and
        // the popup test shows msg.
        intent.putExtra("msg", "Store opens at 10 tomorrow");
        return intent;
    }

    private static void collect(View view, List<String> buttons, List<String> texts) {
        // An invisible view is skipped together with its whole subtree, so hidden buttons or text
        // never reach the lists.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Button is tested before TextView because Button extends TextView; in the other order,
        // button labels would land in texts.
        if (view instanceof Button) {
            buttons.add(((Button) view).getText().toString());
        } else if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), buttons, texts);
            }
        }
    }

    @Test
    public void defaultDialogShowsTitleMessageAndButtons() {
        // The expected list Close then Open matches the left-then-right order in which collect
        // meets the two buttons.
        TmsManager.getInstance(context).applyDefaultConfig(new DialogConfig.DialogConfigBuilder()
                .setLeftButtonText("Close").setRightButtonText("Open").build());

        DefaultDialog dialog = Robolectric.buildActivity(DefaultDialog.class, pushIntent(DefaultDialog.class, "6001")).setup().get();
        List<String> buttons = new ArrayList<>();
        List<String> texts = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), buttons, texts);
        assertEquals(List.of("Close", "Open"), buttons);
        assertEquals(true, texts.contains("Notice"));
        // The dialog shows the push's notiMsg, not the longer "msg" extra.
        assertEquals(true, texts.contains("Store opens at 10"));
    }

    @Test
    public void pushPopupShowsTextMessageWithConfiguredButtons() {
        // The popup reads these settings when it is set up, so they must be changed before
        // buildActivity.
        PopupSettings settings = NotificationPopup.getInstance(context).popupSettings;
        settings.setBottomTextBtnCount(2);
        settings.setBottomBtnTextNames("Later", "Show");
        List<String> clicked = new ArrayList<>();
        // The casts pick the ClickListener overload for the lambdas; the clicked list is filled
        // only if a button is pressed, and no button is pressed here.
        settings.setBottomBtnTextClickListeners((PopupSettings.ClickListener) () -> clicked.add("later"),
                (PopupSettings.ClickListener) () -> clicked.add("show"));

        PushPopupActivity popup = Robolectric.buildActivity(PushPopupActivity.class, pushIntent(PushPopupActivity.class, "6002")).setup().get();
        List<String> buttons = new ArrayList<>();
        List<String> texts = new ArrayList<>();
        collect(popup.getWindow().getDecorView(), buttons, texts);
        assertEquals(List.of("Later", "Show"), buttons);
        assertEquals(true, texts.contains("Store opens at 10 tomorrow"));
        // Showing the popup puts the message id on the settings' read list.
        assertEquals("6002", settings.getReadList());
    }

    @Test
    public void secondPushReplacesTheOpenPopup() {
        org.robolectric.android.controller.ActivityController<PushPopupActivity> popup = Robolectric.buildActivity(
                PushPopupActivity.class, pushIntent(PushPopupActivity.class, "6004")).setup();
        // newIntent hands the second push to the activity that is already open, as the popup's
        // launch handling does, and the view must then show only the new message.
        popup.newIntent(pushIntent(PushPopupActivity.class, "6005").putExtra("msg", "Sale ends today"));
        List<String> buttons = new ArrayList<>();
        List<String> texts = new ArrayList<>();
        collect(popup.get().getWindow().getDecorView(), buttons, texts);
        assertEquals(true, texts.contains("Sale ends today"));
        assertEquals(false, texts.contains("Store opens at 10 tomorrow"));
    }

    @Test
    public void richPopupLoadsTheMessageWithTheSdkScriptAndBridge() {
        Intent intent = pushIntent(PushPopupActivity.class, "6003");
        // "t" set to "H" marks the message as HTML, so the popup renders it in a WebView instead
        // of as text.
        intent.putExtra("t", "H");
        intent.putExtra("msg", "<p>Rich <a href=\"https://shop.example/e\" data-msg-id=\"6003\">event</a></p>");
        PushPopupActivity popup = Robolectric.buildActivity(PushPopupActivity.class, intent).setup().get();
        // Idling runs the posted WebView load, so the shadow records the data before it is read.
        TmsTestSupport.idle();

        android.webkit.WebView web = find(popup.getWindow().getDecorView(), android.webkit.WebView.class);
        assertEquals(true, web.getSettings().getJavaScriptEnabled());
        org.robolectric.shadows.ShadowWebView shadow = shadowOf(web);
        // The rich page gets a "tms" JavaScript interface of type RichPopupJsBridge.
        assertEquals(true, shadow.getJavascriptInterface("tms") instanceof com.tms.sdk.push.RichPopupJsBridge);
        String page = shadow.getLastLoadDataWithBaseURL().data;
        assertEquals(true, page.startsWith("<p>Rich"));
        // The page starts with the message markup and has SDK script appended that calls
        // window.tms.addRichClick.
        assertEquals(true, page.contains("window.tms.addRichClick"));
    }

    @Test
    public void linkPopupLoadsTheRemotePageWithoutTheBridge() {
        Intent intent = pushIntent(PushPopupActivity.class, "6006");
        // "t" set to "L" treats "msg" as a URL to load, not as markup.
        intent.putExtra("t", "L");
        intent.putExtra("msg", "https://shop.example/event.html");
        PushPopupActivity popup = Robolectric.buildActivity(PushPopupActivity.class, intent).setup().get();
        TmsTestSupport.idle();

        org.robolectric.shadows.ShadowWebView shadow = shadowOf(find(popup.getWindow().getDecorView(), android.webkit.WebView.class));
        assertEquals("https://shop.example/event.html", shadow.getLastLoadedUrl());
        // A remote page gets no "tms" interface, so its script cannot reach the bridge.
        assertEquals(null, shadow.getJavascriptInterface("tms"));
    }

    /**
     * Depth-first search that returns the first match, the root included, and null when no view of
     * the type exists.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
