// Stand-in for the app's backend: the HTTP side of it (REST API under /api/, uploaded images under
// /images/, web pages under /web/, the SMS gateway's site/sendmsgnew) on localhost, in memory.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
    public static final int PORT = Integer.getInteger("stub.port", 8765);
    public static final int SOCKET_PORT = Integer.getInteger("stub.socketPort", 8766);
    static final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    /** One REST route: returns a JsonElement, a String (sent as is) or a Reply. */
    interface Route { Object handle(Req r) throws Exception; }
    static final Map<String, Route> routes = new HashMap<>();
    static void route(String name, Route r) { routes.put(name, r); }

    static class Reply {
        int status; String type; byte[] body;
        Map<String, String> headers = new LinkedHashMap<>();
        Reply(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }
        static Reply html(String s) { return new Reply(HttpURLConnection.HTTP_OK, "text/html; charset=utf-8", s.getBytes(StandardCharsets.UTF_8)); }
    }

    public static void main(String[] args) throws Exception {
        start(PORT, SOCKET_PORT);
        System.out.println("Stand-in backend: REST http://localhost:" + PORT + "/api/, images /images/, web /web/, socket.io http://localhost:" + SOCKET_PORT);
    }

    /** Starts the HTTP server and the socket.io server with an empty store plus data.json. */
    public static synchronized void start(int port, int socketPort) throws Exception {
        Store.reset();
        if (routes.isEmpty()) { Accounts.register(); Events.register(); Social.register(); Misc.register(); }
        HttpServer http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        http.createContext("/", StubServer::handle);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.start();
        Notifier.start(socketPort);
    }

    /** For tests: empties the store and reloads data.json. */
    public static void reset() { Store.reset(); }

    /** For tests: a copy of the rows of one table, e.g. "user", "events", "user_event", "inbox", "sms", "orders". */
    public static List<JsonObject> rows(String table) {
        synchronized (Store.class) { return new java.util.ArrayList<>(Store.t(table).values()); }
    }

    /** For tests: whether the user's socket has said "online". */
    public static boolean isOnline(int userId) { return Notifier.online.containsKey(userId); }

    static void handle(HttpExchange ex) {
        Reply reply;
        try {
            Req r = new Req(ex);
            Object out;
            synchronized (Store.class) { out = dispatch(r); }
            if (out instanceof Reply) reply = (Reply) out;
            else {
                String s = out == null ? "[]" : out instanceof String ? (String) out : gson.toJson((JsonElement) out);
                reply = new Reply(HttpURLConnection.HTTP_OK, "application/json; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = new Reply(HttpURLConnection.HTTP_INTERNAL_ERROR, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        try {
            reply.headers.forEach((k, v) -> ex.getResponseHeaders().add(k, v));
            ex.getResponseHeaders().set("Content-Type", reply.type);
            ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(reply.body); }
        } catch (Exception e) {
            ex.close();
        }
    }

    static Object dispatch(Req r) throws Exception {
        String path = r.path;
        if (path.startsWith("/images/")) return Images.serve(path.substring(8));
        if (path.startsWith("/web/")) return Web.page(r, path.substring(5));
        if (path.endsWith("site/sendmsgnew")) return Misc.sendSms(r);
        if (!path.startsWith("/api/")) return new Reply(HttpURLConnection.HTTP_NOT_FOUND, "text/plain", "not found".getBytes());
        Route route = routes.get(r.route);
        if (route == null) {
            System.err.println("stand-in: no route " + r.method + " " + r.route);
            return "[]";
        }
        return route.handle(r);
    }

    /** A request, read the way the app builds its URLs: on the raw request target. */
    static class Req {
        final HttpExchange ex;
        final String method, path, contentType;
        String route = "";
        final Map<String, String> q = new LinkedHashMap<>();
        final byte[] body;
        private JsonObject json;
        private List<Multipart.Part> parts;

        Req(HttpExchange ex) throws Exception {
            this.ex = ex;
            method = ex.getRequestMethod();
            String raw = ex.getRequestURI().getRawPath() + (ex.getRequestURI().getRawQuery() == null ? "" : "?" + ex.getRequestURI().getRawQuery());
            int cut = indexOfAny(raw, 0);
            path = raw.substring(0, cut < 0 ? raw.length() : cut).replaceAll("/+", "/");
            contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            try (InputStream in = ex.getRequestBody()) { body = readAll(in); }
            parseTarget(path + (cut < 0 ? "" : raw.substring(cut)));
            String text = text().trim();
            if (!contentType.startsWith("multipart/") && !text.isEmpty() && !text.startsWith("{") && !text.startsWith("["))
                parseParams(text);   // form bodies (BillPost, the SMS gateway) give params too
        }

        private void parseTarget(String t) {
            if (!t.startsWith("/api/")) { int c = indexOfAny(t, 0); if (c >= 0) parseParams(t.substring(c + 1)); return; }
            t = t.substring(5);
            if (t.startsWith("index.php?r=")) t = t.substring(12);
            int c = indexOfAny(t, 0);
            route = (c < 0 ? t : t.substring(0, c)).replaceFirst("^v1/", "").replaceAll("/$", "");
            if (c >= 0) parseParams(t.substring(c + 1));
        }

        private static final Pattern GLUED = Pattern.compile("^([A-Za-z_]+)(\\d+)$"), RUN_ON = Pattern.compile("^(-?\\d+)([A-Za-z_]+)=(.*)$");

        /** Splits on & (and a stray ?); mends "page=0limit=10" and "limit10". */
        void parseParams(String s) {
            for (String piece : s.split("[&?]")) {
                if (piece.isEmpty()) continue;
                int e = piece.indexOf('=');
                if (e < 0) {
                    Matcher m = GLUED.matcher(piece);
                    if (m.matches()) q.put(m.group(1), m.group(2));
                    continue;
                }
                String k = piece.substring(0, e), v = piece.substring(e + 1);
                Matcher m = RUN_ON.matcher(v);
                if (m.matches()) { q.put(k, m.group(1)); q.put(m.group(2), decode(m.group(3))); }
                else q.put(k, decode(v));
            }
        }

        String p(String k) { return q.get(k); }
        String p(String k, String def) { String v = q.get(k); return v == null || v.isEmpty() ? def : v; }
        int i(String k, int def) {
            try { return Integer.parseInt(q.get(k).trim()); } catch (Exception e) { return def; }
        }
        double d(String k) {
            try { return Double.parseDouble(q.get(k)); } catch (Exception e) { return 0; }
        }
        String text() { return new String(body, StandardCharsets.UTF_8); }

        /** The JSON body, or an empty object. */
        JsonObject json() {
            if (json == null) json = Store.parseObject(text());
            return json;
        }

        List<Multipart.Part> parts() {
            if (parts == null) parts = Multipart.parse(body, contentType);
            return parts;
        }

        String part(String name) {
            for (Multipart.Part p : parts()) if (p.name.equals(name)) return p.text();
            return null;
        }

        /** The signed-in user: access_token from the query, else from the JSON body; null if unknown. */
        JsonObject me() {
            String token = p("access_token");
            if (token == null && json().has("access_token")) token = json().get("access_token").getAsString();
            return Store.byToken(token);
        }
        int myId() { JsonObject u = me(); return u == null ? 0 : u.get("id").getAsInt(); }

        String cookie(String name) {
            String all = ex.getRequestHeaders().getFirst("Cookie");
            if (all != null) for (String c : all.split(";\\s*")) if (c.startsWith(name + "=")) return c.substring(name.length() + 1);
            return null;
        }
    }

    static int indexOfAny(String s, int from) {
        int a = s.indexOf('?', from), b = s.indexOf('&', from);
        return a < 0 ? b : b < 0 ? a : Math.min(a, b);
    }

    static String decode(String v) {
        try { return URLDecoder.decode(v, "UTF-8"); } catch (Exception e) { return v; }
    }

    static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
