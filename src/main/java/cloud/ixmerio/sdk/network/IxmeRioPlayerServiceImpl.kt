/*
 * Builds a GET request for the live config JSON under IxmeRioNetwork.liveConfigHost and adds any
 * non-empty UTM values from IxmeRioCommon as query parameters, plus the shared
 * IxmeRioCommonNetwork headers. It then runs the request through a client from provideOkHttpClient
 * inside withContext(Dispatchers.IO). suspendCancellableCoroutine bridges OkHttp's asynchronous
 * callback into the suspend function, so the caller suspends until a callback resumes it. Each
 * callback path resumes either with the parsed IxmeRioPlayerLiveResponse or with an
 * IxmeRioCommonError. That error carries a network, JSON-parsing, HTTP or unexpected-error cause.
 * Any response that carries a guest uid header also stores it in IxmeRioCommon.
 */
package cloud.ixmerio.sdk.network

import android.net.Uri
import cloud.ixmerio.sdk.common.IxmeRioCommon
import cloud.ixmerio.sdk.common.IxmeRioCommonError
import cloud.ixmerio.sdk.common.IxmeRioCommonErrorData
import cloud.ixmerio.sdk.common.IxmeRioCommonNetwork
import cloud.ixmerio.sdk.network.response.IxmeRioErrorResponse
import cloud.ixmerio.sdk.network.response.IxmeRioPlayerLiveResponse
import com.google.gson.GsonBuilder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import okhttp3.Callback
import okhttp3.Call
import okhttp3.Headers.Companion.toHeaders
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Fetches the live config JSON for one access key and live id, returning the parsed response or
 * throwing IxmeRioCommonError.
 */
internal class IxmeRioPlayerServiceImpl : IxmeRioPlayerService {

    override suspend fun live(
        accessKey: String,
        ixmeRioId: String
    ): IxmeRioPlayerLiveResponse {
        val method = IxmeRioNetworkModule.Method.GET
        // The key and id are interpolated directly into the path, so accessKey "abc" and id "42"
        // give "<liveConfigHost>/abc/live/42.json".
        val endpoint = "${IxmeRioNetwork.liveConfigHost}/${accessKey}/live/${ixmeRioId}.json"
        val headers = emptyMap<String, String>()
        // Append the UTM parameters that are set
        val url: String = Uri.parse(endpoint).buildUpon().apply {
            // Null and empty values are both skipped, and Uri.Builder encodes the ones it appends.
            // For example, utmSource "app" with the rest unset yields "...42.json?utm_source=app".
            if (!IxmeRioCommon.utmSource.isNullOrEmpty()) {
                appendQueryParameter("utm_source", IxmeRioCommon.utmSource.toString())
            }
            if (!IxmeRioCommon.utmMedium.isNullOrEmpty()) {
                appendQueryParameter("utm_medium", IxmeRioCommon.utmMedium.toString())
            }
            if (!IxmeRioCommon.utmCampaign.isNullOrEmpty()) {
                appendQueryParameter("utm_campaign", IxmeRioCommon.utmCampaign.toString())
            }
            if (!IxmeRioCommon.utmContent.isNullOrEmpty()) {
                appendQueryParameter("utm_content", IxmeRioCommon.utmContent.toString())
            }
        }.build().toString()
        // GET is sent with a null body, which OkHttp requires for this method.
        val request: Request = Request.Builder()
            .url(url)
            .headers(headers.toMutableMap().apply {
                // The base map is empty, so the request carries only the shared
                // IxmeRioCommonNetwork headers.
                putAll(IxmeRioCommonNetwork.header)
            }.toHeaders())
            .method(method.name, null)
            .build()
        return withContext(Dispatchers.IO) {
            suspendCancellableCoroutine { continuation ->
                val call = provideOkHttpClient(Interceptor { chain ->
                    val newRequest: Request = chain.request().newBuilder()
                        .addHeader("Content-Type", "application/json;charset=UTF-8")
                        .url(request.url)
                        .build()
                    val response = chain.proceed(newRequest)
                        .newBuilder()
                        .addHeader("Content-Type", "application/json;charset=UTF-8")
                        .build()
                    response
                }).newCall(request)
                // Cancelling the coroutine cancels the in-flight OkHttp call.
                continuation.invokeOnCancellation { call.cancel() }
                call.enqueue(object : Callback {
                    // Transport failures, such as no connection, a timeout or a cancelled call,
                    // arrive here as IOException and become FAILED_NETWORK.
                    override fun onFailure(call: Call, e: IOException) {
                        continuation.resumeWithException(
                            IxmeRioCommonError(IxmeRioCommonErrorData.FAILED_NETWORK, e)
                        )
                    }

                    override fun onResponse(call: Call, response: Response) {
                        // Store the guest uid handed out by the server
                        val guestUid = response.headers["x-sl-guest-uid"]?.trim()
                        if (guestUid != null) {
                            IxmeRioCommon.setGuestUid(guestUid)
                        }
                        // use closes the body after it is read once by body.string(). If the body
                        // is null, the elvis branch resumes with UNEXPECTED_ERROR instead.
                        response.body?.use { body ->
                            if (response.isSuccessful) {
                                try {
                                    // A new Gson instance is built for each response.
                                    // serializeNulls only affects writing, so it plays no part in
                                    // this parse.
                                    val result = GsonBuilder()
                                        .registerTypeAdapterFactory(StringNullToEmptyAdapterFactory())
                                        .serializeNulls()
                                        .create()
                                        .fromJson(body.string(), IxmeRioPlayerLiveResponse::class.java)
                                    continuation.resume(result)
                                } catch (e: Exception) {
                                    continuation.resumeWithException(
                                        IxmeRioCommonError(IxmeRioCommonErrorData.FAILED_JSON_PARSING, e)
                                    )
                                }
                            } else {
                                // For a non-2xx status, the server's message from the error body
                                // is used. If that body cannot be parsed, the HTTP status line
                                // message is used instead, still with the status code.
                                try {
                                    val errorResponse = GsonBuilder()
                                        .registerTypeAdapterFactory(StringNullToEmptyAdapterFactory())
                                        .serializeNulls()
                                        .create()
                                        .fromJson(body.string(), IxmeRioErrorResponse::class.java)
                                    continuation.resumeWithException(
                                        IxmeRioCommonError(response.code, errorResponse.message)
                                    )
                                } catch (e: Exception) {
                                    continuation.resumeWithException(
                                        IxmeRioCommonError(response.code, response.message, e)
                                    )
                                }
                            }
                        } ?: continuation.resumeWithException(
                            IxmeRioCommonError(IxmeRioCommonErrorData.UNEXPECTED_ERROR, NullPointerException())
                        )
                    }
                })
            }
        }
    }

}
