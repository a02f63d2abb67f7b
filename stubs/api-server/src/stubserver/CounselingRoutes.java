// Stand-in API server: counseling. Catalogue (categories, tier fields, packages, psychologists and
// their working hours) from data/counseling.json; what users post is kept: custom topics, user
// packages with their sessions ("user_packages"), booked hours, session starts/ends, follow-ups,
// message templates and session assessments. Free hours are computed from the working hours less
// the hours already booked.
package stubserver;

import static stubserver.Store.num;
import static stubserver.Store.str;
import static stubserver.Store.uid;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.function.BiFunction;

/**
 * Routes share the Store's "user_packages" records and change their sessions in place; no chat
 * room or outside service is called, so a session's status moves only through these routes and
 * openBooked.
 */
final class CounselingRoutes {
    private CounselingRoutes() {
    }

    static void register(ApiServer s) {
        Store st = s.store;

        // --- catalogue ---
        on(s, "GET", "counseling/category", (req, u) -> {
            String type = req.get("type", "plus");
            List<JsonObject> list = st.where("counseling_categories", c -> !c.has("type") || type.equals(str(c, "type")));
            return Reply.ok("Success", Store.array(list));
        });
        on(s, "POST", "counseling/custom-category/store", (req, u) -> {
            String name = req.get("name", "").trim();
            if (name.isEmpty()) return Reply.error(422, "Nama topik wajib diisi");
            JsonObject c = new JsonObject();
            c.addProperty("userId", uid(u));
            c.addProperty("name", name);
            return Reply.ok("Topik disimpan", st.insert("counseling_custom_categories", c));
        });
        on(s, "GET", "cluster/fields", (req, u) -> {
            JsonObject f = st.find("counseling_tier_fields", t -> str(t, "tier").equals(req.get("tier", ""))
                    && str(t, "counselingType").equals(req.get("counseling_type", "")));
            if (f == null) return Reply.error(404, "Tier tidak ditemukan");
            return Reply.ok("Success", f);
        });
        on(s, "GET", "package/new-pricing", (req, u) -> {
            List<JsonObject> list = st.where("counseling_packages", p -> str(p, "counselingType").equals(req.get("counseling_type", ""))
                    && str(p.getAsJsonObject("cluster"), "counselingType").equals(req.get("counseling_type_package_counseling", ""))
                    && str(p.getAsJsonObject("cluster"), "tier").equals(req.get("tier", ""))
                    && str(p, "duration").equals(req.get("duration", "")));
            return Reply.ok("Success", Store.array(list));
        });

        // --- psychologists and their hours (plus / couple) ---
        on(s, "GET", "counseling/{type}/psychologs", (req, u) -> {
            String date = req.get("date", day(new Date()));
            String search = req.get("search", "").toLowerCase(Locale.ROOT);
            String topic = req.get("topicId", "");
            JsonArray out = new JsonArray();
            // the package's cluster names the tier of psychologist it buys
            JsonObject pkg = st.find("counseling_packages", k -> str(k, "clusterId").equals(req.get("clusterId", "")));
            String tier = pkg == null ? "" : str(pkg.getAsJsonObject("cluster"), "tier");
            for (JsonObject p : st.where("psychologists", p -> !p.get("instant").getAsBoolean())) {
                if (!search.isEmpty() && !str(p, "name").toLowerCase(Locale.ROOT).contains(search)) continue;
                if (!topic.isEmpty() && !topic.equals("null") && !handles(p, topic)) continue;
                if (!tier.isEmpty() && !tier.equals(str(p, "tier"))) continue;
                JsonObject d = schedule(st, p, date);
                int repeat = 0;
                for (JsonObject up : packagesOf(st, u, null))
                    for (JsonElement e : up.getAsJsonArray("sessionHistory"))
                        if (str(e.getAsJsonObject(), "status").equals("closed") && e.getAsJsonObject().has("psikolog")
                                && str(e.getAsJsonObject().getAsJsonObject("psikolog"), "id").equals(p.get("id").getAsString())) repeat++;
                d.addProperty("repeatCounseling", repeat);
                d.add("psycholog", psycholog(p));
                d.add("hoursAvailable", d.get("hours"));
                out.add(d);
            }
            JsonObject data = new JsonObject();
            data.add("data", out);
            return Reply.ok("Success", data);
        });
        on(s, "GET", "counseling/{type}/psycholog/{id}", (req, u) -> {
            JsonObject p = st.byId("psychologists", num(req.params.get("id")));
            if (p == null) return Reply.error(404, "Psikolog tidak ditemukan");
            JsonObject data = new JsonObject();
            data.add("id", p.get("id"));
            data.add("name", p.get("name"));
            JsonArray list = new JsonArray();
            list.add(schedule(st, p, req.get("date", day(new Date()))));
            data.add("psychologSchedules", list);
            return Reply.ok("Success", data);
        });
        on(s, "GET", "counseling/{type}/check", (req, u) -> {
            String hourId = req.get("hourId", "");
            String[] parts = hourId.split("_");
            if (parts.length != 3 || st.byId("psychologists", num(parts[0])) == null) return Reply.error(404, "Jadwal tidak ditemukan");
            JsonObject d = new JsonObject();
            d.addProperty("id", hourId);
            d.addProperty("hour", parts[2]);
            d.addProperty("status", booked(st, hourId) || passed(parts[1], parts[2]) ? "booked" : "available");
            return Reply.ok("Success", d);
        });
        on(s, "POST", "counseling/{type}/schedule/store", (req, u) -> {
            JsonObject session = ownSession(st, u, req.get("sessionId", ""));
            if (session == null) return Reply.error(404, "Sesi tidak ditemukan");
            return book(st, session, req.get("scheduleOpHourId", ""), null);
        });
        on(s, "POST", "userpackage/request-schedule", (req, u) -> {
            JsonObject session = ownSession(st, u, req.get("sessionId", ""));
            if (session == null) return Reply.error(404, "Sesi tidak ditemukan");
            JsonObject p = st.byId("psychologists", num(req.get("psychologId", "")));
            if (p == null) return Reply.error(404, "Psikolog tidak ditemukan");
            return book(st, session, req.get("scheduleOpHourId", ""), p);
        });

        // --- instant counseling ---
        on(s, "GET", "counseling/instant/counselors", (req, u) -> {
            JsonArray schedules = new JsonArray();
            String today = weekday(new Date());
            for (JsonObject p : st.where("psychologists", p -> p.get("instant").getAsBoolean())) {
                JsonObject c = new JsonObject();
                c.addProperty("id", p.get("id").getAsInt());
                c.addProperty("counselorId", p.get("id").getAsInt());
                // The shift is always 1 and the day is always today; no shift hours are kept or
                // checked.
                c.addProperty("shiftId", 1);
                c.addProperty("day", today);
                c.addProperty("status", counselorStatus(st, p));
                JsonObject counselor = psycholog(p);
                counselor.add("email", p.get("email"));
                c.add("counselor", counselor);
                schedules.add(c);
            }
            JsonObject data = new JsonObject();
            // "offline" comes only when no instant psychologist exists; every listed one reads as
            // online or onsession.
            data.addProperty("status", schedules.size() == 0 ? "offline" : "online");
            data.add("schedules", schedules);
            data.add("package", st.find("counseling_packages", p -> p.has("isInstant") && p.get("isInstant").getAsBoolean()));
            return Reply.ok("Success", data);
        });
        on(s, "GET", "counseling/instant/check-available", (req, u) -> {
            JsonObject p = st.byId("psychologists", num(req.get("counselorId", "")));
            if (p == null || !p.get("instant").getAsBoolean()) return Reply.error(404, "Konselor tidak ditemukan");
            JsonObject d = new JsonObject();
            d.addProperty("counselorId", p.get("id").getAsInt());
            d.addProperty("day", req.get("day", weekday(new Date())));
            // The day and shiftId are only echoed back; the status does not depend on them.
            d.addProperty("shiftId", num(req.get("shiftId", "1")));
            d.addProperty("status", counselorStatus(st, p));
            return Reply.ok("Success", d);
        });

        // --- the user's packages and sessions ---
        // GET userpackage and userpackage/all are SettingRoutes' (same "user_packages" collection).
        on(s, "GET", "userpackage/session/all", (req, u) -> Reply.json(200, Reply.paged(req, sessions(packagesOf(st, u, null)))));
        on(s, "GET", "userpackage/session/id/{id}", (req, u) -> {
            JsonObject session = anySession(st, req.params.get("id"));
            return session == null ? Reply.error(404, "Sesi tidak ditemukan") : Reply.ok("Success", session);
        });

        // --- a session's life: begin (room), start, end, follow-up ---
        on(s, "POST", "counseling/begin/{id}", (req, u) -> {
            JsonObject session = ownSession(st, u, req.params.get("id"));
            if (session == null) return Reply.error(404, "Sesi tidak ditemukan");
            if (!str(session, "status").equals("open")) return Reply.error(422, "Sesi tidak dapat dimulai");
            // No chat room is made: the room id is only derived from the session id, so session 12
            // gets "900012".
            session.addProperty("qiscusRoomId", String.valueOf(900000 + session.get("id").getAsInt()));
            session.addProperty("status", "starting");
            session.addProperty("updatedAt", now());
            return Reply.ok("Room dibuat", session);
        });
        on(s, "POST", "counseling/start-session/{id}", (req, u) -> change(st, u, req.params.get("id"), "starting", "ongoing", "actualStartedAt"));
        on(s, "POST", "counseling/end-session/{id}", (req, u) -> change(st, u, req.params.get("id"), "ongoing", "closed", "actualEndedAt"));
        on(s, "POST", "counseling/follow-up/start", (req, u) -> {
            JsonObject session = ownSession(st, u, req.get("sessionId", ""));
            if (session == null) return Reply.error(404, "Sesi tidak ditemukan");
            if (!str(session, "status").equals("closed") || session.has("followup")) return Reply.error(422, "Follow-up tidak dapat dimulai");
            JsonObject f = new JsonObject();
            // No separate follow-up record is stored; its id is derived from the session id, so
            // session 7 gets follow-up 701.
            f.addProperty("id", session.get("id").getAsInt() * 100 + 1);
            f.addProperty("startedAt", now());
            session.add("followup", f);
            return Reply.ok("Follow-up dimulai", session);
        });
        on(s, "POST", "counseling/follow-up/{id}/finish", (req, u) -> {
            JsonObject session = ownSession(st, u, req.get("sessionId", ""));
            JsonObject f = session == null ? null : session.getAsJsonObject("followup");
            if (f == null || !str(f, "id").equals(req.params.get("id"))) return Reply.error(404, "Follow-up tidak ditemukan");
            if (f.has("finishedAt")) return Reply.error(422, "Follow-up sudah selesai");
            f.addProperty("finishedAt", now());
            return Reply.ok("Follow-up selesai", session);
        });

        // --- the psychologist's clients ---
        on(s, "GET", "psikolog/list/package", (req, u) -> {
            // the finished list asks for one day (year, month, day) of the packages' last change
            String dayAsked = req.get("year", "") + "-" + req.get("month", "") + "-" + req.get("day", "");
            List<JsonObject> list = packagesOf(st, u, req.get("status"));
            if (req.get("day") != null) list.removeIf(up -> !dayAsked.equals(localDay(str(up, "updatedAt"))));
            // the room history asks for the packages of one client
            if (req.get("partnerId") != null) list.removeIf(up -> !req.get("partnerId").equals(str(up, "userId")));
            return Reply.json(200, Reply.paged(req, list));
        });

        // --- reviews of finished sessions ---
        on(s, "GET", "review/counseling", (req, u) -> {
            JsonArray out = new JsonArray();
            for (JsonObject up : packagesOf(st, u, null)) {
                for (JsonElement e : up.getAsJsonArray("sessionHistory")) {
                    JsonObject se = e.getAsJsonObject();
                    if (!str(se, "status").equals("closed") || reviewed(st, u, str(se, "id"))) continue;
                    JsonObject r = new JsonObject();
                    r.add("id", se.get("id"));
                    r.add("title", se.get("title"));
                    r.addProperty("endDate", str(se, "actualEndedAt"));
                    r.add("packageType", up.get("packageType"));
                    r.add("userPackageId", up.get("id"));
                    r.add("psikolog", se.get("psikolog"));
                    r.add("package", up.get("package"));
                    out.add(r);
                }
            }
            return Reply.ok("Success", out);
        });
        on(s, "POST", "review", (req, u) -> {
            int star = num(req.get("star", ""));
            if (star < 1 || star > 5) return Reply.error(422, "Nilai harus 1 sampai 5");
            JsonObject r = new JsonObject();
            r.addProperty("userId", uid(u));
            r.addProperty("featureType", req.get("featureType", ""));
            r.addProperty("featureId", req.get("featureId", ""));
            r.addProperty("star", star);
            r.addProperty("review", req.get("review", ""));
            r.addProperty("counselingCategory", req.get("counselingCategory", ""));
            r.addProperty("createdAt", now());
            return Reply.ok("Terima kasih atas ulasanmu", st.insert("reviews", r));
        });

        // --- the psychologist's message templates ---
        on(s, "GET", "message-template/index", (req, u) -> Reply.ok("Success", Store.array(st.where("message_templates", t -> t.get("userId").getAsInt() == uid(u)))));
        on(s, "POST", "message-template/store", (req, u) -> {
            String message = req.get("message", "").trim();
            if (message.isEmpty()) return Reply.error(422, "Pesan wajib diisi");
            JsonObject t = new JsonObject();
            t.addProperty("userId", uid(u));
            t.addProperty("message", message);
            t.addProperty("createdAt", now());
            t.addProperty("updatedAt", now());
            JsonObject saved = st.insert("message_templates", t);
            saved.addProperty("id", saved.get("id").getAsString());
            return Reply.ok("Template disimpan", saved);
        });
        on(s, "PUT", "message-template/update/{id}", (req, u) -> {
            JsonObject t = st.find("message_templates", o -> str(o, "id").equals(req.params.get("id")) && o.get("userId").getAsInt() == uid(u));
            if (t == null) return Reply.error(404, "Template tidak ditemukan");
            String message = req.get("message", "").trim();
            if (message.isEmpty()) return Reply.error(422, "Pesan wajib diisi");
            t.addProperty("message", message);
            t.addProperty("updatedAt", now());
            return Reply.ok("Template diubah", t);
        });
        on(s, "DELETE", "message-template/delete", (req, u) -> {
            List<String> ids = new ArrayList<>();
            if (req.json != null && req.json.isJsonObject() && req.json.getAsJsonObject().has("ids")) {
                for (JsonElement e : req.json.getAsJsonObject().getAsJsonArray("ids")) ids.add(e.getAsString());
            }
            boolean any = st.remove("message_templates", o -> ids.contains(str(o, "id")) && o.get("userId").getAsInt() == uid(u));
            return any ? Reply.ok("Template dihapus", null) : Reply.error(404, "Template tidak ditemukan");
        });
        on(s, "POST", "message-template/upload", (req, u) -> {
            if (req.files.isEmpty()) return Reply.error(422, "Berkas wajib diisi");
            String part = req.files.keySet().iterator().next();
            JsonObject f = new JsonObject();
            f.addProperty("userId", uid(u));
            f.addProperty("type", req.get("type", "file"));
            f.addProperty("size", req.files.get(part).length);
            JsonObject saved = st.insert("chat_attachments", f);
            String name = "attachment-" + saved.get("id").getAsString() + "-" + req.fileNames.get(part).replaceAll("[^\\w.-]", "_");
            saved.addProperty("fileName", name);
            st.files.put(name, req.files.get(part));
            saved.addProperty("url", "http://127.0.0.1:" + ApiServer.DEFAULT_PORT + "/files/" + name);
            return Reply.ok("Berkas diunggah", saved);
        });
    }

    // ------------------------------------------------------------------ helpers

    /** Registers a route that needs a signed-in user. */
    static void on(ApiServer s, String method, String path, BiFunction<Request, JsonObject, Reply> h) {
        s.on(method, path, req -> {
            JsonObject u = req.user();
            return u == null ? Reply.unauthorized() : h.apply(req, u);
        });
    }

    static String day(Date d) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(d);
    }

    static String weekday(Date d) {
        return new SimpleDateFormat("EEEE", Locale.US).format(d).toLowerCase(Locale.ROOT);
    }

    /** A server time stamp, as the app parses it (UTC). */
    static String stamp(Date d) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(d);
    }

    /** The local day ("yyyy-MM-dd") of a server time stamp, "" when there is none. */
    static String localDay(String stamp) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return day(f.parse(stamp));
        } catch (java.text.ParseException e) {
            return "";
        }
    }

    static String now() {
        return stamp(new Date());
    }

    private static boolean handles(JsonObject p, String topicId) {
        for (JsonElement c : p.getAsJsonArray("counselingCategory")) {
            if (str(c.getAsJsonObject(), "id").equals(topicId)) return true;
        }
        return false;
    }

    /** The psychologist as the lists show it (no working hours). */
    static JsonObject psycholog(JsonObject p) {
        JsonObject o = p.deepCopy();
        o.remove("hours");
        o.remove("instant");
        return o;
    }

    /** The user's profile view of a psychologist (PsychologistProfile). */
    static JsonObject profile(JsonObject p) {
        JsonObject o = psycholog(p);
        JsonArray cats = new JsonArray();
        for (JsonElement c : p.getAsJsonArray("counselingCategory")) {
            JsonObject pc = new JsonObject();
            pc.add("id", c.getAsJsonObject().get("id"));
            pc.add("konselingCategory", c);
            cats.add(pc);
        }
        o.add("psikologCategory", cats);
        return o;
    }

    /** One day of a psychologist's working hours; ids are "psy_date" and "psy_date_HH:mm". */
    private static JsonObject schedule(Store st, JsonObject p, String date) {
        JsonObject d = new JsonObject();
        String opId = p.get("id").getAsString() + "_" + date;
        d.addProperty("id", opId);
        d.add("psychologId", p.get("id"));
        d.addProperty("date", date + "T00:00:00.000Z"); // a time stamp, as the checkout parses it
        Date parsed;
        try {
            parsed = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date);
        } catch (java.text.ParseException e) {
            parsed = new Date();
        }
        d.addProperty("day", weekday(parsed));
        JsonArray hours = new JsonArray();
        boolean any = false;
        for (JsonElement h : p.getAsJsonArray("hours")) {
            String id = opId + "_" + h.getAsString();
            JsonObject hour = new JsonObject();
            hour.addProperty("id", id);
            hour.addProperty("hour", h.getAsString());
            boolean taken = booked(st, id);
            boolean past = passed(date, h.getAsString());
            hour.addProperty("status", taken ? "booked" : "available");
            hour.addProperty("isHourPassed", past);
            hour.addProperty("isSelected", false);
            any |= !taken && !past;
            hours.add(hour);
        }
        d.addProperty("isAvailable", any);
        d.add("hours", hours);
        return d;
    }

    /** Whether a session already holds this hour. */
    private static boolean booked(Store st, String hourId) {
        for (JsonObject up : st.all("user_packages")) {
            for (JsonElement e : up.getAsJsonArray("sessionHistory")) {
                if (str(e.getAsJsonObject(), "scheduleOpHourId").equals(hourId)) return true;
            }
        }
        return false;
    }

    private static boolean passed(String date, String hour) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(date + " " + hour).before(new Date());
        } catch (java.text.ParseException e) {
            return true;
        }
    }

    /** Books an hour for a session (and hands it to the psychologist p, when given). */
    private static Reply book(Store st, JsonObject session, String hourId, JsonObject p) {
        String[] parts = hourId.split("_");
        if (parts.length != 3) return Reply.error(422, "Jadwal tidak valid");
        JsonObject owner = p != null ? p : st.byId("psychologists", num(parts[0]));
        if (owner == null || num(parts[0]) != owner.get("id").getAsInt()) return Reply.error(422, "Jadwal bukan milik psikolog ini");
        if (booked(st, hourId) || passed(parts[1], parts[2])) return Reply.error(409, "Jadwal sudah tidak tersedia");
        synchronized (st) {
            Date start;
            try {
                start = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(parts[1] + " " + parts[2]);
            } catch (java.text.ParseException e) {
                return Reply.error(422, "Jadwal tidak valid");
            }
            JsonObject pkg = session.getAsJsonObject("package");
            int minutes = pkg != null && pkg.has("duration") ? pkg.get("duration").getAsInt() : 60;
            Calendar end = Calendar.getInstance();
            end.setTime(start);
            end.add(Calendar.MINUTE, minutes);
            session.addProperty("scheduleOpId", parts[0] + "_" + parts[1]);
            session.addProperty("scheduleOpHourId", hourId);
            session.addProperty("startDate", stamp(start));
            session.addProperty("endDate", stamp(end.getTime()));
            session.addProperty("updatedAt", now());
            if (p != null) {
                session.add("psikolog", profile(p));
                session.addProperty("status", "starting");
            }
        }
        return Reply.ok("Jadwal berhasil disimpan", session);
    }

    /** Moves a session of the user (client or psychologist) from one status to the next, stamping the time. */
    private static Reply change(Store st, JsonObject u, String id, String from, String to, String stampField) {
        JsonObject session = ownSession(st, u, id);
        if (session == null) return Reply.error(404, "Sesi tidak ditemukan");
        if (!str(session, "status").equals(from)) return Reply.error(422, "Status sesi " + str(session, "status"));
        session.addProperty("status", to);
        session.addProperty(stampField, now());
        session.addProperty("updatedAt", now());
        JsonObject up = packageOf(st, session);
        if (up != null && to.equals("closed")) {
            boolean open = false;
            for (JsonElement e : up.getAsJsonArray("sessionHistory")) open |= !str(e.getAsJsonObject(), "status").equals("closed");
            if (!open) {
                up.addProperty("status", "done");
                up.addProperty("updatedAt", now());
            }
        }
        return Reply.ok("Status sesi " + to, session);
    }

    private static boolean reviewed(Store st, JsonObject u, String sessionId) {
        return st.find("reviews", r -> r.get("userId").getAsInt() == uid(u) && str(r, "featureId").equals(sessionId)
                && (str(r, "featureType").equals("konseling") || str(r, "featureType").equals("counseling")
                        || str(r, "featureType").matches("cs(text|call|video)"))) != null; // the review screen's types
    }

    /** "online" unless the counselor is in an ongoing session. */
    private static String counselorStatus(Store st, JsonObject p) {
        for (JsonObject up : st.all("user_packages")) {
            for (JsonElement e : up.getAsJsonArray("sessionHistory")) {
                JsonObject s = e.getAsJsonObject();
                if (s.has("psikolog") && str(s.getAsJsonObject("psikolog"), "id").equals(p.get("id").getAsString())
                        && str(s, "status").equals("ongoing")) return "onsession";
            }
        }
        return "online";
    }

    /** The user's packages (all, or of one status), as a client or as their psychologist. */
    static List<JsonObject> packagesOf(Store st, JsonObject u, String status) {
        boolean psychologist = u.has("roleId") && u.get("roleId").getAsInt() == 2;
        return st.where("user_packages", up -> (status == null || status.equals(str(up, "status")))
                && (psychologist ? str(up.getAsJsonObject("psikolog"), "email").equals(str(u, "email"))
                        : up.get("userId").getAsInt() == uid(u)));
    }

    /** A session of one of the user's packages, by id. */
    static JsonObject ownSession(Store st, JsonObject u, String id) {
        for (JsonObject up : packagesOf(st, u, null)) {
            for (JsonElement e : up.getAsJsonArray("sessionHistory")) {
                if (str(e.getAsJsonObject(), "id").equals(id)) return e.getAsJsonObject();
            }
        }
        return null;
    }

    static JsonObject anySession(Store st, String id) {
        for (JsonObject up : st.all("user_packages")) {
            for (JsonElement e : up.getAsJsonArray("sessionHistory")) {
                if (str(e.getAsJsonObject(), "id").equals(id)) return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The package a session belongs to. */
    static JsonObject packageOf(Store st, JsonObject session) {
        for (JsonObject up : st.all("user_packages")) {
            for (JsonElement e : up.getAsJsonArray("sessionHistory")) {
                if (e == session) return up;
            }
        }
        return null;
    }

    /** The sessions of these user packages (a meditation package has none). */
    static List<JsonObject> sessions(List<JsonObject> packages) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject up : packages) {
            if (!(up.get("sessionHistory") instanceof JsonArray)) continue;
            for (JsonElement e : up.getAsJsonArray("sessionHistory")) out.add(e.getAsJsonObject());
        }
        return out;
    }

    /**
     * What the service does when a booked hour comes: a booked session that has no room yet reads
     * as open from its start, so that beginning it makes its room. ApiServer runs this before each
     * request, so every read sees it by the clock.
     */
    static void openBooked(Store st) {
        java.time.Instant now = java.time.Instant.now();
        synchronized (st) {
            for (JsonObject se : sessions(st.all("user_packages"))) {
                if (str(se, "status").equals("starting") && se.has("scheduleOpHourId") && se.has("startDate") && !se.has("qiscusRoomId")
                        && !java.time.Instant.parse(str(se, "startDate")).isAfter(now)) se.addProperty("status", "open");
            }
        }
    }
}
