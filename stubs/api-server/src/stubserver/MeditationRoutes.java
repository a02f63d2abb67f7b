// Part of the stand-in API server: the meditation catalogue (groups, categories, classes, sessions
// with audio served from data/media), search, favourites, downloads, backsounds, quotes, bubble
// breathing and what can be reviewed of meditations, journals and journeys, from the store.
package stubserver;

import static stubserver.Store.str;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;

final class MeditationRoutes {
    static final String MEDIA = "http://127.0.0.1:" + ApiServer.DEFAULT_PORT + "/media/";
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    interface UserHandler {
        Reply handle(Request req, JsonObject user);
    }

    private static void on(ApiServer s, String method, String path, UserHandler h) {
        s.on(method, path, req -> {
            JsonObject u = req.user();
            return u == null ? Reply.unauthorized() : h.handle(req, u);
        });
    }

    static void register(ApiServer s) {
        Store st = s.store;

        // Audio, covers, badge and card pictures the seed links to.
        s.on("GET", "media/{name}", req -> {
            String name = req.params.get("name");
            Path f = Path.of("stubs/api-server/data/media", name);
            if (name.contains("..") || !Files.isRegularFile(f)) return Reply.error(404, "File tidak ditemukan");
            try {
                return Reply.file(name, Files.readAllBytes(f));
            } catch (IOException e) {
                return Reply.error(500, e.getMessage());
            }
        });

        // Groups ("Lelap" feeds the sleep tab) with their categories.
        on(s, "GET", "meditation/home", (req, u) -> {
            JsonArray out = new JsonArray();
            for (JsonObject g : st.all("meditation_groups")) {
                JsonArray cats = new JsonArray();
                for (JsonObject c : st.where("meditation_categories", c -> c.get("groupId").equals(g.get("id")))) cats.add(category(c));
                JsonObject d = new JsonObject();
                d.add("id", g.get("id"));
                d.add("name", g.get("name"));
                d.add("meditationCategories", cats);
                out.add(d);
            }
            return Reply.ok("Success", out);
        });

        on(s, "GET", "meditation/category/{id}", (req, u) -> {
            JsonObject c = st.find("meditation_categories", o -> o.get("id").getAsString().equals(req.params.get("id")));
            if (c == null) return Reply.error(404, "Kategori tidak ditemukan");
            JsonObject d = category(c);
            JsonArray classes = new JsonArray();
            for (JsonObject k : classesOf(st, c.get("id").getAsInt())) classes.add(classView(st, u, k, false));
            d.add("classes", classes);
            JsonArray out = new JsonArray();
            out.add(d);
            return Reply.ok("Success", out);
        });

        on(s, "GET", "meditation/class/{id}", (req, u) -> {
            JsonObject k = classById(st, req.params.get("id"));
            if (k == null) return Reply.error(404, "Kelas tidak ditemukan");
            JsonArray out = new JsonArray();
            out.add(classView(st, u, k, true));
            return Reply.ok("Success", out);
        });

        on(s, "GET", "meditation/search", (req, u) -> {
            String text = req.get("text", "").trim().toLowerCase(Locale.ROOT);
            JsonArray out = new JsonArray();
            if (text.isEmpty()) return Reply.ok("Success", out);
            for (JsonObject k : st.all("meditation_classes")) {
                if (!str(k, "title").toLowerCase(Locale.ROOT).contains(text)) continue;
                JsonObject r = new JsonObject();
                r.add("id", k.get("id"));
                r.add("title", k.get("title"));
                r.add("minutes", k.get("minutes"));
                r.addProperty("link", MEDIA + "cover.bmp");
                r.addProperty("isDownloadable", !k.get("premium").getAsBoolean());
                r.add("category", kategori(st, k));
                out.add(r);
            }
            return Reply.ok("Success", out);
        });

        // Favourites: one mark per user and class.
        on(s, "GET", "favorit/users", (req, u) -> {
            List<JsonObject> mine = st.where("meditation_favorites", f -> f.get("userId").equals(u.get("id")));
            List<JsonObject> rows = new java.util.ArrayList<>();
            for (JsonObject f : mine) {
                JsonObject k = classById(st, str(f, "classId"));
                JsonObject d = new JsonObject();
                d.add("id", f.get("id"));
                d.add("classId", f.get("classId"));
                d.add("class", classView(st, u, k, false));
                d.add("category", kategori(st, k));
                rows.add(d);
            }
            return Reply.json(200, Reply.paged(req, rows));
        });
        on(s, "POST", "class/favorite/{id}", (req, u) -> {
            JsonObject k = classById(st, req.params.get("id"));
            if (k == null) return Reply.error(404, "Kelas tidak ditemukan");
            JsonObject f = st.find("meditation_favorites", o -> o.get("userId").equals(u.get("id")) && o.get("classId").equals(k.get("id")));
            if (f == null) {
                f = new JsonObject();
                f.add("userId", u.get("id"));
                f.add("classId", k.get("id"));
                f.add("categoryId", k.getAsJsonObject("category").get("id"));
                st.insert("meditation_favorites", f);
            }
            return Reply.ok("Kelas ditambahkan ke koleksi", f);
        });
        on(s, "POST", "favorit/remove/{id}", (req, u) -> {
            String id = req.params.get("id");
            boolean gone = st.remove("meditation_favorites", f -> f.get("userId").equals(u.get("id")) && f.get("id").getAsString().equals(id));
            return gone ? Reply.ok("Kelas dihapus dari koleksi", null) : Reply.error(404, "Koleksi tidak ditemukan");
        });

        // Classes the user keeps offline: one row per class.
        on(s, "GET", "meditation-download/index", (req, u) -> {
            JsonArray out = new JsonArray();
            for (JsonObject d : st.where("meditation_downloads", d -> d.get("userId").equals(u.get("id")))) {
                JsonObject k = classById(st, str(d, "classId"));
                if (k == null) continue;
                JsonObject r = new JsonObject();
                r.addProperty("id", d.get("id").getAsString());
                r.add("classId", k.get("id"));
                r.add("class", classView(st, u, k, true));
                out.add(r);
            }
            return Reply.ok("Success", out);
        });
        on(s, "POST", "meditation-download/store", (req, u) -> {
            JsonObject k = classById(st, req.get("classId", ""));
            if (k == null) return Reply.error(404, "Kelas tidak ditemukan");
            JsonObject d = st.find("meditation_downloads", o -> o.get("userId").equals(u.get("id")) && o.get("classId").equals(k.get("id")));
            if (d == null) {
                d = new JsonObject();
                d.add("userId", u.get("id"));
                d.add("classId", k.get("id"));
                d.addProperty("createdAt", LocalDateTime.now().format(TIME));
                st.insert("meditation_downloads", d);
            }
            return Reply.ok("Success", d);
        });
        on(s, "DELETE", "meditation-download/delete/{id}", (req, u) -> {
            String id = req.params.get("id");
            boolean gone = st.remove("meditation_downloads", d -> d.get("userId").equals(u.get("id")) && d.get("id").getAsString().equals(id));
            return gone ? Reply.ok("Download dihapus", null) : Reply.error(404, "Download tidak ditemukan");
        });

        s.on("GET", "quote/all", req -> Reply.ok("Success", Store.array(st.all("quotes"))));

        // Backsounds; isSaved marks the (at most three) the user chose last.
        on(s, "GET", "backsound/index", (req, u) -> {
            JsonObject chosen = st.find("backsound_choices", c -> c.get("userId").equals(u.get("id")));
            JsonArray out = new JsonArray();
            for (JsonObject b : st.all("backsounds")) {
                JsonObject d = new JsonObject();
                d.add("id", b.get("id"));
                d.add("name", b.get("name"));
                d.addProperty("imageLink", MEDIA + "cover.bmp");
                d.addProperty("isSaved", chosen != null && chosen.getAsJsonArray("sounds").contains(b.get("id")));
                out.add(d);
            }
            return Reply.ok("Success", out);
        });
        on(s, "GET", "backsound/{id}/detail", (req, u) -> {
            JsonObject b = st.find("backsounds", o -> o.get("id").getAsString().equals(req.params.get("id")));
            if (b == null) return Reply.error(404, "Backsound tidak ditemukan");
            JsonObject d = new JsonObject();
            d.add("id", b.get("id"));
            d.add("name", b.get("name"));
            d.addProperty("imageLink", MEDIA + "cover.bmp");
            // Each sound its own link (the query only tells the players' caches apart).
            d.addProperty("audioLink", MEDIA + str(b, "audio") + "?sound=" + b.get("id").getAsString());
            return Reply.ok("Success", d);
        });
        on(s, "POST", "backsound/store", (req, u) -> {
            JsonArray sounds = new JsonArray();
            for (int i = 0; i < 3; i++) {
                String id = req.get("sounds[" + i + "]");
                if (id == null) continue;
                if (st.find("backsounds", o -> o.get("id").getAsString().equals(id)) == null) return Reply.error(422, "Backsound tidak dikenal");
                sounds.add(Integer.parseInt(id));
            }
            st.remove("backsound_choices", c -> c.get("userId").equals(u.get("id")));
            JsonObject c = new JsonObject();
            c.add("userId", u.get("id"));
            c.add("sounds", sounds);
            return Reply.ok("Backsound disimpan", st.insert("backsound_choices", c));
        });

        on(s, "POST", "breathing/store", (req, u) -> {
            String status = req.get("status", "");
            if (!status.equals("begin") && !status.equals("done")) return Reply.error(422, "Status tidak dikenal");
            JsonObject b = new JsonObject();
            b.add("userId", u.get("id"));
            b.addProperty("status", status);
            b.addProperty("duration", (int) Double.parseDouble(req.get("duration", "0")));
            b.addProperty("createdAt", LocalDateTime.now().format(TIME));
            return Reply.ok("Success", st.insert("breathing_sessions", b));
        });

        // What the user can review, newest first: finished meditation sessions, journals, journeys
        // (the review itself is posted to CounselingRoutes' POST review).
        on(s, "GET", "review/meditation", (req, u) -> {
            List<JsonObject> done = st.where(ProfileRoutes.HISTORY, h -> h.get("userId").equals(u.get("id")) && "done".equals(str(h, "status")));
            JsonArray out = new JsonArray();
            for (int i = done.size() - 1; i >= 0; i--) {
                JsonObject h = done.get(i);
                JsonObject r = new JsonObject();
                r.add("id", h.get("id"));
                r.addProperty("sessionId", str(h, "sessionId"));
                r.addProperty("classId", str(h, "classId"));
                r.addProperty("updatedAt", h.has("createdAt") ? str(h, "createdAt") : str(h, "date"));
                out.add(r);
            }
            return Reply.ok("Success", out);
        });
        on(s, "GET", "review/journal", (req, u) -> Reply.ok("Success", newestFirst(st, "journal_histories", u)));
        on(s, "GET", "review/journey", (req, u) -> Reply.ok("Success", newestFirst(st, "journey_histories", u)));
    }

    private static JsonArray newestFirst(Store st, String collection, JsonObject u) {
        List<JsonObject> mine = st.where(collection, o -> str(o, "userId").equals(u.get("id").getAsString()));
        JsonArray out = new JsonArray();
        for (int i = mine.size() - 1; i >= 0; i--) out.add(mine.get(i));
        return out;
    }

    private static JsonObject category(JsonObject c) {
        JsonObject d = new JsonObject();
        for (String k : new String[] {"id", "name", "description", "color", "typeId"}) d.add(k, c.get(k));
        d.addProperty("statusActive", true);
        d.addProperty("link", MEDIA + "cover.bmp");
        d.addProperty("image2Link", MEDIA + "cover.bmp");
        d.addProperty("playImage", MEDIA + "cover.bmp");
        d.add("classes", new JsonArray());
        return d;
    }

    private static JsonObject kategori(Store st, JsonObject k) {
        JsonObject c = st.find("meditation_categories", o -> o.get("id").equals(k.getAsJsonObject("category").get("id")));
        JsonObject d = new JsonObject();
        d.add("id", c.get("id"));
        d.add("name", c.get("name"));
        d.addProperty("link", MEDIA + "cover.bmp");
        d.add("color", c.get("color"));
        d.add("typeId", c.get("typeId"));
        return d;
    }

    private static List<JsonObject> classesOf(Store st, int categoryId) {
        return st.where("meditation_classes", k -> k.getAsJsonObject("category").get("id").getAsInt() == categoryId);
    }

    static JsonObject classById(Store st, String id) {
        return st.find("meditation_classes", k -> k.get("id").getAsString().equals(id));
    }

    /** A class as the app's DetailMeditation reads it; sessions only when asked for. */
    private static JsonObject classView(Store st, JsonObject u, JsonObject k, boolean withSessions) {
        JsonElement catId = k.getAsJsonObject("category").get("id");
        JsonObject cat = st.find("meditation_categories", o -> o.get("id").equals(catId));
        JsonObject d = new JsonObject();
        d.add("id", k.get("id"));
        d.add("categoryId", catId);
        for (String f : new String[] {"title", "description", "type", "minutes"}) d.add(f, k.get(f));
        d.addProperty("link", MEDIA + "cover.bmp");
        d.addProperty("coverImage", MEDIA + "cover.bmp");
        d.add("categoryColor", cat == null ? JsonNull.INSTANCE : cat.get("color"));
        d.add("category", kategori(st, k));
        d.addProperty("statusActive", true);
        d.add("newMeditasi", k.get("new"));
        // Recommended: the class some hour of the day suggests.
        d.addProperty("isRecommended", st.find("meditation_times", t -> str(t, "meditationClassId").equals(k.get("id").getAsString())) != null);
        d.add("isPremium", k.get("premium"));
        d.addProperty("isDownloadable", !k.get("premium").getAsBoolean());
        JsonArray favs = new JsonArray();
        for (JsonObject f : st.where("meditation_favorites", f -> f.get("userId").equals(u.get("id")) && f.get("classId").equals(k.get("id")))) {
            JsonObject o = new JsonObject();
            o.add("id", f.get("id"));
            favs.add(o);
        }
        d.add("userfavorits", favs);
        if (withSessions) {
            JsonArray sessions = new JsonArray();
            for (JsonObject ses : st.where("meditation_sessions", o -> o.get("classId").equals(k.get("id")))) {
                JsonObject o = new JsonObject();
                for (String f : new String[] {"id", "classId", "title", "index", "free", "description"}) o.add(f, ses.get(f));
                o.addProperty("linkAudio", MEDIA + str(ses, "audio") + "?session=" + ses.get("id").getAsString());
                String sid = ses.get("id").getAsString();
                List<JsonObject> hist = st.where(ProfileRoutes.HISTORY, h -> h.get("userId").equals(u.get("id")) && sid.equals(str(h, "sessionId")));
                if (!hist.isEmpty()) {
                    JsonObject last = hist.get(hist.size() - 1);
                    JsonObject hm = new JsonObject();
                    hm.add("id", last.get("id"));
                    hm.add("status", last.get("status"));
                    o.add("historyMeditasi", hm);
                }
                sessions.add(o);
            }
            d.add("sessions", sessions);
        }
        return d;
    }
}
