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
import java.lang.reflect.Type
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Callback class to handle network responses from an OkHttp [Call], converting them into a [CancellableContinuation].
 *
 * @param cont The [CancellableContinuation] used to resume the coroutine with the network result.
 * @param type The type a 2xx body is parsed to.
 */
internal class CallCallback(
    private val cont: CancellableContinuation<Any?>,
    private val type: Type = Any::class.java
) : Callback {

    /**
     * Called when the network request fails.
     *
     * @param call The OkHttp [Call] that failed.
     * @param e The exception representing the failure.
     */
    override fun onFailure(call: Call, e: IOException) {
        // Transport failures resume with FAILED_NETWORK wrapping the IOException; if the coroutine
        // was already cancelled, this resume has no effect.
        cont.resumeWithException(
            IxmeRioCommonError(
                IxmeRioCommonErrorData.FAILED_NETWORK,
                e
            )
        )
    }

    /**
     * Called when the network request completes (successfully or with an error).
     *
     * @param call The OkHttp [Call] that completed.
     * @param response The OkHttp [Response] received from the server.
     */
    override fun onResponse(call: Call, response: Response) {
        // Update guest UID if provided
        response.headers["x-sl-guest-uid"]?.trim()?.let { uid ->
            IxmeRioCommon.setGuestUid(uid)
        }

        // use closes the body after either branch and accepts a null body, so the null check below
        // still runs inside it.
        response.body.use { body ->
            if (body != null) {
                // A new Gson instance is built for every response.
                val gson = GsonBuilder()
                    .registerTypeAdapterFactory(StringNullToEmptyAdapterFactory())
                    .serializeNulls()
                    .create()

                when {
                    response.isSuccessful -> {
                        try {
                            // The body can be read only once. Parsing to Any (the default type)
                            // gives Gson's generic maps, lists and doubles. An empty body parses to
                            // null, which resumes as a normal result.
                            val responseModel: Any? = gson.fromJson(body.string(), type)
                            cont.resume(responseModel) // Resume with parsed object
                        } catch (e: Exception) {
                            cont.resumeWithException(
                                IxmeRioCommonError(
                                    IxmeRioCommonErrorData.FAILED_JSON_PARSING,
                                    e
                                )
                            )
                        }
                    }

                    else -> {
                        try {
                            // An empty error body parses to null, so reading message throws, and
                            // the catch below falls back to the HTTP status message.
                            val errorResponse: IxmeRioErrorResponse = gson.fromJson(
                                body.string(),
                                IxmeRioErrorResponse::class.java
                            )
                            // Non-2xx responses always fail, carrying the HTTP code, never a
                            // parsed result.
                            cont.resumeWithException(
                                IxmeRioCommonError(
                                    response.code,
                                    errorResponse.message
                                )
                            )
                        } catch (e: Exception) {
                            cont.resumeWithException(
                                IxmeRioCommonError(
                                    response.code,
                                    response.message,
                                    e
                                )
                            )
                        }
                    }
                }
            }

            // If the body is null, resume the continuation with an exception.
            if (body == null) {
                // Every path resumes the continuation exactly once; a missing body is reported as
                // UNEXPECTED_ERROR.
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
