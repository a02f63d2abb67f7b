// Stand-in API server: mood check-ins. Emotions ("moods"), factors ("mood_factors") and the
// meditations recommended per feeling ("mood_recommendations") come from data/mood.json; each
// check-in the app posts is kept in "mood_entries", and the week, month, counts and factor
// frequencies are computed from those entries.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Predicate;

final class MoodRoutes {
    private MoodRoutes() {
    }

    static void register(ApiServer s) {
        Store st = s.store;
        on(s, "GET", "mood", (req, u) -> Reply.ok("Success",
                Store.array(st.where("moods", m -> m.get("page").getAsString().equals(req.get("page", "1"))))));
        on(s, "GET", "mood/all", (req, u) -> Reply.ok("Success", Store.array(st.all("moods"))));
        on(s, "GET", "mood-factor/index", (req, u) -> Reply.ok("Success",
                Store.array(st.where("mood_factors", m -> m.get("page").getAsString().equals(req.get("page", "1"))))));

        on(s, "POST", "mood/store", (req, u) -> {
            String date = req.get("date", today(req));
            if (entryOn(st, u, date) != null) return Reply.error(400, "Mood hari ini sudah diisi");
            JsonObject e = new JsonObject();
            e.addProperty("userId", u.get("id").getAsInt());
            e.addProperty("actualDate", date);
            e.addProperty("date", date);
            e.addProperty("createdAt", now());
            return Reply.ok("Mood disimpan", fill(st, st.insert("mood_entries", e), req));
        });
        on(s, "PUT", "mood/update", (req, u) -> {
            JsonObject e = entryOn(st, u, req.get("date", today(req)));
            if (e == null) return Reply.error(404, "Mood hari ini belum diisi");
            return Reply.ok("Mood diperbarui", fill(st, e, req));
        });
        on(s, "GET", "mood/today", (req, u) -> Reply.ok("Success", entryOn(st, u, today(req))));
        on(s, "GET", "mood/index", (req, u) -> {
            String from = req.get("startDate", ""), to = req.get("finishDate", "");
            return Reply.ok("Success", Store.array(entries(st, u,
                    e -> date(e).compareTo(from) >= 0 && date(e).compareTo(to) <= 0)));
        });
        on(s, "GET", "mood/statistic", (req, u) -> {
            List<JsonObject> month = entries(st, u, inMonth(req));
            Map<String, Integer> count = new LinkedHashMap<>();
            for (JsonObject e : month) count.merge(e.get("feeling").getAsString(), 1, Integer::sum);
            JsonArray counts = new JsonArray();
            count.forEach((feeling, n) -> {
                JsonObject c = new JsonObject();
                c.addProperty("feeling", feeling);
                c.addProperty("totalFeeling", String.valueOf(n));
                counts.add(c);
            });
            JsonObject data = new JsonObject();
            data.add("histories", Store.array(month));
            data.add("count", counts);
            return Reply.ok("Success", data);
        });
        on(s, "GET", "mood/insight", (req, u) -> {
            String feeling = req.get("feeling", "");
            Map<Integer, Integer> count = new LinkedHashMap<>();
            for (JsonObject e : entries(st, u, inMonth(req).and(e -> e.get("feeling").getAsString().equals(feeling))))
                for (JsonElement f : e.getAsJsonArray("factors")) count.merge(f.getAsJsonObject().get("factorId").getAsInt(), 1, Integer::sum);
            JsonArray out = new JsonArray();
            count.entrySet().stream().sorted(Map.Entry.<Integer, Integer>comparingByValue().reversed()).forEach(c -> {
                JsonObject f = new JsonObject();
                f.addProperty("factorId", c.getKey());
                f.addProperty("totalFactor", String.valueOf(c.getValue()));
                f.add("factor", name(st, "mood_factors", c.getKey()));
                out.add(f);
            });
            return Reply.ok("Success", out);
        });
        on(s, "GET", "mood/recommendation", (req, u) -> {
            // Meditations for the feeling of the latest check-in; nothing before the first one.
            List<JsonObject> all = entries(st, u, e -> true);
            JsonArray out = new JsonArray();
            if (!all.isEmpty()) {
                String feeling = all.get(all.size() - 1).get("feeling").getAsString();
                boolean sleep = "true".equals(req.get("sleepContent"));
                for (JsonObject r : st.where("mood_recommendations", r -> r.get("feeling").getAsString().equals(feeling)
                        && r.get("sleep").getAsBoolean() == sleep)) out.add(r.get("meditation"));
            }
            return Reply.ok("Success", out);
        });
        on(s, "POST", "mood/migrate", (req, u) -> Reply.ok("Success", Store.array(entries(st, u, e -> true))));
    }

    /** Sets feeling, emotions and factors of an entry from the posted body. */
    private static JsonObject fill(Store st, JsonObject e, Request req) {
        JsonObject body = req.json.getAsJsonObject();
        e.addProperty("feeling", req.get("feeling", ""));
        JsonArray details = new JsonArray(), factors = new JsonArray();
        for (JsonElement id : body.getAsJsonArray("moods")) {
            JsonObject d = new JsonObject();
            d.addProperty("id", e.get("id").getAsString() + "-m" + id.getAsInt());
            d.addProperty("moodId", id.getAsInt());
            d.add("moodName", name(st, "moods", id.getAsInt()));
            details.add(d);
        }
        for (JsonElement id : body.getAsJsonArray("factors")) {
            JsonObject f = new JsonObject();
            f.addProperty("id", e.get("id").getAsString() + "-f" + id.getAsInt());
            f.addProperty("factorId", id.getAsInt());
            f.add("factorName", name(st, "mood_factors", id.getAsInt()));
            factors.add(f);
        }
        e.add("details", details);
        e.add("factors", factors);
        return e;
    }

    private static JsonObject name(Store st, String collection, int id) {
        JsonObject o = st.byId(collection, id);
        if (o == null) return null;
        JsonObject n = new JsonObject();
        n.addProperty("id", id);
        n.addProperty("name", o.get("name").getAsString());
        return n;
    }

    private static String date(JsonObject e) {
        return e.get("actualDate").getAsString();
    }

    private static String today(Request req) {
        return LocalDate.now(ZoneId.of(req.get("timezone", ZoneId.systemDefault().getId()))).toString();
    }

    private static Predicate<JsonObject> inMonth(Request req) {
        String prefix = String.format("%s-%02d", req.get("year", ""), Integer.parseInt(req.get("month", "0")));
        return e -> date(e).startsWith(prefix);
    }

    private static JsonObject entryOn(Store st, JsonObject u, String date) {
        List<JsonObject> found = entries(st, u, e -> date(e).equals(date));
        return found.isEmpty() ? null : found.get(0);
    }

    /** The user's entries that pass the test, oldest first. */
    private static List<JsonObject> entries(Store st, JsonObject u, Predicate<JsonObject> test) {
        List<JsonObject> list = st.where("mood_entries", e -> e.get("userId").getAsInt() == u.get("id").getAsInt() && test.test(e));
        list.sort(Comparator.comparing(MoodRoutes::date));
        return list;
    }

    private static String now() {
        return java.time.Instant.now().truncatedTo(java.time.temporal.ChronoUnit.MILLIS).toString();
    }

    private static void on(ApiServer s, String method, String path, BiFunction<Request, JsonObject, Reply> h) {
        s.on(method, path, req -> {
            JsonObject u = req.user();
            return u == null ? Reply.unauthorized() : h.apply(req, u);
        });
    }
}
