// Stand-in for the app's backend (not reachable from here). It answers the six form POSTs of
// PostApi and the registration page from data.json beside it: api/version/ the data's version,
// api/menu/ its rows, api/geo_push/ its spots nearest to the sent lat/lon first, api/beacon/ its
// beacons, api/uid_status/ "1" for a uid that has opened api/user_regist and "0" otherwise, and
// api/geo_log/ keeps the posted logs and answers the newest. Paths made unavailable answer 503.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Backend {
    private final JsonObject data;
    private final HttpServer server;
    private final Set<String> registered = Collections.synchronizedSet(new HashSet<String>());
    private final List<JsonObject> geoLogs = Collections.synchronizedList(new ArrayList<JsonObject>());
    private final Set<String> unavailable = Collections.synchronizedSet(new HashSet<String>());

    /**
     * Serves on a free port of this machine's loopback address.
     */
    public Backend() throws IOException {
        try (InputStream in = Backend.class.getResourceAsStream("data.json")) {
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * The base address to give the app, ending in "/".
     */
    public String url() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Requests for these paths (such as "api/version/") answer 503 until made available again.
     */
    public void setUnavailable(String... paths) {
        unavailable.clear();
        Collections.addAll(unavailable, paths);
    }

    public List<JsonObject> getGeoLogs() {
        return new ArrayList<>(geoLogs);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        params.putAll(parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
        if (unavailable.contains(path)) {
            send(exchange, 503, "text/plain", "unavailable");
            return;
        }
        JsonElement answer;
        switch (path) {
            case "api/version/":
                JsonObject version = new JsonObject();
                version.add("version", data.get("version"));
                answer = version;
                break;
            case "api/menu/":
                answer = data.get("menu");
                break;
            case "api/geo_push/":
                answer = nearest(data.getAsJsonArray("spots"), number(params.get("lat")), number(params.get("lon")));
                break;
            case "api/beacon/":
                answer = data.get("beacons");
                break;
            case "api/uid_status/":
                JsonObject status = new JsonObject();
                status.addProperty("status", registered.contains(params.get("uid")) ? "1" : "0");
                answer = status;
                break;
            case "api/geo_log/":
                answer = keepGeoLogs(params.get("data"));
                break;
            case "api/user_regist":
                if (params.get("uid") != null) {
                    registered.add(params.get("uid"));
                }
                send(exchange, 200, "text/html", "<html><body>Registered " + params.get("uid") + "</body></html>");
                return;
            default:
                send(exchange, 404, "text/plain", "not found");
                return;
        }
        send(exchange, 200, "application/json", new Gson().toJson(answer));
    }

    private JsonArray nearest(JsonArray spots, final double lat, final double lon) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement spot : spots) {
            list.add(spot.getAsJsonObject());
        }
        Collections.sort(list, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Double.compare(distance(a, lat, lon), distance(b, lat, lon));
            }
        });
        JsonArray sorted = new JsonArray();
        for (JsonObject spot : list) {
            sorted.add(spot);
        }
        return sorted;
    }

    private static double distance(JsonObject spot, double lat, double lon) {
        return Math.hypot(spot.get("d_lat").getAsDouble() - lat, spot.get("d_lon").getAsDouble() - lon);
    }

    /**
     * Keeps each posted log entry and answers the newest of all kept, or {} when there is none.
     */
    private JsonObject keepGeoLogs(String posted) {
        if (posted != null) {
            for (JsonElement log : JsonParser.parseString(posted).getAsJsonArray()) {
                geoLogs.add(log.getAsJsonObject());
            }
        }
        JsonObject newest = new JsonObject();
        for (JsonObject log : getGeoLogs()) {
            if (!newest.has("date") || log.get("date").getAsString().compareTo(newest.get("date").getAsString()) > 0) {
                newest = log;
            }
        }
        return newest;
    }

    private static double number(String value) {
        return value == null ? 0 : Double.parseDouble(value);
    }

    private static Map<String, String> parse(String form) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (form == null || form.isEmpty()) {
            return params;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return params;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
