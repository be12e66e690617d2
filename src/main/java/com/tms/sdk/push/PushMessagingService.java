/*
 * Receives Firebase Cloud Messaging callbacks and forwards each data message to PushReceiver as a
 * broadcast. onMessageReceived drops null or sender-less messages, then relayToReceiver checks the
 * sender against the configured project id and that PushReceiver is declared before broadcasting.
 * onNewToken saves each non-empty token under "registration_id"; the send callbacks only log.
 */
package com.tms.sdk.push;

import android.content.Intent;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.tms.sdk.PushConstants;
import com.tms.sdk.common.util.DataKeyUtil;
import com.tms.sdk.common.util.Logger;
import com.tms.sdk.common.util.SdkSettings;

import org.json.JSONObject;

public class PushMessagingService extends FirebaseMessagingService implements PushConstants {

	private void relayToReceiver(RemoteMessage remoteMessage) {
		String senderId = SdkSettings.getGcmProjectId(this);

		// A substring test, not equality: the message passes when its sender appears anywhere
		// inside the configured value.
		if (senderId.contains(remoteMessage.getFrom())) {
			if (SdkSettings.isReceiverRegistered(getApplicationContext(), PushReceiver.class)) {

				Intent intent = new Intent(getApplicationContext(), PushReceiver.class);
				// PushReceiver treats any non-empty action other than its badge and registration
				// actions as a push payload.
				intent.setAction("com.google.android.fcm.intent.RECEIVE");
				intent.addCategory(getApplication().getPackageName());
				JSONObject obj = new JSONObject(remoteMessage.getData());
				// The data map becomes a JSON string; PushReceiver.onReceive parses this extra and
				// merges its keys into its own extras.
				intent.putExtra("org.mosquitto.android.mqtt.MSG", obj.toString());
				intent.putExtra("remoteMessage", remoteMessage);
				sendBroadcast(intent);
			} else {
				Logger.error("you must declare " + PushReceiver.class.getCanonicalName() + " on your AndroidManifest.xml first");
			}
		} else {
			Logger.error("No Match SenderID from:" + remoteMessage.getFrom() + " set:" + senderId);
		}
	}

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		if (remoteMessage == null) {
			Logger.warn("remoteMessage is null");
			return;
		}
		if (TextUtils.isEmpty(remoteMessage.getFrom())) {
			Logger.warn("remoteMessage.getFrom() is empty");
			return;
		}

		Logger.info("FCM OnMessageReceived From : " + remoteMessage.getFrom() + "\npayload : " + remoteMessage.getData());
		// Exceptions from relaying are logged here and go no further.
		try {
			relayToReceiver(remoteMessage);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onMessageSent(String msgId) {
		Logger.info("onMessageSent() " + msgId);
		super.onMessageSent(msgId);
	}

	@Override
	public void onNewToken(String token) {
		super.onNewToken(token);
		// Returning here keeps the previously saved registration_id.
		if (TextUtils.isEmpty(token)) {
			Logger.info("onNewToken() token is null");
			return;
		}

		DataKeyUtil.setValue(getApplicationContext(), "registration_id", token);
		Logger.info("onNewToken, registration ID updated");
	}

	@Override
	public void onSendError(String msgId, Exception error2) {
		Logger.info("onSendError() " + msgId + ", " + error2.toString());
		super.onSendError(msgId, error2);
	}
}
