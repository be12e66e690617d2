package cloud.ixmerio.sdk.network

import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Request
import java.io.File

internal suspend fun Request.downloadResult(file: File): File = suspendCancellableCoroutine {result ->
    provideOkHttpClient(DownloadResultInterceptor(this))
        .c(this).apply {
            // Registered before l receives the callback, so any cancellation from here on also
            // cancels this Call.
            result.invokeOnCancellation(DownloadResultCancelHandler(this))
            l(DownloadResultCallback(result, file))
        }
}
