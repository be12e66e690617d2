/*
 * Robolectric tests of three small screens, each built from its own intent or stored data.
 * PopupWebview shows the title and URL from its extras and hosts the page's full-screen video.
 * Back leaves the video before the screen can finish. ResizeBacode shows a bitmap passed in its
 * intent and the user id from PrefStore in landscape. OpenSourceActivity joins a header string and
 * five licence body strings into one text view.
 */
package kr.co.velrolin.mobile.momq.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kr.co.velrolin.mobile.momq.OpenSourceActivity;
import kr.co.velrolin.mobile.momq.PopupWebview;
import kr.co.velrolin.mobile.momq.R;
import kr.co.velrolin.mobile.momq.ResizeBacode;
import kr.co.velrolin.mobile.momq.util.PrefStore;

/** Web page popup, barcode zoom, open-source licences. */
@RunWith(RobolectricTestRunner.class)
public class SimpleScreensTest {

    @Test
    public void webPagePopupShowsTitleAndUrlAndFullScreenVideo() {
        // mTitle and mUrl are the extras PopupWebview reads for its title and page.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PopupWebview.class)
                .putExtra("mTitle", "공지사항").putExtra("mUrl", "http://127.0.0.1/notice.html");
        PopupWebview activity = Robolectric.buildActivity(PopupWebview.class, intent).setup().get();

        assertEquals("공지사항", ((TextView) activity.findViewById(R.id.alt_notice_title)).getText().toString());
        // With mTitle given, only the alternate title view shows and the other title view is
        // hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.notice_title_textview).getVisibility());
        WebView webView = activity.findViewById(R.id.webView);
        assertEquals("http://127.0.0.1/notice.html", shadowOf(webView).getLastLoadedUrl());

        // the page's video goes full screen (the WebView's part), then back leaves it
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // Counted first so the full-screen container shows up as exactly one added child.
        int children = decor.getChildCount();
        View video = new View(activity);
        // A one-element array, so the anonymous callback can record that it ran.
        final boolean[] hidden = {false};
        webView.getWebChromeClient().onShowCustomView(video, new WebChromeClient.CustomViewCallback() {
            @Override
            public void onCustomViewHidden() {
                hidden[0] = true;
            }
        });
        assertEquals(children + 1, decor.getChildCount());
        // The video is wrapped in a new container added as the last child of the decor view.
        assertSame(video, ((ViewGroup) decor.getChildAt(children)).getChildAt(0));

        // Back first hides the custom view and calls the callback instead of finishing the
        // activity.
        activity.onBackPressed();
        assertTrue(hidden[0]);
        assertEquals(children, decor.getChildCount());
        assertTrue(!activity.isFinishing());

        activity.findViewById(R.id.alt_notice_close).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void barcodeZoomAndLicenceScreensShowTheirContent() {
        // Stored before the screen starts because the barcode screen reads the user id from
        // PrefStore.
        new PrefStore(RuntimeEnvironment.getApplication()).putString("PREF_USER_ID", "momq_user");
        // A 300x80 bitmap travels as a Parcelable extra; its width of 300 identifies it on screen.
        Bitmap barcode = Bitmap.createBitmap(300, 80, Bitmap.Config.ARGB_8888);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResizeBacode.class).putExtra("bitmap", barcode);
        ResizeBacode zoom = Robolectric.buildActivity(ResizeBacode.class, intent).setup().get();

        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, zoom.getRequestedOrientation());
        assertEquals("momq_user", ((TextView) zoom.findViewById(R.id.txt_barcode_user_id)).getText().toString());
        BitmapDrawable shown = (BitmapDrawable) ((ImageView) zoom.findViewById(R.id.img_barcode)).getDrawable();
        assertNotNull(shown);
        assertEquals(300, shown.getBitmap().getWidth());

        OpenSourceActivity licences = Robolectric.buildActivity(OpenSourceActivity.class).setup().get();
        String text = ((TextView) licences.findViewById(R.id.licenseText)).getText().toString();
        // The text starts with the header and a newline, and then each of the five bodies must
        // appear in it.
        assertTrue(text.startsWith(licences.getString(R.string.opensource_header) + "\n"));
        for (int body : new int[]{R.string.opensource_body1, R.string.opensource_body2, R.string.opensource_body3,
                R.string.opensource_body4, R.string.opensource_body5}) {
            assertTrue(text.contains(licences.getString(body)));
        }
    }
}
