// Part of the stand-in API server: the settings' routes (profile changes, e-mail and WhatsApp
// verification by a code the server makes, notification channels, meditation reminders, the app
// rating, the user's packages and cancelling a subscription), answered from the store.
package stubserver;

import static stubserver.Store.str;
import com.google.gson.JsonObject;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class SettingRoutes {
    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(ApiServer s) {
        Store st = s.store;
        s.on("POST", "users/change/profile", req -> {
            JsonObject u = req.user();
            if (u == null) return Reply.unauthorized();
            if (req.get("name", "").trim().isEmpty()) return Reply.error(422, "Nama wajib diisi.");
            String phone = req.get("phone", "");
            if (!phone.equals(str(u, "phone"))) u.addProperty("waVerified", false);
            u.addProperty("name", req.get("name").trim());
            u.addProperty("phone", phone);
            u.addProperty("address", req.get("domisili", str(u, "address")));
            u.addProperty("gender", req.get("gender", str(u, "gender")));
            u.addProperty("bornday", req.get("bornday", str(u, "bornday")));
            return Reply.ok("Profil berhasil diubah", AuthRoutes.view(st, u));
        });

        for (String channel : new String[] {"email", "wa"}) {
            s.on("GET", "users/verification/" + channel, req -> {
                JsonObject u = req.user();
                if (u == null) return Reply.unauthorized();
                if (channel.equals("wa") && str(u, "phone").isEmpty()) return Reply.error(422, "Nomor WhatsApp belum diisi.");
                // The code goes out by e-mail or WhatsApp; the stand-in keeps it with the user.
                u.addProperty(channel + "Code", String.format("%04d", RANDOM.nextInt(10000)));
                return Reply.ok("Kode verifikasi telah dikirim", null);
            });
            s.on("POST", "users/verification/" + channel + "/validate", req -> {
                JsonObject u = req.user();
                if (u == null) return Reply.unauthorized();
                String code = str(u, channel + "Code");
                if (code.isEmpty() || !code.equals(req.get("code", ""))) return Reply.error(400, "Kode verifikasi salah.");
                u.remove(channel + "Code");
                u.addProperty(channel + "Verified", true);
                return Reply.ok("Verifikasi berhasil", null);
            });
        }

        s.on("GET", "notif-channel/detail", req -> {
            JsonObject u = req.user();
            if (u == null) return Reply.unauthorized();
            return Reply.ok("Success", channelOf(st, u));
        });
        s.on("POST", "notif-channel/store", req -> {
            JsonObject u = req.user();
            if (u == null) return Reply.unauthorized();
            JsonObject c = channelOf(st, u);
            boolean email = "1".equals(req.get("email", "0"));
            boolean wa = "1".equals(req.get("whatsapp", "0"));
            // A channel is switched on only once it has been verified.
            if (email && !bool(u, "emailVerified")) return Reply.error(422, "Email belum diverifikasi.");
            if (wa && !bool(u, "waVerified")) return Reply.error(422, "Nomor WhatsApp belum diverifikasi.");
            c.addProperty("email", email);
            c.addProperty("whatsapp", wa);
            c.addProperty("updatedAt", java.time.Instant.now().toString());
            return Reply.ok("Success", c);
        });

        // reminder/index is served by AuthRoutes from the same "reminders" collection.
        s.on("POST", "reminder/store", req -> {
            JsonObject u = req.user();
            if (u == null) return Reply.unauthorized();
            JsonObject r = new JsonObject();
            r.add("userId", u.get("id"));
            String bad = setReminder(r, req);
            return bad != null ? Reply.error(422, bad) : Reply.ok("Success", st.insert("reminders", r));
        });
        s.on("PUT", "reminder/{id}/update", req -> {
            JsonObject u = req.user();
            if (u == null) return Reply.unauthorized();
            JsonObject r = ownReminder(st, u, req);
            if (r == null) return Reply.error(404, "Reminder tidak ditemukan.");
            String bad = setReminder(r, req);
            return bad != null ? Reply.error(422, bad) : Reply.ok("Success", r);
        });
        s.on("DELETE", "reminder/{id}/delete", req -> {
            JsonObject u = req.user();
            if (u == null) return Reply.unauthorized();
            JsonObject r = ownReminder(st, u, req);
            if (r == null) return Reply.error(404, "Reminder tidak ditemukan.");
            st.remove("reminders", o -> o == r);
            return Reply.ok("Success", null);
        });

        s.on("POST", "review/store", req -> {
            JsonObject u = req.user();
            if (u == null) return Reply.unauthorized();
            double rating = Double.parseDouble(req.get("rating", "0"));
            if (rating < 1 || rating > 5) return Reply.error(422, "Rating harus 1 sampai 5.");
            JsonObject r = new JsonObject();
            r.add("userId", u.get("id"));
            r.addProperty("rating", (int) Math.round(rating));
            r.addProperty("comment", req.get("comment", ""));
            st.insert("app_reviews", r);
            // users/getByToken shows the user's latest rating.
            u.add("userRating", r);
            return Reply.ok("Terima kasih atas penilaianmu", r);
        });

        s.on("GET", "userpackage/all", req -> packages(st, req));
        s.on("GET", "userpackage", req -> packages(st, req));
        s.on("POST", "payment/subscription/cancel", req -> {
            JsonObject u = req.user();
            if (u == null) return Reply.unauthorized();
            String sub = req.get("subscriptionId", "");
            List<JsonObject> mine = st.where("user_packages", p -> p.get("userId").equals(u.get("id"))
                    && p.has("payment") && sub.equals(str(p.getAsJsonObject("payment"), "subscriptionId")));
            if (sub.isEmpty() || mine.isEmpty()) return Reply.error(404, "Langganan tidak ditemukan.");
            for (JsonObject p : mine) {
                p.getAsJsonObject("payment").addProperty("subscriptionStatus", "cancel");
                // The next period that was waiting to start will not come.
                if ("extend".equals(str(p, "status"))) p.addProperty("status", "cancel");
            }
            return Reply.ok("Langganan dibatalkan", null);
        });
    }

    /** The user's packages whose status is one of the status query values (any when none). */
    private static Reply packages(Store st, Request req) {
        JsonObject u = req.user();
        if (u == null) return Reply.unauthorized();
        List<String> statuses = new ArrayList<>();
        if (req.rawQuery != null) {
            for (String pair : req.rawQuery.split("&")) {
                if (pair.startsWith("status=")) statuses.addAll(Arrays.asList(pair.substring(7).split(",")));
            }
        }
        String type = req.get("packageType");
        List<JsonObject> mine = st.where("user_packages", p -> p.get("userId").equals(u.get("id"))
                && (statuses.isEmpty() || statuses.contains(str(p, "status")))
                && (type == null || type.equals(str(p, "packageType")))
                // the room history asks for the packages with one psychologist
                && (req.get("partnerId") == null || p.has("psikolog") && req.get("partnerId").equals(str(p.getAsJsonObject("psikolog"), "id"))));
        JsonObject o = Reply.paged(req, mine);
        // getUserPackage readers take the list as data.
        o.add("data", o.getAsJsonObject("pagination").get("data"));
        return Reply.json(200, o);
    }

    private static JsonObject channelOf(Store st, JsonObject u) {
        JsonObject c = st.find("notif_channels", o -> o.get("userId").equals(u.get("id")));
        if (c != null) return c;
        c = new JsonObject();
        c.add("userId", u.get("id"));
        c.addProperty("email", false);
        c.addProperty("whatsapp", false);
        c.addProperty("createdAt", java.time.Instant.now().toString());
        return st.insert("notif_channels", c);
    }

    /** types "d" (daily, time "HH:mm") or "w" (weekly, time "<days> HH:mm"); null when valid. */
    private static String setReminder(JsonObject r, Request req) {
        String types = req.get("types", "");
        String time = req.get("time", "").trim();
        if (!types.equals("d") && !types.equals("w")) return "Jenis pengingat tidak dikenal.";
        if (!time.matches(types.equals("d") ? "\\d{1,2}:\\d{2}" : "[0-6](,[0-6])* \\d{1,2}:\\d{2}")) return "Waktu pengingat tidak valid.";
        r.addProperty("types", types);
        r.addProperty("time", time);
        return null;
    }

    private static JsonObject ownReminder(Store st, JsonObject u, Request req) {
        JsonObject r = st.byId("reminders", req.intParam("id"));
        return r != null && r.get("userId").equals(u.get("id")) ? r : null;
    }

    private static boolean bool(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() && o.get(k).getAsBoolean();
    }
}
