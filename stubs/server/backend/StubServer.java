/*
 * Stand-in for the app's backend (http://api.example/ and the other *.example hosts in ApiUrls), which can't be had.
 * A small HTTP server on 127.0.0.1; the app reaches it through the JVM's proxy settings (http.proxyHost/http.proxyPort),
 * so requests arrive with absolute URIs and are routed on their path and "act". Content comes from seed.json beside this
 * file; what the app writes is kept in memory. Each area adds its acts with on(path, act, handler).
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class StubServer {

    /** The envelope's status codes (inventory B, 7.1). */
    public static final int OK = 100, ERROR = 101, SESSION_EXPIRED = 104;

    /** One act: reads the request, returns the reply body (an envelope, or any JSON). */
    public interface Act {
        Object handle(Request request) throws Exception;
    }

    /** What the app sent: the path without host, query and form fields together, and any uploaded files. */
    public static class Request {
        public final String method, path;
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, byte[]> files = new HashMap<>();
        public final String contentType;

        Request(String method, String path, String contentType) {
            this.method = method;
            this.path = path;
            this.contentType = contentType;
        }

        public String get(String key) {
            String v = params.get(key);
            return v == null ? "" : v;
        }

        public int getInt(String key) {
            try {
                return Integer.parseInt(get(key));
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }

    private final HttpServer server;
    private final Map<String, Act> acts = new ConcurrentHashMap<>();
    /** Content the server hands out. */
    public final JSONObject seed;

    private StubServer(int port) throws IOException {
        try {
            seed = new JSONObject(readAll(StubServer.class.getResourceAsStream("/seed.json"), "UTF-8"));
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        on("Version/index", "getVersion", new Act() {
            @Override
            public Object handle(Request r) {
                return getVersion(r);
            }
        });
        ChatActs.register(this);
        AccountActs.register(this);
        HomeActs.register(this);
        IndexActs.register(this);
        TikuActs.register(this);
        OrderActs.register(this);
        MediaActs.register(this);
    }

    /**
     * Starts on the port that http.proxyPort names (the build sets it for every test), or on a free one, which then
     * becomes the proxy port.
     */
    public static StubServer start() throws IOException {
        String port = System.getProperty("http.proxyPort");
        StubServer s = new StubServer(port == null ? 0 : Integer.parseInt(port));
        s.server.start();
        String actual = String.valueOf(s.server.getAddress().getPort());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", actual);
        System.setProperty("http.nonProxyHosts", "localhost|127.*|[::1]");
        return s;
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Registers an act on a path such as "Version/index"; act null answers every act of the path, and a path ending in
     * "/" every file in that folder.
     */
    public void on(String path, String act, Act handler) {
        acts.put(path + "#" + (act == null ? "" : act), handler);
    }

    public static JSONObject envelope(int status, String ret, Object data) {
        JSONObject o = new JSONObject();
        try {
            o.put("status", status).put("ret", ret).put("data", data == null ? "" : data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return o;
    }

    public static JSONObject ok(Object data) {
        return envelope(OK, "", data);
    }

    /** Offers the seed's version when it is newer than the app's appVersion; no listReturn means no update. */
    private JSONObject getVersion(Request r) {
        JSONObject version = seed.optJSONObject("version");
        JSONObject data = new JSONObject();
        if (version != null && version.optInt("appVersion") > r.getInt("appVersion")) {
            try {
                data.put("listReturn", version);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return ok(data);
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            path = path.startsWith("/") ? path.substring(1) : path;
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            Request r = new Request(ex.getRequestMethod(), path, type == null ? "" : type);
            parseQuery(ex.getRequestURI().getRawQuery(), r.params);
            byte[] body = readBytes(ex.getRequestBody());
            if (r.contentType.startsWith("multipart/form-data")) {
                parseMultipart(body, r.contentType.substring(r.contentType.indexOf("boundary=") + 9), r);
            } else if (body.length > 0) {
                parseQuery(new String(body, "UTF-8"), r.params);
            }
            if (path.matches("(?i).*\\.(png|jpe?g|gif|webp|bmp)$")) {
                send(ex, 200, "image/png", placeholderPng());
                return;
            }
            Act act = acts.get(path + "#" + r.get("act"));
            if (act == null) {
                act = acts.get(path + "#");
            }
            if (act == null) {
                act = acts.get(path.substring(0, path.lastIndexOf('/') + 1) + "#");
            }
            if (act == null) {
                send(ex, 404, "text/plain", ("no act " + r.get("act") + " on " + path).getBytes("UTF-8"));
                return;
            }
            Object reply = act.handle(r);
            if (reply instanceof byte[]) {
                sendFile(ex, (byte[]) reply);
            } else {
                String text = String.valueOf(reply);
                send(ex, 200, (text.startsWith("<") ? "text/html" : "application/json") + "; charset=utf-8", text.getBytes("UTF-8"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    /** A file as a media player and a download fetch it: HEAD gives the length only, "Range: bytes=a-[b]" that part (206). */
    private static void sendFile(HttpExchange ex, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("bytes=(\\d+)-(\\d*)")
                .matcher(String.valueOf(ex.getRequestHeaders().getFirst("Range")));
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            ex.sendResponseHeaders(200, -1);
            ex.close();
        } else if (m.find() && Integer.parseInt(m.group(1)) < body.length) {
            int from = Integer.parseInt(m.group(1));
            int to = m.group(2).isEmpty() ? body.length - 1 : Math.min(Integer.parseInt(m.group(2)), body.length - 1);
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
            send(ex, 206, "application/octet-stream", java.util.Arrays.copyOfRange(body, from, to + 1));
        } else {
            send(ex, 200, "application/octet-stream", body);
        }
    }

    private static void parseQuery(String query, Map<String, String> into) throws IOException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** Splits a multipart body into fields and files, as HttpClient.writeFormField/writeFormFile write them. */
    private static void parseMultipart(byte[] body, String boundary, Request r) throws IOException {
        String text = new String(body, "ISO-8859-1");
        for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            String value = part.substring(split + 4);
            if (value.endsWith("\r\n")) {
                value = value.substring(0, value.length() - 2);
            }
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (!m.find()) {
                continue;
            }
            if (head.contains("filename=")) {
                r.files.put(m.group(1), value.getBytes("ISO-8859-1"));
            } else {
                r.params.put(m.group(1), new String(value.getBytes("ISO-8859-1"), "UTF-8"));
            }
        }
    }

    private static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private static String readAll(InputStream in, String charset) throws IOException {
        return new String(readBytes(in), charset);
    }

    /** A 16x16 grey PNG, the answer to any image URL. */
    static byte[] placeholderPng() throws IOException {
        int w = 16;
        byte[] raw = new byte[w * (1 + w * 3)];
        for (int i = 0; i < raw.length; i++) {
            raw[i] = (byte) (i % (1 + w * 3) == 0 ? 0 : 0xB0);
        }
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        byte[] buf = new byte[1024];
        int len = d.deflate(buf);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", new byte[]{0, 0, 0, (byte) w, 0, 0, 0, (byte) w, 8, 2, 0, 0, 0});
        chunk(png, "IDAT", java.util.Arrays.copyOf(buf, len));
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes("US-ASCII"));
        crc.update(data);
        out.write(java.nio.ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(type.getBytes("US-ASCII"));
        out.write(data);
        out.write(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
