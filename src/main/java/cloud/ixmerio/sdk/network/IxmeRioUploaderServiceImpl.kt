/*
 * Talks to a short-form video backend over OkHttp: it checks whether uploading is allowed, posts a
 * video and thumbnail as a multipart form, registers the resulting short-form record, and replaces
 * a thumbnail. Each suspend method builds a Request from a URL, the UTM values that are set, and a
 * snapshot of the common headers. It then bridges OkHttp's asynchronous callback into the
 * coroutine, cancelling the call if the coroutine is cancelled. A guest uid header on any response
 * is stored before the body is read; 2xx bodies are parsed into typed data with Gson, and other
 * statuses become IxmeRioCommonError carrying the status code. The class keeps no per-call state:
 * the access key, UTM values, guest uid and headers are read from or written to IxmeRioCommon and
 * IxmeRioCommonNetwork, and only upload reports progress to the Listener.
 */
package cloud.ixmerio.sdk.network

import android.net.Uri
import androidx.annotation.Keep
import cloud.ixmerio.sdk.common.IxmeRioCommon
import cloud.ixmerio.sdk.common.IxmeRioCommonError
import cloud.ixmerio.sdk.common.IxmeRioCommonErrorData
import cloud.ixmerio.sdk.common.IxmeRioCommonNetwork
import cloud.ixmerio.sdk.common.extension.debugIxmeRioLog
import cloud.ixmerio.sdk.network.request.IxmeRioShortformUploadRequest
import cloud.ixmerio.sdk.network.response.IxmeRioErrorResponse
import cloud.ixmerio.sdk.network.response.IxmeRioShortformData
import cloud.ixmerio.sdk.network.response.IxmeRioUploadAvailabilityData
import cloud.ixmerio.sdk.network.response.IxmeRioUploadResult
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.io.File
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Headers.Companion.toHeaders
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

/**
 * A class responsible for handling shorts upload and related operations.
 *
 * @property listener A [Listener] implementation to receive upload status updates.
 */
@Keep
class IxmeRioUploaderServiceImpl(private val listener: Listener) : IxmeRioUploaderService {


    private val configService = IxmeRioConfigServiceImpl()
    /**
     * Shared by every upload call, so progress from all uploads reaches the same listener;
     * updateThumbnail uses its own no-op listener instead.
     */
    private val uploadProgressListener = object : IxmeRioNetworkMultipartRequestBody.Listener {
        override fun onRequestProgress(bytesWritten: Long, contentLength: Long) {
            // Float division keeps the fraction before scaling, and toInt truncates. For example,
            // 512 of 2048 bytes gives 0.25 * 100 = 25, and 2047 of 2048 gives 99.95, reported as
            // 99, so 100 appears only once every byte is written.
            val progress = (bytesWritten.toFloat() / contentLength * 100).toInt()
            debugIxmeRioLog("upload progress >> $progress% bytesWritten=$bytesWritten, contentLength=$contentLength}")
            listener.onProgress(progress)
        }
    }

    /**
     * Throws before any request is built when the key is null, so callers fail fast with
     * NOT_INITIALIZED_ACCESS_KEY instead of sending a request with a missing path segment.
     */
    private suspend fun getBaseShortsUrl(accessKey:String?): String {
        accessKey ?: throw IxmeRioCommonError(IxmeRioCommonErrorData.NOT_INITIALIZED_ACCESS_KEY)
        // The trailing slash lets callers append a relative path directly. For example, with key k
        // the result is {shortformApiEndpoint}/sdk/v1/k/, and checkForUploadAvailability turns it
        // into .../sdk/v1/k/shortform/uploadable.
        return "${IxmeRioNetwork.getSafeShortsConfig().shortformApiEndpoint}/sdk/v1/$accessKey/"
    }

    /**
     * Resets the reported progress to 0 so the listener starts from a clean value before a new
     * upload begins.
     */
    override fun init() {
        listener.onProgress(0)
    }

    
    /**
     * Asks the server whether the current access key may upload, using a GET with no body; the
     * access key comes from IxmeRioCommon, not from an argument.
     */
    override suspend fun checkForUploadAvailability(): IxmeRioUploadAvailabilityData {
        val endpoint = "${getBaseShortsUrl(IxmeRioCommon.accessKey)}shortform/uploadable"
        // Query parameters are added only for UTM values that are non-null and non-empty, always
        // in the order source, medium, campaign, content; if only utmSource is set, the URL ends
        // in ?utm_source=<value>.
        val okhttpRequest = Request.Builder()
            .url(Uri.parse(endpoint).buildUpon().apply {
                // Attach the UTM parameters that are set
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
            }.build().toString())
            .headers(emptyMap<String, String>().toMutableMap().apply {
                // The common headers are copied into a fresh map when the request is built. Later
                // changes to IxmeRioCommonNetwork.header do not affect this request.
                putAll(IxmeRioCommonNetwork.header)
            }.toHeaders())
            .method(IxmeRioNetworkModule.Method.GET.name, null)
            .build()

        // The request itself is built on the caller's dispatcher; only creating the client and the
        // call, and the suspension, run on the IO dispatcher.
        return withContext(Dispatchers.IO) {
            // Suspends until exactly one of the callbacks below resumes the continuation with a
            // value or an exception.
            suspendCancellableCoroutine { continuation ->
                val call = provideOkHttpClient(Interceptor { chain ->
                    chain.proceed(
                        chain.request().newBuilder()
                            .addHeader("Content-Type", "application/json;charset=UTF-8")
                            .url(okhttpRequest.url)
                            .build()
                    ).newBuilder()
                        .addHeader("Content-Type", "application/json;charset=UTF-8")
                        .build()
                }).newCall(okhttpRequest)
                continuation.invokeOnCancellation {
                    call.cancel() // 코루틴 취소 시 OkHttpCall 취소
                }

                // enqueue runs the call on OkHttp's own threads; the callbacks resume the
                // coroutine from there, and the coroutine continues on the IO dispatcher.
                call.enqueue(object : Callback {
                    // Transport-level failures, including the call being cancelled through
                    // invokeOnCancellation, surface as FAILED_NETWORK with the IOException kept as
                    // the cause.
                    override fun onFailure(call: Call, e: IOException) {
                        continuation.resumeWithException(IxmeRioCommonError(
                            IxmeRioCommonErrorData.FAILED_NETWORK, e
                        ))
                    }
                    override fun onResponse(call: Call, response: Response) {
                        // The guest uid is stored from every response, successful or not, and
                        // before the body is parsed, so it is kept even when parsing later fails.
                        // A blank value after trimming is still stored.
                        response.header("x-sl-guest-uid")?.trim()?.let {
                            IxmeRioCommon.setGuestUid(it)
                        }
                        // use closes the body after parsing on every path, and body.string() is
                        // read only once per branch because the body can be consumed a single
                        // time.
                        response.body?.use { body ->
                            try {
                                // isSuccessful covers status codes 200 to 299; anything else,
                                // including redirects that were not followed, is read as an error
                                // body.
                                when (response.isSuccessful) {
                                    true -> {
                                        // A new Gson instance is built for every parse with
                                        // StringNullToEmptyAdapterFactory registered, so the
                                        // adapter applies to the fields of the parsed response
                                        // type.
                                        val uploadAvailabilityData = GsonBuilder()
                                            .registerTypeAdapterFactory(StringNullToEmptyAdapterFactory())
                                            .serializeNulls()
                                            .create()
                                            .fromJson(body.string(), IxmeRioUploadAvailabilityData::class.java)
                                        continuation.resume(uploadAvailabilityData)
                                    }

                                    // For an empty error body, Gson returns null, so reading
                                    // message throws. That exception is caught below and reported
                                    // with the HTTP status line message instead.
                                    false -> {
                                        val errorResponse = GsonBuilder()
                                            .registerTypeAdapterFactory(StringNullToEmptyAdapterFactory())
                                            .serializeNulls()
                                            .create()
                                            .fromJson(body.string(), IxmeRioErrorResponse::class.java)
                                        // The error carries the numeric status code and the
                                        // server's message field, not the HTTP reason phrase.
                                        continuation.resumeWithException(IxmeRioCommonError(response.code, errorResponse.message))
                                    }
                                }
                            } catch (e: Exception) {
                                // Any exception during parsing is split by status: a 2xx body that
                                // cannot be parsed is FAILED_JSON_PARSING, while an error body
                                // that cannot be parsed keeps the status code and the HTTP reason
                                // phrase.
                                when (response.isSuccessful) {
                                    true -> {
                                        continuation.resumeWithException(IxmeRioCommonError(IxmeRioCommonErrorData.FAILED_JSON_PARSING, e))
                                    }
                                    false -> {
                                        continuation.resumeWithException(IxmeRioCommonError(response.code, response.message, e))
                                    }
                                }
                            }
                        } ?: run {
                            // Reached only when the response has no body; a NullPointerException
                            // is attached as the cause so the error still carries a stack trace.
                            continuation.resumeWithException(IxmeRioCommonError(IxmeRioCommonErrorData.UNEXPECTED_ERROR, NullPointerException()))
                        }
                    }
                })
            }
        }
    }



    /**
     * Unlike the other calls, this posts to the uploadUrl given by the caller as-is (plus UTM
     * parameters), so no access key is needed and getBaseShortsUrl is not used.
     */
    override suspend fun upload(
        uploadUrl: String,
        sessionSecret: String,
        videoPath: String,
        thumbnailPath: String,
        width: Int,
        height: Int,
        duration: Long
    ): IxmeRioUploadResult {
        // Only File handles are created here; the files are opened when the multipart body is
        // written during the call, not while it is being built.
        val thumbnailFile = File(thumbnailPath)
        val videoFile = File(videoPath)
        // The form fields are sent in this order: session secret, thumbnail as JPEG, video as MP4,
        // then width, height and duration as decimal strings, for example videoWidth=1080.
        val body = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("sessionSecret", sessionSecret)
            .addFormDataPart("image", thumbnailFile.name, thumbnailFile.asRequestBody("image/jpeg".toMediaType()))
            .addFormDataPart("video", videoFile.name, videoFile.asRequestBody("video/mp4".toMediaType()))
            .addFormDataPart("videoWidth", "$width")
            .addFormDataPart("videoHeight", "$height")
            .addFormDataPart("videoDuration", "${duration}")
            .build()
        // Wrapping the body routes write progress to uploadProgressListener, which converts it to
        // percentages for the Listener.
        val multipartBody = IxmeRioNetworkMultipartRequestBody(body, uploadProgressListener)

        // Same URL and header construction as the other calls: UTM parameters are added only when
        // set, and the headers are copied from IxmeRioCommonNetwork.header when the request is
        // built.
        val okhttpRequest = Request.Builder()
            .url(Uri.parse(uploadUrl).buildUpon().apply {
                // Attach the UTM parameters that are set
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
            }.build().toString())
            .headers(emptyMap<String, String>().toMutableMap().apply {
                putAll(IxmeRioCommonNetwork.header)
            }.toHeaders())
            .method(IxmeRioNetworkModule.Method.POST.name, multipartBody)
            .build()

        // Bridges the asynchronous call into this suspend function in the same way as
        // checkForUploadAvailability; cancelling the coroutine also stops the upload stream.
        return withContext(Dispatchers.IO) {
            suspendCancellableCoroutine { continuation ->
                val call = provideOkHttpClient(Interceptor { chain ->
                    chain.proceed(
                        chain.request().newBuilder()
                            .addHeader("Content-Type", "application/json;charset=UTF-8")
                            .url(okhttpRequest.url)
                            .build()
                    ).newBuilder()
                        .addHeader("Content-Type", "application/json;charset=UTF-8")
                        .build()
                }).newCall(okhttpRequest)
                continuation.invokeOnCancellation {
                    call.cancel() // 코루틴 취소 시 OkHttpCall 취소
                }

                call.enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        continuation.resumeWithException(IxmeRioCommonError(
                            IxmeRioCommonErrorData.FAILED_NETWORK, e
                        ))
                    }

                    // The guest uid is saved before the result is parsed, as in the other calls.
                    override fun onResponse(call: Call, response: Response) {
                        response.header("x-sl-guest-uid")?.trim()?.let {
                            IxmeRioCommon.setGuestUid(it)
                        }
                        // If the body is absent, the run block below reports UNEXPECTED_ERROR
                        // instead of leaving the coroutine suspended.
                        response.body?.use { body ->
                            try {
                                when (response.isSuccessful) {
                                    true -> {
                                        // A successful upload is parsed into IxmeRioUploadResult,
                                        // which is the value upload returns.
                                        val uploadResultData = GsonBuilder()
                                            .registerTypeAdapterFactory(StringNullToEmptyAdapterFactory())
                                            .serializeNulls()
                                            .create()
                                            .fromJson(body.string(), IxmeRioUploadResult::class.java)
                                        continuation.resume(uploadResultData)
                                    }

                                    // A non-2xx reply is expected to hold an IxmeRioErrorResponse
                                    // JSON; its message becomes the error text next to the status
                                    // code.
                                    false -> {
                                        val errorResponse = GsonBuilder()
                                            .registerTypeAdapterFactory(StringNullToEmptyAdapterFactory())
                                            .serializeNulls()
                                            .create()
                                            .fromJson(body.string(), IxmeRioErrorResponse::class.java)
                                        continuation.resumeWithException(IxmeRioCommonError(response.code, errorResponse.message))
                                    }
                                }
                            } catch (e: Exception) {
                                // Parsing failures are split by status in the same way as in
                                // checkForUploadAvailability.
                                when (response.isSuccessful) {
                                    true -> {
                                        continuation.resumeWithException(IxmeRioCommonError(IxmeRioCommonErrorData.FAILED_JSON_PARSING, e))
                                    }
                                    false -> {
                                        continuation.resumeWithException(IxmeRioCommonError(response.code, response.message, e))
                                    }
                                }
                            }
                        } ?: run {
                            // Resuming with an exception here keeps the guarantee that every
                            // response path completes the continuation exactly once.
                            continuation.resumeWithException(IxmeRioCommonError(IxmeRioCommonErrorData.UNEXPECTED_ERROR, NullPointerException()))
                        }
                    }
                })
            }
        }
    }

    
    /**
     * Registers a short-form record by posting the request object as JSON to the shortform path
     * under the access key's base URL.
     */
    override suspend fun createShortForm(data: IxmeRioShortformUploadRequest): IxmeRioShortformData {
        // The access key is read from IxmeRioCommon, so a null key throws
        // NOT_INITIALIZED_ACCESS_KEY before any JSON is built.
        val endpoint = "${getBaseShortsUrl(IxmeRioCommon.accessKey)}shortform"
        // A default Gson is used for the request, so null fields of data are left out of the JSON,
        // unlike the response parsers, which register extra adapters.
        val requestBody = data?.let { Gson().toJson(it) }?.toRequestBody("application/json; charset=utf-8".toMediaType())
        // The JSON body is attached to a POST; headers and UTM parameters are added in the same
        // way as in the other calls.
        val okhttpRequest = Request.Builder()
            .url(Uri.parse(endpoint).buildUpon().apply {
                // Attach the UTM parameters that are set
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
            }.build().toString())
            .headers(emptyMap<String, String>().toMutableMap().apply {
                putAll(IxmeRioCommonNetwork.header)
            }.toHeaders())
            .method(IxmeRioNetworkModule.Method.POST.name, requestBody)
            .build()

        // Runs the call and maps the responses with the same success and error rules as the other
        // methods.
        return withContext(Dispatchers.IO) {
            suspendCancellableCoroutine { continuation ->
                val call = provideOkHttpClient(Interceptor { chain ->
                    chain.proceed(
                        chain.request().newBuilder()
                            .addHeader("Content-Type", "application/json;charset=UTF-8")
                            .url(okhttpRequest.url)
                            .build()
                    ).newBuilder()
                        .addHeader("Content-Type", "application/json;charset=UTF-8")
                        .build()
                }).newCall(okhttpRequest)
                continuation.invokeOnCancellation {
                    call.cancel() // 코루틴 취소 시 OkHttpCall 취소
                }

                call.enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        continuation.resumeWithException(IxmeRioCommonError(
                            IxmeRioCommonErrorData.FAILED_NETWORK, e
                        ))
                    }
                    // On success, the body is parsed into IxmeRioShortformData, the created record
                    // returned to the caller.
                    override fun onResponse(call: Call, response: Response) {
                        response.header("x-sl-guest-uid")?.trim()?.let {
                            IxmeRioCommon.setGuestUid(it)
                        }
                        response.body?.use { body ->
                            try {
                                when (response.isSuccessful) {
                                    true -> {
                                        // Gson fills the fields by reflection, so fields missing
                                        // from the JSON keep the defaults that
                                        // IxmeRioShortformData gets without a constructor call.
                                        val shortformData = GsonBuilder()
                                            .registerTypeAdapterFactory(StringNullToEmptyAdapterFactory())
                                            .serializeNulls()
                                            .create()
                                            .fromJson(body.string(), IxmeRioShortformData::class.java)
                                        continuation.resume(shortformData)
                                    }

                                    false -> {
                                        val errorResponse = GsonBuilder()
                                            .registerTypeAdapterFactory(StringNullToEmptyAdapterFactory())
                                            .serializeNulls()
                                            .create()
                                            .fromJson(body.string(), IxmeRioErrorResponse::class.java)
                                        continuation.resumeWithException(IxmeRioCommonError(response.code, errorResponse.message))
                                    }
                                }
                            } catch (e: Exception) {
                                when (response.isSuccessful) {
                                    true -> {
                                        continuation.resumeWithException(IxmeRioCommonError(IxmeRioCommonErrorData.FAILED_JSON_PARSING, e))
                                    }
                                    false -> {
                                        continuation.resumeWithException(IxmeRioCommonError(response.code, response.message, e))
                                    }
                                }
                            }
                        } ?: run {
                            continuation.resumeWithException(IxmeRioCommonError(IxmeRioCommonErrorData.UNEXPECTED_ERROR, NullPointerException()))
                        }
                    }
                })
            }
        }
    }

    /**
     * Uses the accessKey argument, not IxmeRioCommon.accessKey. A null argument throws
     * NOT_INITIALIZED_ACCESS_KEY.
     */
    override suspend fun updateThumbnail(
        accessKey: String?,
        thumbnail: File,
        shortsId: String
    ): IxmeRioShortformData {
        // A single form part named file carries the thumbnail as image/jpeg, whatever the file's
        // actual extension.
        val body = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("file", thumbnail.name, thumbnail.asRequestBody("image/jpeg".toMediaType()))
            .build()
        // The wrapper still needs a listener, so an empty one is passed; the Listener receives no
        // progress during a thumbnail update.
        val multipartBody = IxmeRioNetworkMultipartRequestBody(body, object : IxmeRioNetworkMultipartRequestBody.Listener {
            override fun onRequestProgress(bytesWritten: Long, contentLength: Long) {
                // Thumbnail upload progress is not reported
            }
        })

        // shortsId is placed into the path as given; getBaseShortsUrl throws first if accessKey is
        // null.
        val endpoint = "${getBaseShortsUrl(accessKey)}shortform/$shortsId/thumbnail"
        // The UTM parameters and header snapshot come from the shared IxmeRioCommon state even
        // though the access key comes from the argument.
        val okhttpRequest = Request.Builder()
            .url(Uri.parse(endpoint).buildUpon().apply {
                // Attach the UTM parameters that are set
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
            }.build().toString())
            .headers(emptyMap<String, String>().toMutableMap().apply {
                putAll(IxmeRioCommonNetwork.header)
            }.toHeaders())
            .method(IxmeRioNetworkModule.Method.POST.name, multipartBody)
            .build()

        // Suspends until the POST completes, using the same cancellation link as the other calls.
        return withContext(Dispatchers.IO) {
            suspendCancellableCoroutine { continuation ->
                val call = provideOkHttpClient(Interceptor { chain ->
                    chain.proceed(
                        chain.request().newBuilder()
                            .addHeader("Content-Type", "application/json;charset=UTF-8")
                            .url(okhttpRequest.url)
                            .build()
                    ).newBuilder()
                        .addHeader("Content-Type", "application/json;charset=UTF-8")
                        .build()
                }).newCall(okhttpRequest)
                continuation.invokeOnCancellation {
                    call.cancel() // 코루틴 취소 시 OkHttpCall 취소
                }

                // The callbacks resume exactly once: onFailure on a transport error, and
                // onResponse on every HTTP reply, whatever its status.
                call.enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        continuation.resumeWithException(IxmeRioCommonError(
                            IxmeRioCommonErrorData.FAILED_NETWORK, e
                        ))
                    }
                    override fun onResponse(call: Call, response: Response) {
                        response.header("x-sl-guest-uid")?.trim()?.let {
                            IxmeRioCommon.setGuestUid(it)
                        }
                        // The body is closed by use after parsing, whether parsing succeeded or
                        // failed.
                        response.body?.use { body ->
                            try {
                                when (response.isSuccessful) {
                                    true -> {
                                        // The reply is parsed as IxmeRioShortformData, the same
                                        // type createShortForm returns, so callers get the updated
                                        // record.
                                        val uploadResultData = GsonBuilder()
                                            .registerTypeAdapterFactory(StringNullToEmptyAdapterFactory())
                                            .serializeNulls()
                                            .create()
                                            .fromJson(body.string(), IxmeRioShortformData::class.java)
                                        continuation.resume(uploadResultData)
                                    }

                                    false -> {
                                        val errorResponse = GsonBuilder()
                                            .registerTypeAdapterFactory(StringNullToEmptyAdapterFactory())
                                            .serializeNulls()
                                            .create()
                                            .fromJson(body.string(), IxmeRioErrorResponse::class.java)
                                        // The server's message and the status code are passed on;
                                        // a 401 reply with message m becomes
                                        // IxmeRioCommonError(401, m).
                                        continuation.resumeWithException(IxmeRioCommonError(response.code, errorResponse.message))
                                    }
                                }
                            } catch (e: Exception) {
                                // A 2xx reply that cannot be parsed is FAILED_JSON_PARSING; a
                                // non-2xx reply that cannot be parsed keeps the status code and
                                // the HTTP reason phrase.
                                when (response.isSuccessful) {
                                    true -> {
                                        continuation.resumeWithException(IxmeRioCommonError(IxmeRioCommonErrorData.FAILED_JSON_PARSING, e))
                                    }
                                    false -> {
                                        continuation.resumeWithException(IxmeRioCommonError(response.code, response.message, e))
                                    }
                                }
                            }
                        } ?: run {
                            // A reply without a body resumes with UNEXPECTED_ERROR, so the
                            // suspended caller is always released.
                            continuation.resumeWithException(IxmeRioCommonError(IxmeRioCommonErrorData.UNEXPECTED_ERROR, NullPointerException()))
                        }
                    }
                })
            }
        }
    }

    /**
     * An interface to receive status updates during shorts upload.
     */
    @Keep
    fun interface Listener {
        /**
         * Called when the upload progress is updated.
         *
         * @param progress The current upload percentage (0-100).
         */
        fun onProgress(progress: Int)
    }
}
