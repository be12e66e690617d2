package cloud.ixmerio.sdk.network;

import app.metadata.NotNull;
import app.metadata.Nullable;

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
    @Nullable
    Object checkForUploadAvailability(@NotNull Continuation<? super IxmeRioUploadAvailabilityData> continuation) throws IxmeRioCommonError;

    /**
     * 파일을 업로드한다.
     */
    @Nullable
    Object upload(@NotNull String url, @NotNull String policy, @NotNull String signature, @NotNull String key, int videoWidth, int videoHeight, long limit, @NotNull Continuation<? super IxmeRioUploadResult> continuation);

    /**
     * 업로드가 완료된 영상으로 서버에 shortform을 생성한다.
     */
    @Nullable
    Object createShortForm(@NotNull IxmeRioShortformUploadRequest request, @NotNull Continuation<? super IxmeRioShortformData> continuation) throws IxmeRioCommonError;


    /**
     * shortformId may be null, but the thumbnail file and its fileType are required.
     */
    @Nullable
    Object updateThumbnail(@Nullable String shortformId, @NotNull File thumb, @NotNull String fileType, @NotNull Continuation<? super IxmeRioShortformData> continuation) throws IxmeRioCommonError;




}
