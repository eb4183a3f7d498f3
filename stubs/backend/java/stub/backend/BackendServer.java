/*
 * Stand-in for the app's backend (the real one can't be had): one HTTPS server on this machine that
 * answers for every host name the app calls (the hosts file stubs/backend/hosts, given to the JVM as
 * jdk.net.hosts.file, points them here; stubs/backend/truststore.p12 trusts its certificate).
 * Paths are unique across the hosts, so the Host header is ignored. It also draws the plain images
 * that the seed data names (/images/<name>.png) and serves uploaded files back (/upload/<name>).
 *
 * Run: java -cp <classes>:<gson.jar> [-Dbackend.port=443] [-Dbackend.dir=stubs/backend] stub.backend.BackendServer
 * Log lines: "READY <port>", "SMS <phone> <authCodeType> <code>", "<METHOD> <path> <code>".
 */
package stub.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class BackendServer {
    /** One request: its parameters (query and JSON body together), token, caller and uploaded file. */
    static final class Req {
        JsonObject p = new JsonObject();
        String token = "", ip = "", sub = "", fileName = "", fileType = "";
        byte[] file;
        Store.User user;

        String s(String k) {
            JsonElement e = p.get(k);
            return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString().trim() : e.toString();
        }

        int i(String k) {
            try { return Integer.parseInt(s(k)); } catch (NumberFormatException e) { throw new Store.Fail("参数错误：" + k); }
        }

        int i(String k, int d) { return s(k).isEmpty() ? d : i(k); }

        List<String> list(String k) {
            List<String> out = new ArrayList<>();
            JsonElement e = p.get(k);
            if (e != null && e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) out.add(x.getAsString());
            return out;
        }
    }

    private final Store store;
    private final Api api;
    private final Map<String, byte[]> images = new HashMap<>();

    BackendServer(Store store) {
        this.store = store;
        this.api = new Api(store);
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        Path dir = Paths.get(System.getProperty("backend.dir", "stubs/backend"));
        int port = Integer.getInteger("backend.port", 443);
        char[] pw = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(dir.resolve("server.p12"))) { ks.load(in, pw); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        BackendServer b = new BackendServer(new Store(dir.resolve("data")));
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 64);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", b::handle);
        server.setExecutor(Executors.newFixedThreadPool(8));
        server.start();
        System.out.println("READY " + server.getAddress().getPort());
        System.out.flush();
    }

    private void handle(HttpExchange ex) {
        String path = ex.getRequestURI().getPath();
        Object res;
        int status = 200;
        try {
            if (path.startsWith("/images/")) { image(ex, path.substring(8)); return; }
            if (path.startsWith("/upload/")) { upload(ex, path.substring(8)); return; }
            Req r = parse(ex);
            if (path.equals("/share")) { share(ex, r); return; }
            synchronized (store) { res = api.call(path, r); }
        } catch (Store.Fail f) {
            if (f.code == 404) status = 404;
            res = Api.env(f.code, f.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            res = Api.env(500, "服务器内部错误");
        }
        Object code = res instanceof Map ? ((Map<?, ?>) res).get("code") : 200;
        System.out.println(ex.getRequestMethod() + " " + path + " " + code);
        System.out.flush();
        send(ex, status, "application/json;charset=utf-8", Store.GSON.toJson(res).getBytes(StandardCharsets.UTF_8));
    }

    private Req parse(HttpExchange ex) throws Exception {
        Req r = new Req();
        r.ip = ex.getRemoteAddress().getAddress().getHostAddress();
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String tok = ex.getRequestHeaders().getFirst("token");
        if (auth != null && !auth.isBlank()) r.token = auth.replaceFirst("^(?i)bearer\\s+", "").trim();
        else if (tok != null) r.token = tok.trim();
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/form-data")) multipart(r, body, type);
        else {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (!text.isEmpty() && !text.equals("null")) {
                try {
                    JsonElement e = JsonParser.parseString(text);
                    if (e.isJsonObject()) r.p = e.getAsJsonObject();
                } catch (RuntimeException e) {
                    throw new Store.Fail(400, "请求格式错误");
                }
            }
        }
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) for (String kv : q.split("&")) {
            int i = kv.indexOf('=');
            if (i <= 0) continue;
            String k = URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8);
            if (!r.p.has(k)) r.p.addProperty(k, URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        String payCode = ex.getRequestHeaders().getFirst("payCode");
        if (payCode != null && !r.p.has("payCode")) r.p.addProperty("payCode", payCode);
        return r;
    }

    /** Takes the first part that carries a file, whatever its field name; other parts become parameters. */
    private static void multipart(Req r, byte[] body, String type) {
        String boundary = type.replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1");
        byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, sep, 0);
        while (at >= 0) {
            int start = at + sep.length;
            if (start + 2 > body.length || (body[start] == '-' && body[start + 1] == '-')) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, sep, start);
            if (headEnd < 0 || next < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            String name = head.replaceAll("(?is).*\\bname=\"([^\"]*)\".*", "$1");
            if (head.contains("filename=")) {
                if (r.file == null) {
                    r.file = data;
                    r.fileName = head.replaceAll("(?is).*filename=\"([^\"]*)\".*", "$1");
                    r.fileType = head.matches("(?is).*content-type:\\s*([^\\r\\n]+).*")
                            ? head.replaceAll("(?is).*content-type:\\s*([^\\r\\n]+).*", "$1").trim() : "";
                }
            } else if (!name.equals(head)) r.p.addProperty(name, new String(data, StandardCharsets.UTF_8));
            at = next;
        }
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** A plain solid square whose colour comes from the name, so each seed image looks different. */
    private void image(HttpExchange ex, String name) throws Exception {
        byte[] png;
        synchronized (images) {
            png = images.get(name);
            if (png == null) {
                BufferedImage img = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
                int h = name.hashCode();
                Color c = Color.getHSBColor((h & 0xff) / 255f, 0.45f + ((h >> 8) & 0x3f) / 255f, 0.6f + ((h >> 16) & 0x3f) / 255f);
                java.awt.Graphics2D g = img.createGraphics();
                g.setColor(c);
                g.fillRect(0, 0, 240, 240);
                g.dispose();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(img, "png", out);
                png = out.toByteArray();
                images.put(name, png);
            }
        }
        send(ex, 200, "image/png", png);
    }

    private void upload(HttpExchange ex, String name) {
        byte[] data;
        synchronized (store) { data = store.uploads.get(name); }
        if (data == null) { send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8)); return; }
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        String type = ext.equals("png") ? "image/png" : ext.equals("jpg") || ext.equals("jpeg") ? "image/jpeg"
                : ext.equals("gif") ? "image/gif" : ext.equals("webp") ? "image/webp" : "application/octet-stream";
        send(ex, 200, type, data);
    }

    /** The invite link's landing page: it remembers the inviter for this caller's address (read back by getIpUser). */
    private void share(HttpExchange ex, Req r) {
        synchronized (store) {
            String id = r.s("userId");
            if (!id.isEmpty()) store.ipReferrers.put(r.ip, id);
        }
        System.out.println(ex.getRequestMethod() + " /share 200");
        String html = "<html><head><meta charset=\"utf-8\"></head><body><p>好友邀请你一起开盒，下载App并用手机号登录即可。</p></body></html>";
        send(ex, 200, "text/html;charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) {
        try {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, body.length);
            ex.getResponseBody().write(body);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }
}
