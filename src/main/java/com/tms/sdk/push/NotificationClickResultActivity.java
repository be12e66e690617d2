/*
 * Activity opened when a push notification is clicked; on creation and on each new intent it keeps
 * the intent, checks the push extras and reacts to the click. For a valid push (message id, title,
 * message and type all present) it broadcasts a badge click and, when the intent targets the
 * configured click activity and action, stops the slide or animated rich-push service. The public
 * getters and read requests all work on the stored intent, so they return early until onCreate or
 * onNewIntent has run.
 */
package com.tms.sdk.push;

import android.app.Activity;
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
import model.PushMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 푸시메시지 클릭의 결과를 직접 가질 수 있는 Activity.
 */
public class NotificationClickResultActivity extends Activity implements PushConstants {
    /**
     * Set in onCreate and onNewIntent; the public methods treat null here as not initialized.
     */
    private Context appContext;
    /**
     * The latest click intent; onNewIntent replaces it, so the getters always describe the most
     * recent click.
     */
    private Intent clickIntent;

    /**
     * 클릭 Activity 로 전달된 인텐트이면 richPushType 에 해당하는 서비스를 중지한다.
     */
    private void stopPushService(Intent event) {
        // Both the component class name and the action must match the values from SdkSettings;
        // otherwise no service is stopped.
        boolean isValidAction = SdkSettings.getClickActivityClass(appContext).equals(event.getComponent().getClassName())
                && SdkSettings.getClickActivityAction(appContext).equals(event.getAction());
        if (!isValidAction) {
            return;
        }
        String serviceType = event.getStringExtra("richPushType");
        if (TextUtils.isEmpty(serviceType)) {
            return;
        }
        Intent serviceIntent;

        // "S" maps to the slide service and "A" to the animated service; any other value stops
        // nothing.
        if ("S".equals(serviceType)) {
            serviceIntent = new Intent(appContext, NotificationSlideService.class);

        } else if ("A".equals(serviceType)) {
            serviceIntent = new Intent(appContext, NotificationAnimatedService.class);

        } else {
            return;
        }

        appContext.stopService(serviceIntent);
    }

    /**
     * A push counts as valid only when msgId, title, message and type are all non-empty.
     */
    private boolean isValidPush(Bundle bundle) {
        PushMessage pushMessage = new PushMessage(bundle);

        if (StringUtils.isEmpty(pushMessage.msgId)) {
            return false;
        }
        if (StringUtils.isEmpty(pushMessage.title)) {
            return false;
        }
        if (StringUtils.isEmpty(pushMessage.message)) {
            return false;
        }
        if (StringUtils.isEmpty(pushMessage.type)) {
            return false;
        }

        return true;
    }

    private void sendBadgeClick(Intent event) {
        Intent service = new Intent(appContext, PushReceiver.class);
        service.setAction("pushreceiver.badge.action");
        service.putExtras(event.getExtras());
        // Badge type 2 marks a click; the broadcast carries the full click extras.
        service.putExtra("pushreceiver.badge.type", 2);
        appContext.sendBroadcast(service);

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appContext = getApplicationContext();
        clickIntent = getIntent();

        // The badge broadcast comes before stopping the service, and both are skipped for an
        // invalid push.
        if (isValidPush(clickIntent.getExtras())) {
            sendBadgeClick(clickIntent);
            stopPushService(clickIntent);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Stores the new intent so later getter calls read this click rather than the previous
        // one.
        appContext = getApplicationContext();
        clickIntent = intent;

        if (isValidPush(intent.getExtras())) {
            sendBadgeClick(intent);
            stopPushService(intent);
        }
    }

    /**
     * appLinkUrl 를 반환합니다.
     *
     * @return appLinkUrl
     */
    public String getAppLinkUrl() {
        if (appContext == null || clickIntent == null) {
            Logger.error("[NotificationClickResultActivity] must be declared \"super.onNewIntent(intent);\" first");
            return null;
        }

        // The link is the "l" key of the push's JSON data; a missing key or invalid JSON logs an
        // error and returns null.
        String pushData = new PushMessage(clickIntent.getExtras()).data;
        if (TextUtils.isEmpty(pushData)) {
            Logger.error("[NotificationClickResultActivity] getPushMsg() onParsed error");
            return null;
        }

        try {
            JSONObject jsonObject = new JSONObject(pushData);
            String appLinkUrl = jsonObject.getString("l");
            if (TextUtils.isEmpty(appLinkUrl)) {
                Logger.info("[NotificationClickResultActivity] getPushMsg() appLinkUrl is empty");
                return null;
            }
            return appLinkUrl;

        } catch (JSONException e) {
            Logger.error("[NotificationClickResultActivity] getPushMsg() onParsed error");
            return null;
        }
    }

    /**
     * PushMessage를 직접 반환합니다. null일 경우 에러를 확인해주세요.
     *
     * @return PushMessage
     */
    public PushMessage getPushMessage() {
        if (appContext == null || clickIntent == null) {
            Logger.error("[NotificationClickResultActivity] must be declared \"super.onNewIntent(intent);\" first");
            return null;
        }

        // Built fresh from the stored intent's extras on each call.
        PushMessage pushMessage = new PushMessage(clickIntent.getExtras());
        return pushMessage;
    }

    /**
     * 현재 받은 메세지에 대한 Read요청을 서버에 보냅니다.
     */
    public void readMessage(final ApiClient.ResponseCallback callback) {
        if (appContext == null || clickIntent == null) {
            Logger.error("[NotificationClickResultActivity] must be declared \"super.onNewIntent(intent);\" first");
            return;
        }

        // A null callback is only logged; the read request is still sent.
        if (callback == null) {
            Logger.info("[NotificationClickResultActivity] requestReadMsg() callback is null");
        }

        PushMessage pushMessage = new PushMessage(clickIntent.getExtras());
        String msgId = pushMessage.msgId;

        // Without a message id no request is sent and the callback is not called.
        if (TextUtils.isEmpty(msgId)) {
            Logger.info("[NotificationClickResultActivity] requestReadMsg() msgId is null");
            return;
        }

        ReadMsgRequest readMsgRequest = new ReadMsgRequest(appContext);
        // Uses the ResponseCallback form; readMessageRequest below does the same with a
        // ReadMsgCallback.
        readMsgRequest.readMsgById(msgId, callback);
    }

    /**
     * 현재 받은 메세지에 대한 Read요청을 서버에 보냅니다.
     *
     * @param callback 액션의 실행 결과는 {@link com.tms.sdk.api.request.ReadMsgRequest.ReadMsgCallback} 에 전달됩니다.
     */
    public void readMessageRequest(final ReadMsgRequest.ReadMsgCallback callback) {
        if (appContext == null || clickIntent == null) {
            Logger.error("[NotificationClickResultActivity] must be declared \"super.onNewIntent(intent);\" first");
            return;
        }

        // As in readMessage, a null callback does not stop the request.
        if (callback == null) {
            Logger.info("[NotificationClickResultActivity] requestReadMsg() callback is null");
        }

        PushMessage pushMessage = new PushMessage(clickIntent.getExtras());
        String msgId = pushMessage.msgId;

        if (TextUtils.isEmpty(msgId)) {
            Logger.info("[NotificationClickResultActivity] requestReadMsg() msgId is null");
            return;
        }

        ReadMsgRequest readMsgRequest = new ReadMsgRequest(appContext);
        // Sends the read by message id and reports the outcome through the ReadMsgCallback.
        readMsgRequest.readMsgByIdWithResult(msgId, callback);
    }
}
