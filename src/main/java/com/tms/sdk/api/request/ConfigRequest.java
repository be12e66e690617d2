package com.tms.sdk.api.request;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

import com.tms.sdk.api.ApiClient;
import com.tms.sdk.common.util.DataKeyUtil;
import com.tms.sdk.common.util.Logger;
import model.ApiResult;

public class ConfigRequest extends BaseRequest {

    /** notiFlag 임시 저장. */
    private String notiFlag5;

    /** mktFlag 임시 저장. */
    private String mktFlag5;

    /**
     * setConfig 결과 콜백 인터페이스. 설정 결과 정보를 포함한다.
     */
    public interface ConfigCallback {
        /**
         * 설정 결과 정보를 전달한다.
         *
         * @param result ApiResult
         * @param notiFlag 수신 동의 플래그 (Y/N)
         * @param mktFlag 마케팅 수신 동의 플래그 (Y/N)
         */
		void onResult(ApiResult result, String notiFlag, String mktFlag);
    }

    /**
     * 생성자.
     *
     * @param context Context
     */
    public ConfigRequest(Context context) {
        super(context);
    }

    /**
     * setConfig 요청 body JSON을 생성한다. notiFlag와 mktFlag가 비어 있으면 Y로 설정한다. loginState 값은
     * DataKeyUtil로 저장된 로그인 상태를 사용한다.
     */
    public JSONObject buildConfigBody(final String notiFlag, final String mktFlag) {
        JSONObject config = null;

        try {
            config = new JSONObject();
            // A null or empty flag is sent as "Y". For example, passing "" and "N" sends notiFlag
            // "Y" and mktFlag "N".
            config.put("notiFlag", TextUtils.isEmpty(notiFlag) ? "Y" : notiFlag);
            config.put("mktFlag", TextUtils.isEmpty(mktFlag) ? "Y" : mktFlag);
            // DataKeyUtil returns "" when no login state is stored, so "loginState" is always
            // present in the body.
            config.put("loginState", DataKeyUtil.getValue(context, "logined_state"));
        } catch (Exception e) {
            e.printStackTrace();
            config = null;
        }
        return config;
    }

    /**
     * 서버에 수신 동의 상태를 전송하여 변경한다.
     *
     * @param notiFlag 수신 동의 플래그 (Y/N)
     * @param mktFlag 마케팅 수신 동의 플래그 (Y/N)
     * @param apiCallback 응답을 받을 콜백
     */
    public void setConfig(final String notiFlag, final String mktFlag, final ApiClient.ResponseCallback apiCallback) {
        try {
            // If buildConfigBody fails, null is passed as the body.
            api.request("setConfig.m", buildConfigBody(notiFlag, mktFlag), new ApiClient.ResponseCallback() {
				@Override
				public void onResult(final String code, final JSONObject data) {
                    // 성공 시 응답의 수신 동의 값을 로컬에 저장
                    if ("000".equals(code)) {
                        saveConfig(data);
                    }

                    if (apiCallback != null) {
                        apiCallback.onResult(code, data);
                    }
                }
            });
        } catch (Exception e) {
            // A failure while starting the request is only printed, and apiCallback is not called.
            e.printStackTrace();
        }
    }

    /**
     * 수신 동의 설정 (콜백 버전) setConfig를 요청하고 ApiResult로 결과를 반환한다. 설정 변경 결과를 콜백으로 받을 때 사용
     *
     * @param notiFlag 수신 동의 플래그 (Y/N)
     * @param mktFlag 마케팅 수신 동의 플래그 (Y/N)
     * @param callback 응답을 받을 콜백
     */
    public void setConfigWithResult(final String notiFlag, final String mktFlag, final ConfigCallback callback) {
        // These fields are cleared before each request because saveConfig fills them only from a
        // successful and complete response. Otherwise the callback gets "" instead of flags left
        // over from an earlier call.
        this.notiFlag5 = "";
        this.mktFlag5 = "";

        setConfig(notiFlag, mktFlag, new ApiClient.ResponseCallback() {
            @Override
            public void onResult(String code, JSONObject data) {
                if (callback == null) {
                    Logger.warn("callback is null");
                    return;
                }
                ApiResult result = new ApiResult(code, extractMessage(data), data);
                // These fields hold what saveConfig set. That works because setConfig runs
                // saveConfig before it invokes this callback.
                callback.onResult(result, notiFlag5, mktFlag5);
            }
        });
    }

    /**
     * boolean 값으로 수신 동의를 설정한다. Y/N 문자열로 변환하여 setConfig를 호출한다.
     *
     * @param isNotiFlag 수신 동의 (true=Y, false=N)
     * @param isMktFlag 마케팅 수신 동의 (true=Y, false=N)
     * @param apiCallback 응답을 받을 콜백
     */
    public void setConfigFlags(final boolean isNotiFlag, final boolean isMktFlag,
			final ApiClient.ResponseCallback apiCallback) {
        String notiFlag = (isNotiFlag) ? "Y" : "N";
        String mktFlag = (isMktFlag) ? "Y" : "N";
        setConfig(notiFlag, mktFlag, apiCallback);
    }

    /**
     * boolean 값으로 수신 동의를 설정한다 (콜백 버전). Y/N 문자열로 변환하여 setConfigWithResult를 호출한다.
     *
     * @param isNotiFlag 수신 동의 (true=Y, false=N)
     * @param isMktFlag 마케팅 수신 동의 (true=Y, false=N)
     * @param apiCallback 응답을 받을 콜백
     */
    public void setConfigFlagsWithResult(final boolean isNotiFlag, final boolean isMktFlag,
			final ConfigCallback apiCallback) {
        String notiFlag = (isNotiFlag) ? "Y" : "N";
        String mktFlag = (isMktFlag) ? "Y" : "N";
        setConfigWithResult(notiFlag, mktFlag, apiCallback);
    }

    /**
     * 설정된 수신 동의 정보를 SDK 단에서 저장한다. 서버 응답의 notiFlag/mktFlag를 DataKeyUtil을 통해 로컬에 저장한다.
     *
     * @param jsonObject 서버 응답 데이터
     * @return 저장 성공 시 true
     */
    boolean saveConfig(final JSONObject jsonObject) {
        try {
            // getString throws when a key is missing. If only "mktFlag" is missing, notiFlag5 is
            // already set but neither value is stored locally, and false is returned.
            notiFlag5 = jsonObject.getString("notiFlag");
            mktFlag5 = jsonObject.getString("mktFlag");

            DataKeyUtil.setValue(context, "noti_flag", notiFlag5);
            DataKeyUtil.setValue(context, "mkt_flag", mktFlag5);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
