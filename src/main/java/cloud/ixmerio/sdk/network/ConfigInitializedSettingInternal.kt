package cloud.ixmerio.sdk.network

import okhttp3.Request
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Suspended function to make a network request using OkHttp and handle its response asynchronously.
 *
 * @param request The network request to be executed.
 * @return A parsed response object of type [Any?] or throws an error.
 */
internal suspend fun configInitializedSettingInternal(request: Request): Any? =
    suspendCancellableCoroutine { cont ->
        val okHttpClient = provideOkHttpClient(ConfigInitializedSettingInterceptor(request))
        // A fresh client per request. The handler is attached before enqueue so coroutine
        // cancellation can cancel the in-flight call; the callback resumes exactly once.
        val call = okHttpClient.newCall(request)

        // Set up cancellation handling for the coroutine
        cont.invokeOnCancellation(ConfigInitializedSettingCancelHandler(call))

        // Enqueue the network call and handle the response through the callback
        call.enqueue(ConfigInitializedSettingCallback(cont))
    }
