package cloud.ixmerio.sdk

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import cloud.ixmerio.sdk.network.IxmeRioNetwork
import com.google.gson.JsonObject
import org.robolectric.Shadows.shadowOf
import stubs.IxmeRioServer
import java.io.File
import java.time.Duration
import java.io.FileOutputStream

/** Shared set-up of the video SDK tests: the stand-in servers holding one access key and campaign. */
internal object IxmeRioTestSupport {
    const val AK = "ak-test"
    const val CK = "ck-live-1"

    fun server(liveUrl: String? = null): IxmeRioServer {
        val server = IxmeRioServer.startForApp()
        IxmeRioNetwork.hostConfig = null // the config of an earlier server is cached process-wide
        server.addAccessKey(AK, null)
        server.addCampaign(AK, CK, JsonObject().apply {
            addProperty("campaignId", 7)
            addProperty("activityType", "LIVE")
            if (liveUrl != null) addProperty("liveUrl", liveUrl)
            addProperty("previewLiveUrl", liveUrl)
            addProperty("orientation", "PORTRAIT")
            addProperty("videoAspectRatio", "9:16")
        })
        return server
    }

    /** Runs the main looper until [done] holds (work on other threads posts back to it). */
    fun waitUntil(timeoutMs: Long = 10_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            // the main looper's clock moves with the wait, so posted delays (coroutine delay) run too
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    fun query(url: String, name: String): String? = Uri.parse(url).getQueryParameter(name)

    /** The host app's handler, recording what the SDK hands to it. */
    class RecordingHandler : IxmeRioHandler {
        val navigations = mutableListOf<String>()
        val shares = mutableListOf<IxmeRioPlayerShareData?>()
        val events = mutableListOf<String>()
        override fun handleNavigation(context: Context, url: String) { navigations += url }
        override fun handleShare(context: Context, data: IxmeRioPlayerShareData?) { shares += data }
        override fun onEvent(context: Context, data: IxmeRioLog.Data) { events += data.name }
    }

    /** The host's play, then the player activity Android would start from its intent. */
    fun openPlayer(context: Context): IxmeRioPlayerActivity {
        IxmeRio.play(context, IxmeRioPlayerData(CK))
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        return Robolectric.buildActivity(IxmeRioPlayerActivity::class.java, intent).setup().get()
    }

    /** Root views of every window (activities, dialogs, popups). */
    fun windowViews(): List<View> = WindowManagerGlobal.getInstance().windowViews

    inline fun <reified T : View> find(root: View): T? = find(root, T::class.java)

    fun <T : View> find(root: View, type: Class<T>): T? {
        if (type.isInstance(root)) return type.cast(root)
        if (root is ViewGroup) for (i in 0 until root.childCount) find(root.getChildAt(i), type)?.let { return it }
        return null
    }

    /** Saves what [root] draws (needs @GraphicsMode(NATIVE)) under target/screens/. */
    fun screenshot(root: View, name: String): File {
        val bitmap = Bitmap.createBitmap(maxOf(root.width, 1), maxOf(root.height, 1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/screens/$name.png").also { it.parentFile.mkdirs() }
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }
}
