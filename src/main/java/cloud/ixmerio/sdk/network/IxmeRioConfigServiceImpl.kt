/*
 * Loads two per-shop JSON settings documents over HTTP and returns each as a typed config or
 * throws an IxmeRioCommonError. Both methods follow the same path. They build a GET URL from
 * IxmeRioNetwork.configHost and the shop id, then run an OkHttp call inside a cancellable
 * coroutine. The callback records any guest uid header in IxmeRioCommon, then parses a success
 * body with Gson or maps an error body to an error code. Once the coroutine resumes, the required
 * fields are checked. Neither method depends on the other being called first.
 */
package cloud.ixmerio.sdk.network

import android.net.Uri

import cloud.ixmerio.sdk.common.IxmeRioCommon
import cloud.ixmerio.sdk.common.IxmeRioCommonError
import cloud.ixmerio.sdk.common.IxmeRioCommonErrorData
import cloud.ixmerio.sdk.network.response.IxmeRioErrorResponse
import cloud.ixmerio.sdk.network.response.IxmeRioHostConfig
import cloud.ixmerio.sdk.network.response.IxmeRioShortformConfig

import com.google.gson.GsonBuilder

import java.io.IOException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

/**
 * Fetches per-shop JSON configuration from config.ixmerio.cloud and turns every outcome into
 * either a parsed config or a IxmeRioCommonError.
 */
internal class IxmeRioConfigServiceImpl: IxmeRioConfigService {

    /**
     * Suspends until the host settings arrive, then checks that both campaign and shortform were
     * present in the parsed result.
     */
    override suspend fun host(shopId: String): IxmeRioHostConfig {
        // The shop id is inserted into the path as given, so "abc" yields
        // "<configHost>/abc/hosts.json", and a shop id containing "/" adds extra path segments.
        val request = Request.Builder().url(
            Uri.parse("${IxmeRioNetwork.configHost}/${shopId}/hosts.json")
                .buildUpon()
                .build()
                .toString()
        )
            .get()
            .build()
        // The inner suspension holds the caller until exactly one branch of the callback below
        // resumes it with a value or an IxmeRioCommonError.
        val config = withContext(Dispatchers.IO) {
            suspendCancellableCoroutine<IxmeRioHostConfig> { continuation ->
                // Adds the JSON content type to both the outgoing request and the incoming response
                val call = provideOkHttpClient(Interceptor { chain ->
                    chain.proceed(
                        chain.request().newBuilder()
                            .addHeader("Content-Type", "application/json;charset=UTF-8")
                            .url(request.url)
                            .build()
                    ).newBuilder()
                        .addHeader("Content-Type", "application/json;charset=UTF-8")
                        .build()
                }).newCall(request)
                // Cancelling the coroutine also cancels the HTTP call, so a caller that gives up
                // does not leave the request running.
                continuation.invokeOnCancellation { call.cancel() }
                call.enqueue(object : Callback {
                    override fun onResponse(call: Call, response: Response) {
                        // The guest uid is stored from every response that carries the header,
                        // including error responses, before the body is examined.
                        response.headers["x-sl-guest-uid"]?.trim()?.let {
                            IxmeRioCommon.setGuestUid(it)
                        }
                        // use closes the body after it has been read. A response with no body
                        // skips this block and falls through to the UNEXPECTED_ERROR branch below.
                        response.body?.use {
                            // OkHttp treats only status codes 200 to 299 as successful, so a 404
                            // or 500 takes the error-body branch.
                            if (response.isSuccessful) {
                                try {
                                    // Any Gson exception, such as a body that is not JSON, is
                                    // turned into FAILED_JSON_PARSING rather than escaping the
                                    // callback.
                                    val value = GsonBuilder()
                                        .registerTypeAdapterFactory(StringNullToEmptyAdapterFactory())
                                        .serializeNulls()
                                        .create()
                                        .fromJson(it.string(), IxmeRioHostConfig::class.java)
                                    continuation.resumeWith(Result.success(value))
                                } catch (e: Exception) {
                                    continuation.resumeWith(Result.failure(
                                        IxmeRioCommonError(IxmeRioCommonErrorData.FAILED_JSON_PARSING, e)
                                    ))
                                }
                            } else {
                                try {
                                    // The error body is read as IxmeRioErrorResponse so the
                                    // server's own message travels with the status code.
                                    val errorResponse = GsonBuilder()
                                        .registerTypeAdapterFactory(StringNullToEmptyAdapterFactory())
                                        .serializeNulls()
                                        .create()
                                        .fromJson(it.string(), IxmeRioErrorResponse::class.java)
                                    continuation.resumeWith(Result.failure(
                                        IxmeRioCommonError(response.code, errorResponse.message)
                                    ))
                                } catch (e: Exception) {
                                    // Reached when the error body cannot be read as
                                    // IxmeRioErrorResponse. For example, an empty body makes Gson
                                    // return null, so reading message fails. The HTTP reason
                                    // phrase is used instead, and the cause is kept.
                                    continuation.resumeWith(Result.failure(
                                        IxmeRioCommonError(response.code, response.message, e)
                                    ))
                                }
                            }
                        } ?: continuation.resumeWith(Result.failure(
                            IxmeRioCommonError(IxmeRioCommonErrorData.UNEXPECTED_ERROR, NullPointerException())
                        ))
                    }

                    // OkHttp reports connection failures, timeouts and cancelled calls here, and
                    // all of them are reported as FAILED_NETWORK.
                    override fun onFailure(call: Call, e: IOException) {
                        continuation.resumeWith(Result.failure(
                            IxmeRioCommonError(IxmeRioCommonErrorData.FAILED_NETWORK, e)
                        ))
                    }

                })
            }
        }
        // A 2xx body can parse without the fields the SDK relies on. For example, {"campaign":{}}
        // with no shortform is rejected here with NOT_INITIALIZED_CONFIG. This error is thrown on
        // the caller's coroutine after the network step has finished.
        if (config.campaign == null || config.shortform == null) {
            throw IxmeRioCommonError(IxmeRioCommonErrorData.NOT_INITIALIZED_CONFIG)
        }
        return config
    }

    /**
     * Works like host against sdk_shorts_settings.json, but the required fields checked after
     * parsing are different.
     */
    override suspend fun shortsConfig(shopId: String): IxmeRioShortformConfig {
        val request = Request.Builder().url(
            Uri.parse("${IxmeRioNetwork.configHost}/${shopId}/sdk_shorts_settings.json")
                .buildUpon()
                .build()
                .toString()
        )
            .get()
            .build()
        val config = withContext(Dispatchers.IO) {
            suspendCancellableCoroutine<IxmeRioShortformConfig> { continuation ->
                // Adds the JSON content type to both the outgoing request and the incoming response
                val call = provideOkHttpClient(Interceptor { chain ->
                    chain.proceed(
                        chain.request().newBuilder()
                            .addHeader("Content-Type", "application/json;charset=UTF-8")
                            .url(request.url)
                            .build()
                    ).newBuilder()
                        .addHeader("Content-Type", "application/json;charset=UTF-8")
                        .build()
                }).newCall(request)
                // Cancelling the coroutine cancels the HTTP call as well.
                continuation.invokeOnCancellation { call.cancel() }
                call.enqueue(object : Callback {
                    override fun onResponse(call: Call, response: Response) {
                        // Like host, this records the guest uid from any response that carries the
                        // header, whatever its status.
                        response.headers["x-sl-guest-uid"]?.trim()?.let {
                            IxmeRioCommon.setGuestUid(it)
                        }
                        // A missing body produces UNEXPECTED_ERROR. Otherwise the body is closed
                        // after it is read.
                        response.body?.use {
                            if (response.isSuccessful) {
                                try {
                                    val value = GsonBuilder()
                                        .registerTypeAdapterFactory(StringNullToEmptyAdapterFactory())
                                        .serializeNulls()
                                        .create()
                                        .fromJson(it.string(), IxmeRioShortformConfig::class.java)
                                    // This success value becomes the result of the withContext
                                    // block and is then validated below.
                                    continuation.resumeWith(Result.success(value))
                                } catch (e: Exception) {
                                    continuation.resumeWith(Result.failure(
                                        IxmeRioCommonError(IxmeRioCommonErrorData.FAILED_JSON_PARSING, e)
                                    ))
                                }
                            } else {
                                try {
                                    val errorResponse = GsonBuilder()
                                        .registerTypeAdapterFactory(StringNullToEmptyAdapterFactory())
                                        .serializeNulls()
                                        .create()
                                        .fromJson(it.string(), IxmeRioErrorResponse::class.java)
                                    // Non-2xx responses fail with the status code and the message
                                    // parsed from the error body.
                                    continuation.resumeWith(Result.failure(
                                        IxmeRioCommonError(response.code, errorResponse.message)
                                    ))
                                } catch (e: Exception) {
                                    // When the error body cannot be parsed, the status code and
                                    // reason phrase are used, with the parse exception as the
                                    // cause.
                                    continuation.resumeWith(Result.failure(
                                        IxmeRioCommonError(response.code, response.message, e)
                                    ))
                                }
                            }
                        } ?: continuation.resumeWith(Result.failure(
                            IxmeRioCommonError(IxmeRioCommonErrorData.UNEXPECTED_ERROR, NullPointerException())
                        ))
                    }

                    // Transport-level failures map to FAILED_NETWORK.
                    override fun onFailure(call: Call, e: IOException) {
                        continuation.resumeWith(Result.failure(
                            IxmeRioCommonError(IxmeRioCommonErrorData.FAILED_NETWORK, e)
                        ))
                    }

                })
            }
        }
        // Both the endpoint and sdk.detailUrl are required. A missing sdk object also fails,
        // because the safe call then yields null.
        if (config.shortformApiEndpoint == null || config.sdk?.detailUrl == null) {
            throw IxmeRioCommonError(IxmeRioCommonErrorData.NOT_INITIALIZED_CONFIG)
        }
        return config
    }

}
