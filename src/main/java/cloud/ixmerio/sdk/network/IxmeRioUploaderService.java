package cloud.ixmerio.sdk.network;

import app.metadata.NonNullType;
import app.metadata.NullableType;

import cloud.ixmerio.sdk.common.IxmeRioCommonError;
import cloud.ixmerio.sdk.network.request.IxmeRioShortformUploadRequest;
import cloud.ixmerio.sdk.network.response.IxmeRioShortformData;
import cloud.ixmerio.sdk.network.response.IxmeRioUploadAvailabilityData;
import cloud.ixmerio.sdk.network.response.IxmeRioUploadResult;

import java.io.File;

import kotlin.coroutines.Continuation;

/**
 * Apart from init, every method is a suspending call whose result comes through the continuation.
 * Only upload declares no IxmeRioCommonError.
 */
public interface IxmeRioUploaderService {


    void init();

    /**
     * 영상 업로드가 가능한지 여부를 서버로부터 체크 받는다.
     */
    @NullableType
    Object checkForUploadAvailability(@NonNullType Continuation<? super IxmeRioUploadAvailabilityData> continuation) throws IxmeRioCommonError;

    /**
     * 파일을 업로드한다.
     */
    @NullableType
    Object upload(@NonNullType String url, @NonNullType String policy, @NonNullType String signature, @NonNullType String key, int videoWidth, int videoHeight, long limit, @NonNullType Continuation<? super IxmeRioUploadResult> continuation);

    /**
     * 업로드가 완료된 영상으로 서버에 shortform을 생성한다.
     */
    @NullableType
    Object createShortForm(@NonNullType IxmeRioShortformUploadRequest request, @NonNullType Continuation<? super IxmeRioShortformData> continuation) throws IxmeRioCommonError;


    /**
     * shortformId may be null, but the thumbnail file and its fileType are required.
     */
    @NullableType
    Object updateThumbnail(@NullableType String shortformId, @NonNullType File thumb, @NonNullType String fileType, @NonNullType Continuation<? super IxmeRioShortformData> continuation) throws IxmeRioCommonError;




}
