package cloud.ixmerio.sdk.network

import okhttp3.Request
import kotlinx.coroutines.suspendCancellableCoroutine
import java.lang.reflect.Type

/**
 * Internal function to make network calls using OkHttp and handle the response using coroutines.
 *
 * @param request The [Request] to be executed.
 * @param type The type a 2xx body is parsed to.
 * @return The result of the network request as a [Any?].
 */
@PublishedApi
internal suspend fun callInternal(request: Request, type: Type = Any::class.java): Any? = suspendCancellableCoroutine { cont ->
    val okHttpClient = provideOkHttpClient(CallInterceptor(request))
    // A new client is built per call. The cancel handler is registered before enqueue, so
    // cancellation while in flight also cancels the OkHttp call.
    val call = okHttpClient.newCall(request)

    // Set up cancellation handler
    cont.invokeOnCancellation(CallCancelHandler(call))

    // Enqueue the request and handle the callback using the CallCallback class.
    call.enqueue(CallCallback(cont, type))
}
