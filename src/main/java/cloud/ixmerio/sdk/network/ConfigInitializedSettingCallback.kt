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
 * Callback class to handle network responses from an OkHttp Call, converting them into a CancellableContinuation.
 *
 * @param cont The continuation that is used to resume the coroutine with the result or error.
 */
internal class ConfigInitializedSettingCallback(private val cont: CancellableContinuation<Any?>) : Callback {

    /**
     * Called when the network request fails.
     *
     * @param call The OkHttp Call that failed.
     * @param e The IOException representing the failure.
     */
    override fun onFailure(call: Call, e: IOException) {
        // Any IOException, including one from a cancelled call, becomes FAILED_NETWORK; a resume
        // after coroutine cancellation is ignored.
        cont.resumeWithException(IxmeRioCommonError(IxmeRioCommonErrorData.FAILED_NETWORK, e))
    }

    /**
     * Called when the network request completes (successfully or with an error).
     *
     * @param call The OkHttp Call that completed.
     * @param response The OkHttp Response received from the server.
     */
    override fun onResponse(call: Call, response: Response) {
        // Update guest UID if present in the response headers
        response.headers["x-sl-guest-uid"]?.trim()?.let { uid ->
            IxmeRioCommon.setGuestUid(uid)
        }

        // use closes the body on every path, releasing the connection even when parsing throws.
        response.body.use { body ->
            if (body != null) {
                // Configure Gson to handle string null values
                val gson = GsonBuilder()
                    .registerTypeAdapterFactory(StringNullToEmptyAdapterFactory())
                    .serializeNulls()
                    .create()

                if (response.isSuccessful) {
                    // Handle successful response
                    try {
                        // body.string() consumes the stream, so it is read once. An empty body
                        // yields null, which resumes as a successful result.
                        val responseModel: Any? = gson.fromJson(body.string(), Any::class.java)
                        cont.resume(responseModel)
                    } catch (e: Exception) {
                        // Handle JSON parsing error
                        cont.resumeWithException(
                            IxmeRioCommonError(
                                IxmeRioCommonErrorData.FAILED_JSON_PARSING,
                                e
                            )
                        )
                    }
                } else {
                    // Handle error response
                    try {
                        // A body that is not valid error JSON, or is empty and parses to null,
                        // throws here and falls back to response.message.
                        val errorResponse: IxmeRioErrorResponse = gson.fromJson(
                            body.string(),
                            IxmeRioErrorResponse::class.java
                        )
                        // Non-2xx codes always end in an exception carrying the HTTP status code.
                        cont.resumeWithException(
                            IxmeRioCommonError(
                                response.code,
                                errorResponse.message
                            )
                        )
                    } catch (e: Exception) {
                        // Handle error parsing response
                        cont.resumeWithException(
                            IxmeRioCommonError(
                                response.code,
                                response.message,
                                e
                            )
                        )
                    }
                }
            } else {
                // Handle case where the response body is null
                cont.resumeWithException(
                    IxmeRioCommonError(
                        IxmeRioCommonErrorData.UNEXPECTED_ERROR,
                        NullPointerException()
                    )
                )
            }
        }
    }
}
