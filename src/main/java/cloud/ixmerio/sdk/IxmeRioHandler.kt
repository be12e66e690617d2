package cloud.ixmerio.sdk

import android.content.Context
import androidx.annotation.Keep
import cloud.ixmerio.sdk.common.IxmeRioCommonError
import org.json.JSONObject

/**
 * 앱에서 구현하는 플레이어 콜백. 모든 메서드는 기본 구현(아무 것도 하지 않음)이 있어
 * 필요한 것만 재정의합니다. [IxmeRio.setHandler] 로 등록합니다.
 */
@Keep
interface IxmeRioHandler {

    /** 쿠폰 다운로드 요청. 처리 후 [callback] 으로 결과를 알려줍니다. */
    fun handleDownloadCoupon(context: Context, couponId: String, callback: IxmeRioHandlerCallback) {}

    fun onError(context: Context, code: String, message: String) {}

    fun onError(context: Context, error: IxmeRioCommonError) {}

    /** 페이지의 custom action (payload 는 JSON). */
    fun handleCustomAction(context: Context, id: String, type: String, payload: JSONObject, callback: IxmeRioHandlerCallback) {}

    /** 같은 custom action 의 payload 문자열 형태. */
    fun handleCustomAction(context: Context, id: String, type: String, payload: String, callback: IxmeRioHandlerCallback) {}

    fun onChangedPlayerStatus(isPipMode: Boolean, playerLifecycle: IxmeRio.PlayerLifecycle) {}

    /** 페이지가 앱 화면(url)으로의 이동을 요청. */
    fun handleNavigation(context: Context, url: String) {}

    fun onReceivedCommand(context: Context, command: String, payload: JSONObject) {}

    fun log(data: IxmeRioLog.Data) {}

    fun onEvent(context: Context, data: IxmeRioLog.Data) {}

    fun handleShare(context: Context, data: IxmeRioPlayerShareData?) {}

    fun onChangeCampaignStatus(context: Context, campaignStatus: String) {}

    fun onCampaignInfo(campaignInfo: JSONObject) {}

    fun onSetUserName(payload: JSONObject) {}
}
