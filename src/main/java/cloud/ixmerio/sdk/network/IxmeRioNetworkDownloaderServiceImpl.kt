/*
 * Downloads a URL through IxmeRioNetworkModule.downloadResult as a GET request, first appending
 * any UTM values set in IxmeRioCommon as query parameters. The destination is targetFile when one
 * is given. Otherwise it is a file in the SDK cache directory, named after the URL's last path
 * segment.
 */
package cloud.ixmerio.sdk.network

import android.net.Uri
import cloud.ixmerio.sdk.common.IxmeRioCommon
import java.io.File
import okhttp3.Request

internal class IxmeRioNetworkDownloaderServiceImpl: IxmeRioNetworkDownloaderService {


    override suspend fun download(url: String, targetFile : File?): File? {
        return IxmeRioNetworkModule.downloadResult(
            Request.Builder()
                .url(
                    Uri.parse(url).buildUpon().apply {
                        // A UTM parameter is added only when its value is non-null and non-empty;
                        // e.g. with only utmSource "app" set, .../a.mp4 becomes
                        // .../a.mp4?utm_source=app.
                        if(IxmeRioCommon.utmSource.isNullOrEmpty().not()){
                            appendQueryParameter("utm_source", IxmeRioCommon.utmSource.toString())
                        }
                        if(IxmeRioCommon.utmMedium.isNullOrEmpty().not()){
                            appendQueryParameter("utm_medium", IxmeRioCommon.utmMedium.toString())
                        }
                        if(IxmeRioCommon.utmCampaign.isNullOrEmpty().not()){
                            appendQueryParameter("utm_campaign", IxmeRioCommon.utmCampaign.toString())
                        }
                        if(IxmeRioCommon.utmContent.isNullOrEmpty().not()){
                            appendQueryParameter("utm_content", IxmeRioCommon.utmContent.toString())
                        }
                    }.build().toString()
                )
                .method(IxmeRioNetworkModule.Method.GET.name, null)
                .build(),
            file = IxmeRioCommon.getCacheDirectory(IxmeRioCommon.atomicContext.get()!!).let { cacheDirectory ->
                targetFile ?: File(
                    cacheDirectory.absolutePath,
                    android.net.Uri.parse(url)?.lastPathSegment ?: System.currentTimeMillis().toString()
                )
            }
        )
    }

}
