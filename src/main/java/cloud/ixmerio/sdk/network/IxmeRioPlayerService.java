package cloud.ixmerio.sdk.network;

import app.metadata.NonNullType;
import app.metadata.NullableType;

import cloud.ixmerio.sdk.network.response.IxmeRioPlayerLiveResponse;

import kotlin.coroutines.Continuation;

public interface IxmeRioPlayerService {
    /**
     * Unlike the other services, this suspending call declares no IxmeRioCommonError.
     */
    @NullableType
    Object live(@NonNullType String accessKey, @NonNullType String campaignKey, @NonNullType Continuation<? super IxmeRioPlayerLiveResponse> continuation);

}
