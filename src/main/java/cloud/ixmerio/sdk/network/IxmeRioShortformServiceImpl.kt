/*
 * Four suspend calls (collection, filters, get by ids, related) reach the shortform API under a
 * base path built from the access key. Each call builds its OkHttp request on the calling
 * coroutine, then suspends inside Dispatchers.IO until an enqueued call finishes and its callback
 * resumes the continuation exactly once. Process-wide state is shared in both directions: utm
 * values and common headers are read from IxmeRioCommon and IxmeRioCommonNetwork, and a guest uid
 * from any reply header is written back through IxmeRioCommon.setGuestUid. The access key must be
 * set first; otherwise each call throws before any network work.
 */
package cloud.ixmerio.sdk.network

import android.net.Uri
import cloud.ixmerio.sdk.common.IxmeRioCommon
import cloud.ixmerio.sdk.common.IxmeRioCommonError
import cloud.ixmerio.sdk.common.IxmeRioCommonErrorData
import cloud.ixmerio.sdk.common.IxmeRioCommonNetwork
import cloud.ixmerio.sdk.network.request.IxmeRioShortformCollectionRequest
import cloud.ixmerio.sdk.network.request.IxmeRioShortformRelatedRequest
import cloud.ixmerio.sdk.network.response.IxmeRioErrorResponse
import cloud.ixmerio.sdk.network.response.IxmeRioShortformCollectionResponse
import cloud.ixmerio.sdk.network.response.IxmeRioShortformConfig
import cloud.ixmerio.sdk.network.response.IxmeRioShortformFilterResponse
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Headers.Companion.toHeaders
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

/**
 * Implements the shortform calls over OkHttp. Every method follows the same steps: resolve the
 * base URL from the access key, add utm parameters, copy the common headers, then run the call and
 * map the outcome to a parsed response or a IxmeRioCommonError.
 */
internal class IxmeRioShortformServiceImpl : IxmeRioShortformService {

    /**
     * Builds the per-key base URL that every endpoint string is appended to. A null key throws
     * IxmeRioCommonError with NOT_INITIALIZED_ACCESS_KEY, so callers fail before any request is
     * built. The endpoint host comes from IxmeRioNetwork.getSafeShortsConfig(), which this method
     * awaits because it is suspend.
     */
    private suspend fun getBaseShortsUrl(accessKey:String?):String{
        if(accessKey==null){
            throw IxmeRioCommonError(IxmeRioCommonErrorData.NOT_INITIALIZED_ACCESS_KEY)
        }
        // With shortformApiEndpoint E and key K the result is E/sdk/v1/K/. The trailing slash lets
        // callers append endpoint strings such as shortform/collection without a separator.
        return "${IxmeRioNetwork.getSafeShortsConfig().shortformApiEndpoint}/sdk/v1/${accessKey}/"
    }

    /**
     * Sends request as JSON in a POST to shortform/collection and parses the reply as
     * IxmeRioShortformCollectionResponse.
     */
    override suspend fun collection(
        accessKey: String?,
        request: IxmeRioShortformCollectionRequest?
    ): IxmeRioShortformCollectionResponse {

        // Collection is a POST. The method name is passed to Request.Builder.method below together
        // with the JSON body.
        val method = IxmeRioNetworkModule.Method.POST
        // This is the only step that can throw synchronously for a missing key. It runs before the
        // body or URL is built.
        val baseUrlString =getBaseShortsUrl(accessKey)
        val endpoint = "shortform/collection"
        val urlString = baseUrlString + endpoint
        val defaultHeaders = mapOf<String, String>()
        // The body stays null when no request object is given. Otherwise the request is serialized
        // with a default Gson, which leaves out null fields.
        var body: RequestBody? = null
        if (request != null) {
            val gson = Gson()
            val requestBodyData = gson.toJson(request)
            // The body carries its own media type, separate from the Content-Type pair that the
            // interceptor adds later.
            body = requestBodyData.toRequestBody("application/json; charset=utf-8".toMediaType())
        }
        val requestBuilder = Request.Builder()
        // buildUpon keeps the base path and endpoint, and the utm parameters are appended as query
        // parameters in a fixed order: source, medium, campaign, content.
        val urlBuilder = Uri.parse(urlString).buildUpon()
        // A utm value is sent only when it is neither null nor empty. For example, utmSource "app"
        // with the others null yields ...shortform/collection?utm_source=app. Uri.Builder
        // percent-encodes each value.
        if (!IxmeRioCommon.utmSource.isNullOrEmpty()) {
            urlBuilder.appendQueryParameter("utm_source", IxmeRioCommon.utmSource.toString())
        }
        if (!IxmeRioCommon.utmMedium.isNullOrEmpty()) {
            urlBuilder.appendQueryParameter("utm_medium", IxmeRioCommon.utmMedium.toString())
        }
        if (!IxmeRioCommon.utmCampaign.isNullOrEmpty()) {
            urlBuilder.appendQueryParameter("utm_campaign", IxmeRioCommon.utmCampaign.toString())
        }
        if (!IxmeRioCommon.utmContent.isNullOrEmpty()) {
            urlBuilder.appendQueryParameter("utm_content", IxmeRioCommon.utmContent.toString())
        }

        // The built Uri string becomes the OkHttp URL. The interceptor below restores it on the
        // outgoing request.
        val finalUrl = urlBuilder.build().toString()
        requestBuilder.url(finalUrl)

        // Entries from IxmeRioCommonNetwork.header are copied over the empty defaults, so they
        // are the only headers set at this point. toHeaders rejects names or values with
        // characters that HTTP headers do not allow.
        val headers = defaultHeaders.toMutableMap()
        // putAll means a later entry with the same name replaces an earlier one. Because the
        // defaults map is empty, the common headers pass through unchanged.
        headers.putAll(IxmeRioCommonNetwork.header)
        requestBuilder.headers(headers.toHeaders())

        // Captured by the interceptor and added to both the outgoing request and the returned
        // response.
        val contentTypeHeader = "Content-Type" to "application/json;charset=UTF-8"
        // From here on, the name request refers to this OkHttp Request and shadows the request
        // parameter. The interceptor's url(request.url) therefore reads this built URL.
        val request = requestBuilder.method(method.name, body).build()
        // The suspension runs inside Dispatchers.IO. The OkHttp callbacks below resume it from
        // whatever thread OkHttp delivers them on.
        return withContext(Dispatchers.IO) {
            // The continuation must be resumed exactly once. Each callback path below ends in a
            // single resume or resumeWithException.
            suspendCancellableCoroutine { continuation ->

                val call = provideOkHttpClient(object : Interceptor {
                    // Runs for every request this client sends. It rebuilds the request from the
                    // chain and passes it on with chain.proceed.
                    override fun intercept(chain: Interceptor.Chain): Response {
                        val requestBuilder = chain.request().newBuilder().apply {
                            // addHeader appends rather than replaces, so a request that already
                            // carries Content-Type ends up with two values for it.
                            addHeader(contentTypeHeader.first, contentTypeHeader.second)
                            // Re-applies the URL built above, so the request that proceeds carries
                            // the utm-tagged URL whatever URL the chain handed in.
                            url(request.url)
                        }
                        val response = chain.proceed(requestBuilder.build())
                        // The Content-Type pair is also appended to the response headers.
                        // Response.header returns the last value for a name, so readers of the
                        // response see this value.
                        return response.newBuilder()
                            .addHeader(contentTypeHeader.first, contentTypeHeader.second)
                            .build()
                    }
                }).newCall(request)

                // Cancelling the coroutine cancels the OkHttp call. OkHttp then reports an
                // IOException through onFailure, and kotlinx ignores a resume on a continuation
                // that is already cancelled.
                continuation.invokeOnCancellation {
                    call.cancel()
                }

                // enqueue returns at once. The result arrives on OkHttp's own threads through
                // exactly one of onFailure or onResponse.
                call.enqueue(object : Callback {
                    // Transport-level failures such as timeouts, refused connections or
                    // cancellation become FAILED_NETWORK, with the IOException kept as the cause.
                    override fun onFailure(call: Call, e: IOException) {
                        continuation.resumeWithException(
                            IxmeRioCommonError(
                                IxmeRioCommonErrorData.FAILED_NETWORK,
                                e
                            )
                        )
                    }

                    override fun onResponse(call: Call, response: Response) {
                        // Runs for every response, success or error, before the body is read. Only
                        // a missing header skips the update; the trimmed value is stored even when
                        // the header holds nothing but spaces.
                        response.header("x-sl-guest-uid")?.trim()?.let {
                            IxmeRioCommon.setGuestUid(it)
                        }
                        // use closes the body after the block. The block yields Unit, never null,
                        // so the elvis branch runs only when the response has no body and reports
                        // UNEXPECTED_ERROR.
                        response.body?.use { responseBody ->
                            if (response.isSuccessful) {
                                // Handles codes 200 to 299. Reading the body with string() and
                                // parsing it share this try, so an I/O error while reading is also
                                // reported as FAILED_JSON_PARSING.
                                try {
                                    // StringNullToEmptyAdapterFactory is registered on every
                                    // parser in this class, for both the success and the error
                                    // shapes.
                                    val gson = GsonBuilder()
                                        .registerTypeAdapterFactory(StringNullToEmptyAdapterFactory())
                                        .serializeNulls()
                                        .create()
                                    // string() reads the whole body into memory and can be called
                                    // only once. Each branch reads it exactly once.
                                    val responseData = gson.fromJson(
                                        responseBody.string(),
                                        IxmeRioShortformCollectionResponse::class.java
                                    )
                                    continuation.resume(responseData)
                                } catch (exception: Exception) {
                                    continuation.resumeWithException(
                                        IxmeRioCommonError(
                                            error = IxmeRioCommonErrorData.FAILED_JSON_PARSING,
                                            cause = exception
                                        )
                                    )
                                }
                            } else {
                                // Non-2xx replies, for example a 404, are parsed as
                                // IxmeRioErrorResponse. The HTTP status code travels with the
                                // server's message in the thrown error.
                                try {
                                    val gson = GsonBuilder()
                                        .registerTypeAdapterFactory(StringNullToEmptyAdapterFactory())
                                        .serializeNulls()
                                        .create()
                                    // This parse can fail when the error body is not JSON in the
                                    // expected shape, which sends control to the catch below.
                                    val errorResponse = gson.fromJson(responseBody.string(), IxmeRioErrorResponse::class.java)
                                    val error = IxmeRioCommonError(
                                        code = response.code,
                                        message = errorResponse.message
                                    )
                                    continuation.resumeWithException(error)
                                } catch (parseException: Exception) {
                                    // Fallback when the error body cannot be read or parsed. It
                                    // keeps the status code and uses OkHttp's HTTP reason phrase
                                    // as the message, with the parse failure kept as the cause.
                                    continuation.resumeWithException(
                                        IxmeRioCommonError(
                                            code = response.code,
                                            message = response.message,
                                            cause = parseException
                                        )
                                    )
                                }
                            }
                        } ?: continuation.resumeWithException(
                            IxmeRioCommonError(
                                error = IxmeRioCommonErrorData.UNEXPECTED_ERROR,
                                cause = NullPointerException()
                            )
                        )
                    }
                })
            }
        }
    }

    /**
     * Fetches the edit filters with a GET to video/edit/filters. The URL, headers, interceptor,
     * cancellation and reply mapping work as in collection, but the result is parsed as
     * IxmeRioShortformFilterResponse.
     */
    override suspend fun filters( accessKey:String?): IxmeRioShortformFilterResponse {
        val method = IxmeRioNetworkModule.Method.GET
        val baseUrlString =getBaseShortsUrl(accessKey)
        val endpoint = "video/edit/filters"
        val urlString = baseUrlString + endpoint

        val defaultHeaders = mapOf<String, String>()
        // The body stays null, which is what OkHttp's Request.Builder.method expects for a GET.
        var body: RequestBody? = null


        val requestBuilder = Request.Builder()
        val urlBuilder = Uri.parse(urlString).buildUpon()
        // Same utm rules as in collection: each value is appended only when it is non-null and
        // non-empty.
        if (!IxmeRioCommon.utmSource.isNullOrEmpty()) {
            urlBuilder.appendQueryParameter("utm_source", IxmeRioCommon.utmSource.toString())
        }
        if (!IxmeRioCommon.utmMedium.isNullOrEmpty()) {
            urlBuilder.appendQueryParameter("utm_medium", IxmeRioCommon.utmMedium.toString())
        }
        if (!IxmeRioCommon.utmCampaign.isNullOrEmpty()) {
            urlBuilder.appendQueryParameter("utm_campaign", IxmeRioCommon.utmCampaign.toString())
        }
        if (!IxmeRioCommon.utmContent.isNullOrEmpty()) {
            urlBuilder.appendQueryParameter("utm_content", IxmeRioCommon.utmContent.toString())
        }

        val finalUrl = urlBuilder.build().toString()
        requestBuilder.url(finalUrl)

        val headers = defaultHeaders.toMutableMap()
        headers.putAll(IxmeRioCommonNetwork.header)
        // Same common-header copy as in collection. This request sends no body of its own.
        requestBuilder.headers(headers.toHeaders())

        val contentTypeHeader = "Content-Type" to "application/json;charset=UTF-8"
        // From here request names the built OkHttp Request, which the interceptor reads for its
        // URL.
        val request = requestBuilder.method(method.name, body).build()
        return withContext(Dispatchers.IO) {
            suspendCancellableCoroutine { continuation ->

                val call = provideOkHttpClient(object : Interceptor {
                    override fun intercept(chain: Interceptor.Chain): Response {
                        val requestBuilder = chain.request().newBuilder().apply {
                            addHeader(contentTypeHeader.first, contentTypeHeader.second)
                            url(request.url)
                        }
                        val response = chain.proceed(requestBuilder.build())
                        return response.newBuilder()
                            .addHeader(contentTypeHeader.first, contentTypeHeader.second)
                            .build()
                    }
                }).newCall(request)

                // Cancellation of the caller's coroutine propagates to the OkHttp call.
                continuation.invokeOnCancellation {
                    call.cancel()
                }

                call.enqueue(object : Callback {
                    // Network-level failures map to FAILED_NETWORK, as in collection.
                    override fun onFailure(call: Call, e: IOException) {
                        continuation.resumeWithException(
                            IxmeRioCommonError(
                                IxmeRioCommonErrorData.FAILED_NETWORK,
                                e
                            )
                        )
                    }

                    override fun onResponse(call: Call, response: Response) {
                        // The guest uid header is stored from this reply too, before the status is
                        // checked.
                        response.header("x-sl-guest-uid")?.trim()?.let {
                            IxmeRioCommon.setGuestUid(it)
                        }
                        // A missing body yields UNEXPECTED_ERROR, and the body is closed after the
                        // block.
                        response.body?.use { responseBody ->
                            if (response.isSuccessful) {
                                try {
                                    val gson = GsonBuilder()
                                        .registerTypeAdapterFactory(StringNullToEmptyAdapterFactory())
                                        .serializeNulls()
                                        .create()
                                    val responseData = gson.fromJson(
                                        responseBody.string(),
                                        IxmeRioShortformFilterResponse::class.java
                                    )
                                    // A successful reply is parsed into
                                    // IxmeRioShortformFilterResponse. Read or parse failures
                                    // become FAILED_JSON_PARSING.
                                    continuation.resume(responseData)
                                } catch (exception: Exception) {
                                    continuation.resumeWithException(
                                        IxmeRioCommonError(
                                            error = IxmeRioCommonErrorData.FAILED_JSON_PARSING,
                                            cause = exception
                                        )
                                    )
                                }
                            } else {
                                // Error replies carry the status code and either the parsed server
                                // message or, if parsing fails, the HTTP reason phrase.
                                try {
                                    val gson = GsonBuilder()
                                        .registerTypeAdapterFactory(StringNullToEmptyAdapterFactory())
                                        .serializeNulls()
                                        .create()
                                    val errorResponse = gson.fromJson(responseBody.string(), IxmeRioErrorResponse::class.java)
                                    val error = IxmeRioCommonError(
                                        code = response.code,
                                        message = errorResponse.message
                                    )
                                    continuation.resumeWithException(error)
                                } catch (parseException: Exception) {
                                    continuation.resumeWithException(
                                        IxmeRioCommonError(
                                            code = response.code,
                                            message = response.message,
                                            cause = parseException
                                        )
                                    )
                                }
                            }
                        } ?: continuation.resumeWithException(
                            IxmeRioCommonError(
                                error = IxmeRioCommonErrorData.UNEXPECTED_ERROR,
                                cause = NullPointerException()
                            )
                        )
                    }
                })
            }
        }
    }

    /**
     * Looks up shortform items by id with a GET to shortform/ids. The ids travel in the query
     * string rather than a body, and the reply is parsed as IxmeRioShortformCollectionResponse.
     */
    override suspend fun get(
        accessKey: String?,
        ids: List<String>
    ): IxmeRioShortformCollectionResponse {
        val method = IxmeRioNetworkModule.Method.GET
        val baseUrlString =getBaseShortsUrl(accessKey)
        val endpoint = "shortform/ids"
        val urlString = baseUrlString + endpoint

        // Empty ids are dropped before joining. For example, ["a", "", "b"] becomes ids=a,b with
        // keepEmpty=true, and an empty list still sends ids with an empty value.
        val queryParams: Map<String, Any?>? = mapOf(
            "ids" to ids.filter { it.isNotEmpty() }.joinToString(","),
            "keepEmpty" to true
        )
        val defaultHeaders = mapOf<String, String>()
        var body: RequestBody? = null

        val requestBuilder = Request.Builder()
        val urlBuilder = Uri.parse(urlString).buildUpon()
        if (!IxmeRioCommon.utmSource.isNullOrEmpty()) {
            urlBuilder.appendQueryParameter("utm_source", IxmeRioCommon.utmSource.toString())
        }
        if (!IxmeRioCommon.utmMedium.isNullOrEmpty()) {
            urlBuilder.appendQueryParameter("utm_medium", IxmeRioCommon.utmMedium.toString())
        }
        if (!IxmeRioCommon.utmCampaign.isNullOrEmpty()) {
            urlBuilder.appendQueryParameter("utm_campaign", IxmeRioCommon.utmCampaign.toString())
        }
        if (!IxmeRioCommon.utmContent.isNullOrEmpty()) {
            urlBuilder.appendQueryParameter("utm_content", IxmeRioCommon.utmContent.toString())
        }

        // These are appended after the utm parameters, so ids and keepEmpty come last in the
        // query. Uri.Builder percent-encodes each value, so the commas travel as %2C. Entries with
        // a null value are skipped.
        queryParams?.forEach { (key, value) ->
            if (value != null) {
                urlBuilder.appendQueryParameter(key, value.toString())
            }
        }

        // The final URL holds the utm parameters followed by ids and keepEmpty. The interceptor
        // re-applies it on the outgoing request.
        val finalUrl = urlBuilder.build().toString()
        requestBuilder.url(finalUrl)

        val headers = defaultHeaders.toMutableMap()
        headers.putAll(IxmeRioCommonNetwork.header)
        requestBuilder.headers(headers.toHeaders())

        val contentTypeHeader = "Content-Type" to "application/json;charset=UTF-8"
        // This GET has a null body. From here request names the built OkHttp Request.
        val request = requestBuilder.method(method.name, body).build()
        return withContext(Dispatchers.IO) {
            suspendCancellableCoroutine { continuation ->

                val call = provideOkHttpClient(object : Interceptor {
                    override fun intercept(chain: Interceptor.Chain): Response {
                        val requestBuilder = chain.request().newBuilder().apply {
                            addHeader(contentTypeHeader.first, contentTypeHeader.second)
                            url(request.url)
                        }
                        val response = chain.proceed(requestBuilder.build())
                        return response.newBuilder()
                            .addHeader(contentTypeHeader.first, contentTypeHeader.second)
                            .build()
                    }
                }).newCall(request)

                // Cancelling the coroutine cancels the call, as in the other methods.
                continuation.invokeOnCancellation {
                    call.cancel()
                }

                call.enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        continuation.resumeWithException(
                            IxmeRioCommonError(
                                IxmeRioCommonErrorData.FAILED_NETWORK,
                                e
                            )
                        )
                    }

                    override fun onResponse(call: Call, response: Response) {
                        // The guest uid from this reply updates IxmeRioCommon whatever the status.
                        response.header("x-sl-guest-uid")?.trim()?.let {
                            IxmeRioCommon.setGuestUid(it)
                        }
                        // A null body leads to UNEXPECTED_ERROR; otherwise the body is closed once
                        // the chosen branch has resumed the continuation.
                        response.body?.use { responseBody ->
                            if (response.isSuccessful) {
                                // Success replies are parsed as
                                // IxmeRioShortformCollectionResponse. Read or parse failures
                                // become FAILED_JSON_PARSING.
                                try {
                                    val gson = GsonBuilder()
                                        .registerTypeAdapterFactory(StringNullToEmptyAdapterFactory())
                                        .serializeNulls()
                                        .create()
                                    val responseData = gson.fromJson(
                                        responseBody.string(),
                                        IxmeRioShortformCollectionResponse::class.java
                                    )
                                    continuation.resume(responseData)
                                } catch (exception: Exception) {
                                    continuation.resumeWithException(
                                        IxmeRioCommonError(
                                            error = IxmeRioCommonErrorData.FAILED_JSON_PARSING,
                                            cause = exception
                                        )
                                    )
                                }
                            } else {
                                // Non-2xx handling is the same as in collection: parsed server
                                // message if possible, otherwise the HTTP reason phrase.
                                try {
                                    val gson = GsonBuilder()
                                        .registerTypeAdapterFactory(StringNullToEmptyAdapterFactory())
                                        .serializeNulls()
                                        .create()
                                    val errorResponse = gson.fromJson(responseBody.string(), IxmeRioErrorResponse::class.java)
                                    val error = IxmeRioCommonError(
                                        code = response.code,
                                        message = errorResponse.message
                                    )
                                    continuation.resumeWithException(error)
                                } catch (parseException: Exception) {
                                    continuation.resumeWithException(
                                        IxmeRioCommonError(
                                            code = response.code,
                                            message = response.message,
                                            cause = parseException
                                        )
                                    )
                                }
                            }
                        } ?: continuation.resumeWithException(
                            IxmeRioCommonError(
                                error = IxmeRioCommonErrorData.UNEXPECTED_ERROR,
                                cause = NullPointerException()
                            )
                        )
                    }
                })
            }
        }
    }

    /**
     * Fetches items related to a request object with a POST to shortform/related. It follows
     * collection step for step, only with a different request type and endpoint, and the reply is
     * parsed as IxmeRioShortformCollectionResponse.
     */
    override suspend fun related(
        accessKey: String?,
        request: IxmeRioShortformRelatedRequest?
    ): IxmeRioShortformCollectionResponse {
        val method = IxmeRioNetworkModule.Method.POST
        val baseUrlString =getBaseShortsUrl(accessKey)
        val endpoint = "shortform/related"
        val urlString = baseUrlString + endpoint
        val defaultHeaders = mapOf<String, String>()
        var body: RequestBody? = null
        // The request object is serialized only when given; otherwise the POST is built with a
        // null body.
        if (request != null) {
            val gson = Gson()
            val requestBodyData = gson.toJson(request)
            body = requestBodyData.toRequestBody("application/json; charset=utf-8".toMediaType())
        }
        val requestBuilder = Request.Builder()
        val urlBuilder = Uri.parse(urlString).buildUpon()
        // The utm parameters are appended under the same non-null, non-empty rule as the other
        // calls.
        if (!IxmeRioCommon.utmSource.isNullOrEmpty()) {
            urlBuilder.appendQueryParameter("utm_source", IxmeRioCommon.utmSource.toString())
        }
        if (!IxmeRioCommon.utmMedium.isNullOrEmpty()) {
            urlBuilder.appendQueryParameter("utm_medium", IxmeRioCommon.utmMedium.toString())
        }
        if (!IxmeRioCommon.utmCampaign.isNullOrEmpty()) {
            urlBuilder.appendQueryParameter("utm_campaign", IxmeRioCommon.utmCampaign.toString())
        }
        if (!IxmeRioCommon.utmContent.isNullOrEmpty()) {
            urlBuilder.appendQueryParameter("utm_content", IxmeRioCommon.utmContent.toString())
        }

        val finalUrl = urlBuilder.build().toString()
        requestBuilder.url(finalUrl)

        val headers = defaultHeaders.toMutableMap()
        headers.putAll(IxmeRioCommonNetwork.header)
        // The common headers are copied as in collection. Content-Type is added later by the
        // interceptor.
        requestBuilder.headers(headers.toHeaders())

        val contentTypeHeader = "Content-Type" to "application/json;charset=UTF-8"
        // request now names the OkHttp Request rather than the related-request parameter passed
        // in.
        val request = requestBuilder.method(method.name, body).build()
        return withContext(Dispatchers.IO) {
            suspendCancellableCoroutine { continuation ->

                val call = provideOkHttpClient(object : Interceptor {
                    // Appends Content-Type to the request and the response, and re-applies the
                    // built URL, as in collection.
                    override fun intercept(chain: Interceptor.Chain): Response {
                        val requestBuilder = chain.request().newBuilder().apply {
                            addHeader(contentTypeHeader.first, contentTypeHeader.second)
                            url(request.url)
                        }
                        val response = chain.proceed(requestBuilder.build())
                        return response.newBuilder()
                            .addHeader(contentTypeHeader.first, contentTypeHeader.second)
                            .build()
                    }
                }).newCall(request)

                // Ties the call's lifetime to the coroutine, so cancelling the caller cancels the
                // HTTP request.
                continuation.invokeOnCancellation {
                    call.cancel()
                }

                // Exactly one of the two callbacks resumes the suspended caller.
                call.enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        continuation.resumeWithException(
                            IxmeRioCommonError(
                                IxmeRioCommonErrorData.FAILED_NETWORK,
                                e
                            )
                        )
                    }

                    override fun onResponse(call: Call, response: Response) {
                        // Every reply, including errors, can update the stored guest uid.
                        response.header("x-sl-guest-uid")?.trim()?.let {
                            IxmeRioCommon.setGuestUid(it)
                        }
                        // A null body resumes with UNEXPECTED_ERROR. Otherwise the body is closed
                        // after parsing.
                        response.body?.use { responseBody ->
                            if (response.isSuccessful) {
                                try {
                                    val gson = GsonBuilder()
                                        .registerTypeAdapterFactory(StringNullToEmptyAdapterFactory())
                                        .serializeNulls()
                                        .create()
                                    val responseData = gson.fromJson(
                                        responseBody.string(),
                                        IxmeRioShortformCollectionResponse::class.java
                                    )
                                    continuation.resume(responseData)
                                } catch (exception: Exception) {
                                    continuation.resumeWithException(
                                        IxmeRioCommonError(
                                            error = IxmeRioCommonErrorData.FAILED_JSON_PARSING,
                                            cause = exception
                                        )
                                    )
                                }
                            } else {
                                // Error replies become IxmeRioCommonError with the status code and
                                // the server message, or the HTTP reason phrase when the error
                                // body cannot be parsed.
                                try {
                                    val gson = GsonBuilder()
                                        .registerTypeAdapterFactory(StringNullToEmptyAdapterFactory())
                                        .serializeNulls()
                                        .create()
                                    val errorResponse = gson.fromJson(responseBody.string(), IxmeRioErrorResponse::class.java)
                                    val error = IxmeRioCommonError(
                                        code = response.code,
                                        message = errorResponse.message
                                    )
                                    continuation.resumeWithException(error)
                                } catch (parseException: Exception) {
                                    continuation.resumeWithException(
                                        IxmeRioCommonError(
                                            code = response.code,
                                            message = response.message,
                                            cause = parseException
                                        )
                                    )
                                }
                            }
                        } ?: continuation.resumeWithException(
                            IxmeRioCommonError(
                                error = IxmeRioCommonErrorData.UNEXPECTED_ERROR,
                                cause = NullPointerException()
                            )
                        )
                    }
                })
            }
        }
    }
}
