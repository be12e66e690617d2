package cloud.ixmerio.sdk.network;

import app.metadata.NotNull;
import app.metadata.Nullable;

import cloud.ixmerio.sdk.network.response.IxmeRioPlayerLiveResponse;

import kotlin.coroutines.Continuation;

public interface IxmeRioPlayerService {
    /**
     * Unlike the other services, this suspending call declares no IxmeRioCommonError.
     */
    @Nullable
    Object live(@NotNull String accessKey, @NotNull String campaignKey, @NotNull Continuation<? super IxmeRioPlayerLiveResponse> continuation);

}
