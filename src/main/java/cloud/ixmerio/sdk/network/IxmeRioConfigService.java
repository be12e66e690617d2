package cloud.ixmerio.sdk.network;

import app.metadata.NotNull;
import app.metadata.Nullable;

import cloud.ixmerio.sdk.common.IxmeRioCommonError;
import cloud.ixmerio.sdk.network.response.IxmeRioHostConfig;
import cloud.ixmerio.sdk.network.response.IxmeRioShortformConfig;

import kotlin.coroutines.Continuation;

/**
 * Suspending calls in continuation style: the result comes through the continuation, and the
 * returned Object may be a suspension marker rather than the config.
 */
public interface IxmeRioConfigService {


    /**
     * IxmeRio 호스트를 조회한다.
     */
    @Nullable
    Object host(@NotNull String shareUrl, @NotNull Continuation<? super IxmeRioHostConfig> continuation) throws IxmeRioCommonError;

    @Nullable
    Object shortsConfig(@NotNull String accessKey, @NotNull Continuation<? super IxmeRioShortformConfig> continuation) throws IxmeRioCommonError;

}
