// Working replacement of the app's own backend, which is not in this repo: answers the absolute
// paths of com.sellatia.cpa.mvp.RetrofitService (and WeChat's OAuth for WeChatApiInterface) with
// real logic on in-memory storage, seeded from the data file stubs/server/data.json (path set by
// the system property cpa.server.data). Runs inside a test JVM (start(0) returns the port, stop())
// or on its own: java server.AppServer [port] (default 8080).
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class AppServer {

    /** One endpoint: returns the reply's data (null for none) or throws {@link ApiError}. */
    public interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** A failed call: code and msg go into the reply body, http is the status line. */
    public static final class ApiError extends RuntimeException {
        final int code;
        final int http;

        public ApiError(int code, String msg) {
            this(code, msg, 200);
        }

        public ApiError(int code, String msg, int http) {
            super(msg);
            this.code = code;
            this.http = http;
        }
    }

    /** One request: query parameters, JSON body, and the account behind the "token" header. */
    public static final class Req {
        public final String path;
        public final String method;
        public final Store store;
        private final Map<String, String> query;
        private final JSONObject body;
        private final String token;
        private final String text;
        private byte[] bytes = new byte[0];

        Req(String path, String method, Store store, Map<String, String> query, JSONObject body, String token, String text) {
            this.path = path;
            this.method = method;
            this.store = store;
            this.query = query;
            this.body = body;
            this.token = token;
            this.text = text;
        }

        /** The request body as sent (for bodies that are neither JSON nor a form). */
        public String text() {
            return text;
        }

        /** The body's bytes as sent, for a prefix route (a file upload); empty elsewhere. */
        public byte[] bytes() {
            return bytes;
        }

        public String q(String key) {
            return query.get(key);
        }

        public long ql(String key, long def) {
            String v = query.get(key);
            try {
                return v == null || v.isEmpty() ? def : Long.parseLong(v.trim());
            } catch (NumberFormatException e) {
                throw new ApiError(1, "参数错误: " + key);
            }
        }

        public int qi(String key, int def) {
            return (int) ql(key, def);
        }

        /** The JSON body (empty when none was sent). */
        public JSONObject body() {
            return body;
        }

        public String token() {
            return token;
        }

        /** The logged-in account, or null. */
        public Store.Account userOrNull() {
            return token == null ? null : store.byToken(token);
        }

        /** The logged-in account; a missing or unknown token answers HTTP 401. */
        public Store.Account user() {
            Store.Account a = userOrNull();
            if (a == null) {
                throw new ApiError(401, "登录已失效，请重新登录", 401);
            }
            return a;
        }
    }

    public static final String TOKEN_HEADER = "token";

    private static AppServer current;

    final Store store;
    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, Handler> prefixes = new HashMap<>();
    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "app-server");
        t.setDaemon(true);
        return t;
    });

    private AppServer(int port) throws IOException {
        store = Store.load();
        UserApi.register(this);
        TopicApi.register(this);
        CommonApi.register(this);
        VipApi.register(this);
        AnswerApi.register(this);
        QaApi.register(this);
        ExamApi.register(this);
        CourseApi.register(this);
        StudyApi.register(this);
        MyApi.register(this);
        NoteApi.register(this);
        BaiduApi.register(this);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(executor);
        http.start();
    }

    /** Starts a server with fresh state from the data file; port 0 picks a free one. Returns the port. */
    public static synchronized int start(int port) {
        stop();
        try {
            current = new AppServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("server could not start: " + e, e);
        }
        return current.http.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (current != null) {
            current.http.stop(0);
            current.executor.shutdownNow();
            current = null;
        }
    }

    /** The last captcha generated for the phone (no SMS is sent), or null. */
    public static synchronized String lastCaptcha(String phone) {
        if (current == null) {
            return null;
        }
        synchronized (current.store) {
            return current.store.lastCaptcha(phone);
        }
    }

    /** The running server's state, for tests that set up or check data. */
    public static synchronized Store store() {
        return current == null ? null : current.store;
    }

    public static void main(String[] args) throws Exception {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("server listening on http://127.0.0.1:" + port + "/");
        Thread.currentThread().join();
    }

    /** Adds an endpoint; later registrations replace earlier ones for the same path. */
    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    /**
     * Adds a handler for every path under start (e.g. "/bucket/" for the object store's
     * PUT/GET /bucket/key) that no exact route answers; its body is kept as bytes (Req.bytes()).
     */
    public void prefix(String start, Handler handler) {
        prefixes.put(start, handler);
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Object reply;
        int status = 200;
        String type = "application/json; charset=utf-8";
        try {
            Handler h = routes.get(path);
            boolean binary = false;
            for (Map.Entry<String, Handler> p : prefixes.entrySet()) {
                if (h == null && path.startsWith(p.getKey())) {
                    h = p.getValue();
                    binary = true;
                }
            }
            if (h == null) {
                throw new ApiError(404, "接口不存在: " + path, 404);
            }
            Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
            byte[] bytes = readAll(ex.getRequestBody());
            String text = binary ? "" : new String(bytes, StandardCharsets.UTF_8).trim();
            JSONObject body = new JSONObject();
            if (text.startsWith("{")) {
                body = JSON.parseObject(text);
            } else if (!text.isEmpty()) {
                query.putAll(parseQuery(text));
            }
            Req req = new Req(path, ex.getRequestMethod(), store, query, body, ex.getRequestHeaders().getFirst(TOKEN_HEADER), text);
            if (binary) {
                req.bytes = bytes;
            }
            Object data;
            synchronized (store) {
                data = h.handle(req);
            }
            // Handlers that reply in a foreign format (WeChat's OAuth) return a Raw.
            reply = data instanceof Raw ? ((Raw) data).value : envelope(0, "操作成功", data);
            if (data instanceof Raw && ((Raw) data).type != null) {
                type = ((Raw) data).type;
            }
        } catch (ApiError e) {
            status = e.http;
            reply = envelope(e.code, e.getMessage(), null);
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            reply = envelope(500, "服务器错误: " + e, null);
        }
        // a file's bytes go out as they are
        byte[] bytes = reply instanceof byte[] ? (byte[]) reply
                : JSON.toJSONString(reply, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A reply sent as it is, without the {code, msg, data} envelope. */
    public static final class Raw {
        final Object value;
        final String type;

        public Raw(Object value) {
            this(value, null);
        }

        /** A file: its bytes with their content type. */
        public Raw(byte[] bytes, String type) {
            this((Object) bytes, type);
        }

        private Raw(Object value, String type) {
            this.value = value;
            this.type = type;
        }
    }

    private static JSONObject envelope(int code, String msg, Object data) {
        JSONObject o = new JSONObject(true);
        o.put("code", code);
        o.put("msg", msg);
        if (data != null) {
            o.put("data", data);
        }
        return o;
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                map.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
