/*
 * Logs a customer in through "login.m" and keeps the login state and the push and marketing flags
 * that come back. sendLoginRequest first stores the customer id. If that id differs from the last
 * logged-in one, it empties logDb and resets "max_user_msg_id" to "-1", then sends the body from
 * buildLoginJson. On code "000" saveLoginResult records the logged-in id, the state and the flags,
 * and then the caller's callback runs. loginWithUserData resets the flag fields and passes them to
 * a LoginCallback after saveLoginResult has filled them.
 */
package com.tms.sdk.api.request;

import android.content.Context;
import android.text.TextUtils;

import com.tms.sdk.api.ApiClient;
import com.tms.sdk.common.util.DataKeyUtil;
import com.tms.sdk.common.util.Logger;
import com.tms.sdk.common.util.SdkSettings;
import com.tms.sdk.common.util.StringUtils;

import model.ApiResult;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginRequest extends BaseRequest {
    /**
     * API 응답 값 1.notiFlag : 푸시수신허용 설정플래그 2.mktFlag : 광고수신허용 설정플래그
     */
    private String notiFlag3;
    private String mktFlag3;
    public LoginRequest(Context context) {
        super(context);
    }

    /**
     * The logged-in id comes from SdkSettings.getCustId rather than from the response, and it is
     * stored only when non-empty. A flag missing from the response leaves the earlier flags as
     * they were. The method always returns true.
     */
    private boolean saveLoginResult(JSONObject json) {
        if (!StringUtils.isEmpty(SdkSettings.getCustId(context))) {
            DataKeyUtil.setValue(context, "logined_cust_id", SdkSettings.getCustId(context));
            DataKeyUtil.setValue(context, "logined_state", "Y");
        }

        try {
            notiFlag3 = json.getString("notiFlag");
            mktFlag3 = json.getString("mktFlag");
            DataKeyUtil.setValue(context, "noti_flag", notiFlag3);
            DataKeyUtil.setValue(context, "mkt_flag", mktFlag3);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * userData is added under "userData" only when non-null, so login() sends just the "custId"
     * field.
     */
    public JSONObject buildLoginJson(String custId, JSONObject userData) {
        try {
            JSONObject data = new JSONObject();
            data.put("custId", custId);

            if (userData != null) {
                data.put("userData", userData);
            }

            return data;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    public void login(String custId, final ApiClient.ResponseCallback apiCallback) {
        // custId is not checked here; a null value throws inside sendLoginRequest, where the
        // exception is caught and the callback is never called.
        sendLoginRequest(custId, null, apiCallback);
    }

    /**
     * 콜백 함수를 추가하여 전송 결과 판단
     */
    public interface LoginCallback {
        /**
         * @param result API 응답 결과
         * @param notiFlag 푸시수신허용 설정플래그
         * @param mktFlag 광고수신허용 설정플래그
         */
        void onResult(ApiResult result, String notiFlag, String mktFlag);
    }

    public void loginWithListener(String custId, final LoginCallback apiCallback) {
        loginWithUserData(custId, null, apiCallback);
    }

    public void sendLoginRequest(String custId, final JSONObject userData, final ApiClient.ResponseCallback callback) {
        try {
            // Stored before the request, so the new id is kept even if the login fails.
            DataKeyUtil.setValue(context, "cust_id", custId);

            // 사용자가 변경된 경우엔 결과가 내려오기 전에 저장된 데이터를 지운다.
            if (!custId.equals(DataKeyUtil.getValue(context, "logined_cust_id"))) {
                Logger.info("Login:new user");
                logDb.clearAll(); // 모두 지우고
                DataKeyUtil.setValue(context, "max_user_msg_id", "-1");
            }

            api.request("login.m", buildLoginJson(custId, userData), new ApiClient.ResponseCallback() {
                @Override
                public void onResult(String code, JSONObject json) {
                    if ("000".equals(code)) {
                        saveLoginResult(json);
                    }

                    if (callback != null) {
                        callback.onResult(code, json);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loginWithUserData(String custId, final JSONObject userData, final LoginCallback callback) {
        // An empty or null custId returns without sending a request and without calling callback.
        if (TextUtils.isEmpty(custId)) {
            Logger.warn("custId is empty");
            return;
        }

        notiFlag3 = "";
        mktFlag3 = "";
        sendLoginRequest(custId, userData, new ApiClient.ResponseCallback() {
            @Override
            public void onResult(String code, JSONObject json) {
                if (callback == null) {
                    Logger.warn("callback is null");
                    return;
                }

                // This runs after saveLoginResult, so the fields hold the returned flags on "000"
                // and "" otherwise.
                callback.onResult(new ApiResult(code, extractMessage(json), json), notiFlag3, mktFlag3);
            }
        });
    }
}
