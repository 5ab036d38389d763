// Stand-in for the ad-manager server that SubscribeActivity posts to, whose real address is unknown.
// It keeps its subscribers and the reports they submit in memory and answers from them.
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AdManagerServer {
    /** The subscribe requests' parts, by email; a subscriber's user id is its place in this map, from 1. */
    public final Map<String, Map<String, String>> subscribers = new LinkedHashMap<>();
    /** The parts of each report that a subscriber submitted. */
    public final List<Map<String, String>> reports = new ArrayList<>();
    private final HttpServer server;

    /** Serves on 127.0.0.1 at the port (0 for any free one). */
    public AdManagerServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/subscribe", exchange -> {
            Map<String, String> parts = parts(exchange);
            Map<String, Integer> answer = new HashMap<>();
            synchronized (this) {
                String email = parts.get("email");
                if (email != null && !email.isEmpty()) {
                    subscribers.putIfAbsent(email, parts);
                    answer.put("userId", new ArrayList<>(subscribers.keySet()).indexOf(email) + 1);
                }
            }
            answer.put("status", answer.containsKey("userId") ? 1 : 0);
            answer.put("appStatus", 1);
            reply(exchange, answer);
        });
        server.createContext("/report", exchange -> {
            Map<String, String> parts = parts(exchange);
            int status = 0;
            synchronized (this) {
                try {
                    int userId = Integer.parseInt(parts.get("userId"));
                    if (userId >= 1 && userId <= subscribers.size()) {
                        reports.add(parts);
                        status = 1;
                    }
                } catch (NumberFormatException e) {
                    // No user id: answered with status 0.
                }
            }
            reply(exchange, Map.of("status", status));
        });
        server.start();
    }

    /** The address to give AppConfig.AD_MANAGER_URL. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The form-data parts of a multipart request, by name. */
    private static Map<String, String> parts(HttpExchange exchange) throws IOException {
        String boundary = exchange.getRequestHeaders().getFirst("Content-Type").replaceAll(".*boundary=", "");
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> parts = new HashMap<>();
        for (String part : body.split(Pattern.quote("--" + boundary))) {
            int split = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(split < 0 ? "" : part.substring(0, split));
            if (name.find()) {
                parts.put(name.group(1), part.substring(split + 4, part.length() - 2));
            }
        }
        return parts;
    }

    static void reply(HttpExchange exchange, Object answer) throws IOException {
        byte[] body = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
