/*
 * The MQTT broker of the push SDK's private push, for runs and tests: a real broker (Moquette, from
 * Maven Central) on 127.0.0.1, in memory, anonymous clients allowed. publish() is the push server's
 * side: it delivers a push payload to the devices subscribed to an app key's topic.
 */
package stubs;

import io.moquette.broker.Server;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public final class MqttBroker {

    private final Server server;
    private final int port;

    private MqttBroker(Server server, int port) {
        this.server = server;
        this.port = port;
    }

    public static MqttBroker start() throws IOException {
        int port;
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        Properties config = new Properties();
        config.setProperty("host", "127.0.0.1");
        config.setProperty("port", String.valueOf(port));
        config.setProperty("websocket_port", "disabled");
        config.setProperty("allow_anonymous", "true");
        config.setProperty("persistence_enabled", "false");
        config.setProperty("telemetry_enabled", "false");
        config.setProperty("netty.epoll", "false");
        Server server = new Server();
        server.startServer(config);
        return new MqttBroker(server, port);
    }

    /** The SDK's mqtt_server_tcp_url. */
    public String tcpUrl() {
        return "tcp://127.0.0.1:" + port;
    }

    public int connectedClients() {
        return server.listConnectedClients().size();
    }

    /** Publishes a push (the JSON the SDK's PushReceiver reads) on an app key's topic, QoS 1. */
    public void publish(String topic, String payload) throws Exception {
        MqttClient publisher = new MqttClient(tcpUrl(), "push-server-" + System.nanoTime() % 100000, new MemoryPersistence());
        MqttConnectOptions options = new MqttConnectOptions();
        options.setCleanSession(true);
        publisher.connect(options);
        publisher.publish(topic, new MqttMessage(payload.getBytes(StandardCharsets.UTF_8)) {{ setQos(1); }});
        publisher.disconnect();
        publisher.close();
    }

    public void stop() {
        server.stopServer();
    }
}
