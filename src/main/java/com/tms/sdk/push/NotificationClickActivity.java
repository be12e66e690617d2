/*
 * Handles a tap on a push notification. On creation or on a new intent, the activity stores the
 * application context and the delivering intent. When the intent's extras form a complete push
 * message, it broadcasts a badge update to PushReceiver and stops the slide or animated rich-push
 * service. The stored intent then backs the public methods a subclass can call: getPushData and
 * getAppLinkUrl rebuild a PushMessage from its extras, and the two read-confirmation methods pass
 * the message id to ReadMsgRequest. Each public method returns null or does nothing until onCreate
 * or onNewIntent has run.
 */
package com.tms.sdk.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.tms.sdk.PushConstants;
import com.tms.sdk.api.ApiClient;
import com.tms.sdk.api.request.ReadMsgRequest;
import com.tms.sdk.common.util.Logger;
import com.tms.sdk.common.util.SdkSettings;
import com.tms.sdk.common.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

import model.PushMessage;

public class NotificationClickActivity extends androidx.appcompat.app.AppCompatActivity implements PushConstants {
    /**
     * Application context, null until onCreate or onNewIntent sets it; the public methods check it
     * before doing anything.
     */
    private Context context;
    /**
     * Intent that every public method reads. onNewIntent replaces it, so later calls see the
     * newest tap, not what getIntent() returns.
     */
    private Intent intent;

    /**
     * Slide 및 Animated Push 서비스를 중지합니다.
     */
    private void stopRichPushService(Intent intent) {
        // Notification 클릭했을 때 발생하는 intent와 SDK에서 설정한 NotificationClick Class 및
        // Action이 같은지 확인합니다.
        if (SdkSettings.getClickActivityClass(context).equals(intent.getComponent().getClassName())
                && SdkSettings.getClickActivityAction(context).equals(intent.getAction())) {
            String notiKey = intent.getStringExtra("richPushType");
            Intent rService;

            if (TextUtils.isEmpty(notiKey)) {
                return;
            }

            // The extra picks the service to stop: "A" stops the animated one and "S" the slide
            // one. Any other non-empty value returns without stopping anything.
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
     * 유효한 Push 데이터일 경우 true를 반환합니다.
     */
    private boolean isValidPushBundle(Bundle extras) {
        PushMessage pMsg = new PushMessage(extras);

        // All four fields must be non-empty. For example, a bundle with msgId, title and message
        // but no type is rejected, so no badge update is sent and no service is stopped.
        if (StringUtils.isEmpty(pMsg.msgId)
                || StringUtils.isEmpty(pMsg.title)
                || StringUtils.isEmpty(pMsg.message)
                || StringUtils.isEmpty(pMsg.type)) {
            return false;
        }

        return true;
    }

    /**
     * PushReceiver용 Badge 업데이트 Intent를 구성하여 보냅니다.
     */
    private void sendBadgeUpdate(Intent intent) {
        Bundle bundle = intent.getExtras();
        Intent service = new Intent(context, com.tms.sdk.push.PushReceiver.class);
        service.setAction("pushreceiver.badge.action");
        // Forwards every extra of the tap intent so the receiver sees the same push fields, then
        // adds badge type 2.
        service.putExtras(bundle);
        service.putExtra("pushreceiver.badge.type", 2);
        context.sendBroadcast(service);
    }

    /**
     * 앱 링크 URL 조회
     */
    public String getAppLinkUrl() {
        if (this.context != null && this.intent != null) {
            Bundle extras = this.intent.getExtras();
            PushMessage push = new PushMessage(extras);
            String pushMsg = push.data;

            // 패킷 파싱 여부 확인
            if (TextUtils.isEmpty(pushMsg)) {
                Logger.error("[NotificationClickResultActivity] getPushMsg() onParsed error");
                return null;
            }

            // appLink URL이 있으면 반환
            try {
                // getString throws JSONException when the "l" key is missing, which lands in the
                // catch and returns null; an empty value also returns null.
                JSONObject jObject = new JSONObject(pushMsg);
                String jUrl = jObject.getString("l");

                if (TextUtils.isEmpty(jUrl)) {
                    Logger.info("[NotificationClickResultActivity] getPushMsg() appLinkUrl is empty");
                    return null;
                }

                return jUrl;
            } catch (JSONException e) {
                Logger.error("[NotificationClickResultActivity] getPushMsg() onParsed error");
                return null;
            }
        }

        // Reached when neither onCreate nor onNewIntent has stored the context and intent.
        Logger.error("[NotificationClickResultActivity] must be declared \"super.onNewIntent(intent);\" first");

        return null;
    }

    /**
     * Push 데이터 조회
     */
    public PushMessage getPushData() {
        if (this.context == null || this.intent == null) {
            Logger.error("[NotificationClickResultActivity] must be declared \"super.onNewIntent(intent);\" first");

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
            Logger.error("[NotificationClickResultActivity] must be declared \"super.onNewIntent(intent);\" first");
            return;
        }

        // A null callback is only logged; the request below is still sent with it.
        if (callback == null) {
            Logger.info("[NotificationClickResultActivity] requestReadMsg() callback is null");
        }

        Bundle extras = this.intent.getExtras();
        PushMessage push = new PushMessage(extras);
        String msgId = push.msgId;

        // Without a message id, no request is made and the callback is never called.
        if (TextUtils.isEmpty(msgId)) {
            Logger.info("[NotificationClickResultActivity] requestReadMsg() msgId is null");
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
            Logger.error("[NotificationClickResultActivity] must be declared \"super.onNewIntent(intent);\" first");
            return;
        }

        if (callback == null) {
            Logger.info("[NotificationClickResultActivity] requestReadMsg() callback is null");
        }

        Bundle extras = this.intent.getExtras();
        PushMessage push = new PushMessage(extras);
        String msgId = push.msgId;

        if (TextUtils.isEmpty(msgId)) {
            Logger.info("[NotificationClickResultActivity] requestReadMsg() msgId is null");
            return;
        }

        ReadMsgRequest readRequest = new ReadMsgRequest(context);
        // Same guards as requestReadMsg; only the request method and callback type differ.
        readRequest.readMsgByIdWithResult(msgId, callback);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getApplicationContext();

        intent = getIntent();
        final Bundle extras = intent.getExtras();

        // The badge update goes out before the service is stopped. Both are skipped when the
        // extras are not a complete push message.
        if (isValidPushBundle(extras)) {
            sendBadgeUpdate(intent);

            // Notification Service 중지시킨다.
            stopRichPushService(intent);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        context = getApplicationContext();
        // Stored before validation, so the getters read this intent even when it fails the push
        // check.
        this.intent = intent;

        final Bundle extras = intent.getExtras();

        if (isValidPushBundle(extras)) {
            sendBadgeUpdate(intent);

            // Notification Service 중지시킨다.
            stopRichPushService(intent);
        }
    }
}
