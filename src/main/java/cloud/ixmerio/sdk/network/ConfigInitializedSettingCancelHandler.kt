package cloud.ixmerio.sdk.network

import okhttp3.Call

/**
 * Handles cancelation of a network request triggered by coroutine cancelation.
 *
 * If the coroutine is canceled, the associated network [Call] will be canceled to avoid wasting resources.
 *
 * @param client The OkHttp Call instance to be canceled.
 */
internal class ConfigInitializedSettingCancelHandler(private val client: Call) : (Throwable?) -> Unit {
    /**
     * Cancelling an already finished or cancelled call has no effect, so repeated invocation is
     * harmless.
     */
    override fun invoke(e: Throwable?) = client.cancel()
}
