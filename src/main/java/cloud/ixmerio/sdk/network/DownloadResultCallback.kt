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
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Hands an OkHttp reply to a suspended caller waiting for a File. Every path below resumes the
 * continuation once, either with the file or with a IxmeRioCommonError.
 */
class DownloadResultCallback(
    private val result: CancellableContinuation<File>,
    private val file: File
): Callback {

    override fun onFailure(call: Call, e: IOException) {
        result.resumeWithException(IxmeRioCommonError(IxmeRioCommonErrorData.FAILED_NETWORK, e))
    }

    override fun onResponse(call: Call, response: Response) {
        // The guest uid header is stored before the status is checked, so error replies update it
        // too. A null auth stays null.
        response.a0().d("x-sl-guest-uid")?.trim()?.let { uid ->
            IxmeRioCommon.auth = IxmeRioCommon.auth?.copy(guestUid = uid)
        }
        response.v()?.use {
            if (response.i0()) {
                try {
                    // Overwrites any earlier content of the file. The stream is closed even if the
                    // write throws.
                    FileOutputStream(file).use { stream ->
                        stream.write(it.c())
                    }
                    result.resume(file)
                } catch (e: Exception) {
                    result.resumeWithException(IxmeRioCommonError(IxmeRioCommonErrorData.FAILED_JSON_PARSING, e))
                }
            }
            else {
                try {
                    val errorResponse = GsonBuilder()
                        .registerTypeAdapterFactory(StringNullToEmptyAdapterFactory())
                        .n()
                        .create()
                        .fromJson(
                            it.M(),
                            IxmeRioErrorResponse::class.java
                        )
                    // A body that parses to null makes .message throw, which lands in the fallback
                    // below.
                    result.resumeWithException(
                        IxmeRioCommonError(
                            httpCode = response.M(),
                            errorMessage = errorResponse.message
                        )
                    )
                } catch (e: Exception) {
                    // Fallback when the error body cannot be parsed. It keeps httpCode and
                    // attaches the parse failure as cause.
                    result.resumeWithException(
                        IxmeRioCommonError(
                            httpCode = response.M(),
                            errorMessage = response.p0(),
                            cause = e
                        )
                    )
                }
            }
        } ?: run {
            result.resumeWithException(
                IxmeRioCommonError(
                    errorData = IxmeRioCommonErrorData.UNEXPECTED_ERROR,
                    cause = NullPointerException()
                )
            )
        }
    }
}
