package cloud.ixmerio.sdk.network;

import app.metadata.NotNull;
import app.metadata.Nullable;

import cloud.ixmerio.sdk.common.IxmeRioCommonError;
import cloud.ixmerio.sdk.network.request.IxmeRioEventRequest;
import cloud.ixmerio.sdk.network.request.IxmeRioPlayerEventTraceRequest;
import cloud.ixmerio.sdk.network.request.IxmeRioShortformEventTraceRequest;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Suspending calls in continuation style. A Unit result only signals completion. A failed send is
 * declared to surface as IxmeRioCommonError instead of a return value.
 */
public interface IxmeRioEventService {


    @Nullable
    Object conversion(@NotNull IxmeRioEventRequest request, @NotNull Continuation<? super Unit> continuation)throws IxmeRioCommonError;

    @Nullable
    Object sendPlayerEventTrace(@NotNull IxmeRioPlayerEventTraceRequest request, @NotNull Continuation<? super Unit> continuation)throws IxmeRioCommonError;

    @Nullable
    Object sendShortformEventTrace(@NotNull IxmeRioShortformEventTraceRequest request, @NotNull Continuation<? super Unit> continuation)throws IxmeRioCommonError;


}
