/*
 * Requests live data for the access and campaign keys from a new service instance, and returns
 * null instead of throwing when the call fails.
 */
package cloud.ixmerio.sdk

import cloud.ixmerio.sdk.network.IxmeRioPlayerServiceImpl
import cloud.ixmerio.sdk.network.response.IxmeRioPlayerLiveResponse

class IxmeRioPreviewPrepareLiveRequest(
    private val accessKey: String,
    private val campaignKey: String
) {
    suspend fun run(): IxmeRioPlayerLiveResponse? {
        // runCatching catches every throwable, cancellation included.
        return runCatching {
            IxmeRioPlayerServiceImpl().live(
                accessKey,
                campaignKey
            )
        }.getOrNull()
    }
}
