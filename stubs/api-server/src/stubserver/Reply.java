// Stand-in API server: a status code and a JSON body.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public final class Reply {
    public final int status;
    public final String body;
    public final String contentType;

    Reply(int status, String body, String contentType) {
        this.status = status;
        this.body = body;
        this.contentType = contentType;
    }

    public static Reply json(int status, JsonElement body) {
        return new Reply(status, body.toString(), "application/json");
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

    public static Reply unauthorized() {
        return error(401, "Unauthenticated.");
    }
}
