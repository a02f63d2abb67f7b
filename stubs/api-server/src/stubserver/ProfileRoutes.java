// Part of the stand-in API server: the profile's routes (meditation history and statistics, badges,
// lucky spin and mindfulness cards, referral codes, the profile photo), answered from the store.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.TreeSet;

final class ProfileRoutes {
    /** Meditation sessions begun/ended: {userId, sessionId, classId, status, duration (s), date, createdAt}. */
    static final String HISTORY = "meditation_history";
    private static final Random RANDOM = new Random();

    static void register(ApiServer s) {
        Store st = s.store;
        s.on("POST", "meditation/history/begin", req -> history(st, req, "begin"));
        s.on("POST", "meditation/history/end", req -> history(st, req, null));
        s.on("GET", "meditation/reward", req -> {
            JsonObject u = req.user();
            if (u == null) return Reply.unauthorized();
            JsonObject d = new JsonObject();
            d.addProperty("day", streak(st, u, zone(req), true));
            d.addProperty("session", sessions(st, u));
            d.addProperty("minute", minutes(st, u));
            d.addProperty("luckyPoint", luckyPoint(st, u));
            return Reply.ok("Success", d);
        });

        s.on("GET", "badge/index", req -> {
            JsonObject u = req.user();
            if (u == null) return Reply.unauthorized();
            String type = req.get("type", "day");
            // One group per level, as the app's model reads them.
            JsonArray groups = new JsonArray();
            for (JsonObject b : st.where("badges", b -> type.equals(b.get("type").getAsString()))) {
                JsonObject d = new JsonObject();
                d.add("id", b.get("id"));
                d.add("name", b.get("name"));
                d.add("description", b.get("description"));
                d.addProperty("status", earned(st, u, b));
                d.add("linkS3", b.get("image"));
                d.add("inactiveLinkS3", b.get("inactiveImage"));
                JsonArray g = new JsonArray();
                g.add(d);
                groups.add(g);
            }
            return Reply.ok("Success", groups);
        });
        s.on("GET", "badge/last", req -> {
            JsonObject u = req.user();
            if (u == null) return Reply.unauthorized();
            // Earned badges, the highest level first.
            List<JsonObject> got = st.where("badges", b -> earned(st, u, b));
            got.sort((a, b) -> b.get("target").getAsInt() - a.get("target").getAsInt());
            JsonArray out = new JsonArray();
            for (JsonObject b : got) {
                JsonObject claim = st.find("badge_claims", c -> c.get("userId").equals(u.get("id")) && c.get("badgeId").equals(b.get("id")));
                out.add(claimed(b, claim));
            }
            return Reply.ok("Success", out);
        });
        s.on("POST", "badge/claim", req -> {
            JsonObject u = req.user();
            if (u == null) return Reply.unauthorized();
            // Each earned badge is handed out once.
            JsonArray out = new JsonArray();
            for (JsonObject b : st.where("badges", b -> earned(st, u, b))) {
                if (st.find("badge_claims", c -> c.get("userId").equals(u.get("id")) && c.get("badgeId").equals(b.get("id"))) != null) continue;
                JsonObject c = new JsonObject();
                c.add("userId", u.get("id"));
                c.add("badgeId", b.get("id"));
                c.addProperty("createdAt", java.time.Instant.now().toString());
                out.add(claimed(b, st.insert("badge_claims", c)));
            }
            return Reply.ok("Success", out);
        });

        s.on("GET", "luckyspin/draw", req -> {
            JsonObject u = req.user();
            if (u == null) return Reply.unauthorized();
            if (luckyPoint(st, u) < 3) return Reply.error(400, "Poin Lucky Spin belum cukup.");
            List<JsonObject> rewards = st.all("lucky_rewards");
            JsonObject reward = rewards.get(RANDOM.nextInt(rewards.size()));
            JsonObject draw = new JsonObject();
            draw.add("userId", u.get("id"));
            draw.add("rewardId", reward.get("id"));
            draw.addProperty("sessionsBefore", sessions(st, u));
            st.insert("lucky_draws", draw);
            return Reply.ok("Success", reward);
        });
        s.on("GET", "luckyspin/reward", req -> {
            JsonObject u = req.user();
            if (u == null) return Reply.unauthorized();
            String content = req.get("content", "card");
            List<Integer> won = new ArrayList<>();
            for (JsonObject d : st.where("lucky_draws", d -> d.get("userId").equals(u.get("id")))) won.add(d.get("rewardId").getAsInt());
            JsonArray out = new JsonArray();
            for (JsonObject r : st.where("lucky_rewards", r -> content.equals(r.get("content").getAsString()))) {
                boolean has = won.contains(r.get("id").getAsInt());
                if (content.equals("card")) {
                    JsonObject c = r.getAsJsonObject("card").deepCopy();
                    c.addProperty("collected", has);
                    out.add(c);
                } else if (has) {
                    out.add(r.get(content));
                }
            }
            int limit = Integer.parseInt(req.get("limit", "0"));
            if (limit > 0 && out.size() > limit) {
                JsonArray cut = new JsonArray();
                for (int i = 0; i < limit; i++) cut.add(out.get(i));
                out = cut;
            }
            return Reply.ok("Success", out);
        });

        s.on("GET", "users/check/code", req -> {
            JsonObject u = req.user();
            if (u == null) return Reply.unauthorized();
            JsonObject o = new JsonObject();
            o.addProperty("success", true);
            o.addProperty("referralCode", codeOf(u));
            return Reply.json(200, o);
        });
        s.on("POST", "users/check/code", req -> {
            JsonObject u = req.user();
            if (u == null) return Reply.unauthorized();
            String code = req.get("code", "").trim();
            JsonObject owner = st.find("users", o -> o.has("id") && codeOf(o).equalsIgnoreCase(code));
            if (owner == null) return Reply.error(400, "Invalid referral code.[ER-01]");
            if (owner.has("status") && !owner.get("status").getAsBoolean()) return Reply.error(400, "Invalid referral code.[ER-02]");
            if (owner.get("id").equals(u.get("id"))) return Reply.error(400, "Invalid referral code.[ER-03]");
            if (u.has("referralId") && !u.get("referralId").isJsonNull()) return Reply.error(400, "Invalid referral code.[ER-04]");
            u.add("referralId", owner.get("id"));
            JsonObject bonus = new JsonObject();
            bonus.add("userId", u.get("id"));
            bonus.add("referrerId", owner.get("id"));
            bonus.addProperty("date", LocalDate.now().toString());
            bonus.addProperty("endDate", LocalDate.now().plusDays(7).toString());
            st.insert("referrals", bonus);
            return Reply.ok("Kode referral berhasil digunakan", AuthRoutes.view(st, u));
        });
        s.on("GET", "users/referall/user", req -> {
            JsonObject u = req.user();
            if (u == null) return Reply.unauthorized();
            JsonArray out = new JsonArray();
            for (JsonObject r : st.where("referrals", r -> r.get("referrerId").equals(u.get("id")))) {
                JsonObject who = st.byId("users", r.get("userId").getAsInt());
                JsonObject d = new JsonObject();
                d.add("id", who.get("id"));
                d.add("name", who.get("name"));
                d.add("nameAlias", who.get("name"));
                d.add("profileImageurl", who.get("link"));
                d.add("date", r.get("date"));
                out.add(d);
            }
            return Reply.ok("Success", out);
        });
        s.on("GET", "users/referall/expired", req -> {
            JsonObject u = req.user();
            if (u == null) return Reply.unauthorized();
            JsonArray out = new JsonArray();
            for (JsonObject r : st.where("referrals", r -> r.get("userId").equals(u.get("id")) || r.get("referrerId").equals(u.get("id")))) {
                JsonObject d = new JsonObject();
                d.add("id", r.get("id"));
                d.add("endDate", r.get("endDate"));
                out.add(d);
            }
            return Reply.ok("Success", out);
        });

        s.on("POST", "users/change/image", req -> {
            JsonObject u = req.user();
            if (u == null) return Reply.unauthorized();
            byte[] image = req.files.get("images");
            if (image == null) return Reply.error(422, "Foto wajib diisi.");
            String name = "profile-" + u.get("id").getAsString() + "-" + System.nanoTime() + ".jpg";
            st.files.put(name, image);
            u.addProperty("image", name);
            u.addProperty("imageSize", image.length);
            u.addProperty("link", "http://127.0.0.1:" + ApiServer.DEFAULT_PORT + "/files/" + name);
            return Reply.ok("Foto profil berhasil diubah", AuthRoutes.view(st, u));
        });
        // Uploaded files, as they were sent.
        s.on("GET", "files/{name}", req -> {
            byte[] bytes = st.files.get(req.params.get("name"));
            return bytes == null ? Reply.error(404, "File tidak ditemukan") : Reply.file(req.params.get("name"), bytes);
        });
    }

    private static Reply history(Store st, Request req, String status) {
        JsonObject u = req.user();
        if (u == null) return Reply.unauthorized();
        JsonObject h = new JsonObject();
        h.add("userId", u.get("id"));
        h.addProperty("sessionId", req.get("sessionId", ""));
        // the app ends a session without its class: the class is the session's
        JsonObject session = st.byId("meditation_sessions", Store.num(req.get("sessionId", "")));
        h.addProperty("classId", req.get("classId", session == null ? "" : session.get("classId").getAsString()));
        h.addProperty("status", status != null ? status : req.get("status", "done"));
        h.addProperty("duration", status != null ? 0 : (int) Double.parseDouble(req.get("duration", "0")));
        h.addProperty("date", LocalDate.now(zone(req)).toString());
        h.addProperty("createdAt", java.time.Instant.now().toString());
        return Reply.ok("Success", st.insert(HISTORY, h));
    }

    private static ZoneId zone(Request req) {
        try {
            return ZoneId.of(req.get("timezone", ZoneId.systemDefault().getId()));
        } catch (RuntimeException e) {
            return ZoneId.systemDefault();
        }
    }

    private static List<JsonObject> done(Store st, JsonObject u) {
        return st.where(HISTORY, h -> h.get("userId").equals(u.get("id")) && "done".equals(h.get("status").getAsString()));
    }

    static int sessions(Store st, JsonObject u) {
        return done(st, u).size();
    }

    static int minutes(Store st, JsonObject u) {
        int seconds = 0;
        for (JsonObject h : st.where(HISTORY, h -> h.get("userId").equals(u.get("id")))) seconds += h.get("duration").getAsInt();
        return seconds / 60;
    }

    /** Days in a row with a finished session: the current run (to today or yesterday), or the longest. */
    static int streak(Store st, JsonObject u, ZoneId zone, boolean current) {
        TreeSet<LocalDate> days = new TreeSet<>();
        for (JsonObject h : done(st, u)) days.add(LocalDate.parse(h.get("date").getAsString()));
        if (current) {
            LocalDate d = LocalDate.now(zone);
            if (!days.contains(d)) d = d.minusDays(1);
            int n = 0;
            while (days.contains(d)) { n++; d = d.minusDays(1); }
            return n;
        }
        int best = 0, run = 0;
        LocalDate prev = null;
        for (LocalDate d : days) {
            run = prev != null && prev.plusDays(1).equals(d) ? run + 1 : 1;
            best = Math.max(best, run);
            prev = d;
        }
        return best;
    }

    /** One point per finished session since the last draw, at most 3. */
    static int luckyPoint(Store st, JsonObject u) {
        int since = 0;
        for (JsonObject d : st.where("lucky_draws", d -> d.get("userId").equals(u.get("id")))) since = d.get("sessionsBefore").getAsInt();
        return Math.min(3, sessions(st, u) - since);
    }

    private static boolean earned(Store st, JsonObject u, JsonObject badge) {
        String type = badge.get("type").getAsString();
        int value = type.equals("day") ? streak(st, u, ZoneId.systemDefault(), false)
                : type.equals("session") ? sessions(st, u) : minutes(st, u);
        return value >= badge.get("target").getAsInt();
    }

    private static JsonObject claimed(JsonObject badge, JsonObject claim) {
        JsonObject b = new JsonObject();
        b.add("id", badge.get("id"));
        b.add("name", badge.get("name"));
        b.add("description", badge.get("description"));
        b.add("type", badge.get("type"));
        b.add("imageActiveLinkS3", badge.get("image"));
        JsonObject d = new JsonObject();
        if (claim != null) {
            d.add("id", claim.get("id"));
            d.add("createdAt", claim.get("createdAt"));
        }
        d.add("badgeId", badge.get("id"));
        d.add("badge", b);
        return d;
    }

    /** The user's own referral code, made from the name and id the first time it is asked for. */
    private static String codeOf(JsonObject u) {
        if (!u.has("referralCode")) {
            String name = u.has("name") ? u.get("name").getAsString().replaceAll("[^A-Za-z]", "").toUpperCase() : "";
            u.addProperty("referralCode", (name + "XXXX").substring(0, 4) + u.get("id").getAsString());
        }
        return u.get("referralCode").getAsString();
    }
}
