package cloud.ixmerio.sdk.network

import okhttp3.Request
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Internal function to make network calls using OkHttp and handle the response using coroutines.
 *
 * @param request The [Request] to be executed.
 * @return The result of the network request as a [Any?].
 */
internal suspend fun callInternal(request: Request): Any? = suspendCancellableCoroutine { cont ->
    val okHttpClient = provideOkHttpClient(CallInterceptor(request))
    // A new client is built per call. The cancel handler is registered before enqueue, so
    // cancellation while in flight also cancels the OkHttp call.
    val call = okHttpClient.newCall(request)

    // Set up cancellation handler
    cont.invokeOnCancellation(CallCancelHandler(call))

    // Enqueue the request and handle the callback using the CallCallback class.
    call.enqueue(CallCallback(cont))
}
