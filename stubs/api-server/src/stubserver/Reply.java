// Stand-in API server: a status code and a body (JSON, a web page's HTML, or a file's bytes).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.nio.charset.StandardCharsets;
import java.util.List;

public final class Reply {
    public final int status;
    public final byte[] body;
    public final String contentType;

    Reply(int status, String body, String contentType) {
        this(status, body.getBytes(StandardCharsets.UTF_8), contentType);
    }

    Reply(int status, byte[] body, String contentType) {
        this.status = status;
        this.body = body;
        this.contentType = contentType;
    }

    public static Reply json(int status, JsonElement body) {
        return new Reply(status, body.toString(), "application/json");
    }

    /** 200 with a small HTML page. */
    public static Reply page(String title, String body) {
        return new Reply(200, "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>", "text/html; charset=utf-8");
    }

    /** 200 with a file's bytes as they are, typed by the file's name. */
    public static Reply file(String name, byte[] bytes) {
        String n = name.toLowerCase();
        String type = n.endsWith(".wav") ? "audio/wav" : n.endsWith(".bmp") ? "image/bmp" : n.endsWith(".png") ? "image/png"
                : n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg" : n.endsWith(".pdf") ? "application/pdf" : "application/octet-stream";
        return new Reply(200, bytes, type);
    }

    /** 200 with {success, status, message, data}. */
    public static Reply ok(String message, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        o.addProperty("status", true);
        o.addProperty("message", message);
        if (data != null) o.add("data", data);
        return json(200, o);
    }

    /** An error status with {success: false, status: false, message}. */
    public static Reply error(int status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("success", false);
        o.addProperty("status", false);
        o.addProperty("message", message);
        return json(status, o);
    }

    /** {status, message, pagination: {count, currentPage, lastPage, recordPerPage, data}}, ten a page. */
    public static JsonObject paged(Request req, List<JsonObject> list) {
        int pageNo = Math.max(1, Store.num(req.get("page", "1")));
        int per = 10;
        JsonArray data = new JsonArray();
        for (int i = (pageNo - 1) * per; i < Math.min(list.size(), pageNo * per); i++) data.add(list.get(i));
        JsonObject pg = new JsonObject();
        pg.addProperty("count", list.size());
        pg.addProperty("currentPage", pageNo);
        pg.addProperty("lastPage", Math.max(1, (list.size() + per - 1) / per));
        pg.addProperty("recordPerPage", per);
        pg.add("data", data);
        JsonObject o = new JsonObject();
        o.addProperty("status", true);
        o.addProperty("message", "Success");
        o.add("pagination", pg);
        return o;
    }

    public static Reply unauthorized() {
        return error(401, "Unauthenticated.");
    }
}
