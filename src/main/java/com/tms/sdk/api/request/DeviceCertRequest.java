package com.tms.sdk.api.request;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;

import com.tms.sdk.common.util.DataKeyUtil;
import com.tms.sdk.common.util.DateUtil;
import com.tms.sdk.common.util.DeviceInfo;
import com.tms.sdk.common.util.Logger;
import com.tms.sdk.common.util.SdkSettings;
import com.tms.sdk.common.util.StringUtils;
import com.tms.sdk.api.ApiClient;
import com.tms.sdk.TmsManager;
import com.tms.sdk.push.mqtt.MqttService;

import java.net.URI;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import model.ApiResult;

public class DeviceCertRequest extends BaseRequest {

    public interface CertCallback {
        void onResult(ApiResult res);
    }

    public DeviceCertRequest(Context context) {
        super(context);
    }

    @SuppressLint("DefaultLocale")
    private boolean applyCertResult(JSONObject json) {
        try {
            SdkSettings.setAppUserId(context, json.getString("appUserId"));
            SdkSettings.setEncKey(context, json.getString("encKey"));

            if (json.has("license")) {
                SdkSettings.setLicenseFlag(context, json.getString("license"));
                if ("E".equals(SdkSettings.getLicenseFlag(context)) || "P".equals(SdkSettings.getLicenseFlag(context))) {
                    context.stopService(new Intent(context, MqttService.class));
                }
            }

            if (json.has("sdkHalt")) {
                SdkSettings.setSdkLockFlag(context, json.getString("sdkHalt"));
                if ("Y".equals(SdkSettings.getSdkLockFlag(context))) {
                    context.stopService(new Intent(context, MqttService.class));
                }
            }

            DataKeyUtil.setValue(context, "api_log_flag", json.getString("collectApiLogFlag"));
            DataKeyUtil.setValue(context, "private_log_flag", json.getString("collectPrivateLogFlag"));

            if (!StringUtils.isEmpty(SdkSettings.getCustId(context))) {
                DataKeyUtil.setValue(context, "logined_cust_id", SdkSettings.getCustId(context));
            }

            String notiFlag = json.getString("notiFlag");
            String otherFlag = json.getString("mktFlag");
            DataKeyUtil.setValue(context, "noti_flag", notiFlag);
            DataKeyUtil.setValue(context, "mkt_flag", otherFlag);

            JSONArray readList = SdkSettings.getReadList(context);
            if (readList != null) {
                if (readList.length() > 0) {
                    // ReadMsgResendScheduler를 시작한다 (AlarmManager로 재전송 예약)
                    Intent intent = new Intent(context, ReadMsgResendScheduler.class);
                    intent.setAction(ReadMsgResendScheduler.ACTION_RESEND_START_FROM_DEVICECERT);
                    context.sendBroadcast(intent);
                }
            }

            JSONArray clickArray = SdkSettings.getJsonArrayPref(context, "click_list");
            if (clickArray.length() > 0) {
                MsgClickRequest clickRequest = new MsgClickRequest(context);
                clickRequest.sendClicks(clickArray, new ApiClient.ResponseCallback() {
                    @Override
                    public void onResult(String resultCode, JSONObject json) {
                        if ("000".equals(resultCode)) {
                            prefs.putString("click_list", "");
                        }
                    }
                });
            } else {
                Logger.info("clickArray is null");
            }

            // Mqtt Service 처리
            if ("Y".equals(SdkSettings.getMqttFlag(context))) {
                String privateFlag = json.getString("privateFlag");
                DataKeyUtil.setValue(context, "private_flag", privateFlag);

                if ("Y".equals(privateFlag)) {
                    String privateProtocol = json.getString("privateProtocol");

                    try {
                        // mqtt 서버 url
                        URI url = new URI(SdkSettings.getMqttServerUrl(context));
                        String scheme;
                        if ("S".equals(privateProtocol)) {
                            scheme = privateProtocol.toLowerCase() + "sl";
                        } else if (!"S".equals(privateProtocol)) {
                            scheme = "tcp";
                        } else {
                            scheme = privateProtocol.toLowerCase() + "sl";
                        }
                        // protocol 비교
                        if (scheme.equals(url.getScheme())) {
                            DataKeyUtil.setValue(context, "private_protocol", privateProtocol);
                        } else {
                            // protocol 변경된 경우 Service 중지
                            DataKeyUtil.setValue(context, "private_protocol", privateProtocol);
                            context.stopService(new Intent(context, MqttService.class));
                        }
                    } catch (NullPointerException e) {
                        DataKeyUtil.setValue(context, "private_protocol", privateProtocol);
                    }

                } else {
                    try {   // mqtt 서비스 중지
                        context.stopService(new Intent(context, MqttService.class));
                    } catch (Exception ignore) {
                    }
                }
            }

            if (!"".equals(DataKeyUtil.getValue(context, "api_log_flag")) || !"".equals(DataKeyUtil.getValue(context, "private_log_flag"))) {
                collectOneDayLog();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }

    private void collectOneDayLog() {
        String yesterday = DataKeyUtil.getValue(context, "yesterday");
        String currentDate = DateUtil.currentDate();

        // oneday_log 값 초기화
        boolean b = false;
        try {
            b = DateUtil.isLaterDate(yesterday, currentDate);
        } catch (Exception ignore) {
        }
        if (b) {
            DataKeyUtil.setValue(context, "oneday_log", "");
        }

        if (!"".equals(DataKeyUtil.getValue(context, "oneday_log"))) {
            if (yesterday.equals("")) {
                yesterday = DateUtil.currentDate();
                DataKeyUtil.setValue(context, "yesterday", yesterday);
            }
            new CollectLogRequest(context).sendLogs(yesterday, null);
        }
    }

    /**
     * 인증 요청 JSON 생성 (userData 미포함)
     *
     * @return 요청 JSON
     */
    public JSONObject buildCertBody() {
        return buildCertJson(null);
    }

    /**
     * 인증 요청 JSON 생성
     *
     * @param userData 사용자 데이터 (선택)
     * @return 요청 JSON
     */
    public JSONObject buildCertJson(JSONObject userData) {
        try {
            JSONObject json = new JSONObject();

            // 기본 파라미터만 입력
            json.put("appKey", SdkSettings.getAppKey(context));
            json.put("uuid", SdkSettings.getUuid(context));
            json.put("pushToken", SdkSettings.getRegistrationId(context));
            json.put("appVer", DeviceInfo.getAppVersion(context));
            json.put("custId", SdkSettings.getCustId(context));
            json.put("sdkVer", "3.9.36");
            json.put("os", "A");
            // 디바이스 정보
            json.put("osVer", DeviceInfo.getOsVersion());
            json.put("device", DeviceInfo.getModel());
            json.put("sessCnt", "1");

            // 국가/언어
            json.put("naCode", DeviceInfo.getLocaleCountry(context));
            json.put("langCode", DeviceInfo.getLocaleLanguage(context));

            // 사용자 필드
            if (userData != null) {
                json.put("userData", userData);
            }

            return json;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 인증 요청: 응답 콜백 (userData 미지정)
     *
     * @param callback 응답 콜백
     */
    public void requestCert(final ApiClient.ResponseCallback callback) {
        sendCert(null, callback);
    }

    /**
     * 인증 요청: ApiResult 기반 콜백 (userData 미지정)
     *
     * @param callback 결과 콜백
     */
    public void requestCertWithResult(final CertCallback callback) {
        sendCertWithResult(null, callback);
    }

    /**
     * 인증 요청: 응답 콜백 (userData 포함)
     *
     * @param userData 사용자 데이터
     * @param callback 응답 콜백
     */
    public void sendCert(final JSONObject userData, final ApiClient.ResponseCallback callback) {
        // 런처 배지 자동 초기화
        if (SdkSettings.isLauncherBadgeEnabled(context) && SdkSettings.isLauncherBadgeAutoClearEnabled(context)) {
            TmsManager.getInstance(context).sendBadgeClearBroadcast(false);
        }

        if (!SdkSettings.getCustId(context).equals(DataKeyUtil.getValue(context, "logined_cust_id"))) {
            // login id가 다를경우 새로운 고객이 로그인한 경우로 보고 로그 전부 삭제
            Logger.info("DeviceCert:new user");
            logDb.clearAll();
        }

        boolean created = DeviceInfo.refreshDeviceUuid(context);
        Logger.info("Device Cert request get UUID : " + (created ? "Created" : "Exists"));

        try {
            JSONObject json = buildCertJson(userData);

            api.request("deviceCert.m", json, new ApiClient.ResponseCallback() {
                @Override
                public void onResult(String resultCode, JSONObject json) {
                    if ("000".equals(resultCode)) {
                        SdkSettings.setDeviceCertStatus(context, "devicecert_complete");
                        applyCertResult(json);
                    }
                    if (callback != null) {
                        callback.onResult(resultCode, json);
                    }
                }
            });
        } catch (Exception e) {
            Logger.info(e.toString());
        }
    }

    /**
     * 인증 요청: ApiResult 기반 콜백 (userData 포함)
     *
     * @param userData 사용자 데이터
     * @param callback 결과 콜백
     */
    public void sendCertWithResult(final JSONObject userData, final CertCallback callback) {
        sendCert(userData, new ApiClient.ResponseCallback() {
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
