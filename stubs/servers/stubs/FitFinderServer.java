package stubs;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stand-in for the fit finder's two outside servers, on 127.0.0.1 (README: Fit finder):
 * <ul>
 * <li>the shop host of the agreement page, GET /m/fit_finder_agree.html: answers only a request
 * that carries the session cookie; its script calls the app's "android" bridge
 * (ff_agree_ok / ff_camera_back / ff_camera_close);</li>
 * <li>the upload (measurement) server, POST /upload?stage=N with the multipart part "file":
 * stores the photo under its file name, measures the dark figure on the light background
 * (widths at head, waist and thigh height, area for weight) and answers the JSON that
 * api.UploadResult reads, with z-scores against the photos stored earlier for the same stage.
 * A body that is no image gets 400.</li>
 * </ul>
 */
public final class FitFinderServer {

    /** The frame's height stands for this many cm (the guide keeps the camera's distance). */
    private static final double FRAME_CM = 120.0;

    private final HttpServer server;
    /** Stored photos by file name ("userId_uuid_ms.jpg"). */
    public final Map<String, byte[]> photos = new ConcurrentHashMap<>();
    /** Sessions (cookie values) the agreement page was served to. */
    public final List<String> agreementSessions = new ArrayList<>();
    private final Map<Integer, List<double[]>> measuredByStage = new ConcurrentHashMap<>();

    private FitFinderServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/m/fit_finder_agree.html", this::agreementPage);
        server.createContext("/upload", this::upload);
        server.start();
    }

    public static FitFinderServer start() throws IOException {
        return new FitFinderServer();
    }

    /** Starts one and points the fit finder's settings (upload base URL, agreement host) at it. */
    public static FitFinderServer startForApp() throws IOException {
        FitFinderServer s = start();
        api.ApiClient.baseUrl = s.url();
        com.branelin.aifitfinder_type_b.PhotoReviewActivity.momqUrl = s.url();
        return s;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void agreementPage(HttpExchange ex) throws IOException {
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        if (!"GET".equals(ex.getRequestMethod()) || cookie == null || cookie.isEmpty()) {
            send(ex, 401, "text/plain", "session cookie required");
            return;
        }
        synchronized (agreementSessions) {
            agreementSessions.add(cookie);
        }
        String html = "<!doctype html><html><head><meta charset=\"utf-8\"><title>AI 핏 파인더 동의</title></head><body>"
                + "<p>사진을 분석하여 신체 치수를 측정하는 데 동의합니다.</p>"
                + "<button onclick=\"android.ff_agree_ok()\">동의</button>"
                + "<button onclick=\"android.ff_camera_back()\">다시 찍기</button>"
                + "<button onclick=\"android.ff_camera_close('/m/main.html')\">닫기</button>"
                + "</body></html>";
        send(ex, 200, "text/html; charset=utf-8", html);
    }

    private void upload(HttpExchange ex) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher q = Pattern.compile("(?:^|&)stage=(-?\\d+)").matcher(
                ex.getRequestURI().getRawQuery() == null ? "" : ex.getRequestURI().getRawQuery());
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
        if (!"POST".equals(ex.getRequestMethod()) || !q.find() || !b.find()) {
            send(ex, 400, "text/plain", "POST multipart with ?stage= expected");
            return;
        }
        int stage = Integer.parseInt(q.group(1));
        // bytes as Latin-1 keep their values, so the part can be cut out by string search
        String all = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + b.group(1);
        String fileName = null;
        byte[] photo = null;
        for (String part : all.split(Pattern.quote(delimiter))) {
            int headEnd = part.indexOf("\r\n\r\n");
            Matcher n = Pattern.compile("name=\"file\"; filename=\"([^\"]*)\"").matcher(headEnd < 0 ? "" : part.substring(0, headEnd));
            if (n.find()) {
                fileName = n.group(1);
                String data = part.substring(headEnd + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
                photo = data.getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        BufferedImage image = photo == null ? null : ImageIO.read(new ByteArrayInputStream(photo));
        if (image == null) {
            send(ex, 400, "text/plain", "part \"file\" with an image expected");
            return;
        }
        photos.put(fileName, photo);

        Map<String, Object> answer = new LinkedHashMap<>();
        double[] m = measure(image);
        if (m == null) {
            answer.put("success", false);
            answer.put("message", "no figure found in the photo");
        } else {
            List<double[]> earlier = measuredByStage.computeIfAbsent(stage, k -> new ArrayList<>());
            String[] names = {"weight", "waist", "thigh", "head"};
            synchronized (earlier) {
                for (int i = 0; i < names.length; i++) {
                    answer.put(names[i], round(m[i]));
                    answer.put("z_" + names[i], round(zScore(earlier, i, m[i])));
                }
                earlier.add(m);
            }
            answer.put("success", true);
            answer.put("message", "stage " + stage + ": " + fileName);
        }
        send(ex, 200, "application/json; charset=utf-8", new Gson().toJson(answer));
    }

    /**
     * {weight kg, waist cm, thigh cm, head cm} of the figure (pixels darker than the middle grey),
     * or null when there is none. Circumferences are taken as π × the figure's width at 10%, 50%
     * and 75% of its height; weight as 1 kg per 100 cm² of its area.
     */
    static double[] measure(BufferedImage image) {
        int w = image.getWidth(), h = image.getHeight();
        int top = -1, bottom = -1;
        long area = 0;
        int[] rowWidth = new int[h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int rgb = image.getRGB(x, y);
                int lum = (((rgb >> 16) & 0xff) * 3 + ((rgb >> 8) & 0xff) * 6 + (rgb & 0xff)) / 10;
                if (lum < 128) {
                    rowWidth[y]++;
                    area++;
                }
            }
            if (rowWidth[y] > 0) {
                if (top < 0) {
                    top = y;
                }
                bottom = y;
            }
        }
        if (top < 0) {
            return null;
        }
        double cmPerPx = FRAME_CM / h;
        int height = bottom - top + 1;
        double head = Math.PI * rowWidth[top + height / 10] * cmPerPx;
        double waist = Math.PI * rowWidth[top + height / 2] * cmPerPx;
        double thigh = Math.PI * rowWidth[top + height * 3 / 4] * cmPerPx;
        double weight = area * cmPerPx * cmPerPx / 100.0;
        return new double[]{weight, waist, thigh, head};
    }

    private static double zScore(List<double[]> earlier, int i, double value) {
        if (earlier.size() < 2) {
            return 0;
        }
        double sum = 0, sq = 0;
        for (double[] e : earlier) {
            sum += e[i];
        }
        double mean = sum / earlier.size();
        for (double[] e : earlier) {
            sq += (e[i] - mean) * (e[i] - mean);
        }
        double sd = Math.sqrt(sq / (earlier.size() - 1));
        return sd == 0 ? 0 : (value - mean) / sd;
    }

    private static double round(double v) {
        return Math.round(v * 10) / 10.0;
    }

    private static void send(HttpExchange ex, int code, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
