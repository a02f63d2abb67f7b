// Stand-in API server: one parsed request (path without the environment prefix, query, form or
// multipart fields, JSON body) and the user its token belongs to.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class Request {
    public final String method;
    public final String path;
    public final String env;
    public final Map<String, String> params = new HashMap<>();
    public final Map<String, String> query = new HashMap<>();
    /** Form, multipart and top-level JSON fields, as text. */
    public final Map<String, String> fields = new HashMap<>();
    /** Multipart file parts: name to the bytes sent, and to the file name sent. */
    public final Map<String, byte[]> files = new HashMap<>();
    public final Map<String, String> fileNames = new HashMap<>();
    public JsonElement json;
    /** The query string as sent (a key may repeat there, e.g. status=active&status=pending). */
    public final String rawQuery;
    public final String token;
    private final ApiServer server;

    Request(HttpExchange ex, ApiServer server) throws IOException {
        this.server = server;
        method = ex.getRequestMethod();
        String p = ex.getRequestURI().getRawPath().replaceAll("^/+|/+$", "");
        String first = p.contains("/") ? p.substring(0, p.indexOf('/')) : p;
        if (first.equals("dev") || first.equals("stag") || first.equals("prod")) {
            env = first;
            p = p.substring(first.length()).replaceAll("^/+", "");
        } else {
            env = "dev";
        }
        // Every path is served under both API versions.
        p = p.replaceAll("/{2,}", "/").replaceFirst("^api/(v1\\.0|v2)(/|$)", "");
        path = decode(p);
        rawQuery = ex.getRequestURI().getRawQuery();
        parseForm(rawQuery, query);
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        token = auth == null ? "" : auth.replaceFirst("^Bearer\\s+", "").trim();
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/")) {
            parseMultipart(body, type.replaceFirst(".*boundary=", "").replace("\"", ""));
        } else if (type.contains("json")) {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (!text.isEmpty()) {
                json = JsonParser.parseString(text);
                if (json.isJsonObject()) {
                    for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) {
                        JsonElement v = e.getValue();
                        fields.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
                    }
                }
            }
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), fields);
        }
    }

    /** A field from the body, else from the query. */
    public String get(String name) {
        String v = fields.get(name);
        return v != null ? v : query.get(name);
    }

    public String get(String name, String fallback) {
        String v = get(name);
        return v == null ? fallback : v;
    }

    public int intParam(String name) {
        return Integer.parseInt(params.get(name));
    }

    /** The signed-in user, or null when the token is unknown. */
    public JsonObject user() {
        return server.store.userByToken(token);
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) into.put(decode(pair.substring(0, i)), decode(pair.substring(i + 1)));
        }
    }

    private void parseMultipart(byte[] body, String boundary) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split);
            String value = part.substring(split + 4);
            if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (!m.find()) continue;
            java.util.regex.Matcher file = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (file.find()) {
                files.put(m.group(1), value.getBytes(StandardCharsets.ISO_8859_1));
                fileNames.put(m.group(1), file.group(1));
            } else fields.put(m.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
    }
}
