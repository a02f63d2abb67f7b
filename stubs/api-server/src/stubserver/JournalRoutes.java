// Stand-in API server: guided journals. Categories and journals with their pages come from
// data/journal.json; what a user writes is kept as histories ("journal_histories"), one answered
// page each ("journal_history_details") with its reactions ("journal_reactions"). The history PIN
// ("access_keys") is set, checked, changed and reset against what is kept here; a reset code is
// made here and kept as the key's tempCode (nothing is mailed).
package stubserver;

import static stubserver.Store.uid;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.function.BiFunction;

final class JournalRoutes {
    private static final Random RANDOM = new Random();

    private JournalRoutes() {
    }

    static void register(ApiServer s) {
        Store st = s.store;
        on(s, "GET", "journal-category/index", (req, u) -> {
            JsonObject data = new JsonObject();
            data.add("categories", Store.array(st.all("journal_categories")));
            JsonObject open = histories(st, u).stream().filter(h -> h.get("status").getAsString().equals("p"))
                    .max(Comparator.comparing(h -> h.get("updatedAt").getAsString())).orElse(null);
            data.add("progress", open == null ? null : journal(st, u, st.byId("journals", open.get("journalId").getAsInt())));
            return Reply.ok("Success", data);
        });
        on(s, "GET", "journal/index", (req, u) -> {
            String category = req.get("category"), title = req.get("title", "").toLowerCase();
            JsonArray out = new JsonArray();
            for (JsonObject j : st.all("journals"))
                if ((category == null || j.get("categoryId").getAsString().equals(category))
                        && j.get("title").getAsString().toLowerCase().contains(title)) out.add(journal(st, u, j));
            return Reply.ok("Success", out);
        });
        on(s, "GET", "journal/recommendation", (req, u) -> {
            // Recommended journals the user has not finished yet.
            JsonArray out = new JsonArray();
            for (JsonObject j : st.where("journals", j -> j.get("isRecommended").getAsBoolean()))
                if (histories(st, u).stream().noneMatch(h -> h.get("journalId").getAsString().equals(j.get("id").getAsString())
                        && h.get("status").getAsString().equals("f"))) out.add(journal(st, u, j));
            return Reply.ok("Success", out);
        });

        on(s, "POST", "journal-history/store", (req, u) -> {
            JsonObject j = st.byId("journals", Integer.parseInt(req.get("journalId", "0")));
            if (j == null) return Reply.error(404, "Journal tidak ditemukan");
            JsonObject h = open(st, u, req.get("journalId"));
            if (h == null) {
                h = new JsonObject();
                h.addProperty("userId", uid(u));
                h.addProperty("journalId", j.get("id").getAsString());
                h.addProperty("status", "p");
                h.addProperty("createdAt", now());
                st.insert("journal_histories", h);
            }
            h.addProperty("updatedAt", now());
            String hid = h.get("id").getAsString(), page = req.get("journalDetailId", "");
            JsonObject d = st.find("journal_history_details", x -> x.get("journalHistoryId").getAsString().equals(hid)
                    && x.get("journalDetailId").getAsString().equals(page));
            if (d == null) {
                d = new JsonObject();
                d.addProperty("journalHistoryId", hid);
                d.addProperty("journalDetailId", page);
                st.insert("journal_history_details", d);
            }
            String did = d.get("id").getAsString();
            st.remove("journal_reactions", r -> r.get("journalHistoryDetailId").getAsString().equals(did));
            return Reply.ok("Success", d);
        });
        on(s, "POST", "journal-reaction/store", (req, u) -> {
            JsonObject d = st.byId("journal_history_details", Integer.parseInt(req.get("journalHistoryDetailId", "0")));
            if (d == null) return Reply.error(404, "Halaman journal tidak ditemukan");
            JsonObject body = req.json.getAsJsonObject();
            JsonArray texts = body.getAsJsonArray("reaction"), options = body.getAsJsonArray("journalOptions");
            for (int i = 0; i < texts.size(); i++)
                addReaction(st, u, d, texts.get(i).getAsString(), i < options.size() ? options.get(i).getAsString() : null);
            return Reply.ok("Success", Store.array(reactions(st, d)));
        });
        on(s, "GET", "journal-history/get-reactions", (req, u) -> {
            JsonObject h = open(st, u, req.get("journalId", ""));
            JsonObject data = new JsonObject();
            JsonArray details = new JsonArray();
            if (h != null) {
                data.addProperty("id", h.get("id").getAsString());
                data.addProperty("journalId", h.get("journalId").getAsString());
                for (JsonObject d : details(st, h))
                    if (d.get("journalDetailId").getAsString().equals(req.get("journalDetailId", ""))) details.add(detail(st, d, false));
            }
            data.add("details", details);
            return Reply.ok("Success", data);
        });
        on(s, "POST", "journal-history/finish", (req, u) -> {
            JsonObject h = open(st, u, req.get("journalId", ""));
            if (h == null) return Reply.error(404, "Journal belum ditulis");
            h.addProperty("status", "f");
            h.addProperty("updatedAt", now());
            return Reply.ok("Journal selesai", h);
        });
        on(s, "GET", "journal-history/index", (req, u) -> {
            boolean byTitle = "title".equals(req.get("sortBy"));
            String from = req.get("startDate", "0000"), to = req.get("endDate", "9999");
            JsonObject groups = new JsonObject();
            histories(st, u).stream().filter(h -> h.get("status").getAsString().equals("f"))
                    .sorted(Comparator.comparing((JsonObject h) -> h.get("updatedAt").getAsString()).reversed())
                    .forEach(h -> {
                        String day = localDay(h.get("updatedAt").getAsString());
                        if (day.compareTo(from) < 0 || day.compareTo(to) > 0) return;
                        JsonObject item = h.deepCopy();
                        JsonObject j = journal(st, u, st.byId("journals", h.get("journalId").getAsInt()));
                        item.add("journal", j);
                        String key = byTitle ? j.get("title").getAsString() : day;
                        if (!groups.has(key)) groups.add(key, new JsonArray());
                        groups.getAsJsonArray(key).add(item);
                    });
            return Reply.ok("Success", groups);
        });
        on(s, "GET", "journal-history/{id}/all-reaction", (req, u) -> {
            JsonObject h = mine(st, u, req.params.get("id"));
            if (h == null) return Reply.error(404, "Riwayat journal tidak ditemukan");
            JsonObject out = h.deepCopy();
            JsonArray details = new JsonArray();
            for (JsonObject d : details(st, h)) details.add(detail(st, d, true));
            out.add("details", details);
            JsonArray data = new JsonArray();
            data.add(out);
            return Reply.ok("Success", data);
        });
        on(s, "POST", "journal-reaction/update-all", (req, u) -> {
            JsonArray saved = new JsonArray();
            for (JsonElement e : req.json.getAsJsonObject().getAsJsonArray("details")) {
                JsonObject in = e.getAsJsonObject();
                JsonObject d = st.byId("journal_history_details", Integer.parseInt(in.get("id").getAsString()));
                if (d == null || mine(st, u, d.get("journalHistoryId").getAsString()) == null)
                    return Reply.error(404, "Halaman journal tidak ditemukan");
                String did = d.get("id").getAsString();
                st.remove("journal_reactions", r -> r.get("journalHistoryDetailId").getAsString().equals(did));
                for (JsonElement r : in.getAsJsonArray("reactions")) {
                    JsonObject ro = r.getAsJsonObject();
                    JsonElement opt = ro.get("journalOptionId");
                    saved.add(addReaction(st, u, d, ro.get("reaction").getAsString(), opt == null || opt.isJsonNull() ? null : opt.getAsString()));
                }
                mine(st, u, d.get("journalHistoryId").getAsString()).addProperty("updatedAt", now());
            }
            return Reply.ok("Journal diperbarui", saved);
        });
        s.on("DELETE", "journal-history/delete", req -> {
            JsonObject u = req.user();
            if (u == null) return Reply.unauthorized();
            JsonObject h = mine(st, u, req.get("historyId", ""));
            if (h == null) return Reply.error(404, "Riwayat journal tidak ditemukan");
            String hid = h.get("id").getAsString();
            for (JsonObject d : details(st, h)) {
                String did = d.get("id").getAsString();
                st.remove("journal_reactions", r -> r.get("journalHistoryDetailId").getAsString().equals(did));
            }
            st.remove("journal_history_details", d -> d.get("journalHistoryId").getAsString().equals(hid));
            st.remove("journal_histories", x -> x == h);
            return Reply.ok("Riwayat journal dihapus", null);
        });

        // The history PIN.
        on(s, "GET", "access-key/get", (req, u) -> Reply.ok("Success", key(st, u)));
        on(s, "POST", "access-key/store", (req, u) -> {
            if (key(st, u) != null) return Reply.error(400, "PIN sudah dibuat");
            String pin = req.get("newKey", "");
            if (!pin.matches("\\d{6}")) return Reply.error(422, "PIN harus 6 angka");
            JsonObject k = new JsonObject();
            k.addProperty("userId", uid(u));
            k.addProperty("key", pin);
            k.addProperty("isActive", true);
            k.addProperty("createdAt", now());
            k.addProperty("updatedAt", now());
            return Reply.ok("PIN dibuat", shown(st.insert("access_keys", k)));
        });
        on(s, "POST", "access-key/unlock", (req, u) -> {
            JsonObject k = key(st, u);
            if (k == null) return Reply.error(404, "PIN belum dibuat");
            if (!k.get("key").getAsString().equals(req.get("key"))) return Reply.error(400, "PIN yang kamu masukkan salah");
            return Reply.ok("PIN benar", shown(k));
        });
        on(s, "POST", "access-key/active", (req, u) -> active(st, u, true));
        on(s, "POST", "access-key/inactive", (req, u) -> active(st, u, false));
        on(s, "POST", "access-key/change", (req, u) -> {
            JsonObject k = key(st, u);
            if (k == null) return Reply.error(404, "PIN belum dibuat");
            String old = req.get("oldKey", "");
            boolean byCode = k.has("tempCode") && k.get("tempCode").getAsString().equals(old);
            if (!byCode && !k.get("key").getAsString().equals(old)) return Reply.error(400, "PIN lama salah");
            String pin = req.get("newKey", "");
            if (!pin.matches("\\d{6}")) return Reply.error(422, "PIN harus 6 angka");
            k.addProperty("key", pin);
            k.remove("tempCode");
            k.addProperty("updatedAt", now());
            return Reply.ok("PIN diubah", new com.google.gson.JsonPrimitive("PIN diubah"));
        });
        on(s, "POST", "access-key/forgot", (req, u) -> {
            JsonObject k = key(st, u);
            if (k == null) return Reply.error(404, "PIN belum dibuat");
            if (!u.get("email").getAsString().equalsIgnoreCase(req.get("email", ""))) return Reply.error(400, "Email tidak sesuai");
            int digits = Integer.parseInt(req.get("digit", "4"));
            StringBuilder code = new StringBuilder();
            for (int i = 0; i < digits; i++) code.append(RANDOM.nextInt(10));
            k.addProperty("tempCode", code.toString());
            return Reply.ok("Kode dikirim", new com.google.gson.JsonPrimitive("Kode dikirim ke " + u.get("email").getAsString()));
        });
        on(s, "POST", "access-key/temporary/check", (req, u) -> {
            JsonObject k = key(st, u);
            if (k == null || !k.has("tempCode") || !k.get("tempCode").getAsString().equals(req.get("tempCode")))
                return Reply.error(400, "Kode salah");
            return Reply.ok("Kode benar", new com.google.gson.JsonPrimitive("Kode benar"));
        });
    }

    private static Reply active(Store st, JsonObject u, boolean on) {
        JsonObject k = key(st, u);
        if (k == null) return Reply.error(404, "PIN belum dibuat");
        k.addProperty("isActive", on);
        k.addProperty("updatedAt", now());
        return Reply.ok(on ? "PIN aktif" : "PIN nonaktif", shown(k));
    }

    private static JsonObject key(Store st, JsonObject u) {
        JsonObject k = st.find("access_keys", x -> x.get("userId").getAsInt() == uid(u));
        return k;
    }

    /** The key as the app sees it: without the PIN or the reset code. */
    private static JsonObject shown(JsonObject k) {
        if (k == null) return null;
        JsonObject o = k.deepCopy();
        o.remove("key");
        o.remove("tempCode");
        return o;
    }

    /** A journal with the user's progress: pages answered, status "p" while a history is open. */
    private static JsonObject journal(Store st, JsonObject u, JsonObject j) {
        JsonObject o = j.deepCopy();
        String id = j.get("id").getAsString();
        int pages = 0;
        String latest = null, status = null;
        for (JsonObject h : histories(st, u)) {
            if (!h.get("journalId").getAsString().equals(id)) continue;
            pages += details(st, h).size();
            if (latest == null || h.get("updatedAt").getAsString().compareTo(latest) > 0) {
                latest = h.get("updatedAt").getAsString();
                status = h.get("status").getAsString();
            }
        }
        o.addProperty("totalPages", j.getAsJsonArray("details").size());
        o.addProperty("totalHistory", pages);
        o.addProperty("status", status);
        o.addProperty("latestHistory", latest);
        return o;
    }

    private static JsonObject detail(Store st, JsonObject d, boolean withPage) {
        JsonObject o = d.deepCopy();
        o.add("reactions", Store.array(reactions(st, d)));
        if (withPage) {
            for (JsonObject j : st.all("journals"))
                for (JsonElement p : j.getAsJsonArray("details"))
                    if (p.getAsJsonObject().get("id").getAsString().equals(d.get("journalDetailId").getAsString())) o.add("journalDetail", p);
        }
        return o;
    }

    private static JsonObject addReaction(Store st, JsonObject u, JsonObject d, String text, String option) {
        JsonObject r = new JsonObject();
        r.addProperty("userId", uid(u));
        r.addProperty("journalHistoryId", d.get("journalHistoryId").getAsString());
        r.addProperty("journalHistoryDetailId", d.get("id").getAsString());
        r.addProperty("journalOptionId", option);
        r.addProperty("reaction", text);
        return st.insert("journal_reactions", r);
    }

    private static List<JsonObject> reactions(Store st, JsonObject d) {
        return st.where("journal_reactions", r -> r.get("journalHistoryDetailId").getAsString().equals(d.get("id").getAsString()));
    }

    private static List<JsonObject> details(Store st, JsonObject h) {
        return st.where("journal_history_details", d -> d.get("journalHistoryId").getAsString().equals(h.get("id").getAsString()));
    }

    private static List<JsonObject> histories(Store st, JsonObject u) {
        return st.where("journal_histories", h -> h.get("userId").getAsInt() == uid(u));
    }

    private static JsonObject open(Store st, JsonObject u, String journalId) {
        return st.find("journal_histories", h -> h.get("userId").getAsInt() == uid(u)
                && h.get("journalId").getAsString().equals(journalId) && h.get("status").getAsString().equals("p"));
    }

    private static JsonObject mine(Store st, JsonObject u, String historyId) {
        return st.find("journal_histories", h -> h.get("userId").getAsInt() == uid(u) && h.get("id").getAsString().equals(historyId));
    }

    private static String localDay(String instant) {
        return LocalDate.ofInstant(Instant.parse(instant), ZoneId.systemDefault()).toString();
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
