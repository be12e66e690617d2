package com.tms.sdk.api.request;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import com.tms.sdk.api.ApiClient;
import com.tms.sdk.common.util.DateUtil;
import com.tms.sdk.common.util.Logger;

import model.ApiResult;

/**
 * clickMsg.m 요청 처리 전용.
 */
public class MsgClickRequest extends BaseRequest {

    /**
     * 단일 클릭 응답 콜백 (ApiResult 기반).
     */
    public interface ClickCallback {
        void onResult(ApiResult result);
    }

    public MsgClickRequest(Context context) {
        super(context);
    }

    private boolean handleClickResponse(JSONObject json) {
        return true;
    }

    /**
     * 단일 클릭 요청 JSON 생성
     *
     * @param msgId 메시지 ID
     * @return 요청 JSON
     */
    public JSONObject buildClickRequest(String msgId) {
        try {
            JSONArray clicks = new JSONArray();
            JSONObject clickObj = new JSONObject();
            clickObj.put("msgId", msgId);
            clickObj.put("linkSeq", "001");
            clickObj.put("linkUrl", "");
            clickObj.put("msgPushType", "");
            clickObj.put("workday", DateUtil.currentDateTime());
            clicks.put(clickObj);

            JSONObject body = new JSONObject();
            body.put("clicks", clicks);
            return body;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 배치 클릭 요청 JSON 생성 (clicks 배열을 그대로 포장)
     *
     * @param clicks 클릭 정보 배열
     * @return 요청 JSON
     */
    public JSONObject buildClicksBody(JSONArray clicks) {
        try {
            JSONObject body = new JSONObject();
            body.put("clicks", clicks);
            return body;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 단일 메시지 클릭 전송 (콜백 기반)
     *
     * @param msgId    메시지 ID
     * @param callback 응답 콜백
     */
    public void sendClick(String msgId, final ApiClient.ResponseCallback callback) {
        try {
            JSONObject body = buildClickRequest(msgId);
            api.request("clickMsg.m", body, new ApiClient.ResponseCallback() {
                @Override
                public void onResult(String resultCode, JSONObject json) {
                    if ("000".equals(resultCode)) {
                        handleClickResponse(json);
                    }
                    if (callback != null) {
                        callback.onResult(resultCode, json);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 단일 메시지 클릭 전송 (ApiResult 기반 콜백)
     *
     * @param msgId    메시지 ID
     * @param callback 클릭 콜백
     */
    public void sendClickWithResult(String msgId, final ClickCallback callback) {
        sendClick(msgId, new ApiClient.ResponseCallback() {
            @Override
            public void onResult(String resultCode, JSONObject json) {
                if (callback == null) {
                    Logger.warn("callback is null");
                    return;
                }
                callback.onResult(new ApiResult(resultCode, extractMessage(json), json));
            }
        });
    }

    /**
     * 배치 클릭 전송 (콜백 기반)
     *
     * @param clicks   clicks 배열
     * @param callback 응답 콜백
     */
    public void sendClicks(JSONArray clicks, final ApiClient.ResponseCallback callback) {
        try {
            JSONObject body = buildClicksBody(clicks);
            api.request("clickMsg.m", body, new ApiClient.ResponseCallback() {
                @Override
                public void onResult(String resultCode, JSONObject json) {
                    if ("000".equals(resultCode)) {
                        handleClickResponse(json);
                    }
                    if (callback != null) {
                        callback.onResult(resultCode, json);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 배치 클릭 전송 (ApiResult 기반 콜백)
     *
     * @param clicks   clicks 배열
     * @param callback 클릭 콜백
     */
    public void sendClicksWithResult(JSONArray clicks, final ClickCallback callback) {
        sendClicks(clicks, new ApiClient.ResponseCallback() {
            @Override
            public void onResult(String resultCode, JSONObject json) {
                if (callback == null) {
                    Logger.warn("callback is null");
                    return;
                }
                callback.onResult(new ApiResult(resultCode, extractMessage(json), json));
            }
        });
    }
}
