// Part of the stand-in API server: what the home screens read (stories, the promotion, recent,
// time-of-day and practice meditations) and the sync of meditations finished offline.
package stubserver;

import static stubserver.Store.str;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

final class HomeRoutes {
    private static final DateTimeFormatter SERVER_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static void register(ApiServer s) {
        Store st = s.store;

        // Open to all; the story list page asks for one category.
        s.on("GET", "story/all", req -> {
            String category = req.get("category");
            List<JsonObject> list = st.where("stories", o -> category == null || category.equals(str(o, "category")));
            JsonObject pg = new JsonObject();
            pg.addProperty("currentPage", 1);
            pg.addProperty("lastPage", 1);
            pg.addProperty("total", list.size());
            pg.add("data", Store.array(list));
            JsonObject o = new JsonObject();
            o.addProperty("success", true);
            o.addProperty("message", "Success");
            o.add("pagination", pg);
            return Reply.json(200, o);
        });

        // The app's settings (the home bar colour), from the seed.
        s.on("GET", "app/info", req -> Reply.ok("Success", st.all("app_info").isEmpty() ? null : st.all("app_info").get(0)));

        // The running promotion (the first whose end lies ahead), with its packages' data.
        s.on("GET", "users/promotion", req -> {
            if (req.user() == null) return Reply.unauthorized();
            for (JsonObject p : st.all("promotions")) {
                if (!LocalDateTime.parse(str(p, "until"), SERVER_TIME).isAfter(LocalDateTime.now())) continue;
                JsonObject d = p.deepCopy();
                for (JsonElement e : d.getAsJsonArray("detail")) {
                    JsonObject det = e.getAsJsonObject();
                    int id = det.get("packageId").getAsInt();
                    JsonObject pkg = st.byId("meditationPackages", id);
                    if (pkg != null) det.add("packageData", pkg);
                }
                return Reply.ok("Success", d);
            }
            return Reply.ok("Tidak ada promo", null);
        });

        // Classes the user played, newest first, once each; all=true asks for a page.
        s.on("GET", "meditation/recent", req -> {
            JsonObject u = req.user();
            if (u == null) return Reply.unauthorized();
            Set<String> ids = new LinkedHashSet<>();
            List<JsonObject> history = st.where("meditation_history", h -> h.get("userId").equals(u.get("id")));
            for (int i = history.size() - 1; i >= 0; i--) ids.add(str(history.get(i), "classId"));
            JsonArray rows = new JsonArray();
            for (String id : ids) {
                JsonObject c = classById(st, id);
                if (c == null) continue;
                JsonObject mc = new JsonObject();
                mc.add("id", c.get("id"));
                mc.add("title", c.get("title"));
                mc.add("minutes", c.get("minutes"));
                mc.add("link", c.get("link"));
                mc.addProperty("sessionTotal", str(c, "sessionTotal"));
                mc.addProperty("sessionDone", String.valueOf(sessionsDone(st, u, id)));
                mc.add("newClass", c.get("new"));
                mc.add("premium", c.get("premium"));
                mc.add("meditasiCategory", c.get("category"));
                JsonObject r = new JsonObject();
                r.addProperty("id", rows.size() + 1);
                r.add("meditasiClass", mc);
                rows.add(r);
            }
            return "true".equals(req.get("all")) ? Reply.ok("Success", page(req, rows)) : Reply.ok("Success", rows);
        });

        // Practice (short) classes: the home row, or a page of them.
        s.on("GET", "meditation/short", req -> {
            if (req.user() == null) return Reply.unauthorized();
            JsonArray rows = new JsonArray();
            for (JsonObject c : st.where("meditation_classes", c -> "short".equals(str(c, "type")))) {
                JsonObject r = new JsonObject();
                r.add("id", c.get("id"));
                r.add("title", c.get("title"));
                r.add("minutes", c.get("minutes"));
                r.add("link", c.get("link"));
                r.add("newMeditasi", c.get("new"));
                r.add("premium", c.get("premium"));
                r.add("category", c.get("category"));
                rows.add(r);
            }
            return "true".equals(req.get("home")) ? Reply.ok("Success", rows) : Reply.ok("Success", page(req, rows));
        });

        // Classes recommended for the hour asked (time=0..23).
        s.on("GET", "meditationrecom/index", req -> {
            if (req.user() == null) return Reply.unauthorized();
            int hour = Integer.parseInt(req.get("time", "0"));
            JsonArray out = new JsonArray();
            for (JsonObject t : st.all("meditation_times")) {
                String[] span = str(t, "activeHour").split("-");
                if (hour < Integer.parseInt(span[0]) || hour >= Integer.parseInt(span[1])) continue;
                JsonObject c = classById(st, str(t, "meditationClassId"));
                if (c == null) continue;
                JsonObject k = new JsonObject();
                k.add("categoryId", c.getAsJsonObject("category").get("id"));
                k.add("coverImage", c.get("coverImage"));
                k.addProperty("createdAt", "2024-01-01 00:00:00");
                k.add("description", c.get("description"));
                k.add("id", c.get("id"));
                k.addProperty("isDownloadable", true);
                k.add("isPremium", c.get("premium"));
                k.addProperty("isRecommended", true);
                k.add("link", c.get("link"));
                k.add("minutes", c.get("minutes"));
                k.add("new", c.get("new"));
                k.addProperty("position", out.size() + 1);
                k.addProperty("statusActive", true);
                k.add("title", c.get("title"));
                k.add("type", c.get("type"));
                JsonObject d = t.deepCopy();
                d.add("class", k);
                out.add(d);
            }
            return Reply.ok("Success", out);
        });

        // Meditations finished offline join the user's history (a row sent again is kept once).
        s.on("POST", "meditation-download/sync", req -> {
            JsonObject u = req.user();
            if (u == null) return Reply.unauthorized();
            if (req.json == null || !req.json.getAsJsonObject().has("meditationData")) return Reply.error(422, "meditationData wajib diisi");
            int added = 0;
            for (JsonElement e : req.json.getAsJsonObject().getAsJsonArray("meditationData")) {
                JsonObject f = e.getAsJsonObject();
                String session = str(f, "sessionId"), at = str(f, "createdAt");
                if (st.find("meditation_history", h -> h.get("userId").equals(u.get("id"))
                        && session.equals(str(h, "sessionId")) && at.equals(str(h, "createdAt"))) != null) continue;
                JsonObject h = new JsonObject();
                h.add("userId", u.get("id"));
                h.addProperty("sessionId", session);
                h.addProperty("classId", str(f, "classId"));
                h.addProperty("status", f.has("status") && !f.get("status").isJsonNull() ? str(f, "status") : "done");
                h.addProperty("duration", f.has("duration") && !f.get("duration").isJsonNull() ? f.get("duration").getAsInt() : 0);
                h.addProperty("createdAt", at);
                h.addProperty("date", at.length() >= 10 ? at.substring(0, 10) : LocalDate.now().toString());
                st.insert("meditation_history", h);
                added++;
            }
            JsonObject d = new JsonObject();
            d.addProperty("synced", added);
            return Reply.ok("Success", d);
        });
    }

    private static JsonObject classById(Store st, String id) {
        return st.find("meditation_classes", c -> id.equals(str(c, "id")));
    }

    private static int sessionsDone(Store st, JsonObject u, String classId) {
        Set<String> done = new LinkedHashSet<>();
        for (JsonObject h : st.where("meditation_history", h -> h.get("userId").equals(u.get("id"))
                && classId.equals(str(h, "classId")) && "done".equals(str(h, "status")))) done.add(str(h, "sessionId"));
        return done.size();
    }

    /** {currentPage, lastPage, data: {count, rows}} for page/limit of the query. */
    private static JsonObject page(Request req, JsonArray all) {
        int page = Integer.parseInt(req.get("page", "1"));
        int limit = Integer.parseInt(req.get("limit", "10"));
        JsonArray rows = new JsonArray();
        for (int i = (page - 1) * limit; i < Math.min(all.size(), page * limit); i++) rows.add(all.get(i));
        JsonObject data = new JsonObject();
        data.addProperty("count", all.size());
        data.add("rows", rows);
        JsonObject o = new JsonObject();
        o.addProperty("currentPage", page);
        o.addProperty("lastPage", Math.max(1, (all.size() + limit - 1) / limit));
        o.add("data", data);
        return o;
    }
}
