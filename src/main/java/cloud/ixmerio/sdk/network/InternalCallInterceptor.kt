/*
 * Rewrites each outgoing request to carry a JSON Content-Type and the stored request's URL, then
 * stamps the same Content-Type on the response before returning it.
 */
package cloud.ixmerio.sdk.network

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class InternalCallInterceptor(
    private val request: Request
): Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        return chain.proceed(chain.request().newBuilder().header(
            "Content-Type", "application/json;charset=UTF-8"
        ).url(request.url).build())
            .newBuilder().header(
                "Content-Type", "application/json;charset=UTF-8"
            ).build()
    }
}
