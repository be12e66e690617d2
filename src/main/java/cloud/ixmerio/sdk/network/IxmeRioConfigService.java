/*
 * Suspending config lookups in continuation style. host takes a share URL and yields an
 * IxmeRioHostConfig, and shortsConfig takes an access key and yields an IxmeRioShortformConfig;
 * both declare IxmeRioCommonError.
 */
package cloud.ixmerio.sdk.network;

import app.metadata.NonNullType;
import app.metadata.NullableType;

import cloud.ixmerio.sdk.common.IxmeRioCommonError;
import cloud.ixmerio.sdk.network.response.IxmeRioHostConfig;
import cloud.ixmerio.sdk.network.response.IxmeRioShortformConfig;

import kotlin.coroutines.Continuation;

public interface IxmeRioConfigService {


    /**
     * IxmeRio 호스트를 조회한다.
     */
    @NullableType
    Object host(@NonNullType String shareUrl, @NonNullType Continuation<? super IxmeRioHostConfig> continuation) throws IxmeRioCommonError;

    @NullableType
    Object shortsConfig(@NonNullType String accessKey, @NonNullType Continuation<? super IxmeRioShortformConfig> continuation) throws IxmeRioCommonError;

}
