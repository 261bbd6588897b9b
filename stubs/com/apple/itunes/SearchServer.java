// Stand-in for the iTunes Search API (https://itunes.apple.com/search, not reachable here): an HTTP server on 127.0.0.1 searching a catalogue file.
package com.apple.itunes;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Answers GET /search?term=...&limit=N in the iTunes shape {"resultCount":n,"results":[...]}. A song
 * matches when every word of the term is found in its track, artist or album name (case-insensitive).
 * The catalogue is a tab-separated file, one song a line, columns as in its '#' header line.
 */
public class SearchServer {
    /** The catalogue beside this class, as a path from the project root. */
    public static final String CATALOGUE = "stubs/com/apple/itunes/catalogue.tsv";

    private static final String[] KEYS = {"trackName", "artistName", "collectionName", "primaryGenreName",
            "isStreamable", "previewUrl", "artworkUrl100", "trackViewUrl"};

    private final List<String[]> songs = new ArrayList<>();
    private HttpServer server;

    public SearchServer(String cataloguePath) throws IOException {
        for (String line : Files.readAllLines(Paths.get(cataloguePath), StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                songs.add(line.split("\t"));
            }
        }
    }

    /** Starts listening on 127.0.0.1; port 0 picks a free one. Returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/search", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = search(exchange.getRequestURI().getRawQuery()).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private String search(String query) throws IOException {
        String term = "";
        int limit = 50;
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                String value = kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "";
                if (kv[0].equals("term")) {
                    term = value;
                } else if (kv[0].equals("limit")) {
                    limit = Integer.parseInt(value);
                }
            }
        }
        String[] words = term.toLowerCase(Locale.ROOT).trim().split("\\s+");
        StringBuilder results = new StringBuilder();
        int count = 0;
        for (String[] song : songs) {
            if (count == limit || words[0].isEmpty()) {
                break;
            }
            String names = (song[0] + " " + song[1] + " " + song[2]).toLowerCase(Locale.ROOT);
            boolean all = true;
            for (String word : words) {
                all &= names.contains(word);
            }
            if (all) {
                results.append(count++ == 0 ? "{" : ",{");
                for (int i = 0; i < KEYS.length; i++) {
                    results.append(i == 0 ? "\"" : ",\"").append(KEYS[i]).append("\":");
                    results.append(KEYS[i].equals("isStreamable") ? song[i] : quote(song[i]));
                }
                results.append("}");
            }
        }
        return "{\"resultCount\":" + count + ",\"results\":[" + results + "]}";
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /** java com.apple.itunes.SearchServer PORT [CATALOGUE], run from the project root. */
    public static void main(String[] args) throws IOException {
        int port = new SearchServer(args.length > 1 ? args[1] : CATALOGUE).start(Integer.parseInt(args[0]));
        System.out.println("Search at http://127.0.0.1:" + port + "/search");
    }
}
