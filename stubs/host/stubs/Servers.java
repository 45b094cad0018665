/* Stand-ins for the reward server and the update server (neither is here): small JDK HTTP servers
 * on this machine, which stubs/hosts names reward-server.example and update-server.example.
 *   reward TABLE     POST /GameData/GameReward.aspx (form idx, gameid) answers one line, the amount
 *                    owed to idx for gameid from TABLE's "idx gameid amount" lines; each is paid once.
 *   update RELEASES  GET /api/update?package=&channel=&version= answers {"version","url","message",
 *                    "force"} for the newest of RELEASES' "package version force apk-file message"
 *                    lines for that package, and serves that apk-file at url.
 * Run: java -cp target/test-classes stubs.Servers reward|update FILE */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Servers {
    public static final int REWARD_PORT = 33364;
    public static final int UPDATE_PORT = 33365;

    public static HttpServer reward(Path table) throws IOException {
        Map<String, Integer> owed = new ConcurrentHashMap<>();
        for (String line : Files.readAllLines(table)) {
            String[] f = line.trim().split("\\s+");
            if (f.length == 3)
                owed.merge(f[0] + " " + f[1], Integer.parseInt(f[2]), Integer::sum);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), REWARD_PORT), 0);
        server.createContext("/GameData/GameReward.aspx", exchange -> {
            if (!"POST".equals(exchange.getRequestMethod())) {
                respond(exchange, 405, new byte[0]);
                return;
            }
            Map<String, String> form = fields(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            Integer amount = owed.remove(form.get("idx") + " " + form.get("gameid"));
            respond(exchange, 200, ((amount == null ? 0 : amount) + "\n").getBytes(StandardCharsets.UTF_8));
        });
        server.start();
        return server;
    }

    public static HttpServer update(Path releases) throws IOException {
        Map<String, String[]> newest = new HashMap<>();
        for (String line : Files.readAllLines(releases)) {
            String[] f = line.trim().split("\\s+", 5);
            if (f.length < 5)
                continue;
            String[] had = newest.get(f[0]);
            if (had == null || Long.parseLong(f[1]) > Long.parseLong(had[1]))
                newest.put(f[0], f);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), UPDATE_PORT), 0);
        server.createContext("/api/update", exchange -> {
            String[] r = newest.get(fields(exchange.getRequestURI().getRawQuery()).get("package"));
            if (r == null) {
                respond(exchange, 404, new byte[0]);
                return;
            }
            String url = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/apk/" + r[0] + "/" + r[1] + ".apk";
            String json = "{\"version\":" + Long.parseLong(r[1]) + ",\"url\":\"" + url + "\",\"message\":\""
                    + r[4].replace("\\", "\\\\").replace("\"", "\\\"") + "\",\"force\":" + Boolean.parseBoolean(r[2]) + "}";
            respond(exchange, 200, json.getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/apk/", exchange -> {
            String[] path = exchange.getRequestURI().getPath().split("/");
            String[] r = path.length == 4 ? newest.get(path[2]) : null;
            if (r == null || !path[3].equals(r[1] + ".apk"))
                respond(exchange, 404, new byte[0]);
            else
                respond(exchange, 200, Files.readAllBytes(Paths.get(r[3])));
        });
        server.start();
        return server;
    }

    private static Map<String, String> fields(String encoded) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : encoded == null ? new String[0] : encoded.split("&")) {
            String[] kv = pair.split("=", 2);
            fields.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return fields;
    }

    private static void respond(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    public static void main(String[] args) throws IOException {
        Path file = Paths.get(args[1]);
        System.out.println("listening on " + ("reward".equals(args[0]) ? reward(file) : update(file)).getAddress());
    }
}
