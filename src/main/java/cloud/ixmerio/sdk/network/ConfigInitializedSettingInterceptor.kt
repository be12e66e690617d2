/*
 * Stamps a JSON UTF-8 Content-Type header on the chained request and on the response it gets back.
 */
package cloud.ixmerio.sdk.network

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

internal class ConfigInitializedSettingInterceptor(private val request: Request) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        return with(chain) {
            // The URL comes from the constructor's request, while method, body and other headers
            // are kept from chain.request().
            proceed(
                request()
                    .newBuilder()
                    .header("Content-Type", "application/json;charset=UTF-8")
                    .url(request.url).build()
            ).newBuilder()
                .header("Content-Type", "application/json;charset=UTF-8")
                .build()
        }
    }
}
