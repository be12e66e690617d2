package cloud.ixmerio.sdk.network

import okhttp3.Call

/**
 * Handles the cancellation of a network request.
 *
 * If the coroutine is canceled, this class ensures the request is also canceled in the OkHttp client.
 *
 * @param client The OkHttp [Call] instance associated with the network request.
 */
internal class DownloadResultCancelHandler(private val client: Call) : (Throwable?) -> Unit {

    /**
     * Cancels the OkHttp call if a cancellation event is triggered.
     *
     * This method is triggered when the job or coroutine associated with the network request is canceled.
     *
     * @param e The throwable that caused the cancellation (if any).
     */
    override fun invoke(e: Throwable?) = client.cancel()
}
