package com.tms.sdk.api.request;

import android.content.Context;

import org.json.JSONObject;

import com.tms.sdk.api.ApiClient;

public class SessionErrorTestRequest extends BaseRequest {

    /**
     * 생성자.
     *
     * @param context Context
     */
    public SessionErrorTestRequest(Context context) {
        super(context);
    }

    /** 세션 에러 응답 여부를 확인한다. 항상 true를 반환 (기본 구현). */
    private boolean checkSessionError(JSONObject jsonObject) {
        return true;
    }

    /**
     * 세션 에러 테스트를 요청한다.
     *
     * @param apiCallback 응답을 받을 콜백
     */
    public void testSessionError(final ApiClient.ResponseCallback apiCallback) {
        try {
            // This request always carries an empty JSON body.
            api.request("sessionErrorTest.m", new JSONObject(), new ApiClient.ResponseCallback() {
				@Override
				public void onResult(String code, JSONObject data) {
                    // The return value is ignored. apiCallback receives every code unchanged,
                    // whether or not it is a success.
                    checkSessionError(data);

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
}
