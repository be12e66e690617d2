package stubs;

import android.content.Context;

/**
 * Stand-in servers for a run (the start command) and for tests: starts each on 127.0.0.1 and
 * points the code's own settings at it. The code's default hosts stay as written.
 */
public final class Stubs {

    private Stubs() {
    }

    // push SDK server
    /** The push SDK's stand-in push server and MQTT broker, once startAll ran. */
    public static PushServer pushServer;
    public static MqttBroker mqttBroker;
    // /push SDK server

    public static void startAll(Context context) throws Exception {
        // shop server (app)
        // /shop server (app)

        // push SDK server
        pushServer = PushServer.start();
        mqttBroker = MqttBroker.start();
        pushServer.offerPrivatePush("T");
        com.tms.sdk.TmsManager.getInstance(context).setLandingUrl(pushServer.baseUrl());
        com.tms.sdk.TmsManager.getInstance(context).setServerUrls(mqttBroker.tcpUrl(),
                mqttBroker.tcpUrl().replace("tcp://", "ssl://"));
        // /push SDK server

        // video SDK servers
        // /video SDK servers

        // fit finder server
        // /fit finder server
    }
}
