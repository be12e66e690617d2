package cloud.ixmerio.sdk.network;

import app.metadata.NonNullType;
import app.metadata.NullableType;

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


    @NullableType
    Object conversion(@NonNullType IxmeRioEventRequest request, @NonNullType Continuation<? super Unit> continuation)throws IxmeRioCommonError;

    @NullableType
    Object sendPlayerEventTrace(@NonNullType IxmeRioPlayerEventTraceRequest request, @NonNullType Continuation<? super Unit> continuation)throws IxmeRioCommonError;

    @NullableType
    Object sendShortformEventTrace(@NonNullType IxmeRioShortformEventTraceRequest request, @NonNullType Continuation<? super Unit> continuation)throws IxmeRioCommonError;


}
