/*
 * Handles MQTT.START and MQTT.FORCE_START broadcasts by connecting the shared MqttManager to the
 * stored server URL. It uses the stored app user id as client id and a 60 s keep-alive. It returns
 * early with a warning when the intent or action is missing, the private flag is empty, either
 * flag is "N", or the URL or user id is empty. Once the connection is ready, it arms the close
 * timeout, so the connection is dropped about 65 s later unless that timeout is cancelled.
 */
package com.tms.sdk.push.mqtt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.tms.sdk.PushConstants;
import com.tms.sdk.common.util.Logger;
import com.tms.sdk.common.util.SdkSettings;

import java.net.URI;

public class RestartReceiver extends BroadcastReceiver implements PushConstants {

    @Override
    public synchronized void onReceive(final Context context, Intent intent) {
        if (intent == null){
            Logger.warn("[ " + RestartReceiver.class.getSimpleName() + " ] intent is null");
            return;
        }

        String action = intent.getAction();
        if (TextUtils.isEmpty(action)){
            Logger.warn("[ " + RestartReceiver.class.getSimpleName() + " ] intent action is empty");
            return;
        }

        // An empty private flag is rejected before the "N" checks below.
        if (TextUtils.isEmpty(SdkSettings.getPrivateFlag(context))){
            Logger.warn("[ " + RestartReceiver.class.getSimpleName() + " ] private is not enabled");
            return;
        }

        if ("N".equals(SdkSettings.getMqttFlag(context)) || "N".equals(SdkSettings.getPrivateFlag(context))){
            Logger.warn("[ " + RestartReceiver.class.getSimpleName() + " ] private is not enabled");
            return;
        }

        Log.d("TAG", "Device build version: " + Build.VERSION.SDK_INT + ", Release version: "  + Build.VERSION.RELEASE);

        if ("MQTT.FORCE_START".equals(action) || "MQTT.START".equals(action)) {
            try {
                String url = SdkSettings.getMqttServerUrl(context);

                if ( TextUtils.isEmpty(url) ){
                    Logger.warn("url is empty");
                    return;
                }

                String appUserId = SdkSettings.getAppUserId(context);
                if ( TextUtils.isEmpty(appUserId) ){
                    Logger.warn("appUserId is null");
                    return;
                }

                URI serverUri = new URI( url );
                String protocol = serverUri.getScheme();
                String server = serverUri.getHost();
                // getPort returns -1 when the URL has no port; MqttManager.connect then leaves the
                // port out of the server URL.
                int port = serverUri.getPort();

                MqttManager mqttManager = MqttManager.getInstance(context);
                // Keep-alive is in seconds for Paho.
                mqttManager.connect(appUserId, protocol, server , port, 60 );

                MqttManager.MqttConnection connection = mqttManager.getConnection();
                // Null when connect found an existing connection without a protocol and dropped
                // it.
                if ( connection == null ) {
                    Logger.warn("service is null");
                    return;
                }

                connection.start(new MqttManager.ServiceCallback() {
                    @Override
                    public void onStopped() {
                        Logger.debug("[ Binder finish ]");
                    }

                    @Override
                    public void onReady(MqttManager.MqttConnection mqtt) {
                        // startTimeout adds 5000 ms, so the close fires 65 s after the connection
                        // becomes ready.
                        mqtt.startTimeout(60000);
                    }
                });
            } catch (Exception e) {
                // A malformed URL from the URI constructor also ends up here.
                Logger.error("Receiver error(mqtt) " + e.getMessage());
            }
        } else {
            Logger.warn("[ " + RestartReceiver.class.getSimpleName() + " ] not support action: " + action);
        }
    }

}
