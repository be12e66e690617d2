package cloud.ixmerio.sdk.network

import cloud.ixmerio.sdk.common.IxmeRioCommon
import cloud.ixmerio.sdk.common.IxmeRioCommonError
import cloud.ixmerio.sdk.common.IxmeRioCommonErrorData
import cloud.ixmerio.sdk.network.response.IxmeRioErrorResponse
import cloud.ixmerio.sdk.network.utils.addStethoInterceptor
import com.google.gson.GsonBuilder
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * The caller's interceptor is added before addStethoInterceptor is applied, so it comes first in
 * the chain.
 */
fun provideOkHttpClient(
    apiClientInterceptor: Interceptor,
): OkHttpClient = OkHttpClient.Builder().apply {
    addInterceptor(apiClientInterceptor)
}.addStethoInterceptor().build()


/**
 * Suspends until OkHttp calls back. On success it resumes with the body parsed as T. Otherwise it
 * throws IxmeRioCommonError: FAILED_NETWORK on I/O failure, the HTTP code on a non-2xx reply,
 * FAILED_JSON_PARSING on bad JSON, and UNEXPECTED_ERROR when there is no body.
 */
internal suspend inline fun <reified T : Any> Request.internalResult(
): T = suspendCancellableCoroutine { result ->

    val client = provideOkHttpClient(apiClientInterceptor = Interceptor {
        // Requires a non-null body, because the request is re-sent as POST with that body. The
        // JSON Content-Type is forced on both the request and the response.
        it.proceed(
            it.request()
                .newBuilder()
                .header("Content-Type", "application/json;charset=UTF-8")
                .post(this.body!!)
                .build()
        ).newBuilder()
            .header("Content-Type", "application/json;charset=UTF-8")
            .build()
    }).newCall(this)

    // Cancelling the coroutine cancels the call, and any later resume on the cancelled
    // continuation is ignored.
    result.invokeOnCancellation { client.cancel() }
    client.enqueue(object : Callback {
        override fun onFailure(call: Call, e: IOException) {
            return result.resumeWithException(
                IxmeRioCommonError(
                    IxmeRioCommonErrorData.FAILED_NETWORK, e
                )
            )
        }

        override fun onResponse(call: Call, response: Response)  {

            // The guest uid header is applied even on error replies. When auth is null it stays
            // null.
            response.headers["x-sl-guest-uid"]?.trim()?.let { guestUid ->
                IxmeRioCommon.auth = IxmeRioCommon.auth?.copy(
                    guestUid = guestUid
                )
            }
            // use closes the body whichever branch returns. Each branch calls string() only once,
            // since the body can be read only once.
            response.body?.use { responseBody ->

                val gson =
                    GsonBuilder().registerTypeAdapterFactory(StringNullToEmptyAdapterFactory())
                        .setLenient().create()

                // The error branch always returns, so the success parse below never runs on a
                // non-2xx reply.
                if (!response.isSuccessful) {
                    try {
                        val error = gson.fromJson(responseBody.string(), IxmeRioErrorResponse::class.java)
                        return result.resumeWithException(
                            IxmeRioCommonError(
                                response.code, error.message
                            )
                        )
                    } catch (ex: Exception) {
                        // This runs when the error body is not valid JSON, so the HTTP status
                        // message is used instead.
                        return result.resumeWithException(
                            IxmeRioCommonError(
                                response.code, response.message, ex
                            )
                        )
                    }


                }

                try {
                    return result.resume(
                        gson.fromJson(
                            responseBody.string(), T::class.java
                        )
                    )

                } catch (ex: Exception) {
                    return result.resumeWithException(
                        IxmeRioCommonError(
                            IxmeRioCommonErrorData.FAILED_JSON_PARSING, ex
                        )
                    )
                }
            } ?: return result.resumeWithException(
                IxmeRioCommonError(
                    IxmeRioCommonErrorData.UNEXPECTED_ERROR, NullPointerException()
                )
            )


        }
    })
}


/**
 * Same flow and error mapping as internalResult, including the POST rewrite and the forced JSON
 * Content-Type.
 */
internal suspend inline fun <reified T : Any> Request.multipartCall(
): T = suspendCancellableCoroutine { result ->

    val client = provideOkHttpClient(apiClientInterceptor = Interceptor {
        it.proceed(
            it.request()
                .newBuilder()
                .header("Content-Type", "application/json;charset=UTF-8")
                .post(this.body!!)
                .build()
        ).newBuilder()
            .header("Content-Type", "application/json;charset=UTF-8")
            .build()
    }).newCall(this)

    result.invokeOnCancellation { client.cancel() }
    client.enqueue(object : Callback {
        override fun onFailure(call: Call, e: IOException) {
            return result.resumeWithException(
                IxmeRioCommonError(
                    IxmeRioCommonErrorData.FAILED_NETWORK, e
                )
            )
        }

        override fun onResponse(call: Call, response: Response)  {
            response.headers["x-sl-guest-uid"]?.trim()?.let { guestUid ->
                IxmeRioCommon.auth = IxmeRioCommon.auth?.copy(
                    guestUid = guestUid
                )
            }
            response.body?.use { responseBody ->

                val gson =
                    GsonBuilder().registerTypeAdapterFactory(StringNullToEmptyAdapterFactory())
                        .setLenient().create()

                if (!response.isSuccessful) {
                    try {
                        val error = gson.fromJson(responseBody.string(), IxmeRioErrorResponse::class.java)
                        return result.resumeWithException(
                            IxmeRioCommonError(
                                response.code, error.message
                            )
                        )
                    } catch (ex: Exception) {
                        return result.resumeWithException(
                            IxmeRioCommonError(
                                response.code, response.message, ex
                            )
                        )
                    }


                }

                try {
                    return result.resume(
                        gson.fromJson(
                            responseBody.string(), T::class.java
                        )
                    )

                } catch (ex: Exception) {
                    return result.resumeWithException(
                        IxmeRioCommonError(
                            IxmeRioCommonErrorData.FAILED_JSON_PARSING, ex
                        )
                    )
                }
            } ?: return result.resumeWithException(
                IxmeRioCommonError(
                    IxmeRioCommonErrorData.UNEXPECTED_ERROR, NullPointerException()
                )
            )


        }
    })
}
