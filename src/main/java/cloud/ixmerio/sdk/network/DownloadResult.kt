package cloud.ixmerio.sdk.network

import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Request
import java.io.File

internal suspend fun Request.downloadResult(file: File): File = suspendCancellableCoroutine {result ->
    provideOkHttpClient(DownloadResultInterceptor(this))
        .newCall(this).apply {
            // Registered before enqueue hands over the callback, so any cancellation from here on
            // also cancels this Call.
            result.invokeOnCancellation(DownloadResultCancelHandler(this))
            enqueue(DownloadResultCallback(result, file))
        }
}
