/*
 * Completes a suspended JSON request from an OkHttp reply. A successful body is parsed by Gson
 * into a plain Any. An error body is parsed as IxmeRioErrorResponse so its message can go into an
 * IxmeRioCommonError with the HTTP code. Both parsers register StringNullToEmptyAdapterFactory and
 * serializeNulls, and a new Gson is built for each reply. The guest uid header is stored first,
 * whatever the outcome.
 */
package cloud.ixmerio.sdk.network

import cloud.ixmerio.sdk.common.IxmeRioCommon
import cloud.ixmerio.sdk.common.IxmeRioCommonError
import cloud.ixmerio.sdk.common.IxmeRioCommonErrorData
import cloud.ixmerio.sdk.network.response.IxmeRioErrorResponse
import com.google.gson.GsonBuilder
import kotlinx.coroutines.CancellableContinuation
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Hands an OkHttp reply to a suspended caller expecting parsed JSON. Every path below resumes the
 * continuation once, either with the parsed value or with a IxmeRioCommonError.
 */
class InternalCallCallback(
    private val result: CancellableContinuation<Any?>
): Callback {

    /**
     * Network and cancellation failures arrive here as IOException and are wrapped as
     * FAILED_NETWORK, keeping the original as cause.
     */
    override fun onFailure(call: Call, e: IOException) {
        result.resumeWithException(IxmeRioCommonError(IxmeRioCommonErrorData.FAILED_NETWORK, e))
    }

    override fun onResponse(call: Call, response: Response) {
        response.headers["x-sl-guest-uid"]?.trim()?.let { uid ->
            IxmeRioCommon.setGuestUid(uid)
        }
        // A null body skips to the run block; otherwise use closes the body once the chosen branch
        // has read it.
        response.body?.use {
            if (response.isSuccessful) {
                try {
                    // Parsing to Any yields Gson's generic shapes, such as maps for objects, lists
                    // for arrays and Double for numbers; an empty body resumes with null.
                    result.resume(
                        GsonBuilder()
                            .registerTypeAdapterFactory(StringNullToEmptyAdapterFactory())
                            .serializeNulls()
                            .create()
                            .fromJson(
                                it.string(),
                                Any::class.java
                            )
                    )
                } catch (e: Exception) {
                    result.resumeWithException(IxmeRioCommonError(IxmeRioCommonErrorData.FAILED_JSON_PARSING, e))
                }
            }
            else {
                // An empty body makes fromJson return null, so errorResponse.message throws.
                // Malformed JSON also throws. In both cases the catch uses the status line's
                // message and keeps the exception as cause.
                try {
                    val errorResponse = GsonBuilder()
                        .registerTypeAdapterFactory(StringNullToEmptyAdapterFactory())
                        .serializeNulls()
                        .create()
                        .fromJson(
                            it.string(),
                            IxmeRioErrorResponse::class.java
                        )
                    result.resumeWithException(
                        IxmeRioCommonError(
                            code = response.code,
                            message = errorResponse.message
                        )
                    )
                } catch (e: Exception) {
                    result.resumeWithException(
                        IxmeRioCommonError(
                            code = response.code,
                            message = response.message,
                            cause = e
                        )
                    )
                }
            }
        } ?: run {
            result.resumeWithException(
                IxmeRioCommonError(
                    error = IxmeRioCommonErrorData.UNEXPECTED_ERROR,
                    cause = NullPointerException()
                )
            )
        }
    }
}
