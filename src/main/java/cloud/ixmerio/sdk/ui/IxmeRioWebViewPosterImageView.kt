/*
 * Shows a poster image through three WebViews: full size, 9:16 and 16:9. Each WebView loads a
 * cached HTML page, and the image path goes in its "src" query parameter. setImage cancels any
 * earlier job, gets the HTML file on the IO dispatcher, then loads all three WebViews at once.
 * show and showPipMode pick the visible WebView from isLandscapeImage, which setAspectRatio or
 * setImage sets. showPipMode also draws the chosen WebView into an ImageView.
 */
package cloud.ixmerio.sdk.ui

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import cloud.ixmerio.sdk.R
import cloud.ixmerio.sdk.common.IxmeRioCommon
import cloud.ixmerio.sdk.common.webview.IxmeRioWebViewClient
import cloud.ixmerio.sdk.extension.getBitmapFromView
import cloud.ixmerio.sdk.network.IxmeRioNetworkDownloaderServiceImpl
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class IxmeRioWebViewPosterImageView  @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Inflating attaches the layout to this view, so the first access to any child view inflates
     * it.
     */
    private val view : View by lazy{
        inflate(context, R.layout.view_player_webview_poster_image_ixmerio,this@IxmeRioWebViewPosterImageView)
    }

    private val backgroundImage: WebView by lazy {
        view.findViewById(R.id.imageFull)
    }

    private val backgroundImage916:WebView by lazy{
        view.findViewById(R.id.image916)
    }

    private val backgroundImage169:WebView by lazy{
        view.findViewById(R.id.image169)
    }

    private val capturedImage: ImageView by lazy {
        view.findViewById(R.id.imageCaptured)
    }

    private var imageJob: Job? = null
    private var isLandscapeImage: Boolean = false

    private fun extractImagePath(url: String): String? {
        val uri = Uri.parse(url)
        return uri.getQueryParameter("src")
    }

    /**
     * The file name is fixed, so once the file exists every later url reuses the same HTML and
     * only src differs. Any exception gives null, and setImage then loads nothing.
     */
    private suspend fun getOrCreateCachedHtmlFile(url: String): File? {
        return try {
            val fileDirectory = IxmeRioCommon.getFileDirectory(context)
            val targetFile = File(fileDirectory, "background_image.html")

            if (targetFile.exists()) {
                targetFile
            } else {
                val client = IxmeRioNetworkDownloaderServiceImpl()
                val fileUrl = Uri.parse(url).buildUpon().clearQuery().build().toString()
                client.download(fileUrl, targetFile)
            }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Returns without loading when originalUrl has no src.
     */
    private suspend fun setBackgroundImage(webView: WebView, cachedFile: File?, originalUrl: String) {
        coroutineScope {
            val originalPath = extractImagePath(originalUrl) ?: return@coroutineScope
            // The file URI of the cached HTML with the same src added, so the local page shows the
            // same image.
            val targetUrl = cachedFile?.let {
                Uri.parse(it.toURI().toString()).buildUpon()
                    .appendQueryParameter("src", originalPath)
                    .build()
                    .toString()
            }

            // 이미 같은 이미지가 로드되어 있으면 재로드 불필요
            if (webView.url?.let { extractImagePath(it) } == originalPath) return@coroutineScope

            // Each load gets a new client. On the first error it loads the remote originalUrl
            // once; fellBack stops a reload loop if that fails too.
            webView.webViewClient = object : IxmeRioWebViewClient() {
                private var fellBack = false

                override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                    super.onReceivedError(view, request, error)
                    if (fellBack) return
                    fellBack = true
                    view?.loadUrl(originalUrl)
                }
            }

            // The wait can be cancelled, so cancelling imageJob here stops the load before it
            // starts.
            delay(300)

            webView.loadUrl(targetUrl ?: originalUrl)
        }
    }



    /**
     * Sets the ratio on only one WebView, 16:9 or 9:16, chosen by the flag; a value is like
     * "9:16".
     */
    fun setAspectRatio(ratio: String, isLandscapeImage: Boolean = false) {
        this.isLandscapeImage = isLandscapeImage
        if(isLandscapeImage){
            (backgroundImage169.layoutParams as LayoutParams).dimensionRatio = ratio
        }else{
            (backgroundImage916.layoutParams as LayoutParams).dimensionRatio = ratio
        }
    }

    fun setImage(url: String, isLandscape: Boolean = false) {
        // Cancelling the old job also cancels its child loads, so an older image can't replace a
        // newer one.
        imageJob?.cancel()

        // If the context is not a LifecycleOwner, nothing launches and imageJob becomes null.
        val lifecycleOwner = context as? LifecycleOwner
        imageJob = lifecycleOwner?.lifecycleScope?.launch {
            isLandscapeImage = isLandscape

            val cachedFile = withContext(Dispatchers.IO) {
                getOrCreateCachedHtmlFile(url)
            }

            if (cachedFile != null) {
                // The three loads run at once as children of imageJob on lifecycleScope's main
                // dispatcher.
                launch { setBackgroundImage(backgroundImage, cachedFile, url) }
                launch { setBackgroundImage(backgroundImage169, cachedFile, url) }
                launch { setBackgroundImage(backgroundImage916, cachedFile, url) }
            }
        }
    }

    /**
     * use916 matters only in portrait; landscape always shows the 16:9 WebView.
     */
    fun show(use916:Boolean = false){
        if(isLandscapeImage){
            backgroundImage.visibility = View.GONE
            backgroundImage916.visibility = View.GONE
            backgroundImage169.visibility = View.VISIBLE
        }else{
            if(use916){
                backgroundImage.visibility = View.GONE
                backgroundImage916.visibility = View.VISIBLE
            }else{
                backgroundImage.visibility = View.VISIBLE
                backgroundImage916.visibility = View.GONE
            }
            backgroundImage169.visibility = View.GONE
        }
        // The image captured for PiP is hidden again outside PiP.
        capturedImage.visibility = View.GONE
    }
    /**
     * This local hides the field; in portrait it captures the full-size WebView even when the 9:16
     * one is the one shown.
     */
    private fun showCapturedImage(){
        val backgroundImage = if(!isLandscapeImage) backgroundImage else backgroundImage169
        capturedImage.setImageBitmap(getBitmapFromView(backgroundImage))
        capturedImage.visibility = View.VISIBLE
    }

    /**
     * After this the WebViews must not be loaded again, so no setImage call should follow.
     */
    fun destroy(){
        backgroundImage.destroy()
        backgroundImage916.destroy()
        backgroundImage169.destroy()
    }

    /**
     * Returns false without calling super, so no child gets touch events and the view handles
     * none.
     */
    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        return false
    }

    /**
     * The snapshot is taken before the visibility changes; then the show(false) layout is applied
     * with the capture on top.
     */
    fun showPipMode(){
        showCapturedImage()
        if(isLandscapeImage){
            backgroundImage.visibility = View.GONE
            backgroundImage916.visibility = View.GONE
            backgroundImage169.visibility = View.VISIBLE
        }else{
            backgroundImage.visibility = View.VISIBLE
            backgroundImage916.visibility = View.GONE
            backgroundImage169.visibility = View.GONE
        }
        capturedImage.visibility = View.VISIBLE
    }
}
