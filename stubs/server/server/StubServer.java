// Server stand-in for tests and local runs: a small HTTP server on 127.0.0.1:18080 (the app's default
// roots /core, /store, /passport, /sms, /cmcl, /web and /image, and the partner page's paths of
// WebRoutes) that answers the paths the app calls in the JInfo envelope, from the in-memory state
// of StubState (seeded from seed.json beside this file).
package server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * The server stand-in. {@link #start()} starts it once per JVM; tests reach its state through
 * {@link #state()} (e.g. {@code StubServer.state().markPaid(orderId)}).
 */
public final class StubServer {

    public static final String HOST = "127.0.0.1";
    public static final int PORT = 18080;

    /** The roots of settings_core.xml; a path is served under any of them. */
    private static final String[] ROOTS = {"/core", "/store", "/passport", "/sms", "/cmcl", "/web"};

    static final ObjectMapper JSON = new ObjectMapper();

    private static HttpServer server;
    private static StubState state;
    private static final List<Route> routes = new ArrayList<Route>();

    private StubServer() {
    }

    /** Starts the stand-in if this JVM has not started it yet; returns its base address. */
    public static synchronized String start() {
        if (server == null) {
            try {
                state();
                routes.clear();
                StubRoutes.register(routes, state);
                HttpServer s = HttpServer.create(new InetSocketAddress(HOST, PORT), 0);
                s.createContext("/", new Dispatcher());
                s.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "stub-server");
                    t.setDaemon(true);
                    return t;
                }));
                s.start();
                server = s;
            } catch (IOException e) {
                throw new IllegalStateException("server stand-in cannot listen on " + HOST + ":" + PORT, e);
            }
        }
        return "http://" + HOST + ":" + PORT;
    }

    /** The in-memory state (created from seed.json on first use). */
    public static synchronized StubState state() {
        if (state == null) {
            state = StubState.fromSeed();
        }
        return state;
    }

    /** Puts the state back to the seed (tokens, writes and payments are forgotten). */
    public static synchronized void reset() {
        state().reload();
    }

    public static void main(String[] args) throws Exception {
        System.out.println("server stand-in listening on " + start());
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------------------------------

    /** A business refusal: answered as a JInfo whose infocode is not 1. */
    static final class Refusal extends RuntimeException {
        final int code;

        Refusal(int code, String message) {
            super(message);
            this.code = code;
        }

        Refusal(String message) {
            this(0, message);
        }
    }

    /** One request as the handlers see it. */
    static final class Call {
        String method;
        String path;
        String suffix;
        Map<String, String> params = new HashMap<String, String>();
        Map<String, String> query = new HashMap<String, String>();
        JsonNode body;
        /** The signed-in account's uid, or null. */
        String uid;

        String p(String name) {
            return params.get(name);
        }

        long pLong(String name) {
            try {
                return Long.parseLong(params.get(name));
            } catch (Exception e) {
                throw new Refusal("参数错误：" + name);
            }
        }

        int page(String name) {
            try {
                int n = Integer.parseInt(params.get(name));
                return n < 1 ? 1 : n;
            } catch (Exception e) {
                return 1;
            }
        }

        String b(String field) {
            if (body == null || body.get(field) == null || body.get(field).isNull()) {
                return null;
            }
            return body.get(field).asText();
        }

        String needUid() {
            if (uid == null) {
                throw new Refusal(-1, "请先登录");
            }
            return uid;
        }
    }

    /** An answer that is not the JInfo envelope: a file or a page, sent as it is with its content type. */
    static final class Raw {
        final String type;
        final byte[] bytes;

        Raw(String type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }
    }

    interface Handler {
        Object handle(Call call) throws Exception;
    }

    /** A path template such as /login/v1.0/{username}/{password} with its suffix (.do, .action, .ch). */
    static final class Route {
        final String[] segments;
        final String suffix;
        final Handler handler;
        final String method;

        Route(String method, String template, Handler handler) {
            int dot = template.lastIndexOf('.');
            this.suffix = template.substring(dot);
            this.segments = template.substring(1, dot).split("/");
            this.handler = handler;
            this.method = method;
        }

        Map<String, String> match(String method, String[] parts, String suffix) {
            if (!this.suffix.equals(suffix) || parts.length != segments.length) {
                return null;
            }
            if (this.method != null && !this.method.equals(method)) {
                return null;
            }
            Map<String, String> params = new HashMap<String, String>();
            for (int i = 0; i < parts.length; i++) {
                String seg = segments[i];
                if (seg.startsWith("{") && seg.endsWith("}")) {
                    params.put(seg.substring(1, seg.length() - 1), parts[i]);
                } else if (!seg.equals(parts[i])) {
                    return null;
                }
            }
            return params;
        }
    }

    private static final class Dispatcher implements HttpHandler {
        @Override
        public void handle(HttpExchange ex) throws IOException {
            try {
                serve(ex);
            } catch (Throwable t) {
                t.printStackTrace();
                send(ex, 500, "text/plain", ("stand-in error: " + t).getBytes("UTF-8"));
            } finally {
                ex.close();
            }
        }
    }

    private static void serve(HttpExchange ex) throws Exception {
        String rawPath = ex.getRequestURI().getRawPath();
        Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
        byte[] bodyBytes = readAll(ex.getRequestBody());

        if (rawPath.equals("/image") || rawPath.startsWith("/image/")) {
            String id = query.get("id");
            if (id == null && rawPath.startsWith("/image/")) {
                id = decode(rawPath.substring(7));
            }
            send(ex, 200, "image/png", state().image(id == null ? "" : id));
            return;
        }

        Object[] partner = WebRoutes.partner(state(), rawPath, query,
                parseQuery(new String(bodyBytes, "UTF-8")), ex.getRequestHeaders().getFirst("Authorization"));
        if (partner != null) {
            send(ex, (Integer) partner[0], "application/json; charset=UTF-8", JSON.writeValueAsBytes(partner[1]));
            return;
        }

        String rest = null;
        for (String root : ROOTS) {
            if (rawPath.startsWith(root + "/")) {
                rest = rawPath.substring(root.length());
                break;
            }
        }
        if (rest == null) {
            send(ex, 404, "text/plain", "no such root".getBytes("UTF-8"));
            return;
        }
        int dot = rest.lastIndexOf('.');
        int slash = rest.lastIndexOf('/');
        if (dot < 0 || dot < slash) {
            send(ex, 404, "text/plain", "no such path".getBytes("UTF-8"));
            return;
        }
        String suffix = rest.substring(dot);
        String[] raw = rest.substring(1, dot).split("/", -1);
        String[] parts = new String[raw.length];
        for (int i = 0; i < raw.length; i++) {
            parts[i] = decode(raw[i]);
        }

        String method = ex.getRequestMethod();
        Route route = null;
        Map<String, String> params = null;
        synchronized (StubServer.class) {
            for (Route r : routes) {
                params = r.match(method, parts, suffix);
                if (params != null) {
                    route = r;
                    break;
                }
            }
        }
        if (route == null) {
            send(ex, 404, "text/plain", ("not served: " + rest).getBytes("UTF-8"));
            return;
        }

        Call call = new Call();
        call.method = method;
        call.path = rest;
        call.suffix = suffix;
        call.params = params;
        call.query = query;
        if (bodyBytes.length > 0) {
            try {
                call.body = JSON.readTree(bodyBytes);
            } catch (Exception e) {
                call.body = null;
            }
        }
        call.uid = state().uidOfCookie(ex.getRequestHeaders().get("Cookie"));
        if (".do".equals(suffix) && call.uid == null) {
            // No valid token: 403 makes the app's RetryInterceptor refresh the token and retry.
            send(ex, 403, "text/plain", "token required".getBytes("UTF-8"));
            return;
        }

        ObjectNode envelope = JSON.createObjectNode();
        try {
            Object data;
            synchronized (state()) {
                data = route.handler.handle(call);
            }
            if (data instanceof Raw) {
                send(ex, 200, ((Raw) data).type, ((Raw) data).bytes);
                return;
            }
            envelope.put("infocode", 1);
            envelope.put("infomessage", "成功");
            envelope.set("data", JSON.valueToTree(data));
        } catch (Refusal r) {
            envelope.put("infocode", r.code);
            envelope.put("infomessage", r.getMessage());
            envelope.putNull("data");
        }
        send(ex, 200, "application/json; charset=UTF-8", JSON.writeValueAsBytes(envelope));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(bytes);
            out.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static String decode(String s) {
        try {
            // Path segments: '+' stays '+' (only %2B-style escapes are decoded).
            return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new HashMap<String, String>();
        if (raw == null) {
            return q;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                q.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (Exception e) {
                q.put(k, v);
            }
        }
        return q;
    }
}
