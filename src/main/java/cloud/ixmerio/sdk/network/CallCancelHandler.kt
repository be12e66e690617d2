package cloud.ixmerio.sdk.network

import okhttp3.Call

/**
 * Handles cancelation of a network request by invoking [client.cancel()] when the coroutine is canceled.
 *
 * @param client The OkHttp [Call] instance to be canceled.
 */
internal class CallCancelHandler(private val client: Call) : (Throwable?) -> Unit {
    /**
     * Cancels the call whatever the cause; the throwable is ignored.
     */
    override fun invoke(e: Throwable?) = client.cancel()
}
