/*
 * Tests the preview popup that IxmeRio.showPreviewPopup places over a host AppCompatActivity. A
 * helper shows the popup, waits until the SDK reports it as showing, and finds the IxmeRioPreview
 * view by searching every window's view tree. The cases check the landing URL, muting, that a tap
 * opens the full player with the preview's session id, and that closing resets the status at once
 * while the player view hides only after a delay.
 */
package cloud.ixmerio.sdk

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import cloud.ixmerio.sdk.IxmeRioTestSupport.AK
import cloud.ixmerio.sdk.IxmeRioTestSupport.CK
import cloud.ixmerio.sdk.IxmeRioTestSupport.query
import cloud.ixmerio.sdk.IxmeRioTestSupport.waitUntil
import cloud.ixmerio.sdk.common.IxmeRioCommon
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import stubs.IxmeRioServer
import java.time.Duration

/** The preview popup over a host screen: show, mute/unmute, close with its delay, open the full player. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class IxmeRioPreviewTest {

    private lateinit var server: IxmeRioServer
    private lateinit var host: AppCompatActivity

    @Before
    fun setUp() {
        server = IxmeRioTestSupport.server()
        IxmeRio.init(RuntimeEnvironment.getApplication())
        IxmeRio.setAccessKey(AK)
        host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    }

    @After
    fun tearDown() {
        // The popup is hidden first so that one left open by a failing test does not carry into
        // the next.
        IxmeRio.hidePreviewPopup()
        server.stop()
        IxmeRioCommon.clearAuth()
        IxmeRio.queryParameters.clear()
    }

    private fun showPopup(): IxmeRioPreview {
        IxmeRio.showPreviewPopup(host, IxmeRioPreviewData(host, CK))
        waitUntil { IxmeRio.isShowingPreviewPopup() }
        // The popup sits in its own window, not in the host's view tree, so every window root is
        // searched; firstNotNullOf throws if none holds a preview.
        return IxmeRioTestSupport.windowViews().firstNotNullOf { IxmeRioTestSupport.find<IxmeRioPreview>(it) }
    }

    @Test
    fun popupShowsThePreviewAndATapOpensTheFullPlayer() {
        val preview = showPopup()
        val page = IxmeRioTestSupport.find<WebView>(preview)!!
        val landing = shadowOf(page).lastLoadedUrl
        // The preview's landing URL is marked with preview=1 and carries the campaign key.
        assertEquals("1", query(landing, "preview"))
        assertEquals(CK, query(landing, "ck"))
        // the campaign's live config is fetched and the preview's show trace sent
        waitUntil { server.events("campaign/eventTrace").isNotEmpty() }
        IxmeRioTestSupport.screenshot(host.window.decorView.rootView, "ixmerio-preview-host")
        IxmeRioTestSupport.screenshot(preview.rootView, "ixmerio-preview-popup")

        preview.setMuted(false)
        assertFalse(preview.isMuted)
        preview.setMuted(true)
        assertTrue(preview.isMuted)

        // a tap on the popup opens the full player with the preview's session
        val wrapper = preview.parent as View
        val t = SystemClock.uptimeMillis()
        // A down, then an up 50 ms later at the same point, forms one tap.
        wrapper.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        wrapper.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10f, 10f, 0))
        val intent = shadowOf(host).nextStartedActivity
        assertEquals(IxmeRioPlayerActivity::class.java.name, intent.component?.className)
        // The full player reuses the preview's session id rather than making a new one.
        assertEquals(preview.ixmerioSessionId, intent.getStringExtra("extra_ixmerio_session_id"))
        assertEquals(CK, query(intent.getStringExtra("extra_web_url")!!, "ck"))
    }

    @Test
    fun closeButtonHidesThePopupAndThePlayerAfterItsDelay() {
        val preview = showPopup()
        // While the popup is shown, the SDK reports InAppPIP.
        assertEquals(IxmeRio.Status.InAppPIP, IxmeRio.getStatus())
        preview.findViewById<View>(R.id.viewPreviewIxmerioCloseButton).performClick()
        waitUntil { !IxmeRio.isShowingPreviewPopup() }
        // the popup's dismiss slot releases the preview
        assertEquals(IxmeRio.Status.None, IxmeRio.getStatus())
        val player = preview.findViewById<View>(R.id.viewPreviewIxmerioPlayerView)
        assertEquals(View.VISIBLE, player.visibility)
        // Advances the main looper clock by 1.1 s. The player view is VISIBLE just after closing
        // and GONE after this, so the hide delay falls within that span.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1_100))
        assertEquals(View.GONE, player.visibility)
    }
}
