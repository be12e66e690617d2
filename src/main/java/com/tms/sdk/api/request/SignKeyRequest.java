/*
 * Fetches a signing key and its password from "getSignKey.m" and stores them under "ssl_sign_key"
 * and "ssl_sign_pass". Both request methods send an app key together with the MQTT server URL.
 * requestSignKey takes the key from SdkSettings, while requestSignKeyForApp uses the one passed
 * in. On code "000" saveSignKeys writes the response, and then the caller's callback receives the
 * code and json unchanged.
 */
package com.tms.sdk.api.request;

import android.content.Context;

import com.tms.sdk.api.ApiClient;
import com.tms.sdk.common.util.DataKeyUtil;
import com.tms.sdk.common.util.SdkSettings;

import org.json.JSONException;
import org.json.JSONObject;

public class SignKeyRequest extends BaseRequest {
    public SignKeyRequest(Context context) {
        super(context);
    }

    /**
     * The values are written in order. If "signKey" is missing, nothing is stored; if only
     * "signPw" is missing, the new key is stored beside the old password. The method always
     * returns true.
     */
    private boolean saveSignKeys(JSONObject json) {
        try {
            DataKeyUtil.setValue(context, "ssl_sign_key", json.getString("signKey"));
            DataKeyUtil.setValue(context, "ssl_sign_pass", json.getString("signPw"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Returns null only if building the object throws.
     */
    public JSONObject buildSignKeyJson() {
        try {
            JSONObject data = new JSONObject();
            data.put("appKey", SdkSettings.getAppKey(context));
            data.put("pUrl", SdkSettings.getMqttServerUrl(context));
            return data;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public JSONObject buildSignKeyJsonForApp(String appKey) {
        try {
            JSONObject data = new JSONObject();
            data.put("appKey", appKey);
            data.put("pUrl", SdkSettings.getMqttServerUrl(context));
            return data;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void requestSignKey(final ApiClient.ResponseCallback callback) {
        try {
            api.request("getSignKey.m", buildSignKeyJson(), new ApiClient.ResponseCallback() {
                @Override
                public void onResult(String code, JSONObject json) {
                    // Nothing is stored for other codes, but the callback still runs.
                    if ("000".equals(code)) {
                        saveSignKeys(json);
                    }

                    if (callback != null) {
                        callback.onResult(code, json);
                    }
                }
            });
        } catch (Exception e) {
            // A send failure is only printed, and callback is not called.
            e.printStackTrace();
        }
    }

    /**
     * Same flow as requestSignKey except for the app key in the body; the result is stored under
     * the same keys, replacing any stored earlier.
     */
    public void requestSignKeyForApp(String appKey, final ApiClient.ResponseCallback callback) {
        try {
            api.request("getSignKey.m", buildSignKeyJsonForApp(appKey), new ApiClient.ResponseCallback() {
                @Override
                public void onResult(String code, JSONObject json) {
                    if ("000".equals(code)) {
                        saveSignKeys(json);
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
}
