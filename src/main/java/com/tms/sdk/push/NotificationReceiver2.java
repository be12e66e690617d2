/*
 * Handles a notification broadcast. Each delivery stores the context and intent, logs the action
 * and rich-push type, and, when the action is non-empty, stops the slide or animated service if
 * the intent matches the receiver class and action configured in SdkSettings. The public methods
 * then work from the stored intent: getPushData rebuilds a PushMessage, getAppLinkUrl reads the
 * "l" value from its JSON data, and the two read-confirmation methods pass the message id to
 * ReadMsgRequest. Called before onReceive, each logs an error and returns null or nothing.
 */
package com.tms.sdk.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import com.tms.sdk.PushConstants;
import com.tms.sdk.api.ApiClient;
import com.tms.sdk.api.request.ReadMsgRequest;
import com.tms.sdk.common.util.Logger;
import com.tms.sdk.common.util.SdkSettings;

import model.PushMessage;

/**
 * Push Notification 수신 Intent를 처리하고 Rich Push 서비스를 중지합니다.
 */
public class NotificationReceiver2 extends BroadcastReceiver implements PushConstants {
    /**
     * Null until onReceive runs; the public methods check it first.
     */
    private Context context;
    /**
     * Broadcast intent from the last onReceive call, read by all public methods.
     */
    private Intent intent;

    /**
     * Slide 및 Animated Push 서비스를 중지합니다.
     */
    private void stopRichPushService(Intent intent) {
        // 수신한 intent와 SDK에서 설정한 NotificationReceiver Class 및
        // Action이 같은지 확인합니다.
        if (SdkSettings.getNotiReceiverClass(context).equals(intent.getComponent().getClassName())
                && SdkSettings.getNotiReceiverAction(context).equals(intent.getAction())) {
            String notiKey = intent.getStringExtra("richPushType");
            Intent rService;

            if (TextUtils.isEmpty(notiKey)) {
                return;
            }

            // "A" stops the animated service and "S" the slide service; an empty or other value
            // stops nothing.
            if ("A".equals(notiKey)) {
                rService = new Intent(context, NotificationAnimatedService.class);
            } else if ("S".equals(notiKey)) {
                rService = new Intent(context, NotificationSlideService.class);
            } else {
                return;
            }

            context.stopService(rService);
        }

    }

    /**
     * App Link URL을 조회합니다.
     */
    public String getAppLinkUrl() {
        if (this.context != null && this.intent != null) {
            Bundle extras = this.intent.getExtras();
            PushMessage push = new PushMessage(extras);
            String pushMsg = push.data;

            // 패킷 파싱 여부 확인
            if (TextUtils.isEmpty(pushMsg)) {
                Logger.error("[NotificationReceiver] getPushMsg() onParsed error");
                return null;
            }

            // appLink URL이 있으면 반환
            try {
                JSONObject jObject = new JSONObject(pushMsg);
                // getString throws JSONException when "l" is missing, which is caught below and
                // turns into null, the same as malformed JSON or an empty value.
                String jUrl = jObject.getString("l");

                if (TextUtils.isEmpty(jUrl)) {
                    Logger.info("[NotificationReceiver] getPushMsg() appLinkUrl is empty");
                    return null;
                }

                return jUrl;
            } catch (JSONException e) {
                Logger.error("[NotificationReceiver] getPushMsg() onParsed error");
                return null;
            }
        }

        // Reached when onReceive has not yet stored both the context and the intent.
        Logger.error("[NotificationReceiver] must be declared \"super.onReceive(context, intent);\" first");

        return null;
    }

    /**
     * Push 정보를 조회합니다.
     */
    public PushMessage getPushData() {
        if (this.context == null || this.intent == null) {
            Logger.error("[NotificationReceiver] must be declared \"super.onReceive(context, intent);\" first");

            return null;
        }

        PushMessage push = new PushMessage(intent.getExtras());

        return push;
    }

    /**
     * MsgID를 기준으로 Push 읽음 확인을 서버로 전송합니다.
     */
    public void requestReadMsg(final ApiClient.ResponseCallback callback) {
        if (this.context == null || this.intent == null) {
            Logger.error("[NotificationReceiver] must be declared \"super.onReceive(context, intent);\" first");
            return;
        }

        // A null callback is logged but still passed on to the request.
        if (callback == null) {
            Logger.info("[NotificationReceiver] requestReadMsg() callback is null");
        }

        Bundle extras = this.intent.getExtras();
        PushMessage push = new PushMessage(extras);
        String msgId = push.msgId;

        // With no message id, the method returns without contacting ReadMsgRequest.
        if (TextUtils.isEmpty(msgId)) {
            Logger.info("[NotificationReceiver] requestReadMsg() msgId is null");
            return;
        }

        ReadMsgRequest readRequest = new ReadMsgRequest(context);
        readRequest.readMsgById(msgId, callback);
    }

    /**
     * MsgID를 기준으로 Push 읽음 확인을 서버로 전송합니다.
     */
    public void requestReadMsgWithCallback(final ReadMsgRequest.ReadMsgCallback callback) {
        if (this.context == null || this.intent == null) {
            Logger.error("[NotificationReceiver] must be declared \"super.onReceive(context, intent);\" first");
            return;
        }

        if (callback == null) {
            Logger.info("[NotificationReceiver] requestReadMsg() callback is null");
        }

        Bundle extras = this.intent.getExtras();
        PushMessage push = new PushMessage(extras);
        String msgId = push.msgId;

        if (TextUtils.isEmpty(msgId)) {
            Logger.info("[NotificationReceiver] requestReadMsg() msgId is null");
            return;
        }

        ReadMsgRequest readRequest = new ReadMsgRequest(context);
        // Differs from requestReadMsg only in calling readMsgByIdWithResult with a
        // ReadMsgCallback.
        readRequest.readMsgByIdWithResult(msgId, callback);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Stored first so the public methods work even when the action check below fails.
        this.context = context;
        this.intent = intent;

        // Debug log
        StringBuilder sb = new StringBuilder();
        sb.append("[NotificationReceiver] ");
        sb.append("onReceive()");
        // Only intents with a non-empty action log the type and try to stop a service; otherwise
        // only the missing action is logged.
        if (!TextUtils.isEmpty(intent.getAction())) {
            sb.append(" action=" + intent.getAction());
            sb.append(" notificationKey=" + intent.getStringExtra("richPushType"));
            stopRichPushService(intent);
        } else {
            sb.append("intent action is null");
        }
        Logger.info(sb.toString());
    }
}
