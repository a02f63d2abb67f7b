// Stand-in API server: the in-memory state, named collections of JSON objects with numeric ids,
// first filled from the seed data.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

public final class Store {
    private final Map<String, List<JsonObject>> collections = new HashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    /** Uploaded files (profile photos, chat attachments) by the name they are served under. */
    public final Map<String, byte[]> files = new java.util.concurrent.ConcurrentHashMap<>();
    private int nextId = 1000;

    Store(JsonObject seed) {
        for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
            if (!e.getValue().isJsonArray()) continue;
            List<JsonObject> list = all(e.getKey());
            for (JsonElement item : e.getValue().getAsJsonArray()) list.add(item.getAsJsonObject().deepCopy());
        }
    }

    public synchronized List<JsonObject> all(String collection) {
        return collections.computeIfAbsent(collection, k -> new ArrayList<>());
    }

    public synchronized List<JsonObject> where(String collection, Predicate<JsonObject> test) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : all(collection)) if (test.test(o)) out.add(o);
        return out;
    }

    public synchronized JsonObject find(String collection, Predicate<JsonObject> test) {
        for (JsonObject o : all(collection)) if (test.test(o)) return o;
        return null;
    }

    public synchronized JsonObject byId(String collection, int id) {
        return find(collection, o -> o.has("id") && o.get("id").getAsInt() == id);
    }

    /** Adds the object with a new id (unless it has one) and returns it. */
    public synchronized JsonObject insert(String collection, JsonObject o) {
        if (!o.has("id")) o.addProperty("id", nextId++);
        all(collection).add(o);
        return o;
    }

    public synchronized boolean remove(String collection, Predicate<JsonObject> test) {
        return all(collection).removeIf(test);
    }

    public synchronized String issueToken(JsonObject user) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, user.get("id").getAsInt());
        return token;
    }

    public synchronized JsonObject userByToken(String token) {
        Integer id = tokens.get(token);
        return id == null ? null : byId("users", id);
    }

    /** A field as text; "" when the object or the field is missing or null. */
    public static String str(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? "" : o.get(key).getAsString();
    }

    /** A request value as a whole number; -1 when it is no number. */
    public static int num(String s) {
        try {
            return (int) Double.parseDouble(s);
        } catch (RuntimeException e) {
            return -1;
        }
    }

    public static int uid(JsonObject user) {
        return user.get("id").getAsInt();
    }

    public static JsonArray array(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (JsonObject o : list) a.add(o);
        return a;
    }
}
