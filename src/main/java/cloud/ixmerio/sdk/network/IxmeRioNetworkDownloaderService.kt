package cloud.ixmerio.sdk.network

import java.io.File

internal interface IxmeRioNetworkDownloaderService {
    /**
     * 파일 다운로드 수행.
     * @param url 다운로드할 파일 URL
     * @param targetFile nullable. 다운로드 되는 파일의 목적지 지정 가능. nullable이며 `null`일 경우 캐시 디렉터리 하위에 저장
     */
    suspend fun download(url: String, targetFile: File? = null): File?
}
