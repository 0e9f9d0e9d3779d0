// Stand-in for the app's API server (stubs/ only, NOT the product's server): the in-memory store.
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Collections of JsonObjects keyed by their int "id", each with a next-id counter, plus "settings". */
public final class Store {
    private final Map<String, Map<Integer, JsonObject>> cols = new HashMap<>();
    private final Map<String, Integer> nextIds = new HashMap<>();
    private JsonObject settings = new JsonObject();
    private final SecureRandom random = new SecureRandom();

    /**
     * Loads seed.json, then every *.json in the folder seed/ beside it (one file an area), in name
     * order: "settings" objects are merged, every other top-level array is a collection.
     */
    public static Store load(String path) {
        Store s = new Store();
        List<java.nio.file.Path> files = new ArrayList<>();
        files.add(Paths.get(path));
        java.nio.file.Path more = Paths.get(path).resolveSibling("seed");
        try {
            if (Files.isDirectory(more))
                try (java.util.stream.Stream<java.nio.file.Path> list = Files.list(more)) {
                    list.filter(f -> f.toString().endsWith(".json")).sorted().forEach(files::add);
                }
            for (java.nio.file.Path file : files)
                try (Reader r = new InputStreamReader(Files.newInputStream(file), StandardCharsets.UTF_8)) {
                    for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(r).getAsJsonObject().entrySet()) {
                        if (e.getKey().equals("settings"))
                            for (Map.Entry<String, JsonElement> kv : e.getValue().getAsJsonObject().entrySet())
                                s.settings.add(kv.getKey(), kv.getValue());
                        else if (e.getValue().isJsonArray())
                            for (JsonElement item : e.getValue().getAsJsonArray()) s.insert(e.getKey(), item.getAsJsonObject());
                    }
                }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read seed " + path, e);
        }
        return s;
    }

    public synchronized JsonObject settings() { return settings; }

    private Map<Integer, JsonObject> col(String name) {
        Map<Integer, JsonObject> c = cols.get(name);
        if (c == null) cols.put(name, c = new LinkedHashMap<>());
        return c;
    }

    /** The live objects of a collection, in insertion order (the list itself is a copy). */
    public synchronized List<JsonObject> list(String name) { return new ArrayList<>(col(name).values()); }

    public synchronized JsonObject get(String name, int id) { return col(name).get(id); }

    /** Objects whose field, read as a string, equals value (so 1 matches "1"). */
    public synchronized List<JsonObject> where(String name, String field, Object value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : col(name).values()) if (String.valueOf(value).equals(str(o, field))) out.add(o);
        return out;
    }

    public synchronized JsonObject find(String name, String field, Object value) {
        List<JsonObject> l = where(name, field, value);
        return l.isEmpty() ? null : l.get(0);
    }

    /** Stores obj (live); gives it the next id unless it has one. */
    public synchronized JsonObject insert(String name, JsonObject obj) {
        Integer next = nextIds.get(name);
        int id = obj.has("id") && !obj.get("id").isJsonNull() ? obj.get("id").getAsInt() : (next == null ? 1 : next);
        obj.addProperty("id", id);
        col(name).put(id, obj);
        nextIds.put(name, Math.max(next == null ? 1 : next, id + 1));
        return obj;
    }

    public synchronized JsonObject remove(String name, int id) { return col(name).remove(id); }

    /** A field as a string, null when absent or JSON null. */
    public static String str(JsonObject o, String field) {
        JsonElement e = o == null ? null : o.get(field);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    // ---- tokens (collection "tokens": user_id, access_token, access_expires_at, refresh_token, refresh_expires_at)

    public synchronized JsonObject issueTokens(int userId, String deviceNumber) {
        long now = System.currentTimeMillis();
        JsonObject t = new JsonObject();
        t.addProperty("user_id", userId);
        t.addProperty("device_number", deviceNumber);
        t.addProperty("access_token", randomToken());
        t.addProperty("access_expires_at", now + 1000L * accessTtl());
        t.addProperty("refresh_token", randomToken());
        t.addProperty("refresh_expires_at", now + 1000L * settings.get("refresh_token_ttl_seconds").getAsLong());
        return insert("tokens", t);
    }

    public int accessTtl() { return settings.get("access_token_ttl_seconds").getAsInt(); }

    /** The token record whose access (or refresh) token is given and not expired, else null. */
    public synchronized JsonObject validToken(String kind, String token) {
        JsonObject t = token == null ? null : find("tokens", kind + "_token", token);
        return t != null && t.get(kind + "_expires_at").getAsLong() > System.currentTimeMillis() ? t : null;
    }

    /** Test hook: every access token is now expired (the next call answers 401, the app refreshes). */
    public synchronized void expireAccessTokens() {
        for (JsonObject t : list("tokens")) t.addProperty("access_expires_at", 0L);
    }

    /** Test hook: every refresh token is now expired too. */
    public synchronized void expireRefreshTokens() {
        for (JsonObject t : list("tokens")) t.addProperty("refresh_expires_at", 0L);
    }

    private String randomToken() {
        byte[] b = new byte[24];
        random.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }
}
