/*
 * Keeps one MQTT push connection per process. connect builds a MqttConnection from a client id,
 * protocol, host, port and keep-alive, or reuses the existing one, and start then connects it
 * asynchronously through Paho. When a connect succeeds, the client subscribes to the topic named
 * by the password (the app key) and tells a ServiceCallback it is ready. Each arriving payload is
 * broadcast as a string to PushReceiver. Client id, password, the connection and the timeout
 * message id are static fields shared by manager and connection, so connect must run before
 * configure, connectClient or startTimeout read them.
 */
package com.tms.sdk.push.mqtt;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tms.sdk.crypto.CertificateSslFactory;
import com.tms.sdk.common.util.DataKeyUtil;
import com.tms.sdk.common.util.Logger;
import com.tms.sdk.common.util.PreferenceStore;
import com.tms.sdk.common.util.SdkSettings;
import com.tms.sdk.push.PushReceiver;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttSecurityException;
import org.eclipse.paho.client.mqttv3.logging.MLog;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * MQTT Binder
 *
 */
public class MqttManager {

    /**
     * Preference key under which the last close-timeout message id is stored, so each connect call
     * moves on to the next id.
     */
    private static String closeHandlerKey = "KEY_HANDLER_CLOSE_ID";
    /**
     * Filled lazily by getInstance, which keeps the Context from the first call and ignores the
     * ones passed later.
     */
    private static MqttManager instance;
    /**
     * Static, so the connection outlives any single caller and connect can compare new settings
     * against the current ones.
     */
    private static MqttConnection connection;
    /**
     * Set by connect and read by configure, createClient and every disconnect call; it also serves
     * as the MQTT user name.
     */
    private static String clientId;
    /**
     * The app key from SdkSettings, used both as the connect password and as the topic subscribed
     * after connecting.
     */
    private static String password;
    /**
     * Handler message id for the close timeout. startTimeout, cancelTimeout and the timeout
     * handler all use the current value, so a message posted before a later connect no longer
     * matches and is ignored.
     */
    private static int requestSequence;
    private String serverUrl;
    public Context context;

    private PreferenceStore preferences;

    private MqttManager(Context context) {
        this.context = context;
    }

    /**
     *  MqttManager instance 반환
     * 
     * @param context context
     * @return MqttManager instance
     */
    public static MqttManager getInstance(Context context) {
        if ( instance == null ) {
            instance = new MqttManager(context);
        }
        return instance;
    }

    /**
     *  Check MqttManager instance
     * 
     * @return MqttManager instance
     */
    public static MqttManager requireInstance() {
        // Unlike getInstance, this never creates an instance; it throws if getInstance has not run
        // in this process.
        if ( instance == null ) {
            Logger.error("MQTTBinder is null");
            throw new RuntimeException();
        }
        return instance;
    }

    /**
     *  mqtt connection config 설정
     * 
     * 
     * @param what client id 또는 application user id
     * @param protocol 프로토콜 명 "ssl" or "tcp"
     * @param host mqtt broker 호스트명
     * @param port mqtt broker 포트명
     * @param keepAlive mqtt broker keepAlive 값
     */
    public void connect(String what, String protocol, String host, int port, int keepAlive) {
        // Must be assigned before configure and createClient run below, because both read the
        // static clientId.
        clientId = what;
        // A port of -1 (none in the URL) is left out, and Paho then takes the scheme's own port.
        serverUrl = protocol + "://" + host + (port == -1 ? "" : ":" + port);
        // Read before the connection is configured, because configure turns it into the connect
        // password.
        password = SdkSettings.getAppKey(context);

        preferences = new PreferenceStore(context);
        // Three cases. With no connection, build one. With the same protocol and settings,
        // forceClose disconnects and reconnects the existing client. With another protocol, url
        // or keep-alive, close the old client and build a new connection. A newly built
        // connection is not connected until start().
        if ( connection == null ) {
            connection = new MqttConnection(context, protocol, serverUrl, keepAlive);
            connection.configure();
            connection.createClient(serverUrl);
        } else {
            // A connection with no protocol is disconnected and dropped. The method then returns
            // without building a new connection or advancing the timeout id, so getConnection
            // yields null until the next connect.
            if ( connection.protocol == null ) {
                Logger.warn("The protocol already created is empty.");
                connection.disconnect();
                connection = null;
                return;
            }

            if ( connection.protocol.equals(protocol) && serverUrl.equals(connection.url)
                    && connection.keepAlive == keepAlive ) {
                connection.forceClose();
            } else {
                connection.closeClient();
                connection = new MqttConnection(context, protocol, serverUrl, keepAlive);
                connection.configure();
                connection.createClient(serverUrl);
            }
        }

        // message id of the close timeout
        requestSequence = preferences.getIntWithDefault(closeHandlerKey, 1000) + 1;
        // Example: nothing stored gives 1000 + 1 = 1001; a stored 1000000 gives 1000001, which
        // wraps back to 1000.
        if (requestSequence > 1000000) {
            requestSequence = 1000;
        }
        preferences.putInt(closeHandlerKey, requestSequence);
    }

    /**
     *  connection 반환
     * 
     * 
     * @return connection
     */
    public MqttConnection getConnection() {
        return connection;
    }

    /**
     * Wraps one Paho async client with its options, listeners and timeout handler. It is built
     * only by connect, connected by start or by a retry, and torn down by disconnect, closeClient
     * or the timeout.
     */
    public static class MqttConnection {

        private int keepAlive;
        private String url;
        private MqttConnectOptions options;
        private MqttAsyncClient client;
        public int retryCount;
        public String protocol;
        /**
         * Set only by start with a non-null value, so a later start(null) keeps the earlier
         * callback.
         */
        private ServiceCallback callback;
        private Context context;

        /**
         * retryCount alternates 0 to 1 to 0 across consecutive failures. The first failure
         * connects again; the second calls disconnect, which acts only while the client reports
         * it is connected. The 2 s sleep
         * blocks the client's callback thread.
         */
        private IMqttActionListener actionListener = new IMqttActionListener() {
            @Override
            public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                if ( throwable != null ) {
                    Logger.warn("[[ onFailure ]] currentUri:"+ client.getCurrentServerURI() +" " + MLog.getMessageByResponseCode(throwable.toString()));
                } else {
                    Logger.warn("[[ onFailure ]] currentUri:"+ client.getCurrentServerURI());
                }

                try {
                    Thread.sleep(2000);
                } catch (Exception e) {
                }

                Logger.debug("[[ onFailure ]] currentCnt("+ retryCount + ")" );
                if (1 > retryCount) {
                    retryCount++;
                    // re connect
                    try {
                        connectClient();
                    } catch (Exception e) {
                        Logger.warn("[[ onFailure ]] retryConnect: " + e.getMessage());
                    }
                } else {
                    try {
                        retryCount = 0;
                        disconnect();
                    } catch (Exception e) {
                        Logger.warn(e.getMessage());
                    }
                }
            }

            @Override
            public void onSuccess(IMqttToken iMqttToken) {
                try {
                    // Reset so that a later failure again gets one reconnect before the
                    // disconnect.
                    retryCount = 0;
                    // QoS 1 subscription. If it throws, the error is logged and onReady is not
                    // called.
                    client.subscribe( password, 1);

                    if (callback != null) {
                        // Passes the manager's static connection, not necessarily this instance.
                        callback.onReady(connection);
                    }
                } catch (MqttException e) {
                    Logger.error("[[ onSuccess ]] " + MLog.getMessageByResponseCode(e.toString()));
                }
            }
        };

        private MqttCallback mqttCallback = new MqttCallback() {
            @Override
            public void connectionLost(Throwable throwable) {
                // Only logs; nothing in this callback reconnects.
                if (throwable == null) {
                    Logger.warn("[[ connectionLost ]]");
                } else {
                    Logger.warn("[[ connectionLost ]]" + MLog.getMessageByResponseCode(throwable.toString()));
                }
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken iMqttDeliveryToken) {
            }

            @Override
            public void messageArrived(String action, MqttMessage message) {
                if (message == null) {
                    Logger.warn("[[ messageArrived ]] message is empty");
                    return;
                }

                if (message.getPayload() == null) {
                    Logger.warn("[[ messageArrived ]] message payload is empty");
                    return;
                }
                // Decoded with the platform default charset.
                String body = new String(message.getPayload());
                // broadcast receive
                Intent i = new Intent( context, PushReceiver.class);
                i.setAction("org.mosquitto.android.mqtt.MSGRECVD");
                i.putExtra("org.mosquitto.android.mqtt.MSG", body);
                context.sendBroadcast(i);
            }
        };

        /**
         * Runs on the main looper; its messages come from startTimeout.
         */
        private Handler timeoutHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Only the id of the latest connect counts; a message left over from an earlier
                // sequence falls through unhandled.
                if (msg.what == requestSequence) {
                    // Drops any other pending message with the same id, so disconnect is not
                    // triggered twice.
                    removeMessages(requestSequence);
                    disconnect();
                }
            }
        };

        private MqttConnection(Context ctx, String protocol, String url, int keepAlive) {
            context = ctx;
            this.protocol = protocol;
            this.url = url;
            this.keepAlive = keepAlive;
        }

        private void configure() {
            options = new MqttConnectOptions();
            if ( "ssl".equals(protocol) ) {
                try {
                    String key = DataKeyUtil.getValue(context, "ssl_sign_key");
                    String pass = DataKeyUtil.getValue(context, "ssl_sign_pass");
                    // The certificate text from DataKeyUtil becomes the stream that
                    // CertificateSslFactory reads.
                    InputStream caCrt = new ByteArrayInputStream(key.getBytes());
                    options.setSocketFactory(CertificateSslFactory.createSocketFactory(caCrt, pass));
                } catch (Exception e) {
                    Logger.error("[[ ConnectInfo ]] " + e.getMessage());
                    return;
                }
            }
            // A clean session means the broker keeps no subscription between connects, which is
            // why onSuccess subscribes every time.
            options.setCleanSession( true );
            options.setKeepAliveInterval( keepAlive );
            options.setUserName( clientId );
            options.setPassword( password.toCharArray() );
            // 3 is Paho's value for MQTT 3.1.
            options.setMqttVersion( 3 );
        }

        private void createClient(String url) {
            try {
                // Client state is kept only in memory. If construction throws, client keeps its
                // previous value.
                client = new MqttAsyncClient( url, clientId, new MemoryPersistence());
            } catch (MqttException e) {
                Logger.error(MLog.getMessageByResponseCode(e.toString()));
            }
        }

        /**
         * Disconnects with no quiesce time and reconnects the same client once the disconnect
         * succeeds. A client that is not connected is connected at once. A failed disconnect is
         * only logged, and the client stays unconnected.
         */
        private void forceClose() {
            if ( client == null ) {
                Logger.warn("[[ forceClose ]] client is null");
                return;
            }

            boolean isConnect = client.isConnected();

            Logger.info("[[ beforeStopAfterRun ]] isConnect: " + isConnect);
            if ( isConnect ) {
                try {
                    // A quiesce of 0 ms means in-flight work is not waited for; clientId is passed
                    // as the token's user context.
                    client.disconnect(0, clientId, new IMqttActionListener() {
                        @Override
                        public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                            Logger.debug("[[ beforeStopAfterRun, onFailure ]] " + throwable);
                        }

                        @Override
                        public void onSuccess(IMqttToken iMqttToken) {
                            Logger.debug("[[ beforeStopAfterRun, onSuccess ]] ");
                            connectClient();
                        }
                    });
                } catch (MqttException e) {
                    Logger.warn("[[ beforeStopAfterRun ]] "  + MLog.getMessageByResponseCode(e.toString()));
                } catch (Exception e){}
            } else {
                connectClient();
            }
        }

        /**
         * Called on the second consecutive failure and by the timeout. It does nothing unless the
         * client is connected. After a successful disconnect it closes the client, clears it and
         * calls onStopped, so the next connectClient builds new options and a new client.
         */
        private void disconnect() {
            if ( client == null ) {
                Logger.warn("[[ disconnect ]] client is null");
                return;
            }

            boolean isConnect = client.isConnected();
            Logger.info("[[ close ]] isConnect: " + isConnect);

            if ( isConnect ) {
                try {
                    client.disconnect(0, clientId, new IMqttActionListener() {
                        @Override
                        public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                            Logger.debug("[[ close, onFailure ]] ");
                        }

                        @Override
                        public void onSuccess(IMqttToken iMqttToken) {
                            Logger.debug("[[ close, onSuccess ]] ");

                            try {
                                client.close();
                                Logger.info("[[ close, isConnect ]] " + client.isConnected());
                            } catch (MqttException e) {
                                Logger.warn("Client is not close: " + e.getMessage());
                            } finally {
                                // Done in finally, so the client is cleared and onStopped fires
                                // even if close throws.
                                client = null;
                                if ( callback != null ) {
                                    callback.onStopped();
                                }
                            }
                        }
                    });
                } catch (MqttException e) {
                    Logger.warn("[[ close ]] " + MLog.getMessageByResponseCode(e.toString()));
                } catch (Exception e) {
                }
            }
        }

        /**
         * Like disconnect, but no callback is notified and a client that is not connected is
         * closed directly.
         */
        private void closeClient() {
            if ( client == null ) {
                Logger.warn("[[ forceClose ]] client is null");
                return;
            }

            boolean isConnect = client.isConnected();
            Logger.info("[[ close ]] isConnect: " + isConnect);

            if ( isConnect ) {
                try {
                    client.disconnect(0, clientId, new IMqttActionListener() {
                        @Override
                        public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                            Logger.debug("[[ close, onFailure ]] ");
                        }

                        @Override
                        public void onSuccess(IMqttToken iMqttToken) {
                            Logger.debug("[[ close, onSuccess ]] ");
                            try {
                                client.close();
                                client = null;
                            } catch (MqttException e) {
                            } finally {
                                client = null;
                            }
                        }
                    });
                } catch (MqttException e) {
                    Logger.warn("[[ forceClose ]] "  + MLog.getMessageByResponseCode(e.toString()));
                } catch (Exception e){}
            } else {
                // Not connected, so there is nothing to disconnect and the client is closed
                // directly.
                try {
                    client.close();
                } catch (MqttException e) {
                    Logger.warn("Client is not close: " + e.getMessage());
                } finally {
                    client = null;
                }
            }
        }

        /**
         * Synchronized, like start, so a retry from onFailure cannot run alongside start. A client
         * cleared by disconnect or closeClient is rebuilt here from the current static settings.
         */
        private synchronized final void connectClient() {
            try {
                if ( client == null ) {
                    configure();
                    createClient(url);
                }

                // setup listeners for client
                client.setCallback(mqttCallback);
                // Asynchronous; the result reaches actionListener, where success subscribes and
                // failure retries once.
                client.connect(options, clientId, actionListener);
            } catch(MqttSecurityException e) {
                Logger.error("[[ start ]] "  + e.getMessage());
            } catch(MqttException e) {
                Logger.error("[[ start ]] "  + MLog.getMessageByResponseCode(e.toString()));
            }
        }

        /**
         * Adds a 5 s margin: for example, time 60000 posts the close message 65000 ms later, under
         * the current sequence id.
         */
        public void startTimeout(long time) {
            timeoutHandler.sendEmptyMessageDelayed(requestSequence, time + 5000);
        }

        /**
         * A null callback keeps the earlier one.
         */
        public final synchronized void start(ServiceCallback callback) {
            if ( callback != null ) {
                this.callback = callback;
            }
            connectClient();
        }

        public void cancelTimeout() {
            // Removes only messages carrying the current id.
            timeoutHandler.removeMessages(requestSequence);
        }
    }

    /**
     * onReady is called after the subscribe succeeds; onStopped after disconnect has closed the
     * client.
     */
    public interface ServiceCallback {
        void onStopped();
        void onReady(MqttConnection connection);
    }
}
