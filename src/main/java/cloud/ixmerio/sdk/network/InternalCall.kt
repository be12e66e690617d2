package cloud.ixmerio.sdk.network

import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Request

internal suspend fun internalCall(request: Request): Any? = suspendCancellableCoroutine {result ->
    provideOkHttpClient(InternalCallInterceptor(request))
        .newCall(request).apply {
            // Registered before enqueue hands over the callback, so any cancellation from here on
            // also cancels this Call.
            result.invokeOnCancellation(InternalCallCancelHandler(this))
            enqueue(InternalCallCallback(result))
        }
}
