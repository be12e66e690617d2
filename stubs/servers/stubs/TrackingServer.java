/*
 * The server's one context, /track, takes a POST body split on & and =, decodes only the values,
 * and keeps plus signs literal rather than reading them as spaces. It appends each event under the
 * list's lock, which also wakes threads waiting in awaitEvents. Any other method gets 405 with no
 * body. events and awaitEvents hand back copies, so callers never see later additions.
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the push-open/ad tracking server (com.mellelix.tracking.TrackingRequest posts its
 * query string to it): a JDK HttpServer on 127.0.0.1 that accepts each event, records its fields in
 * arrival order and answers with the number of events recorded.
 */
public final class TrackingServer {

    private final HttpServer server;
    private final List<Map<String, String>> events = new ArrayList<>();

    public TrackingServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/track", exchange -> {
            byte[] reply;
            int status = 200;
            if ("POST".equals(exchange.getRequestMethod())) {
                Map<String, String> fields = parse(read(exchange.getRequestBody()));
                int count;
                synchronized (events) {
                    events.add(fields);
                    count = events.size();
                    events.notifyAll();
                }
                reply = ("recorded " + count).getBytes(StandardCharsets.UTF_8);
            } else {
                status = 405;
                reply = new byte[0];
            }
            exchange.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
    }

    /** Base URL of the event endpoint, for TrackingRequest.serverUrl. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/track";
    }

    /** Events recorded so far (each a field map). */
    public List<Map<String, String>> events() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    /** Waits up to timeoutMs for at least n events; returns what has been recorded. */
    public List<Map<String, String>> awaitEvents(int n, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (events) {
            while (events.size() < n && System.currentTimeMillis() < end) {
                events.wait(Math.max(1, end - System.currentTimeMillis()));
            }
            return new ArrayList<>(events);
        }
    }

    public void stop() {
        server.stop(0);
    }

    static Map<String, String> parse(String body) {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(key, URLDecoder.decode(value.replace("+", "%2B"), StandardCharsets.UTF_8));
        }
        return fields;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) > 0) {
            buf.write(chunk, 0, n);
        }
        return buf.toString(StandardCharsets.UTF_8);
    }
}
