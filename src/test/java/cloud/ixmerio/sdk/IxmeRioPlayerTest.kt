/*
 * Drives the app-facing IxmeRio calls end to end against the test server. play records an intent
 * for IxmeRioPlayerActivity whose web URL carries the access key, campaign key, session id and
 * auth token. Building the activity from that intent loads the same session into its WebView and
 * sends a show trace with it. The same run then sends a command, enters picture-in-picture and
 * closes, all through the IxmeRio object reaching the open activity. A second case checks that the
 * device model reaches the page unchanged.
 */
package cloud.ixmerio.sdk

import android.app.Application
import android.webkit.WebView
import cloud.ixmerio.sdk.IxmeRioTestSupport.AK
import cloud.ixmerio.sdk.IxmeRioTestSupport.CK
import cloud.ixmerio.sdk.IxmeRioTestSupport.query
import cloud.ixmerio.sdk.IxmeRioTestSupport.waitUntil
import cloud.ixmerio.sdk.common.IxmeRioCommon
import cloud.ixmerio.sdk.common.IxmeRioCommonUser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowBuild
import stubs.IxmeRioServer

/** The host app's init, user and play open the full-screen player; close, PiP and commands reach it. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class IxmeRioPlayerTest {

    private lateinit var server: IxmeRioServer
    private val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server = IxmeRioTestSupport.server()
        IxmeRio.init(app)
        IxmeRio.setAccessKey(AK)
    }

    @After
    fun tearDown() {
        server.stop()
        IxmeRioCommon.clearAuth()
        IxmeRio.queryParameters.clear()
    }

    @Test
    fun playOpensThePlayerWithTheSessionAndTheUsersToken() {
        // A user is set before play; the URL's tk must then equal the SDK's current auth token and
        // must not be empty.
        IxmeRio.setUser(IxmeRioCommonUser("user-1", userName = "Kim"))
        IxmeRio.play(app, IxmeRioPlayerData(CK))

        val intent = shadowOf(app).nextStartedActivity
        assertEquals(IxmeRioPlayerActivity::class.java.name, intent.component?.className)
        val url = intent.getStringExtra("extra_web_url")!!
        val sessionId = intent.getStringExtra("extra_ixmerio_session_id")
        assertEquals(AK, query(url, "ak"))
        assertEquals(CK, query(url, "ck"))
        // The session id made at play must match across the intent extra, this URL, the loaded
        // page and the event trace.
        assertEquals(sessionId, query(url, "eSlSid"))
        assertEquals(IxmeRioCommon.getAuthToken(), query(url, "tk"))
        assertTrue(query(url, "tk")!!.isNotEmpty())

        val controller = Robolectric.buildActivity(IxmeRioPlayerActivity::class.java, intent).setup()
        val activity = controller.get()
        val webView = activity.findViewById<WebView>(R.id.playerWebView)
        assertEquals(sessionId, query(shadowOf(webView).lastLoadedUrl, "eSlSid"))
        assertEquals("a", query(shadowOf(webView).lastLoadedUrl, "osType"))
        // the campaign's live config is fetched and the player's show trace carries the same session
        waitUntil { server.events("campaign/eventTrace").isNotEmpty() }
        val trace = server.events("campaign/eventTrace")[0].body
        assertEquals(sessionId, trace.get("ixmerioSessionId").asString)
        assertEquals("DETAIL_ON_SDK_PLAYER_SHOW", trace.getAsJsonArray("campaignEventTraceInfos")[0].asJsonObject.get("eventName").asString)
        IxmeRioTestSupport.screenshot(activity.window.decorView, "ixmerio-player")

        IxmeRio.sendCommandMessage("SHOW_BANNER", mapOf("id" to 3))
        // Commands reach the page as evaluated JavaScript, so the wait checks the last script for
        // SEND_COMMAND_MESSAGE.
        waitUntil { shadowOf(webView).lastEvaluatedJavascript?.contains("SEND_COMMAND_MESSAGE") == true }
        assertTrue(shadowOf(webView).lastEvaluatedJavascript.contains("SHOW_BANNER"))

        IxmeRio.startPictureInPicture()
        waitUntil { activity.isInPictureInPictureMode }

        IxmeRio.close()
        waitUntil { activity.isFinishing }
    }

    @Test
    fun thePageGetsTheDeviceNameAsItIs() {
        ShadowBuild.setModel("Pixel 7")
        IxmeRio.play(app, IxmeRioPlayerData(CK))
        val controller = Robolectric.buildActivity(IxmeRioPlayerActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        val url = shadowOf(controller.get().findViewById<WebView>(R.id.playerWebView)).lastLoadedUrl
        // The URL is read first, then the activity is taken through pause, stop and destroy before
        // the assertion runs.
        controller.pause().stop().destroy()
        // The model name, spaces included, arrives unaltered once query decodes it, for example
        // "Pixel 7".
        assertEquals("Pixel 7", query(url, "device"))
    }
}
