// Stand-in (stubs/): Modrinth's version list and a Discord webhook receiver on one loopback port; not part of the plug-in.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * GET /v2/project/{slug}/version answers the versions of the data file whose project_id, loaders and game_versions
 * match the request; an unknown project answers 404. A POST anywhere else is a webhook: its username and content
 * are printed and it answers 204.
 */
public final class WebStandIns {
    private static final Pattern VERSIONS = Pattern.compile("/v2/project/([^/]+)/version");

    public final List<String> posted = new CopyOnWriteArrayList<>();
    private final JsonArray versions;
    private final HttpServer http;

    public WebStandIns(int port, String versionsJson) throws IOException {
        versions = JsonParser.parseString(versionsJson).getAsJsonArray();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Arguments: the port, then optionally a versions file in place of modrinth-versions.json. */
    public static void main(String[] args) throws IOException {
        String data;
        if (args.length > 1) {
            data = Files.readString(Path.of(args[1]));
        } else {
            try (InputStream in = WebStandIns.class.getResourceAsStream("/modrinth-versions.json")) {
                data = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
        WebStandIns web = new WebStandIns(Integer.parseInt(args[0]), data);
        System.out.println("Modrinth stand-in: http://127.0.0.1:" + web.port() + "/v2, webhook receiver: http://127.0.0.1:" + web.port() + "/webhook");
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Matcher matcher = VERSIONS.matcher(exchange.getRequestURI().getPath());
        // A POST to any path is taken as a webhook and always gets 204 with no body, unlike
        // Discord, which takes webhooks only at /api/webhooks/{id}/{token} and answers 200 with
        // the created message when wait=true is passed.
        if (exchange.getRequestMethod().equals("POST")) {
            JsonObject payload = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            String line = "[webhook " + payload.get("username").getAsString() + "] " + payload.get("content").getAsString();
            System.out.println(line);
            posted.add(line);
            exchange.sendResponseHeaders(204, -1);
        } else if (matcher.matches()) {
            Map<String, JsonArray> filters = new HashMap<>();
            String query = exchange.getRequestURI().getRawQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                String[] parts = pair.split("=", 2);
                if (parts.length == 2 && parts[1].startsWith("%5B")) {
                    filters.put(parts[0], JsonParser.parseString(URLDecoder.decode(parts[1], StandardCharsets.UTF_8)).getAsJsonArray());
                }
            }
            JsonArray result = new JsonArray();
            boolean known = false;
            for (JsonElement element : versions) {
                JsonObject version = element.getAsJsonObject();
                // The path segment is compared only with project_id, so a request made by slug
                // matches nothing here, unlike Modrinth, which accepts either the project's slug
                // or its ID in this path.
                if (version.get("project_id").getAsString().equals(matcher.group(1))) {
                    known = true;
                    if (matches(version, "loaders", filters) && matches(version, "game_versions", filters)) {
                        result.add(version);
                    }
                }
            }
            send(exchange, known ? 200 : 404, known ? result.toString() : "{\"error\":\"not_found\"}");
        } else {
            send(exchange, 404, "{\"error\":\"not_found\"}");
        }
    }

    private static boolean matches(JsonObject version, String field, Map<String, JsonArray> filters) {
        JsonArray wanted = filters.get(field);
        if (wanted == null) {
            return true;
        }
        for (JsonElement value : version.getAsJsonArray(field)) {
            if (wanted.contains(value)) {
                return true;
            }
        }
        return false;
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
