// Stand-in for the two outside servers the app reaches, which can't be had here (see README):
// the Yandex Translate v1.5 "translate" method and the app's update check.
// It translates word by word from words.txt beside it (Indonesian|Arabic, both directions);
// a word not in the list stays as it is. Only the keys it was started with are accepted.
// Start: java stubs/server/standin/StandInServer.java <port> <latest version> <key> [<key> ...]
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StandInServer {

    private final HttpServer server;
    private final List<String> keys;
    private final Map<String, String> idAr = new HashMap<>();
    private final Map<String, String> arId = new HashMap<>();

    public StandInServer(int port, int latestVersion, String... keys) throws IOException {
        this.keys = Arrays.asList(keys);
        for (String line : Files.readAllLines(Paths.get("stubs/server/standin/words.txt"), StandardCharsets.UTF_8)) {
            String[] pair = line.split("\\|");
            idAr.put(pair[0], pair[1]);
            arId.put(pair[1], pair[0]);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/translate", this::translate);
        server.createContext("/version", exchange -> reply(exchange, 200, "{\"com.prirovio.kamusarab\":" + latestVersion + "}"));
        server.start();
    }

    private void translate(HttpExchange exchange) throws IOException {
        Map<String, String> query = parameters(exchange);
        String lang = query.get("lang");
        if (!keys.contains(query.get("key"))) {
            reply(exchange, 401, "{\"code\":401,\"message\":\"API key is invalid\"}");
            return;
        }
        // Any lang other than id-ar, even an unknown one, is answered from the
        // Arabic-to-Indonesian list, whereas Yandex Translate picks among many language pairs by
        // the lang value.
        Map<String, String> words = "id-ar".equals(lang) ? idAr : arId;
        StringBuilder translation = new StringBuilder();
        for (String word : query.getOrDefault("text", "").trim().split("\\s+")) {
            translation.append(translation.length() > 0 ? " " : "").append(words.getOrDefault(word.toLowerCase(), word));
        }
        String text = translation.toString().replace("\\", "\\\\").replace("\"", "\\\"");
        reply(exchange, 200, "{\"code\":200,\"lang\":\"" + lang + "\",\"text\":[\"" + text + "\"]}");
    }

    private static Map<String, String> parameters(HttpExchange exchange) throws IOException {
        Map<String, String> parameters = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int split = pair.indexOf('=');
            if (split > 0) {
                parameters.put(pair.substring(0, split), URLDecoder.decode(pair.substring(split + 1), "UTF-8"));
            }
        }
        return parameters;
    }

    private static void reply(HttpExchange exchange, int code, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.getResponseHeaders().set("Connection", "close");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        new StandInServer(Integer.parseInt(args[0]), Integer.parseInt(args[1]), Arrays.copyOfRange(args, 2, args.length));
        System.out.println("stand-in listening on http://127.0.0.1:" + args[0] + " (/translate, /version)");
    }
}
