/*
 * Declares the suspend API for short-form content: lookup by a list of ids, a collection query, a
 * related-items query and the list of available filters. The three content calls share
 * IxmeRioShortformCollectionResponse, while filters returns IxmeRioShortformFilterResponse.
 */
package cloud.ixmerio.sdk.network

import cloud.ixmerio.sdk.common.IxmeRioCommonError
import cloud.ixmerio.sdk.network.request.IxmeRioShortformCollectionRequest
import cloud.ixmerio.sdk.network.request.IxmeRioShortformRelatedRequest
import cloud.ixmerio.sdk.network.response.IxmeRioShortformCollectionResponse
import cloud.ixmerio.sdk.network.response.IxmeRioShortformFilterResponse

/**
 * All calls suspend and report every failure as IxmeRioCommonError.
 */
interface IxmeRioShortformService {

    @Throws(IxmeRioCommonError::class)
    suspend fun get(
        accessKey: String?,
        ids: List<String>
    ): IxmeRioShortformCollectionResponse

    /**
     * Omitting body sends a freshly built default request, and the nullable type still lets a
     * caller pass null explicitly.
     */
    @Throws(IxmeRioCommonError::class)
    suspend fun collection(
        accessKey: String?,
        body: IxmeRioShortformCollectionRequest? = IxmeRioShortformCollectionRequest()
    ): IxmeRioShortformCollectionResponse

    @Throws(IxmeRioCommonError::class)
    suspend fun related(
        accessKey: String?,
        body: IxmeRioShortformRelatedRequest? = IxmeRioShortformRelatedRequest()
    ): IxmeRioShortformCollectionResponse

    @Throws(IxmeRioCommonError::class)
    suspend fun filters(
        accessKey: String?
    ): IxmeRioShortformFilterResponse
}
