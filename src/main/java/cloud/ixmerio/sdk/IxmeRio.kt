/*
 * Keeps all player settings for the process in one companion object and turns them into a launch
 * of IxmeRioPlayerActivity. Setters store options either in private fields or in the shared
 * queryParameters map. buildIxmeRioUri merges that map with the access key, user, token, ad and
 * UTM values held by IxmeRioCommon into the player URL that videoViewIntent puts into the Intent.
 * Commands to a running player (PIP, full screen, close, user refresh, command messages) are
 * posted to the main looper and delivered by setting static LiveData fields. Player events come
 * back through the internal forwarders to handler. init has to run first, because most launch and
 * command methods log and return while IxmeRioCommon holds no context.
 */
package cloud.ixmerio.sdk

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.Keep
import androidx.annotation.StringRes
import androidx.core.app.ActivityOptionsCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import cloud.ixmerio.sdk.common.IxmeRioBasePreview
import cloud.ixmerio.sdk.common.IxmeRioCommon
import cloud.ixmerio.sdk.common.IxmeRioCommonError
import cloud.ixmerio.sdk.common.IxmeRioCommonUser
import cloud.ixmerio.sdk.common.IxmeRioPreviewPositionConfig
import cloud.ixmerio.sdk.common.IxmeRioResizeMode
import cloud.ixmerio.sdk.common.extension.debugIxmeRioLog
import cloud.ixmerio.sdk.common.extension.errorIxmeRioLog
import cloud.ixmerio.sdk.common.extension.isTablet
import cloud.ixmerio.sdk.common.utils.IxmeRioPreferencesUtilImpl
import cloud.ixmerio.sdk.common.utils.IxmeRioStaticLiveData
import org.json.JSONException
import org.json.JSONObject
import java.util.Locale

/**
 * [IxmeRio] is used to start ixmerio player.
 *
 * 라이브 플레이어를 실행하기 위한 메인 클래스.
 */
@Keep
class IxmeRio {

    /**
     * @suppress
     */
    @Keep
    enum class Status {
        /**
         * Window state, written through setStatus and read by getStatus, play and fullSize. None
         * is the starting value, and nothing here resets it. In play, InAppPIP combined with
         * keepWindowStateOnPlayExecuted means the player keeps its window and only gets a user
         * refresh.
         */
        None, PIP, Full, InAppPIP
    }

    /**
     * Passed together with the PIP flag to changedPlayerStatus, which publishes the pair both in
     * the player status LiveData and to the handler. release puts the LiveData back to a null
     * lifecycle.
     */
    @Keep
    enum class PlayerLifecycle {
        CREATED, CLOSING, DESTROYED
    }

    /**
     * 쿠폰 자동팝업 결과에 따른 후처리 방법을 설정
     */
    @Keep
    enum class CouponPopupResultAlertType {
        /** `Alert 창` 을 노출 */
        ALERT,

        /** `Toast 메시지` 를 노출 */
        TOAST
    }


    /**
     * 라이브의 쿠폰 상태를 결정합니다.
     */
    @Keep
    enum class CouponPopupStatus {
        /** 쿠폰이 다운로드된 상태로 표시합니다. */
        SHOW,

        /** 쿠폰 다운로드가 되지 않은 상태로 표시합니다. */
        HIDE,

        /** 이전과 같은 상태로 표시합니다. */
        KEEP
    }

    /**
     * 네비게이션 요청 처리 시 플레이어를 어떻게 할지 정하는 값
     */
    @Keep
    enum class ActionType {
        /** PIP 모드로 라이브를 유지 */
        PIP,

        /** 이전 상태 (전체 화면 또는 PIP) 를 유지 */
        KEEP,

        /** 라이브 플레이어를 종료 */
        CLOSE
    }


    /**
     * @suppress Use `IxmeRioHandler.onError(context: Context, code: String, message: String)` instead.
     */
    @Deprecated("Use `IxmeRioHandler.onError(context: Context, code: String, message: String)` instead.")
    @Keep
    enum class UiMessageType {
        /** PIP 지원 불가능한 디바이스에서 PIP 진입을 시도하는 경우 전시할 메시지입니다. */
        NOT_SUPPORT_PIP
    }


    /**
     * 방송 실행 전 설정할 수 있는 기능입니다.
     */
    @Keep
    interface Input {
        /**
         * Advertising ID
         * @param [adId] Advertising ID 혹은 단말 고유 ID 등 값
         */
        @Deprecated("Use `IxmeRio.setUtmSource(utmSource: String?)` instead.")
        fun setAdId(adId: String?)

        /**
         * Initialize IxmeRio: keeps the application context the SDK works with.
         */
        fun init(app: Application)

        /**
         *  to set sub title typeface of all ixmerio views.
         * @param typeface [Typeface] applied to ixmerio views.
         */
        @Deprecated(
            "Use `IxmeRioCommon.setTextTypeface(typeface: Typeface?)` instead.",
            ReplaceWith(
                expression = "IxmeRioCommon.setTextTypeface(typeface: Typeface?)",
                imports = []
            )
        )
        fun setChatViewTypeface(typeface: Typeface?, subTitleTypeface: Typeface?)

        /**
         *  to set typeface of ixmerio views.
         */
        fun setChatViewTypeface(typeface: Typeface?)

        /**
         * 외부 이벤트 로그 전달
         * @param [refer] — value of trackingProperties refer
         * @param extras — to give extra parameters
         */
        fun sendEvent(
            context: Context,
            name: String,
            feature: IxmeRioLog.Feature,
            refer: String?,
            extras: Map<String, Any>? = null
        )

        /**
         * 외부 이벤트 로그 전달
         */
        fun sendEvent(
            context: Context,
            name: String,
            feature: IxmeRioLog.Feature,
            extras: Map<String, Any>? = null
        )

        /**
         * to set access key assigned by IxmeRio
         * @param accessKey access key
         */
        fun setAccessKey(accessKey: String)

        /**
         * to set access key assigned by IxmeRio
         */
        @Deprecated(
            "Use `IxmeRio.setAccessKey(accessKey: String)` instead.",
            ReplaceWith(
                expression = "IxmeRio.setAccessKey(accessKey: String)",
                imports = []
            )
        )
        fun configure(accessKey: String)

        /**
         * Set Campaign Key
         * @param [campaignKey] campaign key of IxmeRio Campaign
         */
        fun setCampaignKey(campaignKey: String)

        /**
         * 회원 인증 토큰을 설정합니다.
         */
        fun setAuthToken(authToken: String)

        /**
         * to set LIVE endpoint
         */
        fun setEndpoint(endpoint: String?)

        /**
         * 색상 문자열로 로딩 ProgressBar 의 색을 설정
         */
        @Deprecated("Use `IxmeRio.setLoadingAnimation(@DrawableRes drawableRes: Int)` instead.")
        fun setLoadingProgressColor(text: String?)

        /**
         * 라이브 로딩 중 커스텀 로더를 표시
         */
        fun setLoadingAnimation(@DrawableRes drawableRes: Int)

        /**
         * 재생 시작 시 음소거 여부를 설정합니다.
         */
        fun setMuteWhenPlayStart(isMuteWhenPlayStart: Boolean)

        /**
         * PIP 기능 활성화 여부를 설정
         */
        fun setEnabledPictureInPictureMode(enabled: Boolean)

        /**
         * 네비게이션 요청 처리 시 플레이어를 어떻게 할지 결정
         *
         * [ActionType.PIP] - PIP 모드로 라이브 를 유지
         *
         * [ActionType.KEEP] - 이전 상태 (전체 화면 또는 PIP) 를 유지
         *
         * [ActionType.CLOSE] - 라이브 플레이어를 종료
         */
        fun setNextActionOnHandleNavigation(type: ActionType)

        /**
         * 네비게이션 요청 처리 시 플레이어를 어떻게 할지 결정
         *
         * [ActionType.PIP] - PIP 모드로 라이브 를 유지
         *
         * [ActionType.KEEP] - 이전 상태 (전체 화면 또는 PIP) 를 유지
         *
         * [ActionType.CLOSE] - 라이브 플레이어를 종료
         */
        fun setActionTypeOnHandleNavigation(type: ActionType)

        /**
         * IxmeRio 이벤트를 받을 handler 를 설정합니다.
         */
        fun setHandler(handler: IxmeRioHandler)

        /**
         * 유저가 백 버튼을 눌러 PIP 모드로 진입할 수 있도록 하는 기능을 설정
         */
        fun setEnterPipModeOnBackPressed(isEnterPipModeOnBackPressed: Boolean)

        /**
         * 사용되지 않습니다.
         */
        @Deprecated(message = "Not used.")
        fun setKeepAspectOnTabletPortrait(value: Boolean)

        /**
         * 이어폰을 분리하더라도 재생 상태를 유지
         *
         * [isKeep]: 해당 기능을 활성화
         *
         * [isMute]: 이어폰 분리 시 음소거
         */
        fun setKeepPlayVideoOnHeadphoneUnplugged(isKeep: Boolean, isMute: Boolean)

        /**
         * 방송 도중 Mute 설정
         */
        fun mute()

        /**
         * 방송 도중 Unmute 설정
         */
        fun unmute()

        /**
         * 전체화면 >> pip 모드로 변경
         */
        fun startPictureInPicture()

        /**
         * pip >> 전체화면 모드로 변경
         */
        fun stopPictureInPicture()

        /**
         * pip -> 전체화면 모드로 변경
         */
        @Deprecated("Use `IxmeRio.play(context: Context, data: IxmeRioPlayerData)` instead. IxmeRioPlayerData `keepWindowStateOnPlayExecuted` argument")
        fun fullSize()

        /**
         * 팝업 모드 라이브를 시작
         *
         * @param accessKey aceess key
         * @param campaignKey 캠페인키
         * @param canTransition show transition animation
         * @param canVibrated show vibration
         * @param useCloseButton show close button
         * @param position position config
         */
        @Deprecated("Use `IxmeRio.showPreviewPopup(activity: Activity, data: IxmeRioPreviewData)` instead.")
        fun showPreviewPopup(
            activity: Activity,
            accessKey: String,
            campaignKey: String,
            canTransition: Boolean = true,
            canVibrated: Boolean = true,
            useCloseButton: Boolean = false,
            position: IxmeRioPreviewPositionConfig = IxmeRioPreviewPositionConfig.BOTTOM_RIGHT
        )

        /**
         * 팝업 모드 라이브를 시작
         */
        fun showPreviewPopup(activity: Activity, data: IxmeRioPreviewData)

        /**
         * 팝업 모드 라이브를 시작
         */
        @Deprecated("Use `IxmeRio.showPreviewPopup(activity: Activity, data: IxmeRioPreviewData)` instead.")
        fun showPreviewPopup(data: IxmeRioPreviewData)

        /**
         * 팝업 모드를 중단
         */
        fun hidePreviewPopup()

        /**
         * pip -> 전체화면 모드로 변경
         */
        @Deprecated("Use `IxmeRio.play(context: Context, data: IxmeRioPlayerData)` instead.")
        fun play(context: Context, campaignKey: String, refresh: Boolean)

        /**
         * 라이브를 실행합니다.
         *
         * @param [campaignKey] The campaign key assigned by IxmeRio to run live campaign.
         */
        @Deprecated("Use `IxmeRio.play(context: Context, data: IxmeRioPlayerData)` instead.")
        fun play(campaignKey: String)

        /**
         * 라이브를 실행합니다.
         */
        fun play(context: Context, data: IxmeRioPlayerData)

        /**
         * 라이브를 실행합니다.
         */
        @Deprecated("Use `IxmeRio.play(context: Context, data: IxmeRioPlayerData)` instead.")
        fun play(context: Context, campaignKey: String)

        /**
         * 라이브를 종료합니다.
         */
        fun close()

        /**
         * 로그인된 회원 정보를 설정합니다.
         *
         * @param [user] 회원정보.
         */
        @Deprecated("Use `IxmeRio.setUser(user: IxmeRioCommonUser?)` instead.")
        fun setUser(user: IxmeRioUser)

        /**
         * 로그인된 회원 정보를 설정합니다.
         *
         * @param [user] 회원정보. null 이면 인증 정보를 제거합니다.
         */
        fun setUser(user: IxmeRioCommonUser?)

        /**
         * 회원 정보를 제거할 때 사용합니다.
         * @see [setUser]
         */
        fun resetUser()

        /**
         * PIP 화면 비율 설정.
         */
        fun setPIPRatio(pipRatio: IxmeRioPIPRatio)

        /**
         * 라이브 방송 동작 중 커스텀 이벤트 전달
         */
        @Deprecated("Use `IxmeRioCommon.sendCommandMessage(command: String?, payload: Map<String, Any?>)` instead.")
        @Throws(JSONException::class)
        fun sendCommandMessage(command: String?, payload: String?)

        /**
         * 라이브 방송 동작 중 커스텀 이벤트 전달
         */
        fun sendCommandMessage(command: String?, payload: Map<String, Any?>)

        /**
         * Audio focus 이벤트 수신을 위한 listener 등록.
         * 설정 시 다른 앱 오디오와 함께 재생하지 않습니다.
         */
        fun setSoundFocusHandling(onAudioFocusListener: OnAudioFocusListener?)

        /**
         * 다른 앱의 오디오와 함께 재생할지 여부
         * @param [isMix] 설정하지 않으면 기본값은 [true]
         */
        fun setMixWithOthers(isMix: Boolean)

        /**
         * 플레이어 실행 후에 상태바 표시 유무. 기본값은 false (보이지 않음)
         */
        fun setVisibleStatusBar(isVisibleStatusBar: Boolean)

        /**
         * 공유 scheme URL 을 설정합니다.
         */
        fun setShareScheme(scheme: String?)

        /**
         * 라이브 로딩 중 ProgressBar 의 색을 설정합니다.
         */
        fun setLoadingProgressColor(@ColorInt color: Int)

        /**
         * 통화 종료 후 영상 재생을 자동으로 재개할지 여부를 설정합니다.
         */
        fun setAutoResumeVideoOnCallEnded(isResume: Boolean)

        /**
         * 앱 종료 시 플레이어를 자동으로 종료할지 여부를 설정합니다.
         */
        fun setAutoCloseWhenAppDestroyed(isAutoCloseWhenAppDestroyed: Boolean)

        /**
         * Stores the flag in usingLocalLanding. The default is true, and resetOptions does not
         * touch it.
         */
        fun setUsingLocalLanding(isUsingLocalLanding: Boolean)

        /**
         * 파라미터를 추가합니다.
         *
         * @param [value] value.
         * @param [key] Parameter key.
         */
        fun addParameter(key: String, value: String?)

        /**
         * 파라미터를 제거합니다.
         *
         * @param [key] Parameter key to remove.
         */
        fun removeParameter(key: String)

        /**
         * UTM source 를 설정합니다.
         *
         * @param [source] UTM source.
         */
        fun setUtmSource(source: String?)

        /**
         * UTM medium 을 설정합니다.
         *
         * @param [medium] utm medium.
         */
        fun setUtmMedium(medium: String?)

        /**
         * UTM campaign 을 설정합니다.
         *
         * @param [campaign] UTM campaign.
         */
        fun setUtmCampaign(campaign: String?)

        /**
         * UTM content 를 설정합니다.
         *
         * @param [utmContent] utm Content.
         */
        fun setUtmContent(utmContent: String?)

        /**
         * UI 에 표시할 메시지를 설정합니다.
         *
         * @param [type] [UiMessageType].
         * @param [message] UI에 표시될 문자열.
         */
        @Deprecated("Use `IxmeRioHandler.onError(context: Context, code: String, message: String)` instead.")
        fun setUiMessage(type: UiMessageType, message: String)

        /**
         * UI 에 표시할 메시지를 설정합니다.
         *
         * @param [type] [UiMessageType].
         * @param [stringId] string resource id.
         */
        @Deprecated("Use `IxmeRioHandler.onError(context: Context, code: String, message: String)` instead.")
        fun setUiMessage(type: UiMessageType, @StringRes stringId: Int)

        /**
         * 앱 버전을 설정합니다.
         *
         * @param [appVersion] 앱 버전.
         */
        fun setAppVersion(appVersion: String)

        /**
         * 플레이어 위에 DialogFragment 를 표시합니다.
         */
        fun showDialogFragment(fragment: DialogFragment?)

        /**
         * 표시했던 DialogFragment 의 dialog 를 다시 보여줍니다.
         */
        fun showDialogFragment()

        /**
         * 표시했던 DialogFragment 의 dialog 를 숨깁니다.
         */
        fun hideDialogFragment()

        /**
         * 표시했던 DialogFragment 를 종료합니다.
         */
        fun closeDialogFragment()

        /**
         * 최초 실행시 진입 애니메이션 효과 처리 (Android 10 이상)
         */
        fun setPreviewTransitionAnimation(activity: Activity, previewView: View?)

        /**
         * 라이브의 상태바, 네비게이션 바의 배경 색상을 설정합니다.
         */
        fun setSystemBarColor(data: IxmeRioPlayerSystemBarColorData)

        /**
         * 라이브의 상태바의 배경을 투명하게 처리합니다.
         */
        @Deprecated("Use `IxmeRio.setSystemBarColor(IxmeRioPlayerSystemBarColorData().apply { statusBarColor = Color.TRANSPARENT })` instead.")
        fun setStatusBarTransparent(isTransparent: Boolean)

        /**
         * 화면녹화, 화면캡쳐 허용 여부를 설정
         */
        fun setPlayerScreenCaptureEnabled(isPlayerScreenCaptureEnabled: Boolean)

        /**
         * 플레이어 화면 리사이즈 모드를 설정합니다.
         */
        fun setResizeMode(resizeMode: IxmeRioResizeMode)

        /**
         * 공유 Intent 를 share listener 로 전달합니다.
         */
        fun showShareDialog(intent: Intent)

        /**
         * 공유 URL 을 share listener 로 전달합니다.
         */
        fun showShareDialog(url: String)
    }

    /**
     * 라이브 상태 정보나 정해진 값을 반환받습니다.
     */
    @Keep
    interface Output {
        /**
         * 현재 플레이어 상태를 반환
         */
        fun getStatus(): Status


        /**
         * 플레이어의 Fragment Manager 를 반환
         */
        fun getPlayerFragmentManager(): FragmentManager?


        /**
         * 네비게이션 요청 처리 시의 후처리 방법
         */
        fun getNextActionOnHandleNavigation(): ActionType


        /**
         * 네비게이션 요청 처리 시의 후처리 방법
         */
        fun getActionTypeOnHandleNavigation(): ActionType


        /**
         * 백 버튼을 눌러 PIP 모드로 진입할 수 있는 기능의 활성화 여부
         */
        fun isEnterPipModeOnBackPressed(): Boolean

        /**
         * 사용 중단
         */
        @Deprecated(message = "Not used.")
        fun isKeepAspectOnTabletPortrait(): Boolean

        /**
         * 이어폰 분리 시 재생 유지 여부
         */
        fun isKeepPlayVideoOnHeadphoneUnplugged(): Boolean

        /**
         * 이어폰 분리 시 음소거 여부
         */
        fun isMuteVideoOnHeadphoneUnplugged(): Boolean

        /**
         * 재생 시작 시 음소거 여부
         */
        fun isMuteWhenPlayStart(): Boolean

        /**
         * PIP 기능 활성화 여부
         */
        fun isEnabledPictureInPictureMode(): Boolean

        /**
         * PIP 화면 비율
         */
        fun getPIPRatio(): IxmeRioPIPRatio


        /**
         * 다른 앱의 오디오와 함께 재생할지 여부 (기본값 - true)
         */
        fun isMixWithOthers(): Boolean

        /**
         * 통화 종료 후 영상 재생 자동 재개 여부
         */
        fun isAutoResumeVideoOnCallEnded(): Boolean

        /**
         * 캠페인 입장에 성공했는지 여부
         */
        fun isSuccessCampaignJoin(): Boolean

        /**
         * 앱 종료 시 플레이어 자동 종료 여부
         */
        fun isAutoCloseWhenAppDestroyed(): Boolean


        /**
         * 미리보기 팝업이 현재 표출 상태인지 여부
         */
        fun isShowingPreviewPopup(): Boolean


        /**
         * IxmeRio 플레이어가 실행 중인지 [Context] 기준 알림
         */
        fun isRunningPlayer(context: Context?): Boolean


        /**
         * IxmeRio SDK 버전을 반환
         */
        fun getSDKVersion(): String

        /**
         * 설정된 UI 메시지를 반환합니다.
         * @param type - 메시지 종류
         * @see UiMessageType
         */
        @Deprecated("Use `IxmeRioHandler.onError(context: Context, code: String, message: String)` instead.")
        fun getUiMessage(type: UiMessageType): String?

        /**
         * 설정된 AppVersion 를 반환합니다.
         */
        fun getAppVersion(): String?

        /**
         * 설정된 회원 인증 토큰을 반환합니다.
         */
        fun getAuthToken(): String?

        /**
         * 화면녹화, 화면캡쳐 허용 여부
         * @see setPlayerScreenCaptureEnabled
         */
        fun isPlayerScreenCaptureEnabled(): Boolean

        /**
         * 플레이어 실행 후에 상태바 표시 유무. 기본값은 false (보이지 않음)
         */
        fun isVisibleStatusBar(): Boolean

        /**
         * Returns [LiveData] of [IxmeRioPlayerStatus] that has current player status.
         */
        fun getPlayerStatusLiveData(): LiveData<IxmeRioPlayerStatus>

        /**
         * 라이브를 실행하는데 필요한 Intent 를 가져옵니다.
         */
        fun intentPlay(context: Context, data: IxmeRioPlayerData): Intent
    }

    companion object INSTANCE : IxmeRio.Input, IxmeRio.Output {
        const val TAG = "IxmeRio"
        /**
         * Debug message logged by the handler-dependent forwarders when handler is null; in that
         * case the event is dropped.
         */
        const val ERROR_HANDLER_WAS_NOT_SET = "IxmeRio handler not set."
        /**
         * Debug message logged whenever getContext returns null, which means init has not stored
         * an application context yet.
         */
        private const val ERROR_NOT_INITIALIZED = "IxmeRio is not initialized."

        /**
         * Map key for the app version. setAppVersion writes it; otherwise buildIxmeRioUri fills it
         * from the package info the first time it finds the key missing or empty.
         */
        private const val APP_VERSION = "appVersion"

        /**
         * The one DialogFragment shown over the player. showDialogFragment dismisses the previous
         * one before tracking a new one. It is cleared by closeDialogFragment, by its own dismiss
         * listener, or when adding it fails.
         */
        private var customerDialogFragment: DialogFragment? = null

        /**
         * Called after the tracked custom dialog is dismissed, from the listener that
         * showDialogFragment attaches. It runs after the fragment has stopped being tracked.
         */
        private var onCustomDialogDismissListener: DialogInterface.OnDismissListener? = null
        internal fun setOnCustomDialogDismissListener(listener: DialogInterface.OnDismissListener?) {
            onCustomDialogDismissListener = listener
        }

        /**
         * mute / unmute 요청을 전달받을 listener
         */
        private var onAudioMuteListener: OnAudioMuteListener? = null
        /**
         * Set only through setSoundFocusHandling, which also turns audio mixing off.
         */
        internal var onAudioFocusListener: OnAudioFocusListener? = null
            private set

        /**
         * mute and unmute do nothing while this listener is null.
         */
        internal fun setOnAudioMuteListener(listener: OnAudioMuteListener?) {
            onAudioMuteListener = listener
        }

        /**
         * Receives both showShareDialog overloads. While it is null, those calls only log an
         * error.
         */
        private var onShareListener: OnShareListener? = null
        internal fun setOnShareListener(listener: OnShareListener?) {
            onShareListener = listener
        }

        /**
         * Starts as None and changes only through setStatus.
         */
        private var status = Status.None

        internal fun setStatus(status: Status) {
            this.status = status
        }

        /**
         * Set through setSuccessCampaignJoin. Both play paths combine it with isRunningPlayer and
         * the stored campaign key to choose between a fresh launch and an in-place refresh.
         */
        private var isSuccessCampaignJoin = false

        internal fun setSuccessCampaignJoin(isSuccessCampaignJoin: Boolean) {
            this.isSuccessCampaignJoin = isSuccessCampaignJoin
        }

        /**
         * Written by setUsingLocalLanding. Its default is true.
         */
        private var usingLocalLanding = true

        /**
         * Backing store for getPlayerStatusLiveData. It starts as not PIP with a null lifecycle,
         * and release restores that value. Its value is set directly rather than posted, so
         * changedPlayerStatus and release must run on the main thread.
         */
        private val _playerStatusLiveData =
            MutableLiveData<IxmeRioPlayerStatus>(IxmeRioPlayerStatus(false, null))


        /**
         * PIP 기능 활성화 여부
         */
        private var isEnabledPictureInPictureMode: Boolean = true


        /**
         * 라이브 화면 녹화/캡쳐 허용 여부
         * - 특정 [BuildConfig.FLAVOR] 에서만 기본 `false`
         */
        private var isPlayerScreenCaptureEnabled = BuildConfig.FLAVOR != "partner"


        /**
         * 라이브 로딩 중 ProgressBar 의 색
         */
        @ColorInt
        internal var progressColor: Int = 0

        /**
         * A drawable resource for the custom loader, where 0 means none. The color and drawable
         * setters overwrite each other, so the last call wins. resetOptions sets both back to 0.
         */
        internal var animationImageDrawable: Int = 0

        @JvmStatic
        @Deprecated("Use `IxmeRio.setLoadingProgressColor(@ColorInt colorInt: Int)` instead.")
        override fun setLoadingProgressColor(text: String?) {
            // Null, empty or unparsable strings are swallowed and leave both loader settings
            // unchanged. A valid string such as "#FF0000" is parsed to an ARGB Int and stored
            // through the Int overload, which also clears any drawable.
            if (!text.isNullOrEmpty()) {
                try {
                    setLoadingProgressColor(Color.parseColor(text))
                } catch (e: Exception) {

                }
            }
        }

        @JvmStatic
        override fun setLoadingProgressColor(@ColorInt color: Int) {
            // Storing a color drops any loader drawable that was set earlier.
            progressColor = color
            animationImageDrawable = 0
        }

        @JvmStatic
        override fun setLoadingAnimation(@DrawableRes drawableRes: Int) {
            // Storing a drawable sets the progress color to transparent, so only the drawable
            // remains configured.
            animationImageDrawable = drawableRes
            progressColor = Color.TRANSPARENT
        }

        /**
         * 플레이어 화면 리사이즈 모드
         */
        internal var resizeMode = IxmeRioResizeMode.CENTER_CROP

        /**
         * Default is CENTER_CROP. resetOptions leaves it unchanged.
         */
        @JvmStatic
        override fun setResizeMode(resizeMode: IxmeRioResizeMode) {
            this.resizeMode = resizeMode
        }


        /**
         * @suppress
         */
        @SuppressLint("StaticFieldLeak")
        internal var handler: IxmeRioHandler? = null


        /**
         * The only value kept for UiMessageType. It stays null until setUiMessage is called and is
         * not reset.
         */
        @Deprecated("Use `IxmeRioHandler.onError(context: Context, code: String, message: String)` instead.")
        private var notSupportPipMessage: String? = null

        @JvmStatic
        @Deprecated("Use `IxmeRioHandler.onError(context: Context, code: String, message: String)` instead.")
        override fun setUiMessage(type: UiMessageType, message: String) {
            when (type) {
                UiMessageType.NOT_SUPPORT_PIP -> notSupportPipMessage = message
            }
        }

        @JvmStatic
        @Deprecated("Use `IxmeRioHandler.onError(context: Context, code: String, message: String)` instead.")
        override fun setUiMessage(type: UiMessageType, @StringRes stringId: Int) {
            // Resolving the string resource needs the stored context. Before init, the call logs
            // and keeps the previous message.
            if (getContext() == null) {
                Log.d(TAG, ERROR_NOT_INITIALIZED)
                return
            }
            when (type) {
                UiMessageType.NOT_SUPPORT_PIP -> notSupportPipMessage = getContext()?.getString(stringId)
            }
        }

        @JvmStatic
        @Deprecated("Use `IxmeRioHandler.onError(context: Context, code: String, message: String)` instead.")
        override fun getUiMessage(type: UiMessageType): String? {
            // The when covers the single enum value, so it returns the stored message or null.
            return when (type) {
                UiMessageType.NOT_SUPPORT_PIP -> notSupportPipMessage
            }
        }

        /**
         * Returns the same fixed string that buildIxmeRioUri appends as the "version" parameter,
         * so the two literals have to be changed together.
         */
        @JvmStatic
        override fun getSDKVersion(): String {
            return "1.7.1.1"
        }

        @JvmStatic
        override fun intentPlay(context: Context, data: IxmeRioPlayerData): Intent {
            // Prepares the map the way a launch does and returns the player Intent without
            // starting it. The campaign key and referrer stay in the map. The referrer is cut to
            // 1024 characters, so a 2000-character referrer is sent as its first 1024.
            queryParameters["ck"] = data.campaignKey
            if (data.referrer != null) queryParameters["referrer"] = data.referrer?.take(1024)
            queryParameters["eSlSid"] = IxmeRioCommon.makeIxmerioSeesionId()
            // videoViewIntent overwrites the eSlSid stored just above with the id passed here. The
            // URL and the Intent therefore carry the same session id.
            return videoViewIntent(context, IxmeRioCommon.makeIxmerioSeesionId())
        }


        /**
         * Set from player code. showDialogFragment returns without showing anything while it is
         * null, and release clears it.
         */
        internal var playerFragmentManager: FragmentManager? = null


        /**
         * pip 모드 화면 크기 비율
         */
        private var pipRatio: IxmeRioPIPRatio = IxmeRioPIPRatio.RATIO_9X16


        private var isKeepAspectOnTabletPortrait = true

        @JvmStatic
        @Deprecated(message = "Not used.")
        override fun setKeepAspectOnTabletPortrait(value: Boolean) {
            isKeepAspectOnTabletPortrait = value
        }

        @JvmStatic
        @Deprecated(message = "Not used.")
        override fun isKeepAspectOnTabletPortrait(): Boolean {
            return isKeepAspectOnTabletPortrait
        }


        /**
         * Shared by both setter and getter pairs, which are aliases of each other. Default is PIP,
         * and resetOptions restores it.
         */
        private var actionTypeOnHandleNavigation: ActionType = ActionType.PIP

        @JvmStatic
        override fun setActionTypeOnHandleNavigation(type: ActionType) {
            actionTypeOnHandleNavigation = type
        }

        @JvmStatic
        override fun setNextActionOnHandleNavigation(type: ActionType) {
            actionTypeOnHandleNavigation = type
        }

        @JvmStatic
        override fun getNextActionOnHandleNavigation(): ActionType {
            return actionTypeOnHandleNavigation
        }

        @JvmStatic
        override fun getActionTypeOnHandleNavigation(): ActionType {
            return actionTypeOnHandleNavigation
        }

        /**
         * Default is false, and resetOptions restores it.
         */
        private var isEnterPipModeOnBackPressed = false

        @JvmStatic
        override fun setEnterPipModeOnBackPressed(isEnterPipModeOnBackPressed: Boolean) {
            this.isEnterPipModeOnBackPressed = isEnterPipModeOnBackPressed
        }

        @JvmStatic
        override fun isEnterPipModeOnBackPressed(): Boolean {
            return isEnterPipModeOnBackPressed
        }


        @JvmStatic
        override fun setPIPRatio(pipRatio: IxmeRioPIPRatio) {
            this.pipRatio = pipRatio
        }


        @JvmStatic
        override fun getPIPRatio(): IxmeRioPIPRatio {
            return pipRatio
        }

        /**
         * 이어폰 분리 시 재생 유지 여부
         */
        private var isKeepPlayVideoOnHeadphoneUnplugged = false

        /**
         * Written only together with the keep flag, through setKeepPlayVideoOnHeadphoneUnplugged.
         */
        private var isMuteVideoOnHeadphoneUnplugged = false

        @JvmStatic
        override fun setKeepPlayVideoOnHeadphoneUnplugged(isKeep: Boolean, isMute: Boolean) {
            // Both flags are replaced in one call. resetOptions sets both back to false.
            isKeepPlayVideoOnHeadphoneUnplugged = isKeep
            isMuteVideoOnHeadphoneUnplugged = isMute
        }

        @JvmStatic
        override fun isKeepPlayVideoOnHeadphoneUnplugged(): Boolean {
            return isKeepPlayVideoOnHeadphoneUnplugged
        }

        @JvmStatic
        override fun isMuteVideoOnHeadphoneUnplugged(): Boolean {
            return isMuteVideoOnHeadphoneUnplugged
        }

        /**
         * Signal channels to the running player. Each is assigned only inside a Runnable posted to
         * the main looper: PIP by startPictureInPicture, full screen by stopPictureInPicture, user
         * change by play and refreshUserData, close by close, and command messages by
         * sendCommandMessage. The Boolean channels are only ever set to true.
         */
        internal val setPIPModeLiveData: IxmeRioStaticLiveData<Boolean> =
            IxmeRioStaticLiveData<Boolean>()
        internal val setFullModeLiveData: IxmeRioStaticLiveData<Boolean> =
            IxmeRioStaticLiveData<Boolean>()
        internal val changeUserLiveData: IxmeRioStaticLiveData<IxmeRioPlayerChangeUser> =
            IxmeRioStaticLiveData<IxmeRioPlayerChangeUser>()
        internal val closeLiveData: IxmeRioStaticLiveData<Boolean> = IxmeRioStaticLiveData<Boolean>()
        internal val sendCommandMessageLiveData: IxmeRioStaticLiveData<IxmeRioPlayerSendCommandMessage> =
            IxmeRioStaticLiveData<IxmeRioPlayerSendCommandMessage>()


        /**
         * Snapshot of the preview, taken in setPreviewTransitionAnimation. If the capture throws,
         * the earlier value stays.
         */
        internal var transitionBitmap: Bitmap? = null

        @JvmStatic
        override fun hidePreviewPopup() {
            // Delegates to IxmeRioPreview. isShowingPreviewPopup reads the state from
            // IxmeRioBasePreview instead.
            IxmeRioPreview.hidePopup()
        }

        @JvmStatic
        override fun isShowingPreviewPopup(): Boolean {
            return IxmeRioBasePreview.isShowing()
        }

        @JvmStatic
        override fun isRunningPlayer(context: Context?): Boolean {
            // A null context answers false. Otherwise the answer is true only when some task of
            // this app has IxmeRioPlayerActivity on top. A player covered by another activity in
            // its task counts as not running.
            context ?: return false
            return isRunningActivity(context, IxmeRioPlayerActivity::class.java.name)
        }


        /**
         * Default is false, and resetOptions restores it.
         */
        private var isMuteWhenPlayStart = false

        @JvmStatic
        override fun setMuteWhenPlayStart(isMuteWhenPlayStart: Boolean) {
            this.isMuteWhenPlayStart = isMuteWhenPlayStart
        }

        @JvmStatic
        override fun setEnabledPictureInPictureMode(enabled: Boolean) {
            // Default is true. resetOptions does not restore it, so a false value outlives player
            // sessions.
            this.isEnabledPictureInPictureMode = enabled
        }

        @JvmStatic
        override fun isEnabledPictureInPictureMode(): Boolean {
            return isEnabledPictureInPictureMode
        }

        @JvmStatic
        override fun isMuteWhenPlayStart(): Boolean {
            return isMuteWhenPlayStart
        }

        @JvmStatic
        override fun isPlayerScreenCaptureEnabled(): Boolean {
            return isPlayerScreenCaptureEnabled
        }

        @JvmStatic
        override fun setPlayerScreenCaptureEnabled(isPlayerScreenCaptureEnabled: Boolean) {
            // The default depends on the build flavor: false only for "partner", true otherwise.
            // resetOptions leaves it unchanged.
            this.isPlayerScreenCaptureEnabled = isPlayerScreenCaptureEnabled
        }

        @JvmStatic
        override fun isSuccessCampaignJoin(): Boolean {
            return isSuccessCampaignJoin
        }

        @JvmStatic
        @Deprecated(
            "Use `IxmeRioCommon.setTextTypeface(typeface: Typeface?)` instead.",
            ReplaceWith(
                expression = "IxmeRioCommon.setTextTypeface(typeface: Typeface?)",
                imports = []
            )
        )
        override fun setChatViewTypeface(typeface: Typeface?, subTitleTypeface: Typeface?) {
            // Only one typeface is applied: the first when it is non-null, otherwise the second,
            // even if that is null too. Passing (null, bold) therefore sets bold.
            if (typeface != null) {
                IxmeRioCommon.setTextTypeface(typeface)
            } else {
                IxmeRioCommon.setTextTypeface(subTitleTypeface)
            }
        }


        @JvmStatic
        override fun setChatViewTypeface(typeface: Typeface?) {
            // Passes straight through to IxmeRioCommon. A null value is forwarded as is.
            IxmeRioCommon.setTextTypeface(typeface)
        }

        /**
         * Prepared by setPreviewTransitionAnimation and used once by startLivePlayerActivity,
         * which clears it after the launch.
         */
        internal var activityOptionsCompatForPreviewTransitionAnimation: ActivityOptionsCompat? = null


        /**
         * 다른 앱의 오디오와 함께 재생할지 여부
         */
        private var isMixAudio = true

        /**
         * Default is true, and resetOptions restores it.
         */
        private var isAutoResumeVideoOnCallEnded = true

        @JvmStatic
        override fun setAutoResumeVideoOnCallEnded(isResume: Boolean) {
            isAutoResumeVideoOnCallEnded = isResume
        }

        @JvmStatic
        override fun isAutoResumeVideoOnCallEnded(): Boolean {
            return isAutoResumeVideoOnCallEnded
        }

        @JvmStatic
        override fun isAutoCloseWhenAppDestroyed(): Boolean {
            return isAutoCloseWhenAppDestroyed
        }

        @JvmStatic
        override fun setAutoCloseWhenAppDestroyed(isAutoCloseWhenAppDestroyed: Boolean) {
            this.isAutoCloseWhenAppDestroyed = isAutoCloseWhenAppDestroyed
        }

        /**
         * Declared after its accessors. Default is true, and resetOptions restores it.
         */
        private var isAutoCloseWhenAppDestroyed = true

        /**
         * Default is false, meaning the status bar is hidden. resetOptions leaves it unchanged.
         */
        private var isVisibleStatusBar = false

        @JvmStatic
        override fun setVisibleStatusBar(isVisibleStatusBar: Boolean) {
            this.isVisibleStatusBar = isVisibleStatusBar
        }

        @JvmStatic
        override fun isVisibleStatusBar(): Boolean {
            return isVisibleStatusBar
        }


        @JvmStatic
        override fun setHandler(handler: IxmeRioHandler) {
            this.handler = handler
        }


        private fun isRunningActivity(context: Context, className: String?): Boolean {
            // Reads ActivityManager.appTasks, which lists only this app's own tasks. Without an
            // ActivityManager the answer is false.
            val am = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: return false
            try {
                for (recentTaskInfo in am.appTasks) {
                    // Skips tasks whose info or top activity is not available.
                    if (recentTaskInfo.taskInfo == null || recentTaskInfo.taskInfo.topActivity == null) continue
                    if (recentTaskInfo.taskInfo.topActivity?.className == className) return true
                }

            } catch (e: Exception) {

            }
            // Reached when no task has the class on top, or when querying tasks threw an
            // exception.
            return false

        }

        /**
         * Shared map that becomes the player URL's query string. Setters write keys into it
         * directly, buildIxmeRioUri adds and removes keys, and volatilizeParameters drops the
         * one-shot ones. Null values stay in the map but are skipped in the URL. Because the map
         * lives across launches, a key stays until it is replaced, removed, or cleared by
         * clearParameters.
         */
        internal var queryParameters: MutableMap<String, String?> = HashMap<String, String?>()

        /**
         * Kept alongside the map's "shareUrl" key; setShareScheme writes both.
         */
        private var _shareSchemeUrl: String? = null

        internal val shareSchemeUrl: String?
            get() = _shareSchemeUrl


        @JvmStatic
        override fun setPreviewTransitionAnimation(activity: Activity, previewView: View?) {
            // A shared-element launch is prepared only on API 29 and higher. On older versions the
            // next launch has no transition.
            if (Build.VERSION.SDK_INT < 29) return
            if (previewView == null) return
            // Accepts either the preview itself or any view that contains one with id
            // R.id.preview. Anything else returns without preparing a transition.
            val previewView =
                (if (previewView is IxmeRioPreview) previewView else previewView.findViewById<View>(R.id.preview) as? IxmeRioPreview)
                    ?: return
            //exclude landscape
            if (previewView.getTransitionView().width > previewView.getTransitionView().height) return
            //exclude tablet
            if (activity.isTablet()) return
            // The options are only stored here; the next startLivePlayerActivity uses them. For
            // example, a 300x400 transition view on a phone prepares options, while a 400x300 view
            // or a tablet returns before this point.
            activityOptionsCompatForPreviewTransitionAnimation = ActivityOptionsCompat.makeSceneTransitionAnimation(
                activity,
                previewView.getTransitionView(),
                previewView.getTransitionView().transitionName
            )
            // A failed bitmap capture is printed and leaves transitionBitmap as it was. The
            // transition options stay set.
            try {
                transitionBitmap = previewView.getCurrentBitmap()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }


        // 시스템바 색상 설정
        internal var systemBarColorData = IxmeRioPlayerSystemBarColorData()

        internal fun isTransparentStatusBar(): Boolean {
            // Compares for exact equality with Color.TRANSPARENT, which is 0. A fully transparent
            // color with RGB bits, such as 0x00FFFFFF, is therefore not treated as transparent.
            return systemBarColorData.statusBarColor == Color.TRANSPARENT
        }

        internal fun isTransparentNavigationBar(): Boolean {
            // Uses the same exact-equality test against Color.TRANSPARENT for the navigation bar
            // color.
            return systemBarColorData.navigationBarColor == Color.TRANSPARENT
        }

        internal fun isTaskBarIsOpened(): Boolean {
            // Returns the flag carried by whatever IxmeRioPlayerSystemBarColorData was stored
            // last.
            return systemBarColorData.isTaskBarOpened
        }

        @JvmStatic
        @Deprecated(
            message = "Use `IxmeRio.setSystemBarColor(IxmeRioPlayerSystemBarColorData().apply { statusBarColor = Color.TRANSPARENT })` instead.",
            replaceWith = ReplaceWith(
                expression = "IxmeRio.setSystemBarColor(IxmeRioPlayerSystemBarColorData().apply { statusBarColor = Color.TRANSPARENT })",
                imports = []
            )
        )
        override fun setStatusBarTransparent(isTransparent: Boolean) {
            // Replaces the whole system bar data with a new instance whose status bar color is
            // transparent. A navigation bar color set earlier through setSystemBarColor is
            // replaced by that new instance's default.
            val systemBarColor = IxmeRioPlayerSystemBarColorData()
            systemBarColor.statusBarColor = Color.TRANSPARENT
            setSystemBarColor(systemBarColor)
        }

        @JvmStatic
        override fun setSystemBarColor(data: IxmeRioPlayerSystemBarColorData) {
            // Stores the caller's object itself. Later changes the caller makes to it are seen by
            // isTransparentStatusBar and the other readers.
            systemBarColorData = data
        }

        private fun getCampaignKey(): String? {
            // Null until a key reaches "ck" through setCampaignKey, a play overload, intentPlay or
            // makeLandingUrl. clearParameters removes it.
            return queryParameters["ck"]
        }


        @JvmStatic
        override fun setMixWithOthers(isMix: Boolean) {
            // Turns mixing on or off without touching onAudioFocusListener, so it can undo the
            // mixing change made by setSoundFocusHandling.
            this.isMixAudio = isMix
        }

        @JvmStatic
        override fun isMixWithOthers(): Boolean {
            return isMixAudio
        }

        internal fun downloadCoupon(
            context: Context,
            couponNumber: String,
            ixmerioHandlerCallback: IxmeRioHandlerCallback
        ) {
            // Without a handler the request is logged and dropped, and the callback is never
            // invoked.
            if (handler == null) {
                Log.d(TAG, ERROR_HANDLER_WAS_NOT_SET)
                return
            }

            // The handler is expected to answer through ixmerioHandlerCallback.
            handler?.handleDownloadCoupon(context, couponNumber, ixmerioHandlerCallback)
            logInternal(
                "IxmeRioLogType.CALLBACK",
                "handleDownloadCoupon >> couponId=$couponNumber"
            )
        }

        internal fun onError(context: Context, error: IxmeRioCommonError) {
            if (handler == null) {
                Log.d(TAG, ERROR_HANDLER_WAS_NOT_SET)
                return
            }
            // Both handler overloads are called in turn. The string form gets the code as text,
            // and an empty message when the error has none. The typed form follows.
            handler?.onError(context, error.code.toString(), error.message ?: "")
            handler?.onError(context, error)
            logInternal("IxmeRioLogType.CALLBACK", "onError >> ${error}")
        }

        internal fun customAction(
            context: Context,
            id: String,
            type: String,
            payload: JSONObject,
            ixmerioHandlerCallback: IxmeRioHandlerCallback
        ) {
            if (handler == null) {
                Log.d(TAG, ERROR_HANDLER_WAS_NOT_SET)
                return
            }
            // The payload is delivered twice, first as the JSONObject and then as its string form.
            // A handler that implements both overloads acts on every action twice.
            handler?.handleCustomAction(context, id, type, payload, ixmerioHandlerCallback)
            handler?.handleCustomAction(context, id, type, payload.toString(), ixmerioHandlerCallback)
            logInternal(
                "IxmeRioLogType.CALLBACK",
                "handleCustomAction >> id=$id, type=$type, payload=$payload"
            )
        }

        internal fun changedPlayerStatus(isPipMode: Boolean, playerLifecycle: PlayerLifecycle) {
            // Without a handler the LiveData is not updated either. getPlayerStatusLiveData
            // observers see changes only while some handler is set, which every
            // startLivePlayerActivity launch guarantees.
            if (handler == null) {
                Log.d(TAG, ERROR_HANDLER_WAS_NOT_SET)
                return
            }
            _playerStatusLiveData.value = IxmeRioPlayerStatus(isPipMode, playerLifecycle)
            handler?.onChangedPlayerStatus(isPipMode, playerLifecycle)
            logInternal(
                "IxmeRioLogType.CALLBACK",
                "onChangedPlayerStatus >> isPipMode=$isPipMode, playerLifecycle=${playerLifecycle.name}"
            )
        }


        /**
         * @suppress
         */
        internal fun navigation(context: Context, url: String) {
            // Logs and drops the navigation URL when no handler is set. Otherwise the URL is
            // passed to handleNavigation.
            if (handler == null) {
                Log.d(TAG, ERROR_HANDLER_WAS_NOT_SET)
                return
            }
            handler?.handleNavigation(context, url)
            logInternal("IxmeRioLogType.CALLBACK", "handleNavigation >> url=$url")
        }

        @JvmStatic
        override fun setShareScheme(scheme: String?) {
            // A null scheme stores a null map value, which the build skips, so "shareUrl"
            // disappears from the next URL.
            queryParameters["shareUrl"] = scheme
            this._shareSchemeUrl = scheme
        }


        @JvmStatic
        override fun setSoundFocusHandling(onAudioFocusListener: OnAudioFocusListener?) {
            // Turns mixing off even when the listener is null. A later setMixWithOthers(true)
            // turns mixing back on while the listener stays set.
            isMixAudio = false
            this.onAudioFocusListener = onAudioFocusListener
        }

        /**
         * The readiness check used by the launch and command methods. init fills it.
         */
        private fun getContext(): Context? = IxmeRioCommon.atomicContext.get()

        /**
         * Null or empty means buildIxmeRioUri falls back to its fixed default page.
         */
        private var endpoint: String? = null

        private fun isAlive(context: Context?): Boolean {
            // Counts activities across this app's tasks, skipping any task whose only activity is
            // the player. For example, one task holding just the player plus one task with 3
            // activities gives a count of 3, so the answer is true. A null context, a missing
            // ActivityManager or an exception gives false.
            val cntx = context ?: return false
            val manager = cntx.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: return false
            return (try {
                var activityCount = 0
                for (task in manager.appTasks) {
                    if (task.taskInfo == null) continue
                    if (task.taskInfo.numActivities == 1 && task.taskInfo.topActivity != null) {
                        if (task.taskInfo.topActivity?.className == IxmeRioPlayerActivity::class.java.name) {
                            continue
                        }
                    }
                    activityCount += task.taskInfo.numActivities
                }
                (activityCount > 0)
            } catch (e: Exception) {
                return false
            })
        }

        /**
         * Restores the listed playback options and disposes IxmeRioCommon. PIP enablement, screen
         * capture, status bar visibility, resize mode, system bar colors, the handler and the
         * parameter map are left unchanged.
         */
        internal fun resetOptions() {
            actionTypeOnHandleNavigation = ActionType.PIP
            pipRatio = IxmeRioPIPRatio.RATIO_9X16
            isKeepPlayVideoOnHeadphoneUnplugged = false
            isMuteVideoOnHeadphoneUnplugged = false
            isAutoResumeVideoOnCallEnded = true
            isEnterPipModeOnBackPressed = false
            isAutoCloseWhenAppDestroyed = true
            isMuteWhenPlayStart = false
            isMixAudio = true
            IxmeRioCommon.dispose()
            // Both loader settings go back to 0, so no color and no drawable remain configured.
            progressColor = 0
            animationImageDrawable = 0
        }


        @JvmStatic
        override fun getAuthToken(): String? {
            // Reads the map, not IxmeRioCommon. Before any build it holds what setAuthToken
            // stored. After a build it holds the token copied in then, which may be an empty
            // string.
            return queryParameters["tk"]
        }

        @JvmStatic
        override fun getAppVersion(): String? {
            // Null until setAppVersion is called or a build fills it from the package info.
            // clearParameters removes it again.
            return queryParameters[APP_VERSION]
        }


        @JvmStatic
        @Deprecated("Use `IxmeRio.play(context: Context, data: IxmeRioPlayerData)` instead.")
        override fun play(context: Context, campaignKey: String) {
            // Always starts a new player with a fresh session id, without checking for a running
            // player.
            queryParameters["ck"] = campaignKey
            startLivePlayerActivity(context, IxmeRioCommon.makeIxmerioSeesionId())

        }

        @JvmStatic
        @Deprecated("Use `IxmeRio.play(context: Context, data: IxmeRioPlayerData)` instead.")
        override fun play(context: Context, campaignKey: String, refresh: Boolean) {
            if (getContext() == null) {
                Log.d(TAG, ERROR_NOT_INITIALIZED)
                return
            }
            val currentCampaignKey = queryParameters["ck"]
            // Counts as the same campaign only when a key is stored and equals the requested one.
            val isSameCampaignKey = currentCampaignKey != null && currentCampaignKey == campaignKey
            // Refreshes in place only when all five conditions hold. For example, with "A" stored,
            // the player in PIP and refresh true, play("A") sends the rebuilt URL through
            // changeUserLiveData, while play("B") relaunches.
            if (isSuccessCampaignJoin && isRunningPlayer(getContext()) && isSameCampaignKey && refresh && status == Status.PIP) {
                Handler(Looper.getMainLooper()).post {
                    changeUserLiveData.value = IxmeRioPlayerChangeUser(buildIxmeRioUri().toString())
                }
            } else {
                queryParameters["eSlSid"] = IxmeRioCommon.makeIxmerioSeesionId()
                play(context, campaignKey)
            }
        }

        /**
         * Does nothing before IxmeRioCommon has a context. An empty handler is installed when
         * none is set, so later callbacks reach a handler rather than logging that none is set.
         */
        private fun startLivePlayerActivity(context: Context?, ixmerioSessionId: String) {
            if (getContext() == null) {
                Log.d(TAG, ERROR_NOT_INITIALIZED)
                return
            }
            if (handler == null) {
                // The empty handler means later forwarders reach a handler and no longer log that
                // none is set.
                handler = object : IxmeRioHandler {}
            }
            // With prepared options, the activity starts with their bundle, and the options are
            // then cleared even if context was null. They therefore serve one launch at most.
            if (activityOptionsCompatForPreviewTransitionAnimation == null) {
                context?.startActivity(videoViewIntent(context, ixmerioSessionId))

            } else {
                context?.let { context ->
                    context.startActivity(
                        videoViewIntent(
                            context,
                            ixmerioSessionId
                        ), activityOptionsCompatForPreviewTransitionAnimation?.toBundle()
                    )
                }
                activityOptionsCompatForPreviewTransitionAnimation = null

            }
        }

        @JvmStatic
        override fun showPreviewPopup(activity: Activity, data: IxmeRioPreviewData) {
            // Shows nothing while the player is on top of a task or the activity is finishing.
            if (isRunningPlayer(activity)) return
            if (activity.isFinishing) return
            IxmeRioPreview.showPopup(
                activity,
                data
            )

        }


        @JvmStatic
        @Deprecated("Use `IxmeRio.showPreviewPopup(activity: Activity, data: IxmeRioPreviewData)` instead.")
        override fun showPreviewPopup(
            activity: Activity,
            accessKey: String,
            campaignKey: String,
            canTransition: Boolean,
            canVibrated: Boolean,
            useCloseButton: Boolean,
            position: IxmeRioPreviewPositionConfig
        ) {
            // This overload checks only for a running player. The separate arguments are copied
            // into a new IxmeRioPreviewData before showing.
            if (isRunningPlayer(activity)) return
            IxmeRioPreview.showPopup(
                activity,
                IxmeRioPreviewData(
                    activity,
                    accessKey,
                    campaignKey
                ).apply {
                    this.canTransition = canTransition
                    this.canVibrated = canVibrated
                    this.useCloseButton = useCloseButton
                    this.position = position
                })
        }

        @JvmStatic
        override fun showShareDialog(intent: Intent) {
            // Without a listener it logs an error built from string resources, which need the
            // stored context. Before init it returns silently.
            if (onShareListener == null) {
                if (getContext() != null) {
                    val tag = getContext()?.getString(R.string.ixmerio_common_log_tag)
                    val message = getContext()?.getString(R.string.ixmerio_common_null_log, "Not init") ?: return
                    Log.e(tag, message)
                }
                return
            }
            onShareListener?.onShare(intent)
        }

        @JvmStatic
        override fun showShareDialog(url: String) {
            // Same rule as the Intent overload: it logs only when a context exists and otherwise
            // returns silently.
            if (onShareListener == null) {
                if (getContext() != null) {
                    val tag = getContext()?.getString(R.string.ixmerio_common_log_tag)
                    val message = getContext()?.getString(R.string.ixmerio_common_null_log, "Not init") ?: return
                    Log.e(tag, message)
                }
                return
            }
            onShareListener?.onShare(url)
        }

        /**
         * Guards against registering twice: registerActivityListener returns while a callback
         * object is held. Registration happens only when the stored context is an Application.
         */
        private var activityLifecycleCallbacks: Application.ActivityLifecycleCallbacks? = null
        internal fun registerActivityListener() {
            if (activityLifecycleCallbacks != null) {
                return
            }
            activityLifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {
                override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

                override fun onActivityStarted(activity: Activity) {}

                override fun onActivityResumed(activity: Activity) {}

                override fun onActivityPaused(activity: Activity) {}

                override fun onActivityStopped(activity: Activity) {}

                override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

                override fun onActivityDestroyed(activity: Activity) {}
            }
            (getContext() as? Application)?.registerActivityLifecycleCallbacks(activityLifecycleCallbacks)
        }

        /**
         * Unregisters and clears the field, so the next registerActivityListener creates and
         * registers a new callback.
         */
        internal fun unregisterActivityListener() {
            (getContext() as? Application)?.unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks)
            activityLifecycleCallbacks = null
        }


        @JvmStatic
        @Deprecated("Use `IxmeRioCommon.sendCommandMessage(command: String?, payload: Map<String, Any?>)` instead.")
        @Throws(JSONException::class)
        override fun sendCommandMessage(command: String?, payload: String?) {
            // A null payload becomes an empty string, which JSONObject rejects with the declared
            // JSONException. Valid text such as {"a":1} becomes a one-entry map and goes through
            // the Map overload.
            sendCommandMessage(command, JSONObject(payload ?: "").toMap() ?: emptyMap())
        }


        /**
         * Copies only the top level. Nested JSONObject or JSONArray values, and JSONObject.NULL,
         * are stored unchanged.
         */
        private fun JSONObject?.toMap(): Map<String, Any?>? {
            if (this == null) {
                return null
            }
            val map: MutableMap<String, Any> = HashMap()
            val keysItr = keys()
            while (keysItr.hasNext()) {
                val key = keysItr.next()
                val value = this[key]
                map[key] = value
            }
            return map
        }

        @JvmStatic
        override fun sendCommandMessage(command: String?, payload: Map<String, Any?>) {
            if (getContext() == null) {
                Log.d(TAG, ERROR_NOT_INITIALIZED)
                return
            }
            // Posted to the main looper because setting a LiveData value has to happen on the main
            // thread, which lets callers use any thread. Before init, the message is dropped with
            // a debug log.
            Handler(Looper.getMainLooper()).post {
                sendCommandMessageLiveData.value = IxmeRioPlayerSendCommandMessage(command, payload)
            }
        }

        @JvmStatic
        override fun startPictureInPicture() {
            if (getContext() == null) {
                Log.d(TAG, ERROR_NOT_INITIALIZED)
                return
            }
            // Only signals the request by posting true. Before init, nothing is posted.
            Handler(Looper.getMainLooper()).post {
                setPIPModeLiveData.value = true
            }

        }

        @JvmStatic
        override fun setUsingLocalLanding(isUsingLocalLanding: Boolean) {
            this.usingLocalLanding = isUsingLocalLanding
        }


        @JvmStatic
        override fun stopPictureInPicture() {
            if (getContext() == null) {
                Log.d(TAG, ERROR_NOT_INITIALIZED)
                return
            }
            // Posts true to the full-mode channel; before init it logs and returns.
            Handler(Looper.getMainLooper()).post {
                setFullModeLiveData.value = true
            }

        }

        @JvmStatic
        @Deprecated("Use `IxmeRio.play(context: Context, data: IxmeRioPlayerData)` instead. IxmeRioPlayerData `keepWindowStateOnPlayExecuted` argument")
        override fun fullSize() {
            // Relaunches only while status is PIP. It uses the stored context and a fresh session
            // id, and it rebuilds the URL from the current map.
            if (status == Status.PIP) {
                startLivePlayerActivity(getContext(), IxmeRioCommon.makeIxmerioSeesionId())
            }
        }

        @JvmStatic
        override fun sendEvent(
            context: Context,
            name: String,
            feature: IxmeRioLog.Feature,
            refer: String?,
            extras: Map<String, Any>?
        ) {
            // One log record goes to three handler hooks in order: onReceivedCommand as
            // "EVENT_LOG" JSON, then log, then onEvent. With no handler the record is built and
            // dropped without a log line.
            IxmeRioLog.Data(name, feature.text, refer, extras).also {
                handler?.onReceivedCommand(context, "EVENT_LOG", it.toJSONObject())
                handler?.log(it)
                handler?.onEvent(context, it)
            }


        }

        @JvmStatic
        override fun sendEvent(
            context: Context,
            name: String,
            feature: IxmeRioLog.Feature,
            extras: Map<String, Any>?
        ) {
            // Uses the stored campaign key as refer, which is null when no key is set.
            sendEvent(context, name, feature, getCampaignKey(), extras)
        }


        @JvmStatic
        @Deprecated("Use `IxmeRio.showPreviewPopup(activity: Activity, data: IxmeRioPreviewData)` instead.")
        override fun showPreviewPopup(data: IxmeRioPreviewData) {
            // Returns without showing when the data has no activity. It makes no running-player or
            // finishing check.
            IxmeRioPreview.showPopup(
                data.activity ?: return,
                data
            )
        }


        @JvmStatic
        @Deprecated("Use `IxmeRio.play(context: Context, data: IxmeRioPlayerData)` instead.")
        override fun play(campaignKey: String) {
            queryParameters["ck"] = campaignKey
            // Launches from the stored context with a fresh session id and no running-player
            // check.
            startLivePlayerActivity(getContext(), IxmeRioCommon.makeIxmerioSeesionId())
        }

        @JvmStatic
        override fun play(context: Context, data: IxmeRioPlayerData) {
            // A fresh session id per call. The internal overload also serves callers that supply
            // their own id.
            play(context, data, IxmeRioCommon.makeIxmerioSeesionId())

        }


        internal fun play(context: Context, data: IxmeRioPlayerData, ixmerioSessionId: String) {
            if (getContext() == null) {
                Log.d(TAG, ERROR_NOT_INITIALIZED)
                return
            }
            // True when the caller asks to keep the window and the player is in InAppPIP. That
            // case skips a new launch even for a different campaign: with "A" stored, play with
            // "B" only refreshes user data.
            var onUnpredicatedStatus = data.keepWindowStateOnPlayExecuted && status == Status.InAppPIP

            var campaignKey: String? = getCampaignKey() ?: null
            // True only when a key is stored and equals the requested key.
            var shouldCheckCampaignKey =
                campaignKey != null && campaignKey == data.campaignKey

            // Capped at 1024 characters. It is removed again right after the next URL build.
            if (data.referrer != null) queryParameters["referrer"] = data.referrer?.take(1024)
            // A fresh launch happens unless the InAppPIP keep case applies, and only when the join
            // has not succeeded, the player is not on top of a task, or the key differs. For
            // example, with "A" stored and the player running, a request for "B" launches "B".
            var shouldMoveToLandingPage =
                !onUnpredicatedStatus && (!isSuccessCampaignJoin || !isRunningPlayer(getContext()) || !shouldCheckCampaignKey)
            if (shouldMoveToLandingPage) {
                campaignKey = data.campaignKey
                launchPlayer(campaignKey, ixmerioSessionId, context)
            } else if (!shouldMoveToLandingPage) {
                // With keepWindowStateOnPlayExecuted, a player in PIP or InAppPIP keeps its window
                // and only gets its user data refreshed. None and Full fall through to a relaunch.
                if (data.keepWindowStateOnPlayExecuted) {
                    when (status) {
                        Status.PIP, Status.InAppPIP -> {
                            refreshUserData()
                            return
                        }
                        Status.None -> {}
                        Status.Full -> {}
                    }
                }
                // Reached only when the stored key matches the requested one, so this relaunches
                // the same campaign with a new session id.
                launchPlayer(getCampaignKey(), ixmerioSessionId, context)
            }

        }


        @JvmStatic
        override fun close() {
            if (getContext() == null) {
                Log.d(TAG, ERROR_NOT_INITIALIZED)
                return
            }
            // Only posts the close signal. Before init, nothing is posted.
            Handler(Looper.getMainLooper()).post {
                closeLiveData.value = true
            }

        }

        @JvmStatic
        override fun mute() {
            // Does nothing until a listener is registered through setOnAudioMuteListener; unmute
            // below follows the same rule.
            if (onAudioMuteListener != null) {
                onAudioMuteListener?.onMute()
            }
        }

        @JvmStatic
        override fun unmute() {
            if (onAudioMuteListener != null) {
                onAudioMuteListener?.onUnmute()
            }
        }

        @JvmStatic
        @Deprecated(
            "Use `IxmeRio.setUser(user: IxmeRioCommonUser?)` instead.",
            ReplaceWith(
                expression = "IxmeRio.setUser(user: IxmeRioCommonUser?)",
                imports = []
            )
        )
        override fun setUser(user: IxmeRioUser) {
            // Converts to the common user type and delegates. This overload has no null path.
            setUser(user.toCommonUser())
        }

        @JvmStatic
        override fun setUser(user: IxmeRioCommonUser?) {
            // A non-null user is stored in IxmeRioCommon, and also stored against the access key
            // when one is set. Null clears authentication. In both cases the map changes only at
            // the next buildIxmeRioUri.
            user?.let {
                IxmeRioCommon.setUser(it)
                IxmeRioCommon.accessKey?.let { accessKey ->
                    IxmeRioCommon.setUser(accessKey, it)
                }
            } ?: run {
                IxmeRioCommon.clearAuth()
            }
        }


        private fun videoViewIntent(context: Context, ixmerioSessionId: String): Intent {
            // Written before the build, so the URL's eSlSid matches the id given to the Intent.
            queryParameters["eSlSid"] = ixmerioSessionId
            val uri = buildIxmeRioUri()
            return IxmeRioPlayerActivity.intent(
                context,
                uri.toString(),
                ixmerioSessionId
            )

        }


        internal fun makeLandingUrl(accessKey: String, campaignKey: String, referrer: String?): String {
            // Sets the referrer, access key and campaign key, then returns a built URL without
            // starting anything. The build consumes the referrer and "_from".
            referrer?.let {
                queryParameters["referrer"] = referrer.take(1024)
            }
            return makeLandingUrl(accessKey, campaignKey)
        }

        /**
         * Builds the player URL from the shared parameter map, and writes into that map as it
         * goes. Access key, user fields, token, ad id and UTM values are copied from
         * IxmeRioCommon. App version and "_from" are filled in only when missing. Every entry is
         * appended as a query parameter, followed by "version". The one-shot keys are then
         * removed, so they affect this URL only.
         */
        private fun buildIxmeRioUri(): Uri {
            // Copied to a local so the null-or-empty check and the use see the same value.
            val localEndpoint = endpoint
            val path = if (!localEndpoint.isNullOrEmpty()) {
                localEndpoint
            } else {
                "https://www.player.example/v1/sdk.html"
            }
            // A IxmeRioCommon access key overrides any "ak" already in the map.
            IxmeRioCommon.accessKey?.let { queryParameters["ak"] = it }
            // User fields with non-null values are written as strings, so a numeric value 30
            // becomes "30". Null fields are skipped, which leaves any older value for that key in
            // the map. With no user, every user key is removed.
            IxmeRioCommon.user?.let { user -> queryParameters.putAll(user.toMap().filterValues { it != null }.mapValues { it.value.toString() }) } ?: run {
                IxmeRioCommonUser.toKey().forEach {
                    queryParameters.remove(it)
                }
            }
            // "tk" is always present. It is overwritten with IxmeRioCommon's current JWT, or an
            // empty string when there is none or it is empty. A value stored directly in the map
            // by setAuthToken does not survive a build.
            queryParameters["tk"] = IxmeRioCommon.getAuthToken() ?: ""
            // One ad identifier fills two keys with the same value. When it is null, both keys
            // keep whatever they held.
            IxmeRioCommon.adIdentifier?.let { adIdentifier ->
                queryParameters["adIdentifier"] = adIdentifier
                queryParameters["gaId"] = adIdentifier
            }

            IxmeRioCommon.anonId?.let {
                queryParameters["anonId"] = it
            }
            IxmeRioCommon.ceId?.let {
                queryParameters["ceId"] = it
            }
            IxmeRioCommon.utmSource?.let {
                queryParameters["utm_source"] = it
            }
            IxmeRioCommon.utmMedium?.let {
                queryParameters["utm_medium"] = it
            }
            IxmeRioCommon.utmCampaign?.let {
                queryParameters["utm_campaign"] = it
            }
            IxmeRioCommon.utmContent?.let {
                queryParameters["utm_content"] = it
            }

            // A version from setAppVersion wins. Otherwise the package versionName is read once
            // and kept in the map for later builds. A failed lookup is logged and leaves the key
            // unset.
            if (queryParameters[APP_VERSION].isNullOrEmpty()) {
                try {
                    if (getContext() == null) {
                        Log.d(TAG, ERROR_NOT_INITIALIZED)
                    } else {
                        getContext()?.packageName?.let { packageName ->
                            getContext()?.packageManager?.let { packageManager ->
                                val pinfo = packageManager.getPackageInfo(packageName, 0)
                                queryParameters[APP_VERSION] = pinfo.versionName
                            }
                        }
                    }
                } catch (e: Exception) {
                    errorIxmeRioLog(e)
                }
            }
            // The default source is SDK_DIRECT, lowercased with the default locale. Callers
            // wanting another source call setFromForAnalytics before the build.
            if (!queryParameters.containsKey("_from")) {
                setFromForAnalytics(IxmeRioAnalytics.From.SDK_DIRECT)
            }

            // Parameters are appended in HashMap iteration order, so their order in the URL is not
            // fixed. Uri.Builder encodes each key and value, and "version" always comes last.
            val uriBuilder = Uri.parse(path).buildUpon()
            queryParameters.forEach {
                if (it.value != null) uriBuilder.appendQueryParameter(it.key, it.value)
            }
            uriBuilder.appendQueryParameter("version", "1.7.1.1")

            // Runs after all parameters are appended, so the one-shot keys appear in this URL and
            // are gone from the next one.
            volatilizeParameters()
            return uriBuilder.build()
        }

        internal fun setFromForAnalytics(from: IxmeRioAnalytics.From) {
            // Written into the map. Only the next build uses it, because volatilizeParameters
            // removes it afterwards.
            queryParameters["_from"] = from.name.lowercase(Locale.getDefault())
        }

        internal fun logInternal(type: String, message: String) {
            // Writes only a debug log. The type is text inside the message, not a log level.
            debugIxmeRioLog("IxmeRio Log internal type : ${type} message : ${message}")
        }

        // 한 번의 실행에만 쓰이는 파라미터를 제거
        private fun volatilizeParameters() {
            queryParameters.remove("_from")
            queryParameters.remove("referrer")
        }

        private fun refreshUserData() {
            // The URL is built inside the posted Runnable, so it uses the map as it stands when
            // the main thread runs it, and consumes the one-shot keys then.
            Handler(Looper.getMainLooper()).post {
                changeUserLiveData.value = IxmeRioPlayerChangeUser(buildIxmeRioUri().toString())
            }
        }

        private fun launchPlayer(campaignKey: String?, ixmerioSessionId: String, context: Context?) {
            // Stores the campaign key and session id before starting, so the URL built in
            // videoViewIntent carries both.
            queryParameters["ck"] = campaignKey
            queryParameters["eSlSid"] = ixmerioSessionId
            startLivePlayerActivity(context, ixmerioSessionId)
        }
        private fun makeLandingUrl(accessKey: String, campaignKey: String): String {
            // The explicit access key is written first, but the build replaces it with
            // IxmeRioCommon's access key when one is set.
            queryParameters["ak"] = accessKey
            queryParameters["ck"] = campaignKey
            return buildIxmeRioUri().toString()
        }

        @JvmStatic
        override fun addParameter(key: String, value: String?) {
            // Any key goes straight into the URL query. A key the build writes itself, such as
            // "tk", "ak" or "utm_source", is overwritten at build time. A null value is kept but
            // skipped.
            queryParameters[key] = value
        }

        /**
         * Updates IxmeRioCommon and the map together. Null removes the key rather than storing
         * null.
         */
        @JvmStatic
        override fun setUtmSource(source: String?) {
            // IxmeRioCommon and the map are updated together.
            IxmeRioCommon.setUtmSource(source)
            if (source == null) {
                queryParameters.remove("utm_source")
            } else {
                queryParameters["utm_source"] = source
            }
        }

        @JvmStatic
        override fun setUtmMedium(medium: String?) {
            // Same pattern as setUtmSource: null removes the key from the map.
            IxmeRioCommon.setUtmMedium(medium)
            if (medium == null) {
                queryParameters.remove("utm_medium")
            } else {
                queryParameters["utm_medium"] = medium
            }
        }

        @JvmStatic
        override fun setUtmCampaign(campaign: String?) {
            // Same pattern as setUtmSource: null removes the key from the map.
            IxmeRioCommon.setUtmCampaign(campaign)
            if (campaign == null) {
                queryParameters.remove("utm_campaign")
            } else {
                queryParameters["utm_campaign"] = campaign
            }
        }

        @JvmStatic
        override fun setUtmContent(utmContent: String?) {
            // Same pattern as setUtmSource: null removes the key from the map.
            IxmeRioCommon.setUtmContent(utmContent)
            if (utmContent == null) {
                queryParameters.remove("utm_content")
            } else {
                queryParameters["utm_content"] = utmContent
            }
        }

        @JvmStatic
        override fun removeParameter(key: String) {
            // Removing a key the build fills, such as "tk" or "ak", only lasts until the next
            // build writes it again.
            queryParameters.remove(key)
        }


        @JvmStatic
        override fun setAppVersion(appVersion: String) {
            // Takes precedence over the package version name, because the build fills the key only
            // when it is missing or empty.
            queryParameters[APP_VERSION] = appVersion
        }


        @JvmStatic
        override fun setEndpoint(endpoint: String?) {
            // Read at every URL build. Passing null or an empty string goes back to the default
            // page.
            this.endpoint = endpoint
        }

        internal fun release() {
            // Clears the fragment manager, so showDialogFragment returns early until the player
            // sets it again. Setting the LiveData value requires the main thread.
            playerFragmentManager = null
            _playerStatusLiveData.value = IxmeRioPlayerStatus(false, null)
        }


        /**
         * Stored both in IxmeRioCommon and in the map. The URL build prefers IxmeRioCommon's
         * value.
         */
        @JvmStatic
        override fun setAccessKey(accessKey: String) {
            IxmeRioCommon.setAccessKey(accessKey)
            queryParameters["ak"] = accessKey
        }


        @JvmStatic
        override fun setCampaignKey(campaignKey: String) {
            // Writes only the map. The next play or launch overwrites it with its own key.
            queryParameters["ck"] = campaignKey

        }

        @JvmStatic
        override fun setAuthToken(authToken: String) {
            // Stored in IxmeRioCommon as well as the map.
            IxmeRioCommon.setAuthToken(authToken)
            queryParameters["tk"] = authToken
        }

        @JvmStatic
        override fun getPlayerStatusLiveData(): LiveData<IxmeRioPlayerStatus> {
            return _playerStatusLiveData
        }

        @JvmStatic
        @Deprecated(
            message = "Use `IxmeRio.setAccessKey(accessKey: String)` instead.",
            replaceWith = ReplaceWith(
                expression = "IxmeRio.setAccessKey(accessKey: String)",
                imports = []
            )
        )
        override fun configure(accessKey: String) {
            // Same as setAccessKey, so the key reaches both IxmeRioCommon and the map.
            setAccessKey(accessKey)
        }

        @JvmStatic
        override fun init(app: Application) {
            // Stores the application context, so IxmeRio holds no reference to an activity. The
            // launch and command methods work only after this.
            IxmeRioCommon.getAtomicContext().set(app.applicationContext)
            // 저장해 둔 guest uid 를 다시 쓰고, 기기 식별용 ceId 는 한 번 만들어 계속 쓴다
            val preferences = IxmeRioPreferencesUtilImpl(app.applicationContext)
            IxmeRioCommon.setGuestUid(preferences.getGuestUid())
            IxmeRioCommon.setCeId(preferences.getCeId() ?: IxmeRioCommon.makeIxmerioCeId())
        }

        @JvmStatic
        @Deprecated("Use `IxmeRio.setUtmSource(utmSource: String?)` instead.")
        override fun setAdId(adId: String?) {
            // Writes only the "adId" map key. That is separate from IxmeRioCommon.adIdentifier,
            // which fills "adIdentifier" and "gaId" during the build.
            if (adId == null) {
                queryParameters.remove("adId")
            } else {
                queryParameters["adId"] = adId
            }
        }

        @JvmStatic
        override fun getPlayerFragmentManager(): FragmentManager? {
            return playerFragmentManager
        }

        internal fun clearParameters() {
            // Empties the whole map, including ak, ck, UTM values and the app version. The
            // map-backed getters return null until the keys are set again or rebuilt.
            queryParameters.clear()
        }


        @JvmStatic
        override fun resetUser() {
            // The cast picks the common-user overload, so null clears authentication.
            setUser(null as IxmeRioCommonUser?)
        }

        @JvmStatic
        override fun showDialogFragment(fragment: DialogFragment?) {
            // Needs a non-null fragment, a player fragment manager and a state that is not yet
            // saved; otherwise it returns without showing anything.
            if (fragment == null) return

            val manager = playerFragmentManager ?: return
            // After the state is saved, the transaction is skipped entirely rather than queued.
            if (manager.isStateSaved) return
            try {
                // Dismisses any earlier custom dialog first, so only one fragment is tracked at a
                // time.
                closeDialogFragment()
                customerDialogFragment = fragment
                manager.beginTransaction().add(fragment, "IxmeRio")
                    .commitNowAllowingStateLoss()
                // The commit runs synchronously. The dismiss listener is attached only if the
                // dialog already exists at this point. It keeps the fragment's own dismiss
                // handling and stops tracking the fragment before calling the player's listener.
                if (fragment.dialog != null) {
                    fragment.dialog?.setOnDismissListener { dialog ->
                        fragment.onDismiss(dialog)
                        if (customerDialogFragment === fragment) customerDialogFragment = null
                        onCustomDialogDismissListener?.onDismiss(dialog)
                    }
                }
            } catch (e: Exception) {
                // A failed add is logged and the fragment stops being tracked.
                errorIxmeRioLog(e)
                customerDialogFragment = null
            }
        }

        @JvmStatic
        override fun showDialogFragment() {
            customerDialogFragment?.let { fragment ->
                try {
                    // Shows the existing dialog again without a fragment transaction. Nothing
                    // happens when no fragment is tracked or it has no dialog.
                    fragment.dialog?.show()

                } catch (e: Exception) {
                    errorIxmeRioLog(e)
                }
            }
        }

        @JvmStatic
        override fun hideDialogFragment() {
            customerDialogFragment?.let { fragment ->
                try {
                    // Hides the dialog but keeps the fragment tracked, so showDialogFragment() can
                    // bring it back.
                    fragment.dialog?.hide()

                } catch (e: Exception) {
                    errorIxmeRioLog(e)
                }
            }
        }

        @JvmStatic
        override fun closeDialogFragment() {
            customerDialogFragment?.let { fragment ->
                try {
                    // Dismisses and stops tracking the fragment. If the dismiss throws, the
                    // fragment stays tracked.
                    fragment.dismissAllowingStateLoss()
                    customerDialogFragment = null
                } catch (e: Exception) {
                    errorIxmeRioLog(e)
                }
            }
        }

        @JvmStatic
        override fun getStatus(): Status {

            // Returns the value last stored through setStatus, or None if it was never set.
            return status
        }
    }
}
