package cloud.ixmerio.sdk.network

import android.content.Context
import android.net.Uri
import cloud.ixmerio.sdk.common.IxmeRioCommon
import cloud.ixmerio.sdk.common.IxmeRioCommonNetwork
import com.google.gson.Gson
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Headers.Companion.toHeaders
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

object IxmeRioNetworkModule {
    enum class Method {
        GET,
        POST,
        PUT,
        DELETE,
    }

    /**
     * T must be reified, so this has to be inline; the suppression lets the inlined body reach the
     * private internalCall.
     */
    @Suppress("NON_PUBLIC_CALL_FROM_PUBLIC_INLINE")
    internal suspend inline fun <reified T> call(
        method: Method,
        endpoint: String,
        requestBodyData: Any? = null,
        queryParams: Map<String, Any?>? = null,
        headers: Map<String, String> = emptyMap()
    ): T {
        // A null body stays null, so GET and DELETE send no payload.
        val requestBody = requestBodyData?.let { data ->
            Gson().toJson(data).toRequestBody("application/json; charset=utf-8".toMediaType())
        }
        return internalCall(endpoint, method, requestBody, queryParams, headers)
    }

    @Suppress("NON_PUBLIC_CALL_FROM_PUBLIC_INLINE")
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

        // Downloads send neither caller nor common headers, only the URL with UTM and query
        // params.
        val request = Request.Builder()
            .url(url)
            .method(Method.GET.name, null)
            .build()

        // The stored context must be set before downloading, or this cast throws.
        val cacheDirectory = IxmeRioCommon.getCacheDirectory(IxmeRioCommon.atomicContext.get() as Context)
        // Without a target file, the name is the URL's last path segment, so repeated downloads of
        // one endpoint overwrite the same cache file. With no segment, the current time in
        // milliseconds is used.
        return downloadResult(request, file
            ?: File(
                cacheDirectory.absolutePath,
                Uri.parse(endpoint).lastPathSegment ?: System.currentTimeMillis().toString())
        )
    }

    private suspend inline fun downloadResult(
        request: Request,
        file: File
    ): File {
        return withContext(Dispatchers.IO) {
            fetchFile(request, file)
        }
    }

    private suspend inline fun <reified T> internalCall(
        endpoint: String,
        method: Method,
        requestBody: RequestBody?,
        queryParams: Map<String, Any?>? = null,
        headers: Map<String, String> = emptyMap()
    ): T {
        // UTM values go first and caller params follow; empty UTM values and null params are
        // skipped. appendQueryParameter adds rather than replaces, so a caller-supplied utm_source
        // appears twice in the URL.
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
        return internalResult(request)
    }

    private suspend inline fun <reified T> internalResult(
        request: Request
    ): T {
        // The blocking fetch runs on the IO dispatcher, so callers may suspend from the main
        // thread.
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
    @Suppress("NON_PUBLIC_CALL_FROM_PUBLIC_INLINE")
    suspend inline fun <reified T> multipartCall(
        endpoint: String,
        requestBody: RequestBody?,
        queryParams: Map<String, Any?>? = null,
        headers: Map<String, String> = emptyMap()
    ): T {
        return internalCall(endpoint, Method.POST, requestBody, queryParams, headers)
    }

    @Suppress("NON_PUBLIC_CALL_FROM_PUBLIC_INLINE")
    internal suspend inline fun <reified T> configInitializedSetting(
        hostName: String,
        channelId: String
    ): T {
        // This request carries no UTM params and no common headers.
        val url = Uri.parse("https://config.service.example/$hostName/$channelId").buildUpon().build().toString()
        val request = Request.Builder()
            .url(url)
            .get()
            .build()


        return internalResult(request)
    }
}
