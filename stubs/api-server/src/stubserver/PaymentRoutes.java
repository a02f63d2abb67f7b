// Part of the stand-in API server: packages, payments, vouchers, GoPay and cards. The billing side
// is a stand-in that answers unpaid: a payment is created pending and stays so until cancelled;
// nothing here marks it paid (only a test may, by editing the store).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import java.time.Instant;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

final class PaymentRoutes {
    private PaymentRoutes() {
    }

    static void register(ApiServer s) {
        Store st = s.store;

        s.on("GET", "package/mindfull/all", req -> {
            if (req.user() == null) return Reply.unauthorized();
            String sub = req.get("subscription");
            List<JsonObject> list = st.where("meditationPackages",
                    p -> sub == null || p.get("subscription").getAsString().equals(sub));
            JsonObject page = new JsonObject();
            page.addProperty("count", list.size());
            page.addProperty("currentPage", 1);
            page.addProperty("lastPage", 1);
            page.addProperty("recordPerPage", list.size());
            JsonObject o = new JsonObject();
            o.addProperty("status", true);
            o.add("data", Store.array(list));
            o.add("paginate", page);
            return Reply.json(200, o);
        });

        s.on("GET", "payment/methods", req -> req.user() == null ? Reply.unauthorized()
                : Reply.ok("Success", Store.array(st.all("payMethodGroups"))));

        s.on("POST", "payment", req -> {
            JsonObject user = req.user();
            if (user == null) return Reply.unauthorized();
            if (openPayment(st, user) != null) return Reply.error(903, "There is a pending payment");
            JsonObject pkg = pkg(st, req.get("packageId"));
            if (pkg == null) return Reply.error(404, "Package not found");
            JsonObject voucher = null;
            if (req.get("voucherCode") != null) {
                voucher = voucher(st, req.get("voucherCode"));
                if (voucher == null || voucher.get("expired").getAsBoolean()) return Reply.error(400, "Voucher is not valid");
            }
            List<JsonObject> pkgs = new ArrayList<>();
            pkgs.add(pkg);
            JsonObject p = newPayment(st, user, pkgs, voucher, req);
            p.add("packagePayment", pkg);
            p.add("package", pkg);
            // a scheduled counseling purchase keeps the chosen topic, psychologist and hour
            for (String k : new String[] {"konselCategoryId", "psychologId", "scheduleOpId", "scheduleOpHourId"})
                if (req.get(k) != null) p.addProperty(k, req.get(k));
            return Reply.ok("Success", p);
        });

        s.on("POST", "payment/recommendation/save", req -> {
            JsonObject user = req.user();
            if (user == null) return Reply.unauthorized();
            if (openPayment(st, user) != null) return Reply.error(903, "There is a pending payment");
            List<JsonObject> pkgs = new ArrayList<>();
            for (int i = 0; req.get("packageIds[" + i + "]") != null; i++) {
                JsonObject pkg = pkg(st, req.get("packageIds[" + i + "]"));
                if (pkg == null) return Reply.error(404, "Package not found");
                pkgs.add(pkg);
            }
            if (pkgs.isEmpty()) return Reply.error(422, "packageIds are required");
            JsonObject p = newPayment(st, user, pkgs, null, req);
            JsonArray details = new JsonArray();
            for (JsonObject pkg : pkgs) {
                JsonObject d = new JsonObject();
                d.addProperty("id", details.size() + 1);
                d.add("packageId", pkg.get("id"));
                d.add("packageDetail", pkg);
                details.add(d);
            }
            p.add("detailPackage", details);
            p.add("package", pkgs.get(0));
            return Reply.ok("Success", p);
        });

        s.on("POST", "payment/method/save", req -> {
            JsonObject user = req.user();
            if (user == null) return Reply.unauthorized();
            JsonObject p = ownPayment(st, user, req.get("paymentId"));
            if (p == null || !"pending".equals(p.get("status").getAsString())) return Reply.error(404, "Payment not found");
            JsonObject method = method(st, req.get("payMethodId"));
            if (method == null) return Reply.error(404, "Payment method not found");
            JsonObject upm = new JsonObject();
            upm.addProperty("id", p.get("id").getAsInt());
            upm.addProperty("paymentId", p.get("id").getAsInt());
            upm.add("payMethod", method);
            upm.add("chargeData", JsonNull.INSTANCE);
            p.add("userPayMethod", upm);
            return Reply.ok("Success", upm);
        });

        s.on("POST", "payment/charge", req -> {
            JsonObject user = req.user();
            if (user == null) return Reply.unauthorized();
            JsonObject p = ownPayment(st, user, req.get("userPayMethod"));
            if (p == null || !p.has("userPayMethod") || p.get("userPayMethod").isJsonNull()
                    || !"pending".equals(p.get("status").getAsString())) return Reply.error(404, "Payment not found");
            String method = p.getAsJsonObject("userPayMethod").getAsJsonObject("payMethod").get("identifier").getAsString();
            JsonObject charge = new JsonObject();
            charge.addProperty("order_id", p.get("midtransOrderId").getAsString());
            charge.addProperty("gross_amount", p.get("grandTotal").getAsString());
            charge.addProperty("transaction_status", "pending");
            charge.addProperty("redirect_url", "");
            charge.addProperty("masked_card", "");
            charge.add("va_numbers", new JsonArray());
            switch (method) {
                case "gopay":
                    charge.addProperty("payment_type", "gopay");
                    charge.add("actions", new JsonArray());
                    break;
                case "visa":
                    if (req.get("token") == null) return Reply.error(400, "Card token is required");
                    charge.addProperty("payment_type", "credit_card");
                    JsonObject bought = p.has("packagePayment") ? p.getAsJsonObject("packagePayment") : null;
                    if (bought == null || !bought.has("subscription") || !bought.get("subscription").getAsBoolean()) {
                        // A one-time card charge continues on the gateway's card page (3-D Secure).
                        charge.add("redirect_url", p.get("midtransUrl"));
                        break;
                    }
                    // A subscription package: the gateway keeps the card token and bills on schedule;
                    // this payment itself stays pending.
                    p.addProperty("subscriptionId", "SUB-" + p.get("id").getAsInt());
                    p.addProperty("subscriptionStatus", "active");
                    p.getAsJsonObject("userPayMethod").add("chargeData", charge);
                    JsonObject sub = new JsonObject();
                    sub.addProperty("payment_type", "credit_card");
                    sub.add("id", p.get("subscriptionId"));
                    sub.add("name", bought.get("name"));
                    sub.add("amount", p.get("grandTotal"));
                    sub.addProperty("token", req.get("token"));
                    sub.addProperty("status", "active");
                    return Reply.ok("Success", sub);
                default:
                    charge.addProperty("payment_type", "bank_transfer");
                    JsonObject va = new JsonObject();
                    va.addProperty("bank", method);
                    va.addProperty("va_number", String.format("8808%08d", p.get("id").getAsInt()));
                    charge.getAsJsonArray("va_numbers").add(va);
            }
            p.getAsJsonObject("userPayMethod").add("chargeData", charge);
            return Reply.ok("Success", charge);
        });

        s.on("GET", "payment/detail", req -> {
            JsonObject user = req.user();
            if (user == null) return Reply.unauthorized();
            String status = req.get("status");
            if (req.get("paymentId") != null) {
                // One payment by id (the status check of the waiting screen).
                JsonObject p = ownPayment(st, user, req.get("paymentId"));
                return p == null ? Reply.error(404, "Payment not found") : Reply.ok("Success", p);
            }
            return Reply.ok("Success", Store.array(st.where("payments", p -> mine(p, user)
                    && (status == null || status.equals(p.get("status").getAsString())))));
        });

        s.on("POST", "payment/cancel/{id}", req -> {
            JsonObject user = req.user();
            if (user == null) return Reply.unauthorized();
            JsonObject p = ownPayment(st, user, req.params.get("id"));
            if (p == null) return Reply.error(404, "Payment not found");
            if (!"pending".equals(p.get("status").getAsString())) return Reply.error(422, "Only a pending payment can be cancelled");
            p.addProperty("status", "cancel");
            return Reply.ok("Success", p);
        });

        s.on("POST", "voucher/check", req -> {
            if (req.user() == null) return Reply.unauthorized();
            JsonObject v = voucher(st, req.get("code", ""));
            if (v == null) return Reply.error(404, "Voucher not found");
            if (v.get("expired").getAsBoolean()) return Reply.error(400, "Voucher has expired");
            JsonArray contents = new JsonArray();
            for (JsonElement e : v.getAsJsonArray("contents")) {
                JsonObject c = e.getAsJsonObject().deepCopy();
                c.addProperty("id", contents.size() + 1);
                c.add("voucherId", v.get("id"));
                c.add("package", pkg(st, c.get("packageId").getAsString()));
                contents.add(c);
            }
            JsonObject o = new JsonObject();
            o.addProperty("status", true);
            o.addProperty("message", "Success");
            o.add("voucher", v.get("code"));
            o.add("type", v.get("type"));
            o.add("contents", contents);
            return Reply.json(200, o);
        });

        s.on("POST", "voucher/redeem", req -> {
            JsonObject user = req.user();
            if (user == null) return Reply.unauthorized();
            JsonObject v = voucher(st, req.get("code", ""));
            if (v == null) return Reply.error(404, "Voucher not found");
            if (v.get("expired").getAsBoolean()) return Reply.error(400, "Voucher has expired");
            if (openPayment(st, user) != null) return Reply.error(903, "There is a pending payment");
            List<JsonObject> pkgs = new ArrayList<>();
            for (JsonElement e : v.getAsJsonArray("contents"))
                pkgs.add(pkg(st, e.getAsJsonObject().get("packageId").getAsString()));
            JsonObject p = newPayment(st, user, pkgs, v, req);
            p.add("packagePayment", pkgs.get(0));
            p.add("package", pkgs.get(0));
            JsonObject o = new JsonObject();
            o.addProperty("status", true);
            o.addProperty("message", "success");
            o.add("redirect_url", p.get("midtransUrl"));
            o.add("start_time", p.get("expiredPayment")); // the app sets its payment reminder from it
            return Reply.json(200, o);
        });

        s.on("POST", "gopay/linking", req -> {
            JsonObject user = req.user();
            if (user == null) return Reply.unauthorized();
            String phone = req.get("phone");
            if (phone == null || phone.isEmpty()) return Reply.error(422, "phone is required");
            st.remove("gopayAccounts", a -> mine(a, user));
            JsonObject a = new JsonObject();
            a.add("userId", user.get("id"));
            a.addProperty("code", req.get("code", ""));
            a.addProperty("phone", phone);
            a.addProperty("account_status", "PENDING");
            st.insert("gopayAccounts", a);
            JsonObject action = new JsonObject();
            action.addProperty("name", "activation-link-url");
            action.addProperty("method", "GET");
            action.addProperty("url", "http://127.0.0.1:" + ApiServer.DEFAULT_PORT + "/" + req.env + "/gopay/activate/" + a.get("id"));
            JsonArray actions = new JsonArray();
            actions.add(action);
            JsonObject out = a.deepCopy();
            out.add("actions", actions);
            return Reply.ok("Success", out);
        });

        // The wallet's activation page (no sign-in: a web view opens it). It shows the account
        // being linked; the stand-in links nothing.
        s.on("GET", "gopay/activate/{id}", req -> {
            JsonObject a = st.byId("gopayAccounts", Store.num(req.params.get("id")));
            if (a == null) return Reply.error(404, "Gopay account not found");
            return Reply.page("Hubungkan GoPay", "<p>Nomor: +" + a.get("code").getAsString() + " " + a.get("phone").getAsString()
                    + "</p><p>Status: " + a.get("account_status").getAsString() + "</p>");
        });

        // The gateway's payment page of a payment (its midtransUrl): the order, amount and status.
        // Nothing here pays it.
        s.on("GET", "pay/{id}", req -> {
            JsonObject p = st.byId("payments", Store.num(req.params.get("id")));
            if (p == null) return Reply.error(404, "Payment not found");
            return Reply.page("Pembayaran " + p.get("midtransOrderId").getAsString(), "<p>Total: Rp "
                    + p.get("grandTotal").getAsInt() + "</p><p>Status: " + p.get("status").getAsString() + "</p>");
        });

        s.on("GET", "gopay/check", req -> {
            JsonObject user = req.user();
            if (user == null) return Reply.unauthorized();
            return Reply.ok("Success", st.find("gopayAccounts", a -> mine(a, user)));
        });

        s.on("GET", "gopay/balance", req -> {
            JsonObject user = req.user();
            if (user == null) return Reply.unauthorized();
            JsonObject a = st.find("gopayAccounts", x -> mine(x, user));
            if (a == null) return Reply.error(404, "Gopay account info not available");
            // No wallet money exists behind the stand-in: the balance is zero.
            JsonObject balance = new JsonObject();
            balance.addProperty("value", "0.00");
            balance.addProperty("currency", "IDR");
            JsonObject wallet = new JsonObject();
            wallet.addProperty("name", "GOPAY_WALLET");
            wallet.addProperty("active", "ENABLED".equals(a.get("account_status").getAsString()));
            wallet.add("balance", balance);
            JsonArray options = new JsonArray();
            options.add(wallet);
            JsonObject meta = new JsonObject();
            meta.add("payment_options", options);
            JsonObject out = new JsonObject();
            out.add("account_status", a.get("account_status"));
            out.add("metadata", meta);
            return Reply.ok("Success", out);
        });

        s.on("POST", "creditcard/store", req -> {
            JsonObject user = req.user();
            if (user == null) return Reply.unauthorized();
            String number = req.get("cardNumber", "");
            if (!number.matches("\\d{12,19}")) return Reply.error(422, "cardNumber is not valid");
            st.remove("cards", c -> mine(c, user));
            JsonObject c = new JsonObject();
            c.add("userId", user.get("id"));
            c.addProperty("cardNumber", number.substring(0, 6) + "******" + number.substring(number.length() - 4));
            c.addProperty("cardExpire", req.get("year", "") + "-" + req.get("month", "")); // "YY-MM", as setupCC reads it
            return Reply.ok("Success", st.insert("cards", c));
        });

        s.on("GET", "creditcard/detail", req -> {
            JsonObject user = req.user();
            if (user == null) return Reply.unauthorized();
            JsonObject c = st.find("cards", x -> mine(x, user));
            return c == null ? Reply.error(404, "No card stored") : Reply.ok("Success", c);
        });

        s.on("GET", "payment/cc-token", req -> {
            if (req.user() == null) return Reply.unauthorized();
            // The card page in the app's assets is a stand-in tokenizer that issues no token.
            JsonObject o = new JsonObject();
            o.addProperty("mode", "sandbox");
            o.addProperty("key", "stand-in");
            return Reply.ok("Success", o);
        });

        s.on("GET", "thank-page/check", req -> {
            JsonObject user = req.user();
            if (user == null) return Reply.unauthorized();
            JsonArray out = new JsonArray();
            for (JsonObject p : st.where("payments", p -> mine(p, user)
                    && "paid".equals(p.get("status").getAsString()) && !p.get("thankShown").getAsBoolean())) {
                JsonObject item = new JsonObject();
                item.add("paymentId", p.get("id"));
                item.add("payment", p);
                out.add(item);
            }
            return Reply.ok("Success", out);
        });

        s.on("POST", "thank-page/update", req -> {
            JsonObject user = req.user();
            if (user == null) return Reply.unauthorized();
            String id = req.get("paymentId");
            int n = 0;
            for (JsonObject p : st.where("payments", p -> mine(p, user) && "paid".equals(p.get("status").getAsString())
                    && (id == null || id.equals(p.get("id").getAsString())))) {
                p.addProperty("thankShown", true);
                n++;
            }
            JsonObject o = new JsonObject();
            o.addProperty("updated", n);
            return Reply.ok("Success", o);
        });
    }

    /**
     * What a paid payment leaves (only a test marks one paid): each of its packages becomes an
     * active user package of the payer, once. ApiServer runs this before each request, so the
     * user-package reads (and the premium lock the app derives from them) follow the payments.
     */
    static void grantPaid(Store st) {
        synchronized (st) {
            for (JsonObject p : st.where("payments", x -> "paid".equals(x.get("status").getAsString()) && !x.has("granted"))) {
                p.addProperty("granted", true);
                List<JsonObject> pkgs = new ArrayList<>();
                if (p.has("packagePayment")) pkgs.add(p.getAsJsonObject("packagePayment"));
                else if (p.has("detailPackage"))
                    for (JsonElement d : p.getAsJsonArray("detailPackage")) pkgs.add(d.getAsJsonObject().getAsJsonObject("packageDetail"));
                LocalDate today = LocalDate.now();
                for (JsonObject pkg : pkgs) {
                    JsonObject up = new JsonObject();
                    up.add("userId", p.get("userId"));
                    up.addProperty("packageId", pkg.get("id").getAsString());
                    up.add("packageType", pkg.get("packageType"));
                    up.addProperty("status", "active");
                    up.addProperty("startDate", today.toString());
                    up.addProperty("endDate", today.plusDays(pkg.get("expiredDays").getAsInt()).toString());
                    up.add("package", pkg);
                    JsonObject pay = new JsonObject();
                    for (String k : new String[] {"id", "subscriptionId", "subscriptionStatus"}) pay.add(k, p.get(k));
                    up.add("payment", pay);
                    up.add("user", st.byId("users", p.get("userId").getAsInt()));
                    up.add("sessionHistory", new JsonArray());
                    st.insert("user_packages", up);
                }
            }
        }
    }

    private static boolean mine(JsonObject o, JsonObject user) {
        return o.get("userId").getAsInt() == user.get("id").getAsInt();
    }

    static JsonObject pkg(Store st, String id) {
        if (id == null || !id.matches("\\d+")) return null;
        JsonObject p = st.byId("meditationPackages", Integer.parseInt(id));
        // Counseling packages (CounselingRoutes' seed) are bought through the same payment routes.
        return p != null ? p : st.byId("counseling_packages", Integer.parseInt(id));
    }

    private static JsonObject method(Store st, String id) {
        for (JsonObject g : st.all("payMethodGroups"))
            for (JsonElement m : g.getAsJsonArray("methods"))
                if (m.getAsJsonObject().get("id").getAsString().equals(id)) return m.getAsJsonObject();
        return null;
    }

    private static JsonObject voucher(Store st, String code) {
        return st.find("vouchers", v -> v.get("code").getAsString().equalsIgnoreCase(code.trim()));
    }

    private static JsonObject ownPayment(Store st, JsonObject user, String id) {
        if (id == null || !id.matches("\\d+")) return null;
        JsonObject p = st.byId("payments", Integer.parseInt(id));
        return p != null && mine(p, user) ? p : null;
    }

    /** The user's pending payment that has not yet expired, if any. */
    private static JsonObject openPayment(Store st, JsonObject user) {
        Instant now = Instant.now();
        return st.find("payments", p -> mine(p, user) && "pending".equals(p.get("status").getAsString())
                && Instant.parse(p.get("expiredPayment").getAsString()).isAfter(now));
    }

    private static JsonObject newPayment(Store st, JsonObject user, List<JsonObject> pkgs, JsonObject voucher, Request req) {
        int total = 0;
        int discount = 0;
        for (JsonObject pkg : pkgs) {
            total += pkg.get("priceTotal").getAsInt();
            if (voucher != null)
                for (JsonElement c : voucher.getAsJsonArray("contents"))
                    if (c.getAsJsonObject().get("packageId").getAsInt() == pkg.get("id").getAsInt())
                        discount += c.getAsJsonObject().get("discountValue").getAsInt();
        }
        Instant now = Instant.now().truncatedTo(ChronoUnit.SECONDS);
        JsonObject p = new JsonObject();
        p.add("userId", user.get("id"));
        p.addProperty("status", "pending");
        p.add("packageId", pkgs.get(0).get("id"));
        p.addProperty("purpose", req.get("purpose", "onetime"));
        p.addProperty("paymentType", req.get("paymentType", ""));
        p.addProperty("priceTotal", total);
        p.addProperty("discountValue", discount);
        p.addProperty("grandTotal", Math.max(0, total - discount));
        if (voucher != null) p.add("voucher", voucher.get("code"));
        p.addProperty("createdAt", now.toString());
        p.addProperty("expiredPayment", now.plus(1, ChronoUnit.DAYS).toString());
        p.add("userPayMethod", JsonNull.INSTANCE);
        p.add("details", JsonNull.INSTANCE);
        p.add("subscriptionId", JsonNull.INSTANCE);
        p.add("subscriptionStatus", JsonNull.INSTANCE);
        p.addProperty("thankShown", false);
        st.insert("payments", p);
        p.addProperty("midtransOrderId", "ORDER-" + p.get("id").getAsInt());
        p.addProperty("midtransUrl", "http://127.0.0.1:" + ApiServer.DEFAULT_PORT + "/" + req.env + "/pay/" + p.get("id").getAsInt());
        return p;
    }
}
