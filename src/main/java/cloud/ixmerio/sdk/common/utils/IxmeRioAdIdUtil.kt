/*
 * Reads the device's advertising ID for the SDK and returns null instead of throwing when it
 * cannot. The lookup runs only when the AD_ID permission is granted, on the IO dispatcher, and
 * within a time limit.
 */
package cloud.ixmerio.sdk.common.utils

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.annotation.RequiresPermission
import androidx.core.content.ContextCompat
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runInterruptible
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Android SDK에서 제공하는 광고 식별자를 수집하기 위한 코드필드값입니다.
 */
internal class IxmeRioAdIdUtil {
    companion object {

        /**
         * AD ID 가져오는 부분
         * 실패 시 null 반환
         */
        @RequiresPermission(Manifest.permission.INTERNET)
        suspend fun get(context: Context): String? {
            /**
             * AD_ID 권한 체크
             */
            val adIdPermission = "com.google.android.gms.permission.AD_ID"
            if (ContextCompat.checkSelfPermission(context, adIdPermission) != PackageManager.PERMISSION_GRANTED) {
                return null
            }

            // After 3000 ms the whole lookup gives null. runCatching also turns any thrown error
            // into null, so callers see only an ID or null.
            return withTimeoutOrNull(3000) {
                runCatching {
                    runInterruptible(Dispatchers.IO) {
                        AdvertisingIdClient.getAdvertisingIdInfo(context).id
                    }
                }.getOrNull()
            }
        }
    }
}
