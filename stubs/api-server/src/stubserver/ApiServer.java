// Stand-in for the app's API server: a small HTTP server on this machine's loopback that keeps users,
// tokens and everything the app posts in memory, seeded from data/*.json, and answers the
// ApiUrl paths from that state. Base URLs look like http://127.0.0.1:18089/<dev|stag|prod>/.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

public final class ApiServer {
    public static final int DEFAULT_PORT = 18089;
    public static final Gson GSON = new Gson();

    public interface Handler {
        Reply handle(Request req);
    }

    private static final class Route {
        final String method;
        final String[] pattern;
        final Handler handler;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.pattern = pattern.split("/");
            this.handler = handler;
        }
    }

    public final Store store;
    private final List<Route> routes = new ArrayList<>();
    private HttpServer http;

    public ApiServer(JsonObject seed) {
        store = new Store(seed);
        AuthRoutes.register(this);
        JourneyRoutes.register(this);
        CounselingRoutes.register(this);
        JournalRoutes.register(this);
        MoodRoutes.register(this);
        AssessmentRoutes.register(this);
        PaymentRoutes.register(this);
        ProfileRoutes.register(this);
        SettingRoutes.register(this);
        HomeRoutes.register(this);
        MeditationRoutes.register(this);
    }

    public void on(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, handler));
    }

    /** Starts on 127.0.0.1:port (0 picks a free port) and returns the port. */
    public int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::exchange);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.start();
        return http.getAddress().getPort();
    }

    public void stop() {
        if (http != null) http.stop(0);
    }

    private void exchange(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Request req = new Request(ex, this);
            PaymentRoutes.grantPaid(store); // packages of payments a test marked paid
            CounselingRoutes.openBooked(store); // booked sessions whose hour has come
            reply = dispatch(req);
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = Reply.error(500, "Server error: " + e.getMessage());
        }
        byte[] out = reply.body;
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        ex.sendResponseHeaders(reply.status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    Reply dispatch(Request req) {
        String[] parts = req.path.split("/");
        for (Route r : routes) {
            if (!r.method.equals(req.method) || r.pattern.length != parts.length) continue;
            req.params.clear();
            boolean match = true;
            for (int i = 0; i < parts.length && match; i++) {
                String p = r.pattern[i];
                if (p.startsWith("{") && p.endsWith("}")) req.params.put(p.substring(1, p.length() - 1), parts[i]);
                else match = p.equals(parts[i]);
            }
            if (match) return r.handler.handle(req);
        }
        return Reply.error(404, "Not found: " + req.method + " " + req.path);
    }

    /**
     * The seed data: every stubs/api-server/data/*.json (one file per area, each mapping collection
     * names to arrays of objects), merged.
     */
    public static JsonObject seed() {
        JsonObject all = new JsonObject();
        try (java.util.stream.Stream<Path> files = Files.list(Path.of("stubs/api-server/data"))) {
            for (Path f : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".json")).sorted()::iterator) {
                for (java.util.Map.Entry<String, JsonElement> e : JsonParser.parseString(Files.readString(f)).getAsJsonObject().entrySet()) {
                    if (!all.has(e.getKey())) all.add(e.getKey(), new com.google.gson.JsonArray());
                    all.getAsJsonArray(e.getKey()).addAll(e.getValue().getAsJsonArray());
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("seed data not found", e);
        }
        return all;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        new ApiServer(seed()).start(port);
        System.out.println("stand-in API server on http://127.0.0.1:" + port + "/dev/");
    }

    static JsonElement tree(Object o) {
        return GSON.toJsonTree(o);
    }
}
