/*
 * Registers the device with the server through the "deviceCert.m" call and keeps the consent
 * flags, app user id and encryption key that come back. buildDeviceCertJson gathers app, device
 * and locale values from SdkSettings and DeviceInfo. requestDeviceCert sends them, and only on
 * code "000" does saveCertResult write the response into persistent storage before the caller's
 * callback runs. requestDeviceCertWithFlags wraps that flow and hands the three flags to a
 * DeviceCertCallback by reading the fields saveCertResult filled in.
 */
package com.tms.sdk.api.request;

import android.content.Context;

import com.tms.sdk.api.ApiClient;
import com.tms.sdk.common.util.DataKeyUtil;
import com.tms.sdk.common.util.DeviceInfo;
import com.tms.sdk.common.util.Logger;
import com.tms.sdk.common.util.SdkSettings;

import model.ApiResult;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceCertRequest2 extends BaseRequest {
    /**
     * 設備認證結果flag 1.notiFlag 푸시허용설정플래그 2.mktFlag 광고허용플래그 3. privateFlag
     * 개인정보수집동의플래그
     */
    private String notiFlag2, mktFlag2, privateFlag2;

    public DeviceCertRequest2(Context context) {
        super(context);
    }

    /**
     * Each field is read and then stored before the next one is read. If "mktFlag" is missing,
     * notiFlag2 has already been set, while mktFlag2, privateFlag2, the saved mkt/private flags,
     * appUserId and encKey keep their earlier values.
     */
    private void saveCertResult(JSONObject json) {
        try {
            notiFlag2 = json.getString("notiFlag");
            mktFlag2 = json.getString("mktFlag");
            privateFlag2 = json.getString("privateFlag");
            DataKeyUtil.setValue(context, "noti_flag", notiFlag2);
            DataKeyUtil.setValue(context, "mkt_flag", mktFlag2);
            DataKeyUtil.setValue(context, "private_flag", privateFlag2);
            SdkSettings.setAppUserId(context, json.getString("appUserId"));
            SdkSettings.setEncKey(context, json.getString("encKey"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public JSONObject buildDeviceCertJson() {
        try {
            JSONObject data = new JSONObject();
            data.put("appKey", SdkSettings.getAppKey(context));
            data.put("uuid", SdkSettings.getUuid(context));
            data.put("pushToken", SdkSettings.getRegistrationId(context));
            data.put("appVer", DeviceInfo.getAppVersion(context));
            data.put("custId", SdkSettings.getCustId(context));
            data.put("sdkVer", "3.9.36");
            data.put("os", "A");
            data.put("osVer", DeviceInfo.getOsVersion());
            data.put("device", DeviceInfo.getModel());
            data.put("sessCnt", "1");
            data.put("naCode", DeviceInfo.getLocaleCountry(context));
            data.put("langCode", DeviceInfo.getLocaleLanguage(context));

            return data;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reached only if a put throws; requestDeviceCert then passes this null straight to
        // api.request as the body.
        return null;
    }

    public void requestDeviceCert(final ApiClient.ResponseCallback callback) {
        try {
            api.request("deviceCert.m", buildDeviceCertJson(), new ApiClient.ResponseCallback() {
                @Override
                public void onResult(String code, JSONObject json) {
                    // The response is stored only on code "000"; the caller's callback still runs
                    // for every other code and receives the raw json.
                    if ("000".equals(code)) {
                        saveCertResult(json);
                    }

                    if (callback != null) {
                        callback.onResult(code, json);
                    }
                }
            });
        } catch (Exception e) {
            // If api.request throws, the exception is only logged and callback is never called.
            Logger.info(e.toString());
        }
    }

    public interface DeviceCertCallback {
        /**
         * @param result API 응답 결과
         * @param notiFlag 푸시수신허용 설정플래그
         * @param mktFlag 광고수신허용 설정플래그
         * @param privateFlag 개인정보 수집동의 설정플래그
         */
        void onResult(ApiResult result, String notiFlag, String mktFlag, String privateFlag);
    }

    public void requestDeviceCertWithFlags(final DeviceCertCallback callback) {
        // Clearing first means the callback reports "" for any flag the response did not set,
        // instead of a value left over from an earlier call.
        notiFlag2 = "";
        mktFlag2 = "";
        privateFlag2 = "";

        requestDeviceCert(new ApiClient.ResponseCallback() {
            @Override
            public void onResult(String code, JSONObject json) {
                if (callback == null) {
                    Logger.warn("callback is null");
                    return;
                }

                // The inner callback in requestDeviceCert runs saveCertResult before this
                // callback, so on "000" the fields already hold the new flags.
                callback.onResult(
                    new ApiResult(code, extractMessage(json), json),
                    notiFlag2,
                    mktFlag2,
                    privateFlag2
                );
            }
        });
    }
}
