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
        ShopServer.running = new ShopServer().start();
        ShopServer.running.addShop(kr.co.velrolin.mobile.momq.util.AppConstants.appPassword, "Momq Shop");
        ShopServer.running.pointApp();
        PushPathsEndpoints.pointApp(ShopServer.running.baseUrl());
        // /shop server (app)

        // login (app)
        LoginEndpoints.pointApp(ShopServer.running.baseUrl());
        ShopServer.running.login.addShop(kr.co.velrolin.mobile.momq.util.AppConstants.appPassword);
        // /login (app)

        // push SDK server
        pushServer = PushServer.start();
        mqttBroker = MqttBroker.start();
        pushServer.offerPrivatePush("T");
        com.tms.sdk.TmsManager.getInstance(context).setLandingUrl(pushServer.baseUrl());
        com.tms.sdk.TmsManager.getInstance(context).setServerUrls(mqttBroker.tcpUrl(),
                mqttBroker.tcpUrl().replace("tcp://", "ssl://"));
        // /push SDK server

        // video SDK servers
        IxmeRioServer.startForApp();
        // the campaign the video SDK's host example plays (README: Video SDK)
        IxmeRioServer.running.addAccessKey("demo-ak", null);
        com.google.gson.JsonObject demoLive = new com.google.gson.JsonObject();
        demoLive.addProperty("campaignId", 1);
        demoLive.addProperty("activityType", "LIVE");
        demoLive.addProperty("orientation", "PORTRAIT");
        demoLive.addProperty("videoAspectRatio", "9:16");
        IxmeRioServer.running.addCampaign("demo-ak", "demo-live", demoLive);
        // /video SDK servers

        // fit finder server
        FitFinderServer.startForApp();
        // /fit finder server
    }
}
