/*
 * Logs the user out through "logout.m" and records the state and flags the server returns.
 * requestLogout clears the customer id, the message cursor and logDb before the request is sent,
 * so local data is gone whatever the result. On code "000" saveLogoutResult marks "logined_state"
 * as "N" and saves the flags. logout resets the flag fields and reports them to a LogoutCallback
 * after that save.
 */
package com.tms.sdk.api.request;

import android.content.Context;

import com.tms.sdk.api.ApiClient;
import com.tms.sdk.common.util.DataKeyUtil;
import com.tms.sdk.common.util.Logger;
import com.tms.sdk.common.util.SdkSettings;

import model.ApiResult;

import org.json.JSONException;
import org.json.JSONObject;

public class LogoutRequest extends BaseRequest {
    /**
     * API 응답 값 notiFlag : 푸시수신허용여부 플래그 mktFlag : 마케팅 수신여부 플래그
     */
    private String notiFlag4;
    private String mktFlag4;

    public LogoutRequest(Context context) {
        super(context);
    }

    private boolean saveLogoutResult(JSONObject json) {
        // The state is written before the flags are parsed, so it becomes "N" even if the response
        // lacks them.
        DataKeyUtil.setValue(context, "logined_state", "N");
        try {
            notiFlag4 = json.getString("notiFlag");
            mktFlag4 = json.getString("mktFlag");
            DataKeyUtil.setValue(context, "noti_flag", notiFlag4);
            DataKeyUtil.setValue(context, "mkt_flag", mktFlag4);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }

    public void requestLogout(final ApiClient.ResponseCallback callback) {
        try {
            // These three steps happen before the server answers and are not undone on failure;
            // "-1" makes the next message request start from the beginning.
            SdkSettings.setCustId(context, "");
            DataKeyUtil.setValue(context, "max_user_msg_id", "-1");
            logDb.clearAll(); // 모두 지운다.

            // The request body is an empty JSON object.
            api.request("logout.m", new JSONObject(), new ApiClient.ResponseCallback() {
                @Override
                public void onResult(String code, JSONObject json) {
                    if ("000".equals(code)) {
                        saveLogoutResult(json);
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

    /**
     * 콜백 함수를 추가하여 전송 결과 판단
     */
    public interface LogoutCallback {
        /**
         * @param result API 응답 결과
         * @param notiFlag 푸시수신허용 설정플래그
         * @param mktFlag 광고수신허용 설정플래그
         */
        void onResult(ApiResult result, String notiFlag, String mktFlag);
    }

    public void logout(final LogoutCallback callback) {
        notiFlag4 = "";
        mktFlag4 = "";
        requestLogout(new ApiClient.ResponseCallback() {
            @Override
            public void onResult(String code, JSONObject json) {
                if (callback == null) {
                    Logger.warn("callback is null");
                    return;
                }

                // The flags are "" unless the response had code "000" and both fields.
                callback.onResult(new ApiResult(code, extractMessage(json), json), notiFlag4, mktFlag4);
            }
        });
    }
}
