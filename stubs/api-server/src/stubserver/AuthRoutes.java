// Stand-in API server: users and their sign-up, sign-in, password reset by a code the server makes,
// the current user, reminders and the first-login biodata with its country and city lists.
// Google sign-in is not rebuilt: the stand-in cannot check a Google token and refuses it.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.security.SecureRandom;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Every route reads and changes user records in the shared Store in place, and nothing is mailed,
 * so the reset code made by auth/forgot exists only on the stored user record.
 */
final class AuthRoutes {
    /** A reset code is good for 15 minutes; another may be asked for after 3. */
    static final long CODE_LIFE_MS = 15 * 60_000L;
    static final long RESEND_MS = 180_000L;
    private static final SecureRandom RANDOM = new SecureRandom();

    private AuthRoutes() {
    }

    static void register(ApiServer s) {
        Store st = s.store;
        s.on("GET", "users/getByToken", req -> {
            JsonObject u = req.user();
            return u == null ? Reply.unauthorized() : Reply.ok("Success", view(st, u));
        });

        s.on("POST", "auth/register", req -> {
            String name = req.get("fullname", "").trim();
            String email = req.get("email", "").trim().toLowerCase(Locale.ROOT);
            String password = req.get("password", "");
            JsonObject errors = new JsonObject();
            if (name.isEmpty()) errors.addProperty("fullname", "Nama wajib diisi");
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) errors.addProperty("email", "Email tidak valid");
            else if (byEmail(st, email) != null) errors.addProperty("email", "Email sudah terdaftar");
            if (password.length() < 8) errors.addProperty("password", "Kata sandi minimal 8 karakter");
            else if (!password.equals(req.get("confirm_password", ""))) errors.addProperty("confirm_password", "Kata sandi tidak sama");
            if (errors.size() > 0) return invalid(errors);
            JsonObject u = new JsonObject();
            u.addProperty("name", name);
            u.addProperty("email", email);
            u.addProperty("password", password);
            u.addProperty("roleId", 1);
            u.addProperty("showPenggunaanAplikasi", true);
            st.insert("users", u);
            return tokenReply("Pendaftaran berhasil", st.issueToken(u));
        });

        s.on("POST", "auth/login", req -> {
            JsonObject u = byEmail(st, req.get("email", ""));
            if (u == null || !u.get("password").getAsString().equals(req.get("password", "")))
                return Reply.error(400, "Email atau kata sandi salah");
            return tokenReply("Login berhasil", st.issueToken(u));
        });

        s.on("POST", "auth/login-gmail", req ->
                Reply.error(403, "Login Google tidak tersedia: akun Google tidak dapat diperiksa di sini"));

        s.on("POST", "auth/forgot", req -> {
            JsonObject u = byEmail(st, req.get("email", ""));
            if (u == null) return Reply.error(404, "Email tidak terdaftar");
            long now = System.currentTimeMillis();
            // No mail is sent here: the four-digit code is only stored on the user, although the
            // reply says it was sent to the email.
            u.addProperty("forgotToken", String.format("%04d", RANDOM.nextInt(10_000)));
            u.addProperty("forgotTokenExpired", now + CODE_LIFE_MS);
            u.addProperty("forgotSentAt", now);
            return Reply.ok("Kode telah dikirim ke email", codeTimes(u));
        });

        s.on("POST", "auth/forgotCheck", req -> {
            JsonObject u = byEmail(st, req.get("email", ""));
            return u == null ? Reply.error(404, "Email tidak terdaftar") : Reply.ok("Success", codeTimes(u));
        });

        s.on("GET", "auth/reset", req -> {
            String wrong = checkCode(byEmail(st, req.get("email", "")), req.get("forgotToken", ""));
            return wrong != null ? Reply.error(400, wrong) : Reply.ok("Kode benar", null);
        });

        s.on("POST", "auth/reset", req -> {
            JsonObject u = byEmail(st, req.get("email", ""));
            String wrong = checkCode(u, req.get("forgotToken", ""));
            if (wrong != null) return Reply.error(400, wrong);
            String password = req.get("password", "");
            JsonObject errors = new JsonObject();
            if (password.length() < 8) errors.addProperty("password", "Kata sandi minimal 8 karakter");
            else if (!password.equals(req.get("confirmPassword", ""))) errors.addProperty("confirmPassword", "Kata sandi tidak sama");
            if (errors.size() > 0) return invalid(errors);
            u.addProperty("password", password);
            u.remove("forgotToken");
            u.remove("forgotTokenExpired");
            u.remove("forgotSentAt");
            return Reply.ok("Kata sandi berhasil diubah", null);
        });

        s.on("GET", "reminder/index", req -> {
            JsonObject u = req.user();
            if (u == null) return Reply.unauthorized();
            int id = u.get("id").getAsInt();
            return Reply.ok("Success", Store.array(st.where("reminders", r -> r.get("userId").getAsInt() == id)));
        });

        s.on("GET", "country/index", req -> {
            if (req.user() == null) return Reply.unauthorized();
            String search = req.get("search", "").toLowerCase(Locale.ROOT);
            return page(req, st.where("countries", c -> c.get("name").getAsString().toLowerCase(Locale.ROOT).contains(search)));
        });

        s.on("GET", "city/index", req -> {
            if (req.user() == null) return Reply.unauthorized();
            String name = req.get("name", "").toLowerCase(Locale.ROOT);
            String country = req.get("countryId", "");
            return page(req, st.where("cities", c -> c.get("countryId").getAsString().equals(country)
                    && c.get("name").getAsString().toLowerCase(Locale.ROOT).contains(name)));
        });

        s.on("POST", "onboarding/biodata/save", req -> {
            JsonObject u = req.user();
            if (u == null) return Reply.unauthorized();
            if (req.get("name", "").trim().isEmpty()) return invalid(field("name", "Nama wajib diisi"));
            u.addProperty("name", req.get("name").trim());
            u.addProperty("phone", req.get("phone", ""));
            u.addProperty("address", req.get("domisili", ""));
            u.addProperty("gender", req.get("gender", ""));
            u.addProperty("bornday", req.get("bornday", ""));
            u.addProperty("showPenggunaanAplikasi", false);
            JsonObject out = view(st, u);
            for (String k : new String[] {"email", "phone", "address", "gender", "bornday"}) {
                if (!out.has(k)) out.addProperty(k, "");
            }
            return Reply.ok("Biodata tersimpan", out);
        });
    }

    /** The user as the app reads it (data.model.auth.User): no password or reset code, with its role. */
    static JsonObject view(Store st, JsonObject u) {
        JsonObject o = u.deepCopy();
        o.remove("password");
        o.remove("forgotToken");
        o.remove("forgotTokenExpired");
        o.remove("forgotSentAt");
        int roleId = o.has("roleId") ? o.get("roleId").getAsInt() : 1;
        o.addProperty("roleId", roleId);
        JsonObject role = st.byId("roles", roleId);
        if (role != null) o.add("role", role.deepCopy());
        return o;
    }

    static JsonObject byEmail(Store st, String email) {
        String e = email.trim().toLowerCase(Locale.ROOT);
        return st.find("users", u -> u.has("email") && u.get("email").getAsString().toLowerCase(Locale.ROOT).equals(e));
    }

    /** Null when the code is the user's current one and still good, else why not. */
    private static String checkCode(JsonObject u, String code) {
        if (u == null || !u.has("forgotToken") || !u.get("forgotToken").getAsString().equals(code)) return "Kode verifikasi salah";
        if (u.get("forgotTokenExpired").getAsLong() < System.currentTimeMillis()) return "Kode verifikasi sudah kedaluwarsa";
        return null;
    }

    /** Seconds left on the user's code (expiry) and until another may be sent (refresh). */
    private static JsonObject codeTimes(JsonObject u) {
        long now = System.currentTimeMillis();
        JsonObject d = new JsonObject();
        d.addProperty("expiry", u.has("forgotToken") ? Math.max(0, (u.get("forgotTokenExpired").getAsLong() - now) / 1000) : 0);
        d.addProperty("refresh", u.has("forgotSentAt") ? Math.max(0, (u.get("forgotSentAt").getAsLong() + RESEND_MS - now) / 1000) : 0);
        return d;
    }

    private static Reply tokenReply(String message, String token) {
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        o.addProperty("status", true);
        o.addProperty("message", message);
        o.addProperty("token", token);
        return Reply.json(200, o);
    }

    private static JsonObject field(String name, String message) {
        JsonObject o = new JsonObject();
        o.addProperty(name, message);
        return o;
    }

    /** 422 with the failing fields under "errors" (the app's ErrorResponseV2). */
    private static Reply invalid(JsonObject errors) {
        JsonObject o = new JsonObject();
        o.addProperty("success", false);
        o.addProperty("status", false);
        o.addProperty("message", errors.entrySet().iterator().next().getValue().getAsString());
        o.add("errors", errors);
        return Reply.json(422, o);
    }

    /** One page ({data: {data: [...], page, total}}) sorted by name, as the pickers ask. */
    private static Reply page(Request req, List<JsonObject> items) {
        items.sort(Comparator.comparing(o -> o.get("name").getAsString()));
        if ("DESC".equalsIgnoreCase(req.get("sort", "ASC"))) java.util.Collections.reverse(items);
        int page = Integer.parseInt(req.get("page", "1"));
        int limit = Integer.parseInt(req.get("limit", "30"));
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * limit; i < Math.min(items.size(), page * limit); i++) data.add(items.get(i));
        JsonObject out = new JsonObject();
        out.add("data", data);
        out.addProperty("page", page);
        out.addProperty("total", items.size());
        return Reply.ok("Success", out);
    }
}
