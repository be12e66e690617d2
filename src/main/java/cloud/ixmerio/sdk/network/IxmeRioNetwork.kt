/*
 * Lazily fetches the host and shortform configs through IxmeRioConfigServiceImpl using
 * IxmeRioCommon.accessKey, and caches each in a companion field so later calls return the stored
 * object. Each getter needs the access key to be set. clearShortsConfig drops only the cached
 * shortform config.
 */
package cloud.ixmerio.sdk.network

import cloud.ixmerio.sdk.common.IxmeRioCommon
import cloud.ixmerio.sdk.common.IxmeRioCommonError
import cloud.ixmerio.sdk.common.IxmeRioCommonErrorData
import cloud.ixmerio.sdk.network.response.IxmeRioHostConfig
import cloud.ixmerio.sdk.network.response.IxmeRioShortformConfig

class IxmeRioNetwork {

    companion object{
        /**
         * Volatile, so a config that one coroutine's fetch writes is visible to getters running on
         * other threads.
         */
        @Volatile
        var hostConfig: IxmeRioHostConfig? = null
        @Volatile
        var shortsConfig : IxmeRioShortformConfig? = null

        /**
         * Base URLs of the config files (hosts.json, sdk_shorts_settings.json), of the live config
         * and of configInitializedSetting. A run against stand-in servers points them elsewhere.
         */
        @JvmStatic
        var configHost = "https://config.ixmerio.cloud"
        @JvmStatic
        var liveConfigHost = "https://config.example"
        @JvmStatic
        var serviceConfigHost = "https://config.service.example"

        @JvmStatic
        fun clearShortsConfig(){
            // With the field back to null, the next getSafeShortsConfig call fetches the config
            // from the service again.
            shortsConfig = null
        }

        suspend fun getSafeHostConfig(): IxmeRioHostConfig{
            // The key check runs before the cache lookup, so both getters throw
            // NOT_INITIALIZED_ACCESS_KEY without a key, even when a config is already cached.
            val _accessKey = IxmeRioCommon.accessKey ?: throw  IxmeRioCommonError(IxmeRioCommonErrorData.NOT_INITIALIZED_ACCESS_KEY)
            hostConfig?.let {
                return it
            }
            val result = IxmeRioConfigServiceImpl().host(_accessKey)
            hostConfig = result
            return result
        }


        suspend fun getSafeShortsConfig(): IxmeRioShortformConfig{
            val _accessKey = IxmeRioCommon.accessKey ?: throw  IxmeRioCommonError(IxmeRioCommonErrorData.NOT_INITIALIZED_ACCESS_KEY)
            shortsConfig?.let { return it }
            val result = IxmeRioConfigServiceImpl().shortsConfig(
                _accessKey
            )
            shortsConfig = result
            return result
        }

    }
}
