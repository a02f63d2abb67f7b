// Stand-in API server: journeys (catalogue and day plans from data/journey.json) and each user's
// progress: started journeys ("journey_histories"), stored days ("journey_useracts") with their
// activities done or not ("journey_useract_details"), reminders, seen pop-ups and the closing letter.
package stubserver;

import static stubserver.Store.num;
import static stubserver.Store.uid;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.BiFunction;

final class JourneyRoutes {
    private JourneyRoutes() {
    }

    static void register(ApiServer s) {
        Store st = s.store;
        on(s, "GET", "journey/index", (req, u) -> Reply.ok("Success", Store.array(st.all("journeys"))));
        on(s, "GET", "journey/{id}/detail", (req, u) -> {
            JsonObject j = st.byId("journeys", req.intParam("id"));
            return j == null ? Reply.error(404, "Journey tidak ditemukan") : Reply.ok("Success", j);
        });
        on(s, "GET", "journey-activity/index", (req, u) -> Reply.ok("Success", Store.array(days(st, req.get("journeyId", "")))));

        on(s, "POST", "journey-history/store", (req, u) -> {
            JsonObject j = st.byId("journeys", num(req.get("journeyId")));
            if (j == null) return Reply.error(404, "Journey tidak ditemukan");
            if (running(st, u, null) != null) return Reply.error(400, "Kamu sedang aktif dalam Journey lain");
            JsonObject h = new JsonObject();
            h.addProperty("userId", uid(u));
            h.addProperty("journeyId", j.get("id").getAsString());
            h.addProperty("progressStatus", "go");
            h.addProperty("createdAt", now());
            h.addProperty("updatedAt", now());
            return Reply.ok("Journey dimulai", history(st, st.insert("journey_histories", h)));
        });
        on(s, "PUT", "journey-history/update", (req, u) -> {
            JsonObject h = running(st, u, req.get("journeyId"));
            if (h == null) return Reply.error(404, "Journey tidak sedang berjalan");
            h.addProperty("progressStatus", "done");
            h.addProperty("progressType", req.get("progressType", "least"));
            h.addProperty("updatedAt", now());
            return Reply.ok("Journey selesai", history(st, h));
        });
        on(s, "GET", "journey-history/index", (req, u) -> {
            String status = req.get("status");
            JsonArray out = new JsonArray();
            for (JsonObject h : st.where("journey_histories", h -> h.get("userId").getAsInt() == uid(u)
                    && (status == null || status.equals(h.get("progressStatus").getAsString())))) {
                out.add(history(st, h));
            }
            return Reply.ok("Success", out);
        });
        on(s, "GET", "journey-history/{id}/detail", (req, u) -> {
            JsonObject h = st.byId("journey_histories", req.intParam("id"));
            if (h == null || h.get("userId").getAsInt() != uid(u)) return Reply.error(404, "Riwayat tidak ditemukan");
            JsonObject o = new JsonObject();
            o.add("id", h.get("id"));
            o.add("journeyId", h.get("journeyId"));
            JsonArray acts = new JsonArray();
            for (JsonObject a : st.where("journey_useracts", a -> a.get("historyId").equals(h.get("id")))) acts.add(useract(st, a));
            o.add("useracts", acts);
            return Reply.ok("Success", o);
        });

        on(s, "GET", "journey-user-activity/today", (req, u) -> {
            JsonObject h = running(st, u, req.get("journeyId"));
            String activityId = req.get("activityId", "");
            JsonObject a = h == null ? null : st.find("journey_useracts", x -> x.get("historyId").equals(h.get("id"))
                    && x.get("activityId").getAsString().equals(activityId));
            return Reply.ok("Success", a == null ? null : useract(st, a));
        });
        on(s, "POST", "journey-user-activity/store-today", (req, u) -> {
            JsonObject h = running(st, u, req.get("journeyId"));
            if (h == null) return Reply.error(404, "Journey tidak sedang berjalan");
            JsonObject day = dayById(st, req.get("activityId", ""));
            if (day == null) return Reply.error(404, "Aktivitas tidak ditemukan");
            JsonObject a = st.find("journey_useracts", x -> x.get("historyId").equals(h.get("id"))
                    && x.get("activityId").equals(day.get("id")));
            if (a == null) {
                a = new JsonObject();
                a.add("historyId", h.get("id"));
                a.add("activityId", day.get("id"));
                a.addProperty("date", req.get("date", now().substring(0, 10)));
                a.addProperty("createdAt", now());
                st.insert("journey_useracts", a);
                for (JsonElement d : day.getAsJsonArray("details")) {
                    JsonObject ud = new JsonObject();
                    ud.add("useractId", a.get("id"));
                    ud.addProperty("activityDetailId", d.getAsJsonObject().get("id").getAsString());
                    ud.addProperty("done", false);
                    st.insert("journey_useract_details", ud);
                }
            }
            return Reply.ok("Success", useract(st, a));
        });
        on(s, "GET", "journey-user-activity/{id}/detail", (req, u) -> {
            JsonObject a = st.byId("journey_useracts", req.intParam("id"));
            return a == null ? Reply.error(404, "Aktivitas tidak ditemukan") : Reply.ok("Success", useract(st, a));
        });
        on(s, "PUT", "journey-user-activity/activity-detail/{id}/update", (req, u) -> {
            JsonObject d = st.byId("journey_useract_details", req.intParam("id"));
            if (d == null) return Reply.error(404, "Aktivitas tidak ditemukan");
            d.addProperty("done", true);
            return Reply.ok("Aktivitas selesai", d);
        });
        on(s, "GET", "journey-user-activity/finish", (req, u) -> {
            JsonObject h = running(st, u, req.get("journeyId"));
            if (h == null) return Reply.error(404, "Journey tidak sedang berjalan");
            int todo = 0;
            for (JsonObject day : days(st, h.get("journeyId").getAsString())) todo += day.getAsJsonArray("details").size();
            JsonObject o = new JsonObject();
            o.addProperty("done", done(st, h).size());
            o.addProperty("todo", todo);
            return Reply.ok("Success", o);
        });
        on(s, "POST", "journey-user-activity/cancel", (req, u) -> {
            JsonObject h = running(st, u, req.get("journeyId"));
            if (h == null) return Reply.error(404, "Journey tidak sedang berjalan");
            for (JsonObject a : st.where("journey_useracts", a -> a.get("historyId").equals(h.get("id")))) {
                st.remove("journey_useract_details", d -> d.get("useractId").equals(a.get("id")));
            }
            st.remove("journey_useracts", a -> a.get("historyId").equals(h.get("id")));
            st.remove("journey_histories", x -> x == h);
            return Reply.ok("Journey dibatalkan", null);
        });

        on(s, "GET", "journey-reminder/index", (req, u) ->
                Reply.ok("Success", Store.array(st.where("journey_reminders", r -> r.get("userId").getAsInt() == uid(u)))));
        on(s, "POST", "journey-reminder/store", (req, u) -> {
            String journeyId = req.get("journeyId", "");
            st.remove("journey_reminders", r -> r.get("userId").getAsInt() == uid(u) && r.get("journeyId").getAsString().equals(journeyId));
            JsonObject r = new JsonObject();
            r.addProperty("userId", uid(u));
            r.addProperty("journeyId", journeyId);
            return Reply.ok("Reminder disimpan", reminder(st.insert("journey_reminders", r), req));
        });
        on(s, "PUT", "journey-reminder/{id}/update", (req, u) -> {
            JsonObject r = ownReminder(st, u, req);
            return r == null ? Reply.error(404, "Reminder tidak ditemukan") : Reply.ok("Reminder diubah", reminder(r, req));
        });
        on(s, "DELETE", "journey-reminder/{id}/delete", (req, u) -> {
            JsonObject r = ownReminder(st, u, req);
            if (r == null) return Reply.error(404, "Reminder tidak ditemukan");
            st.remove("journey_reminders", x -> x == r);
            return Reply.ok("Reminder dihapus", null);
        });

        on(s, "GET", "journey-popup/check", (req, u) -> {
            JsonObject detail = detailById(st, req.get("activityDetailId", ""));
            String contentId = detail == null ? "" : detail.getAsJsonObject("content").get("id").getAsString();
            JsonObject seen = st.find("journey_popups", p -> p.get("userId").getAsInt() == uid(u)
                    && p.get("contentId").getAsString().equals(contentId));
            return Reply.ok("Success", seen == null ? JsonNull.INSTANCE : seen);
        });
        on(s, "POST", "journey-popup/store", (req, u) -> {
            JsonObject p = new JsonObject();
            p.addProperty("userId", uid(u));
            p.addProperty("journeyId", req.get("journeyId", ""));
            p.addProperty("activityId", req.get("activityId", ""));
            p.addProperty("contentId", req.get("contentId", ""));
            return Reply.ok("Success", st.insert("journey_popups", p));
        });
        on(s, "GET", "journey-content/{id}/detail", (req, u) -> {
            JsonObject detail = detailById(st, req.params.get("id"));
            if (detail == null) return Reply.error(404, "Konten tidak ditemukan");
            JsonObject o = new JsonObject();
            o.add("id", detail.get("id"));
            o.add("content", detail.get("content"));
            return Reply.ok("Success", o);
        });
        on(s, "GET", "journey-message/show", (req, u) -> {
            JsonObject j = st.byId("journeys", num(req.get("journeyId")));
            if (j == null) return Reply.error(404, "Journey tidak ditemukan");
            int rate = num(req.get("rate"));
            String type = rate > 70 ? "great" : rate > 40 ? "good" : "least";
            JsonObject m = st.find("journey_messages", x -> x.get("journeyId").getAsString().equals(j.get("id").getAsString())
                    && x.get("progressType").getAsString().equals(type));
            JsonObject o = new JsonObject();
            o.add("id", m == null ? null : m.get("id"));
            o.addProperty("message", m == null ? "" : m.get("message").getAsString());
            o.addProperty("progressType", type);
            o.add("journey", j);
            return Reply.ok("Success", o);
        });
    }

    /** Registers a route that needs a signed-in user. */
    private static void on(ApiServer s, String method, String path, BiFunction<Request, JsonObject, Reply> h) {
        s.on(method, path, req -> {
            JsonObject u = req.user();
            return u == null ? Reply.unauthorized() : h.apply(req, u);
        });
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /** The user's running journey (of journeyId, when given). */
    private static JsonObject running(Store st, JsonObject u, String journeyId) {
        return st.find("journey_histories", h -> h.get("userId").getAsInt() == uid(u)
                && "go".equals(h.get("progressStatus").getAsString())
                && (journeyId == null || h.get("journeyId").getAsString().equals(journeyId)));
    }

    /** A journey's days in order. */
    private static List<JsonObject> days(Store st, String journeyId) {
        List<JsonObject> list = st.where("journey_activities", d -> d.get("journeyId").getAsString().equals(journeyId));
        list.sort(Comparator.comparingInt(d -> d.get("day").getAsInt()));
        return list;
    }

    private static JsonObject dayById(Store st, String id) {
        return st.find("journey_activities", d -> d.get("id").getAsString().equals(id));
    }

    /** One activity of a day, by its id. */
    private static JsonObject detailById(Store st, String id) {
        for (JsonObject day : st.all("journey_activities")) {
            for (JsonElement d : day.getAsJsonArray("details")) {
                if (d.getAsJsonObject().get("id").getAsString().equals(id)) return d.getAsJsonObject();
            }
        }
        return null;
    }

    private static List<JsonObject> done(Store st, JsonObject h) {
        return st.where("journey_useract_details", d -> d.get("done").getAsBoolean()
                && st.find("journey_useracts", a -> a.get("id").equals(d.get("useractId")) && a.get("historyId").equals(h.get("id"))) != null);
    }

    /** A started journey as JourneyHistory.DataResult: with its journey, days and done activities. */
    private static JsonObject history(Store st, JsonObject h) {
        JsonObject o = h.deepCopy();
        JsonObject j = st.byId("journeys", num(h.get("journeyId").getAsString()));
        JsonObject journey = j == null ? new JsonObject() : j.deepCopy();
        JsonArray acts = new JsonArray();
        for (JsonObject day : days(st, h.get("journeyId").getAsString())) {
            JsonObject a = new JsonObject();
            a.add("id", day.get("id"));
            a.addProperty("numberActivity", String.valueOf(day.getAsJsonArray("details").size()));
            acts.add(a);
        }
        journey.add("activitiesList", acts);
        o.add("journey", journey);
        o.add("useractsdone", Store.array(done(st, h)));
        return o;
    }

    /** A stored day as JourneyProgress.DataResult: each activity with done and its detail. */
    private static JsonObject useract(Store st, JsonObject a) {
        JsonObject o = a.deepCopy();
        JsonArray details = new JsonArray();
        for (JsonObject d : st.where("journey_useract_details", d -> d.get("useractId").equals(a.get("id")))) {
            JsonObject x = d.deepCopy();
            JsonObject detail = detailById(st, d.get("activityDetailId").getAsString());
            if (detail != null) x.add("actdetail", detail);
            details.add(x);
        }
        o.add("details", details);
        return o;
    }

    private static JsonObject ownReminder(Store st, JsonObject u, Request req) {
        JsonObject r = st.byId("journey_reminders", num(req.params.get("id")));
        return r != null && r.get("userId").getAsInt() == uid(u) ? r : null;
    }

    private static JsonObject reminder(JsonObject r, Request req) {
        r.addProperty("time", req.get("time", "09:00"));
        String sync = req.get("syncGoogle", "0");
        r.addProperty("syncGoogle", sync.equals("1") || sync.equals("true"));
        return r;
    }
}
