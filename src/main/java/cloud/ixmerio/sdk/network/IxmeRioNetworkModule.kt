/*
 * Builds and runs the SDK's HTTP requests on OkHttp and turns replies into parsed objects,
 * downloaded files or IxmeRioCommonError. The entry points in IxmeRioNetworkModule (call,
 * multipartCall, download, configInitializedSetting) build a URL, then pass a Request to an
 * internalResult or downloadResult step. That step moves to Dispatchers.IO and calls fetchResult
 * or fetchFile. The top-level Request extensions work differently: they enqueue the call on a new
 * client and bridge OkHttp's callback into a cancellable coroutine. They also store any
 * x-sl-guest-uid reply header through IxmeRioCommon.setGuestUid.
 */
package cloud.ixmerio.sdk.network

import android.content.Context
import android.net.Uri
import cloud.ixmerio.sdk.common.IxmeRioCommon
import cloud.ixmerio.sdk.common.IxmeRioCommonError
import cloud.ixmerio.sdk.common.IxmeRioCommonErrorData
import cloud.ixmerio.sdk.common.IxmeRioCommonNetwork
import cloud.ixmerio.sdk.network.response.IxmeRioErrorResponse
import cloud.ixmerio.sdk.network.utils.addStethoInterceptor
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import java.io.File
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
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

/**
 * A new OkHttpClient is built on every call, with the given interceptor added to the builder
 * before addStethoInterceptor is applied.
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
        // Whatever method the request was built with, the interceptor rewrites it as a POST of the
        // request's own body with a JSON Content-Type. The request must therefore carry a body, or
        // the !! throws. The reply gets the same Content-Type header before it is parsed.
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

    // Cancelling the coroutine cancels the OkHttp call, so the request stops when the caller is
    // cancelled.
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

            // The guest uid is stored from every reply that has the header, error replies
            // included, before the body is read.
            response.headers["x-sl-guest-uid"]?.trim()?.let { guestUid ->
                IxmeRioCommon.setGuestUid(guestUid)
            }
            // use closes the body on every path. A reply with no body falls to the elvis branch
            // and ends as UNEXPECTED_ERROR.
            response.body?.use { responseBody ->

                val gson =
                    GsonBuilder().registerTypeAdapterFactory(StringNullToEmptyAdapterFactory())
                        .setLenient().create()

                // A 404 with {"message":"not found"} becomes IxmeRioCommonError(404, "not found").
                // A 500 with an empty body makes fromJson return null, so error.message throws;
                // the catch then reports 500 with the HTTP reason phrase and that exception.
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

                // T::class.java drops type arguments, so for a T such as List<Item>, Gson does not
                // know the element type. The body string can be read only once, and each error
                // branch returns before this point.
                try {
                    return result.resume(
                        gson.fromJson(
                            responseBody.string(), T::class.java
                        )
                    )

                } catch (ex: Exception) {
                    // Any exception thrown while reading or parsing the body, an I/O failure
                    // included, is reported as FAILED_JSON_PARSING.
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
 * This follows internalResult above step for step: the same interceptor rewrite, guest uid
 * capture, error mapping and parsing by T::class.java. It is a Request extension, distinct from
 * IxmeRioNetworkModule.multipartCall, which takes an endpoint.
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
                IxmeRioCommon.setGuestUid(guestUid)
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

object IxmeRioNetworkModule {
    /**
     * Each constant's name is passed to Request.Builder.method as the HTTP verb, so the spelling
     * must match the verb exactly.
     */
    enum class Method {
        GET,
        POST,
        PUT,
        DELETE,
    }

    /**
     * T must be reified, so this has to be inline; the helpers it inlines are @PublishedApi.
     */
    internal suspend inline fun <reified T> call(
        method: Method,
        endpoint: String,
        requestBodyData: Any? = null,
        queryParams: Map<String, Any?>? = null,
        headers: Map<String, String> = emptyMap()
    ): T {
        // With no data, requestBody stays null and is passed on as-is. Otherwise the data is
        // serialized with a default Gson instance.
        val requestBody = requestBodyData?.let { data ->
            Gson().toJson(data).toRequestBody("application/json; charset=utf-8".toMediaType())
        }
        return internalCall(endpoint, method, requestBody, queryParams, headers)
    }

    suspend inline fun download(
        endpoint: String,
        file: File? = null,
        queryParams: Map<String, Any?>? = null,
        headers: Map<String, String> = emptyMap()
    ): File {
        val url = Uri.parse(endpoint).buildUpon().apply {
            IxmeRioCommon.utmSource?.let { if (it.isNotEmpty()) appendQueryParameter("utm_source", it) }
            IxmeRioCommon.utmMedium?.let { if (it.isNotEmpty()) appendQueryParameter("utm_medium", it) }
            IxmeRioCommon.utmCampaign?.let { if (it.isNotEmpty()) appendQueryParameter("utm_campaign", it) }
            IxmeRioCommon.utmContent?.let { if (it.isNotEmpty()) appendQueryParameter("utm_content", it) }
            queryParams?.forEach {
                if(it.value != null ) {
                    appendQueryParameter(it.key, it.value.toString())
                }
            }
        }.build().toString()

        // The download is a plain GET with no body, and no caller or common headers are added.
        val request = Request.Builder()
            .url(url)
            .method(Method.GET.name, null)
            .build()

        // atomicContext must already hold a Context, or the cast throws.
        val cacheDirectory = IxmeRioCommon.getCacheDirectory(IxmeRioCommon.atomicContext.get() as Context)
        return downloadResult(request, file
            ?: File(
                cacheDirectory.absolutePath,
                Uri.parse(endpoint).lastPathSegment ?: System.currentTimeMillis().toString())
        )
    }

    @PublishedApi
    internal suspend inline fun downloadResult(
        request: Request,
        file: File
    ): File {
        // fetchFile runs on Dispatchers.IO whatever dispatcher the caller is on.
        return withContext(Dispatchers.IO) {
            fetchFile(request, file)
        }
    }

    @PublishedApi
    internal suspend inline fun <reified T> internalCall(
        endpoint: String,
        method: Method,
        requestBody: RequestBody?,
        queryParams: Map<String, Any?>? = null,
        headers: Map<String, String> = emptyMap()
    ): T {
        // The URL is built the same way as in download.
        val url = Uri.parse(endpoint).buildUpon().apply {
            IxmeRioCommon.utmSource?.let { if (it.isNotEmpty()) appendQueryParameter("utm_source", it) }
            IxmeRioCommon.utmMedium?.let { if (it.isNotEmpty()) appendQueryParameter("utm_medium", it) }
            IxmeRioCommon.utmCampaign?.let { if (it.isNotEmpty()) appendQueryParameter("utm_campaign", it) }
            IxmeRioCommon.utmContent?.let { if (it.isNotEmpty()) appendQueryParameter("utm_content", it) }
            queryParams?.forEach {
                if(it.value != null ) {
                    appendQueryParameter(it.key, it.value.toString())
                }
            }
        }.build().toString()

        // Common headers are added last, so a caller header with the same name is overwritten by
        // the IxmeRioCommonNetwork value.
        val allHeaders = headers.toMutableMap()
            .apply { putAll(IxmeRioCommonNetwork.header) }
        val request = Request.Builder()
            .url(url)
            .headers(allHeaders.toHeaders())
            .method(method.name, requestBody)
            .build()
        // This resolves to the member internalResult(request) below, not the Request extension at
        // the top of the file, because the request is passed as an argument.
        return internalResult(request)
    }

    @PublishedApi
    internal suspend inline fun <reified T> internalResult(
        request: Request
    ): T {
        // fetchResult runs on Dispatchers.IO whatever dispatcher the caller is on.
        return withContext(Dispatchers.IO) {
            fetchResult(request)
        }
    }

    /**
     * 멀티파트 API 호출 (POST)
     *
     * @param endpoint API 엔드포인트 URL
     * @param requestBody 요청 본문 (MultipartBody)
     * @param queryParams URL 쿼리 파라미터 (선택)
     * @param headers HTTP 헤더
     * @return 응답 데이터
     */
    suspend inline fun <reified T> multipartCall(
        endpoint: String,
        requestBody: RequestBody?,
        queryParams: Map<String, Any?>? = null,
        headers: Map<String, String> = emptyMap()
    ): T {
        // Multipart bodies get the same URL and header handling as call, always as POST. The body
        // is sent as given, not JSON-encoded.
        return internalCall(endpoint, Method.POST, requestBody, queryParams, headers)
    }

    internal suspend inline fun <reified T> configInitializedSetting(
        hostName: String,
        channelId: String
    ): T {
        val url = Uri.parse("${IxmeRioNetwork.serviceConfigHost}/$hostName/$channelId").buildUpon().build().toString()
        val request = Request.Builder()
            .url(url)
            .get()
            .build()


        return internalResult(request)
    }

    /**
     * Runs the request through callInternal and parses a 2xx body as T (errors as in
     * CallCallback).
     */
    @Suppress("UNCHECKED_CAST")
    @PublishedApi
    internal suspend inline fun <reified T> fetchResult(request: Request): T {
        // The anonymous TypeToken subclass captures the full reified T, type arguments included,
        // unlike T::class.java in the extensions above. The unchecked cast relies on callInternal
        // returning that type.
        return callInternal(request, object : TypeToken<T>() {}.type) as T
    }

    /**
     * Writes the body of a 2xx reply to file and returns it.
     */
    @PublishedApi
    internal suspend fun fetchFile(request: Request, file: File): File {
        // With a receiver, this call resolves to a downloadResult extension on Request, not the
        // two-argument member downloadResult above.
        return request.downloadResult(file)
    }
}
