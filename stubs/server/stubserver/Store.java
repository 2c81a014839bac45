// Stand-in for the app's backend: its in-memory store (tables of JSON rows whose keys are the app's
// model field names), the operators' content loaded from data.json, and small JSON helpers.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;

class Store {
    static final Map<String, Table> tables = new HashMap<>();
    static JsonObject data = new JsonObject();

    static class Table extends LinkedHashMap<Integer, JsonObject> {
        int seq;

        JsonObject add(JsonObject o) {
            if (!o.has("id") || o.get("id").getAsInt() == 0) o.addProperty("id", ++seq);
            else seq = Math.max(seq, o.get("id").getAsInt());
            put(o.get("id").getAsInt(), o);
            return o;
        }

        List<JsonObject> find(Predicate<JsonObject> p) { return values().stream().filter(p).collect(Collectors.toList()); }
        JsonObject first(Predicate<JsonObject> p) { return values().stream().filter(p).findFirst().orElse(null); }
    }

    static Table t(String name) { return tables.computeIfAbsent(name, k -> new Table()); }

    /** Empties the store and loads the operators' content: each array of data.json becomes a table. */
    static synchronized void reset() {
        tables.clear();
        Images.clear();
        Web.sessions.clear();
        String file = System.getProperty("stub.data", "stubs/server/data.json");
        try (Reader in = Files.exists(Paths.get(file)) ? Files.newBufferedReader(Paths.get(file), StandardCharsets.UTF_8)
                : new InputStreamReader(Store.class.getResourceAsStream("/data.json"), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(in).getAsJsonObject();
        } catch (Exception e) {
            System.err.println("stand-in: no data file " + file + " (" + e + ")");
            data = new JsonObject();
        }
        for (Map.Entry<String, JsonElement> e : data.entrySet())
            if (e.getValue().isJsonArray()) for (JsonElement row : e.getValue().getAsJsonArray()) t(e.getKey()).add(relativeDates(row.getAsJsonObject().deepCopy()));
    }

    /** In data.json a date may be written "now+7d" or "now-1d": days from now. */
    static JsonObject relativeDates(JsonObject o) {
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (e.getValue().isJsonObject()) relativeDates(e.getValue().getAsJsonObject());
            String v = e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : "";
            if (v.matches("now[+-]\\d+d")) e.setValue(new JsonPrimitive(date(new Date(System.currentTimeMillis() + Long.parseLong(v.substring(3, v.length() - 1).replace("+", "")) * 86400000L))));
        }
        return o;
    }

    // ---- users ----

    static JsonObject byToken(String token) {
        return token == null || token.isEmpty() ? null : t("user").first(u -> token.equals(s(u, "token")));
    }

    static JsonObject user(int id) { return t("user").get(id); }

    /** A new user row with a fresh token; the fields are those of the app's User model. */
    static JsonObject newUser(String username, String password, String name) {
        JsonObject u = obj("username", username, "password", password, "name", name == null ? username : name,
                "image", "", "token", UUID.randomUUID().toString().replace("-", ""), "mobile_verified", 0,
                "point", 0, "sex", false, "create_time", now());
        return t("user").add(u);
    }

    /** A user as sent: no password; the token only to its owner; the level that the points reach. */
    static JsonObject view(JsonObject u, boolean own) {
        if (u == null) return null;
        JsonObject c = u.deepCopy(), level = null;
        c.remove("password");
        if (!own) { c.remove("token"); c.remove("device_token"); }
        for (JsonObject l : t("point_levels").values()) if (n(l, "point") <= n(u, "point") && (level == null || n(l, "point") > n(level, "point"))) level = l;
        if (level != null) c.add("level", level);
        return c;
    }
    static JsonObject pub(JsonObject u) { return view(u, false); }
    static JsonObject pub(int userId) { return pub(user(userId)); }

    // ---- JSON helpers ----

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], el(kv[i + 1]));
        return o;
    }

    static JsonElement el(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof Iterable) { JsonArray a = new JsonArray(); for (Object x : (Iterable<?>) v) a.add(el(x)); return a; }
        return new JsonPrimitive(v.toString());
    }

    static JsonArray arr(Iterable<?> items) { return (JsonArray) el(items); }

    static int n(JsonObject o, String k) {
        try { return o.get(k).getAsInt(); } catch (Exception e) { return 0; }
    }
    static String s(JsonObject o, String k) {
        try { return o.get(k).getAsString(); } catch (Exception e) { return null; }
    }
    static JsonObject o(JsonObject o, String k) {
        return o != null && o.has(k) && o.get(k).isJsonObject() ? o.getAsJsonObject(k) : new JsonObject();
    }
    static List<Integer> ints(JsonElement e) {
        List<Integer> l = new ArrayList<>();
        if (e != null && e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) try { l.add(x.getAsInt()); } catch (Exception ignored) { }
        return l;
    }

    /** The JSON object in s, or an empty object. */
    static JsonObject parseObject(String s) {
        try { return JsonParser.parseString(s).getAsJsonObject(); } catch (Exception e) { return new JsonObject(); }
    }

    static <T> List<T> reverse(List<T> l) { List<T> c = new ArrayList<>(l); java.util.Collections.reverse(c); return c; }

    /** Copies the keys of b into a (b wins), skipping nulls. */
    static JsonObject merge(JsonObject a, JsonObject b) {
        for (Map.Entry<String, JsonElement> e : b.entrySet()) if (!e.getValue().isJsonNull()) a.add(e.getKey(), e.getValue().deepCopy());
        return a;
    }

    /** One page of a list: page counts from 0, limit defaults to 10. */
    static <T> List<T> page(List<T> all, StubServer.Req r) {
        int limit = Math.max(1, r.i("limit", 10)), from = Math.max(0, r.i("page", 0)) * limit;
        return from >= all.size() ? new ArrayList<>() : all.subList(from, Math.min(all.size(), from + limit));
    }

    static String now() { return date(new Date()); }
    static String date(Date d) { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d); }
    static Date parse(String s) {
        try { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s); } catch (Exception e) { return null; }
    }

    /** Bodies the app writes with fastjson carry dates as epoch millis: store them as the app reads them. */
    static JsonObject fixDates(JsonObject o) {
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            JsonElement v = e.getValue();
            if (v.isJsonObject()) fixDates(v.getAsJsonObject());
            else if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isNumber() && v.getAsLong() > 100000000000L
                    && (e.getKey().endsWith("time") || e.getKey().endsWith("date") || e.getKey().equals("deadline") || e.getKey().startsWith("valid")))
                e.setValue(new JsonPrimitive(date(new Date(v.getAsLong()))));
        }
        return o;
    }
}
