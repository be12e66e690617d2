/*
 * Sends analytics events to the SDK's campaign tracking servers as JSON POST requests, with one
 * suspending method per event kind that waits until the server answers. Every method follows the
 * same path: it reads the access key and a host from the host config, builds the endpoint URL with
 * any non-empty UTM values held in IxmeRioCommon, serializes the request with Gson, then enqueues
 * an OkHttp call inside Dispatchers.IO and bridges its callback into the coroutine. Each response
 * writes back into shared state by storing a server-issued guest uid, and every outcome ends
 * either in a normal return or in an IxmeRioCommonError. Cancelling the calling coroutine cancels
 * the HTTP call.
 */
package cloud.ixmerio.sdk.network

import android.net.Uri
import cloud.ixmerio.sdk.common.IxmeRioCommon
import cloud.ixmerio.sdk.common.IxmeRioCommonError
import cloud.ixmerio.sdk.common.IxmeRioCommonErrorData
import cloud.ixmerio.sdk.common.IxmeRioCommonNetwork
import cloud.ixmerio.sdk.network.request.IxmeRioEventRequest
import cloud.ixmerio.sdk.network.request.IxmeRioPlayerEventTraceRequest
import cloud.ixmerio.sdk.network.request.IxmeRioShortformEventTraceRequest
import cloud.ixmerio.sdk.network.response.IxmeRioErrorResponse
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Headers.Companion.toHeaders
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

/**
 * # IxmeRioEventServiceImpl
 * 이벤트 트랙킹 네트워크 클래스
 */
internal class IxmeRioEventServiceImpl : IxmeRioEventService {
    /**
     * Posts a conversion event and suspends until the server answers. It returns without sending
     * or throwing when there is no access key or no conversion tracking host. Otherwise it throws
     * IxmeRioCommonError on network, parse or HTTP failure.
     */
    @Throws(IxmeRioCommonError::class)
    override suspend fun conversion(request: IxmeRioEventRequest) {
        // The access key is read first because it is part of the URL path, so a missing key ends
        // the call before any host lookup, serialization or network work.
        val accessKey = IxmeRioCommon.getAccessKey() ?: return
        // Only the campaign section of the host config is used. A null campaign and a null
        // conversionTrackingHost both lead to a silent return, so a caller cannot tell a skipped
        // send from a successful one.
        val conversionHost =
            IxmeRioNetwork.getSafeHostConfig().campaign?.conversionTrackingHost ?: return
        val method = IxmeRioNetworkModule.Method.POST
        // The host is used as given and must carry its own scheme. For example, host H and key K
        // give H/v2/K/conversion/event.
        val endpoint = "${conversionHost}/v2/$accessKey/conversion/event"
        val parms = emptyMap<String, String>()
        // Gson with default settings leaves null fields out of the JSON. The media type given here
        // also sets the body's Content-Type.
        val body = Gson().toJson(request).toRequestBody("application/json; charset=utf-8".toMediaType())
        // The headers are exactly those from IxmeRioCommonNetwork.getHeader(), merged into an
        // empty map.
        val httpRequest = Request.Builder()
            .url(
                Uri.parse(endpoint).buildUpon().apply {
                    // Each UTM value is appended only when it is non-null and non-empty, in the
                    // fixed order source, medium, campaign, content. Uri.Builder percent-encodes
                    // the value, so a source of "a b" is sent as utm_source=a%20b.
                    if (!IxmeRioCommon.getUtmSource().isNullOrEmpty()) {
                        appendQueryParameter("utm_source", IxmeRioCommon.getUtmSource().toString())
                    }
                    if (!IxmeRioCommon.getUtmMedium().isNullOrEmpty()) {
                        appendQueryParameter("utm_medium", IxmeRioCommon.getUtmMedium().toString())
                    }
                    if (!IxmeRioCommon.getUtmCampaign().isNullOrEmpty()) {
                        appendQueryParameter("utm_campaign", IxmeRioCommon.getUtmCampaign().toString())
                    }
                    if (!IxmeRioCommon.getUtmContent().isNullOrEmpty()) {
                        appendQueryParameter("utm_content", IxmeRioCommon.getUtmContent().toString())
                    }
                }.build().toString()
            )
            .headers(parms.toMutableMap().apply { putAll(IxmeRioCommonNetwork.getHeader()) }.toHeaders())
            .method(method.name, body)
            .build()

        // The call is created and enqueued on Dispatchers.IO. The coroutine then suspends in
        // suspendCancellableCoroutine, and it leaves the IO context only after a callback resumes
        // it.
        withContext(Dispatchers.IO) {
            // The interceptor passed to provideOkHttpClient sees the request this call sends, and
            // the returned client is used only for this one call.
            val call: Call = provideOkHttpClient(Interceptor { chain ->
                val request: Request = chain.request()
                // The rebuilt request keeps the original headers and body, adds one more
                // Content-Type header and reapplies httpRequest's URL, which is the same URL the
                // call already carries.
                val newRequest: Request = request.newBuilder()
                    .addHeader("Content-Type", "application/json;charset=UTF-8")
                    .url(httpRequest.url)
                    .build()

                // chain.proceed passes the rebuilt request down the chain. The response is then
                // copied with an added Content-Type header, and that copy is what goes back up the
                // chain.
                val response: Response = chain.proceed(newRequest)
                val newResponse = response.newBuilder()
                    .addHeader("Content-Type", "application/json;charset=UTF-8")
                    .build()
                newResponse
            }).newCall(httpRequest)


            // Each callback branch resumes the continuation once. The cancellation handler is
            // registered before enqueue, so a cancel that arrives while the call is in flight
            // still reaches OkHttp.
            suspendCancellableCoroutine<Unit> { cont ->
                cont.invokeOnCancellation {
                    // Cancelling the call makes OkHttp report an IOException to onFailure. By then
                    // the continuation is already cancelled, so the caller sees a
                    // CancellationException rather than FAILED_NETWORK.
                    call.cancel()
                }
                call.enqueue(object : Callback {
                    // A transport-level failure such as no connection, a timeout or a failed TLS
                    // handshake becomes FAILED_NETWORK, with the IOException as its cause.
                    override fun onFailure(call: Call, e: IOException) {
                        cont.resumeWith(
                            Result.failure(IxmeRioCommonError(IxmeRioCommonErrorData.FAILED_NETWORK, e))
                        )
                    }

                    override fun onResponse(call: Call, response: Response) {
                        // Keep the guest uid issued by the server in the current auth
                        val guestUid = response.headers["x-sl-guest-uid"]?.trim()
                        // This check runs before the status check, so error responses can also
                        // update the guest uid. An absent header leaves the stored value
                        // unchanged, while a present header is stored even if trimming leaves it
                        // empty.
                        if (guestUid != null) {
                            IxmeRioCommon.setGuestUid(guestUid)
                        }
                        val responseBody = response.body
                        if (responseBody != null) {
                            // use closes the body once parsing ends, whether it succeeds or
                            // throws, which releases the connection.
                            responseBody.use {
                                // isSuccessful covers status codes 200 to 299, so a 204, for
                                // example, takes this branch.
                                if (response.isSuccessful) {
                                    try {
                                        // The parsed value is discarded because the method returns
                                        // Unit. Any exception while reading or parsing still fails
                                        // the call with FAILED_JSON_PARSING, even though the
                                        // server returned a 2xx status.
                                        val result = GsonBuilder()
                                            .registerTypeAdapterFactory(StringNullToEmptyAdapterFactory())
                                            .serializeNulls()
                                            .create()
                                            .fromJson(it.charStream(), Unit::class.java)
                                        cont.resumeWith(Result.success(result))
                                    } catch (e: Exception) {
                                        cont.resumeWith(
                                            Result.failure(
                                                IxmeRioCommonError(IxmeRioCommonErrorData.FAILED_JSON_PARSING, e)
                                            )
                                        )
                                    }
                                } else {
                                    // For a non-2xx status, the server's JSON message is used
                                    // first. If the body does not parse into
                                    // IxmeRioErrorResponse, the HTTP code and reason phrase are
                                    // used instead, with the parse exception as the cause.
                                    try {
                                        // For example, a 401 whose body has a message field of
                                        // "expired" fails with IxmeRioCommonError(401, "expired").
                                        // An empty body makes Gson return null, so reading message
                                        // throws inside this try and the catch below is used.
                                        val errorResponse = GsonBuilder()
                                            .registerTypeAdapterFactory(StringNullToEmptyAdapterFactory())
                                            .serializeNulls()
                                            .create()
                                            .fromJson(
                                                it.charStream(),
                                                IxmeRioErrorResponse::class.java
                                            )
                                        cont.resumeWith(
                                            Result.failure(
                                                IxmeRioCommonError(response.code, errorResponse.message)
                                            )
                                        )
                                    } catch (e: Exception) {
                                        // response.message is the HTTP reason phrase, such as "Not
                                        // Found" for a 404. Over HTTP/2, OkHttp leaves it empty,
                                        // so only the code and the cause remain useful.
                                        cont.resumeWith(
                                            Result.failure(
                                                IxmeRioCommonError(response.code, response.message, e)
                                            )
                                        )
                                    }
                                }
                            }
                        } else {
                            // A response without a body fails with UNEXPECTED_ERROR, with a new
                            // NullPointerException as the cause. The guest uid above has already
                            // been stored by this point.
                            cont.resumeWith(
                                Result.failure(
                                    IxmeRioCommonError(
                                        IxmeRioCommonErrorData.UNEXPECTED_ERROR,
                                        NullPointerException()
                                    )
                                )
                            )
                        }
                    }
                })
            }
        }
    }

    /**
     * Posts a player event trace with the same rules as conversion. It returns silently when there
     * is no access key or eventTraceHost, and otherwise throws IxmeRioCommonError on failure.
     */
    @Throws(IxmeRioCommonError::class)
    override suspend fun sendPlayerEventTrace(request: IxmeRioPlayerEventTraceRequest) {
        // The early returns run in the same order as in conversion: first a missing key, then a
        // missing campaign or eventTraceHost, all before any request is built.
        val accessKey = IxmeRioCommon.getAccessKey() ?: return
        val eventTraceHost =
            IxmeRioNetwork.getSafeHostConfig().campaign?.eventTraceHost ?: return
        val method = IxmeRioNetworkModule.Method.POST
        // This method uses eventTraceHost and the campaign path instead of the conversion host, so
        // host H and key K give H/v2/K/campaign/eventTrace.
        val endpoint = "${eventTraceHost}/v2/$accessKey/campaign/eventTrace"
        val parms = emptyMap<String, String>()
        // The default Gson leaves null fields of the trace request out of the body.
        val body = Gson().toJson(request).toRequestBody("application/json; charset=utf-8".toMediaType())
        // The request is built the same way as in conversion: headers come only from
        // IxmeRioCommonNetwork.getHeader(), and UTM parameters are added only when present.
        val httpRequest = Request.Builder()
            .url(
                Uri.parse(endpoint).buildUpon().apply {
                    // UTM values are read anew on each call, so changes made in IxmeRioCommon
                    // between sends appear in the next request's query string.
                    if (!IxmeRioCommon.getUtmSource().isNullOrEmpty()) {
                        appendQueryParameter("utm_source", IxmeRioCommon.getUtmSource().toString())
                    }
                    if (!IxmeRioCommon.getUtmMedium().isNullOrEmpty()) {
                        appendQueryParameter("utm_medium", IxmeRioCommon.getUtmMedium().toString())
                    }
                    if (!IxmeRioCommon.getUtmCampaign().isNullOrEmpty()) {
                        appendQueryParameter("utm_campaign", IxmeRioCommon.getUtmCampaign().toString())
                    }
                    if (!IxmeRioCommon.getUtmContent().isNullOrEmpty()) {
                        appendQueryParameter("utm_content", IxmeRioCommon.getUtmContent().toString())
                    }
                }.build().toString()
            )
            .headers(parms.toMutableMap().apply { putAll(IxmeRioCommonNetwork.getHeader()) }.toHeaders())
            .method(method.name, body)
            .build()

        // From here the flow matches conversion: a client used only for this call with the
        // Content-Type interceptor, suspension until OkHttp calls back, and call.cancel() on
        // coroutine cancellation.
        withContext(Dispatchers.IO) {
            val call: Call = provideOkHttpClient(Interceptor { chain ->
                val request: Request = chain.request()
                val newRequest: Request = request.newBuilder()
                    .addHeader("Content-Type", "application/json;charset=UTF-8")
                    .url(httpRequest.url)
                    .build()

                // The response coming back up the chain carries one added Content-Type header.
                val response: Response = chain.proceed(newRequest)
                val newResponse = response.newBuilder()
                    .addHeader("Content-Type", "application/json;charset=UTF-8")
                    .build()
                newResponse
            }).newCall(httpRequest)


            suspendCancellableCoroutine<Unit> { cont ->
                cont.invokeOnCancellation {
                    // A cancelled continuation ignores the later onFailure resume, so cancellation
                    // surfaces to the caller as a CancellationException.
                    call.cancel()
                }
                call.enqueue(object : Callback {
                    // Transport failures map to FAILED_NETWORK, with the IOException kept as the
                    // cause.
                    override fun onFailure(call: Call, e: IOException) {
                        cont.resumeWith(
                            Result.failure(IxmeRioCommonError(IxmeRioCommonErrorData.FAILED_NETWORK, e))
                        )
                    }

                    override fun onResponse(call: Call, response: Response) {
                        // Keep the guest uid issued by the server in the current auth
                        val guestUid = response.headers["x-sl-guest-uid"]?.trim()
                        // The guest uid is stored from any response that carries the header,
                        // whatever its status code.
                        if (guestUid != null) {
                            IxmeRioCommon.setGuestUid(guestUid)
                        }
                        val responseBody = response.body
                        if (responseBody != null) {
                            responseBody.use {
                                // A 2xx body is parsed and thrown away, and a parse exception
                                // becomes FAILED_JSON_PARSING.
                                if (response.isSuccessful) {
                                    try {
                                        val result = GsonBuilder()
                                            .registerTypeAdapterFactory(StringNullToEmptyAdapterFactory())
                                            .serializeNulls()
                                            .create()
                                            .fromJson(it.charStream(), Unit::class.java)
                                        cont.resumeWith(Result.success(result))
                                    } catch (e: Exception) {
                                        cont.resumeWith(
                                            Result.failure(
                                                IxmeRioCommonError(IxmeRioCommonErrorData.FAILED_JSON_PARSING, e)
                                            )
                                        )
                                    }
                                } else {
                                    // A non-2xx response takes the server's JSON message first. A
                                    // parse failure, or an empty body that yields null, falls back
                                    // to the code and reason phrase with the exception as the
                                    // cause.
                                    try {
                                        val errorResponse = GsonBuilder()
                                            .registerTypeAdapterFactory(StringNullToEmptyAdapterFactory())
                                            .serializeNulls()
                                            .create()
                                            .fromJson(
                                                it.charStream(),
                                                IxmeRioErrorResponse::class.java
                                            )
                                        cont.resumeWith(
                                            Result.failure(
                                                IxmeRioCommonError(response.code, errorResponse.message)
                                            )
                                        )
                                    } catch (e: Exception) {
                                        cont.resumeWith(
                                            Result.failure(
                                                IxmeRioCommonError(response.code, response.message, e)
                                            )
                                        )
                                    }
                                }
                            }
                        } else {
                            // A missing body maps to UNEXPECTED_ERROR, just as it does in
                            // conversion.
                            cont.resumeWith(
                                Result.failure(
                                    IxmeRioCommonError(
                                        IxmeRioCommonErrorData.UNEXPECTED_ERROR,
                                        NullPointerException()
                                    )
                                )
                            )
                        }
                    }
                })
            }
        }
    }

    /**
     * Posts a shortform event trace and suspends until the server answers. It returns silently
     * when there is no access key, no campaign config or no eventTraceHost, and throws
     * IxmeRioCommonError on network, parse or HTTP failure. It shares eventTraceHost with
     * sendPlayerEventTrace but targets the v1 shortform path, so host H and key K give
     * H/v1/K/shortform/eventTrace.
     */
    @Throws(IxmeRioCommonError::class)
    override suspend fun sendShortformEventTrace(request: IxmeRioShortformEventTraceRequest) {
        val accessKey = IxmeRioCommon.getAccessKey() ?: return
        val eventTraceHost =
            IxmeRioNetwork.getSafeHostConfig().campaign?.eventTraceHost ?: return
        val method = IxmeRioNetworkModule.Method.POST
        val endpoint = "${eventTraceHost}/v1/${accessKey}/shortform/eventTrace"
        val parms = emptyMap<String, String>()
        // The default Gson leaves null fields of the shortform request out of the body.
        val body = Gson().toJson(request).toRequestBody("application/json; charset=utf-8".toMediaType())
        val httpRequest = Request.Builder()
            .url(
                Uri.parse(endpoint).buildUpon().apply {
                    // Only non-empty UTM values are appended, in the same order as the other two
                    // methods.
                    if (!IxmeRioCommon.getUtmSource().isNullOrEmpty()) {
                        appendQueryParameter("utm_source", IxmeRioCommon.getUtmSource().toString())
                    }
                    if (!IxmeRioCommon.getUtmMedium().isNullOrEmpty()) {
                        appendQueryParameter("utm_medium", IxmeRioCommon.getUtmMedium().toString())
                    }
                    if (!IxmeRioCommon.getUtmCampaign().isNullOrEmpty()) {
                        appendQueryParameter("utm_campaign", IxmeRioCommon.getUtmCampaign().toString())
                    }
                    if (!IxmeRioCommon.getUtmContent().isNullOrEmpty()) {
                        appendQueryParameter("utm_content", IxmeRioCommon.getUtmContent().toString())
                    }
                }.build().toString()
            )
            .headers(parms.toMutableMap().apply { putAll(IxmeRioCommonNetwork.getHeader()) }.toHeaders())
            .method(method.name, body)
            .build()

        withContext(Dispatchers.IO) {
            // The interceptor adds a Content-Type header to both the outgoing request and the
            // incoming response, matching the other two methods.
            val call: Call = provideOkHttpClient(Interceptor { chain ->
                val request: Request = chain.request()
                val newRequest: Request = request.newBuilder()
                    .addHeader("Content-Type", "application/json;charset=UTF-8")
                    .url(httpRequest.url)
                    .build()

                val response: Response = chain.proceed(newRequest)
                val newResponse = response.newBuilder()
                    .addHeader("Content-Type", "application/json;charset=UTF-8")
                    .build()
                newResponse
            }).newCall(httpRequest)


            // Registering the cancellation handler before enqueue makes sure a coroutine cancel
            // always reaches the in-flight call.
            suspendCancellableCoroutine<Unit> { cont ->
                cont.invokeOnCancellation {
                    call.cancel()
                }
                call.enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        cont.resumeWith(
                            Result.failure(IxmeRioCommonError(IxmeRioCommonErrorData.FAILED_NETWORK, e))
                        )
                    }

                    override fun onResponse(call: Call, response: Response) {
                        // Keep the guest uid issued by the server in the current auth
                        val guestUid = response.headers["x-sl-guest-uid"]?.trim()
                        // A header that is present replaces the stored guest uid even when the
                        // response is an error.
                        if (guestUid != null) {
                            IxmeRioCommon.setGuestUid(guestUid)
                        }
                        val responseBody = response.body
                        if (responseBody != null) {
                            responseBody.use {
                                // Only status codes 200 to 299 reach the success parse, and its
                                // result is not returned to the caller.
                                if (response.isSuccessful) {
                                    try {
                                        val result = GsonBuilder()
                                            .registerTypeAdapterFactory(StringNullToEmptyAdapterFactory())
                                            .serializeNulls()
                                            .create()
                                            .fromJson(it.charStream(), Unit::class.java)
                                        cont.resumeWith(Result.success(result))
                                    } catch (e: Exception) {
                                        cont.resumeWith(
                                            Result.failure(
                                                IxmeRioCommonError(IxmeRioCommonErrorData.FAILED_JSON_PARSING, e)
                                            )
                                        )
                                    }
                                } else {
                                    // A JSON error body gives its message together with the HTTP
                                    // code. An unreadable or empty body falls through to the catch
                                    // with the reason phrase.
                                    try {
                                        val errorResponse = GsonBuilder()
                                            .registerTypeAdapterFactory(StringNullToEmptyAdapterFactory())
                                            .serializeNulls()
                                            .create()
                                            .fromJson(
                                                it.charStream(),
                                                IxmeRioErrorResponse::class.java
                                            )
                                        cont.resumeWith(
                                            Result.failure(
                                                IxmeRioCommonError(response.code, errorResponse.message)
                                            )
                                        )
                                    } catch (e: Exception) {
                                        cont.resumeWith(
                                            Result.failure(
                                                IxmeRioCommonError(response.code, response.message, e)
                                            )
                                        )
                                    }
                                }
                            }
                        } else {
                            // A null body fails with UNEXPECTED_ERROR, with a new
                            // NullPointerException as the cause.
                            cont.resumeWith(
                                Result.failure(
                                    IxmeRioCommonError(
                                        IxmeRioCommonErrorData.UNEXPECTED_ERROR,
                                        NullPointerException()
                                    )
                                )
                            )
                        }
                    }
                })
            }
        }
    }
}
