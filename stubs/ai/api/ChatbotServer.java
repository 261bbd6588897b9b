// Stand-in for the api.ai (Dialogflow v1) query service (not reachable here): an HTTP server on 127.0.0.1 for libai's AIDataService.
package ai.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Answers POST <service url>query?v=...&sessionId=... with an AIResponse whose speech is built from
 * the query. Run: java ai.api.ChatbotServer [port], then start the app with
 * -Dsymphony.chatbot.url=http://127.0.0.1:<port>/v1/
 */
public class ChatbotServer {

    private static final String[][] MOODS = {
            {"happy", "Happy by Pharrell Williams"},
            {"sad", "Someone Like You by Adele"},
            {"party", "Uptown Funk by Mark Ronson ft. Bruno Mars"},
            {"chill", "Banana Pancakes by Jack Johnson"},
            {"workout", "Eye of the Tiger by Survivor"},
            {"love", "Perfect by Ed Sheeran"},
    };

    private final HttpServer server;

    public ChatbotServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                // Any POST whose path ends in /query gets an answer, because the Authorization
                // header and the v parameter are never checked; the real service rejects requests
                // without a valid client access token.
                if (!"POST".equals(exchange.getRequestMethod()) || !path.endsWith("/query")) {
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
                }
                JsonObject request = new JsonParser().parse(
                        new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
                JsonArray queries = request.getAsJsonArray("query");
                String query = queries != null && queries.size() > 0 ? queries.get(0).getAsString() : "";
                byte[] body = response(query, request).toString().getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * The speech comes from fixed rules. The first MOODS keyword, in table order, found anywhere
     * in the lowercased query wins, so "sad party" gives the sad song. The real agent builds its
     * speech from its intents.
     */
    static String reply(String query) {
        String q = query.toLowerCase(Locale.ROOT);
        for (String[] mood : MOODS) {
            if (q.contains(mood[0])) {
                return "Feeling " + mood[0] + "? Try " + mood[1] + ".";
            }
        }
        if (q.matches("(hi|hello|hey)\\b.*")) {
            return "Hey! I am the music bot. Tell me an artist or a mood and I will suggest a song.";
        }
        return "You said: " + query + ". Tell me an artist or a mood and I will suggest a song.";
    }

    private static JsonObject response(String query, JsonObject request) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));

        JsonObject fulfillment = new JsonObject();
        fulfillment.addProperty("speech", reply(query));
        JsonObject result = new JsonObject();
        result.addProperty("source", "agent");
        result.addProperty("resolvedQuery", query);
        // The score is always 1.0, and no action or parameters are returned, unlike the real
        // service.
        result.addProperty("score", 1.0);
        result.add("fulfillment", fulfillment);
        JsonObject status = new JsonObject();
        status.addProperty("code", 200);
        status.addProperty("errorType", "success");

        JsonObject response = new JsonObject();
        response.addProperty("id", UUID.randomUUID().toString());
        response.addProperty("timestamp", format.format(new Date()));
        response.addProperty("lang", "en");
        response.add("result", result);
        response.add("status", status);
        if (request.has("sessionId")) {
            response.add("sessionId", request.get("sessionId"));
        }
        return response;
    }

    public static void main(String[] args) throws IOException {
        ChatbotServer server = new ChatbotServer(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        server.start();
        System.out.println("api.ai stand-in on http://127.0.0.1:" + server.getPort() + "/v1/");
    }
}
