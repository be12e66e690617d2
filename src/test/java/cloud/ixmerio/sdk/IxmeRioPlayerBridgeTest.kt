/*
 * Exercises the JavaScript bridge that the player activity registers on its WebView under the name
 * IxmeRioAppInterface, calling its methods the way the page would. Each test opens the player
 * through the support helper. It then checks the effects on the view model, on a recording handler
 * set as the app's handler, and on the script the activity evaluates back into the page. Auth and
 * query parameters are reset after each test so no state carries over.
 */
package cloud.ixmerio.sdk

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.provider.Settings
import android.telephony.TelephonyManager
import android.webkit.WebView
import android.widget.EditText
import cloud.ixmerio.sdk.IxmeRioTestSupport.AK
import cloud.ixmerio.sdk.IxmeRioTestSupport.RecordingHandler
import cloud.ixmerio.sdk.IxmeRioTestSupport.waitUntil
import cloud.ixmerio.sdk.common.IxmeRioCommon
import cloud.ixmerio.sdk.ui.IxmeRioWebViewPosterImageView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import stubs.IxmeRioServer
import java.io.File

/** The page's JavaScript bridge (the host's part) reaching the view model, the app's handler and back. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class IxmeRioPlayerBridgeTest {

    private lateinit var server: IxmeRioServer
    private val handler = RecordingHandler()
    private val app: Application get() = RuntimeEnvironment.getApplication()
    private lateinit var activity: IxmeRioPlayerActivity
    private lateinit var webView: WebView
    private lateinit var page: IxmeRioAppInterface

    @Before
    fun setUp() {
        // Starts the test server holding AK and CK and clears the cached host config, so an
        // earlier server's config is not reused.
        server = IxmeRioTestSupport.server()
        IxmeRio.init(app)
        IxmeRio.setAccessKey(AK)
        // The handler is set before the player opens, so navigation, share and event callbacks
        // land in its lists.
        IxmeRio.setHandler(handler)
        activity = IxmeRioTestSupport.openPlayer(app)
        webView = activity.findViewById(R.id.playerWebView)
        // Takes the very object the activity registered, so the calls below go through the same
        // path as the page's JavaScript.
        page = shadowOf(webView).getJavascriptInterface("IxmeRioAppInterface") as IxmeRioAppInterface
    }

    @After
    fun tearDown() {
        server.stop()
        IxmeRioCommon.clearAuth()
        IxmeRio.queryParameters.clear()
    }

    @Test
    fun pageCallsReachTheAppAndTheAnswersReachThePage() {
        assertEquals(IxmeRio.getSDKVersion(), page.GET_SDK_VERSION())
        // the page is ready: the player tells it the video's state
        page.SYSTEM_INIT()
        // SYSTEM_INIT completes its work on the main looper later, so the test waits for the view
        // model's flag before checking the evaluated script.
        waitUntil { activity.viewModel.isVideoInitialized }
        assertTrue(shadowOf(webView).lastEvaluatedJavascript.contains("SET_VIDEO_MUTE"))
        // product click: the app handles the navigation, the player stays as it is (KEEP)
        IxmeRio.setNextActionOnHandleNavigation(IxmeRio.ActionType.KEEP)
        // The URL is passed with surrounding spaces; the next assertion expects the handler to
        // receive it trimmed.
        page.NAVIGATION(" https://shop.test/product/11 ")
        waitUntil { handler.navigations.isNotEmpty() }
        assertEquals("https://shop.test/product/11", handler.navigations[0])
        // share button: the app's handler gets the campaign and url
        page.onReceiveIxmerioEvent(
            """{"name":"ON_CLICK_SHARE_BUTTON","metadata":{"type":"SYSTEM"}}""",
            """{"campaignKey":"ck-live-1","shareUrl":"https://share.test/c/1","campaign":{"title":"Live 1"}}"""
        )
        // The share payload's campaign JSON must arrive parsed, with its url and campaign title
        // reachable on the share data.
        waitUntil { handler.shares.isNotEmpty() }
        assertEquals("https://share.test/c/1", handler.shares[0]?.url)
        assertEquals("Live 1", handler.shares[0]?.campaign?.title)
        // play / pause from the page reach the player, close ends it
        page.PLAY_VIDEO()
        page.PAUSE_VIDEO()
        page.CLOSE()
        // Only CLOSE has an observable end in this test; play and pause are called without their
        // own assertion.
        waitUntil { activity.isFinishing }
    }

    @Test
    fun chatInputSendsTheMessageToThePage() {
        // The chat dialog appears asynchronously, hence the wait on the latest dialog.
        page.SHOW_CHAT_INPUT()
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.chatInputEditText).setText("hello live")
        dialog.findViewById<android.view.View>(R.id.chatInputSend).performClick()
        // The typed text returns to the page as a WRITE event: JSON inside a call to
        // window.__receiveAppEvent.
        assertEquals("""window.__receiveAppEvent('WRITE', {"message":"hello live"});""", shadowOf(webView).lastEvaluatedJavascript)
    }

    @Test
    fun posterUrlFromThePageIsCachedAndShown() {
        server.putFile("poster.html", "<html><body><img id='p'></body></html>".toByteArray())
        // The src parameter is URL-encoded. After the page is cached locally, it must still be
        // present on the file: URL that the poster's full-image WebView loads.
        page.SET_POSTER_URL(server.url() + "/files/poster.html?src=https%3A%2F%2Fimg.test%2Fp.jpg")
        val poster = activity.findViewById<IxmeRioWebViewPosterImageView>(R.id.backgroundWebView)
        waitUntil { poster.findViewById<WebView>(R.id.imageFull)?.let { shadowOf(it).lastLoadedUrl } != null }
        val full = poster.findViewById<WebView>(R.id.imageFull)
        assertTrue(File(IxmeRioCommon.getFileDirectory(app), "background_image.html").exists())
        assertTrue(shadowOf(full).lastLoadedUrl.startsWith("file:"))
        assertEquals("https://img.test/p.jpg", IxmeRioTestSupport.query(shadowOf(full).lastLoadedUrl, "src"))
    }

    @Test
    fun headsetUnplugAndRingingCallPauseThePlayer() {
        Settings.Global.putInt(app.contentResolver, "zen_mode", 0)
        // A becoming-noisy broadcast, which Android sends when audio output is about to switch,
        // must reach the player and be reported to the handler as audio_loss.
        app.sendBroadcast(Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY))
        waitUntil { handler.events.contains("audio_loss") }

        // The list is cleared so that the second wait sees only the audio_loss caused by the
        // ringing call.
        handler.events.clear()
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        app.sendBroadcast(Intent("android.intent.action.PHONE_STATE"))
        val telephony = app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // Idles the main looper so the work triggered by the broadcast runs before the call state
        // changes.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING)
        waitUntil { handler.events.contains("audio_loss") }
    }
}
