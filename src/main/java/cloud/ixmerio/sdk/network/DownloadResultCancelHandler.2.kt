/*
 * Cancels the wrapped OkHttp Call when invoked, ignoring the cause.
 */
package cloud.ixmerio.sdk.network

import okhttp3.Call

class DownloadResultCancelHandler(private val client: Call): (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) {
        client.cancel()
    }
}
