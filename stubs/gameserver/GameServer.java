// Stand-in for the game's server, on this machine (its address is Server_Url in the SDK config).
// POST /login (type, account): one uid for each account of each login type, a new token each login.
// POST /autoLogin (uid, token): accepts the uid's last token and issues a new one, refuses any other.
// POST /crash (content): keeps the crash report. Answers are JSON: code 0 with uid, token and type,
// or code 1 with msg.
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class GameServer {
    private final HttpServer server;
    private final Map<String, String> uids = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> types = new HashMap<>();
    public final List<String> crashReports = Collections.synchronizedList(new ArrayList<>());

    public GameServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
            }
        }
        String path = exchange.getRequestURI().getPath();
        String answer;
        if (path.equals("/login") && form.get("type") != null && form.get("account") != null) {
            String type = form.get("type");
            String uid = uids.computeIfAbsent(type + ":" + form.get("account"), k -> String.valueOf(10001 + uids.size()));
            types.put(uid, type);
            answer = loggedIn(uid);
        } else if (path.equals("/autoLogin") && form.get("token") != null && form.get("token").equals(tokens.get(form.get("uid")))) {
            answer = loggedIn(form.get("uid"));
        } else if (path.equals("/autoLogin")) {
            answer = "{\"code\":1,\"msg\":\"invalid token\"}";
        } else if (path.equals("/crash") && form.get("content") != null) {
            crashReports.add(form.get("content"));
            answer = "{\"code\":0}";
        } else {
            answer = "{\"code\":1,\"msg\":\"bad request " + path.replaceAll("[^\\w/]", "") + "\"}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String loggedIn(String uid) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(uid, token);
        return "{\"code\":0,\"uid\":\"" + uid + "\",\"token\":\"" + token + "\",\"type\":\""
                + types.get(uid).replaceAll("[^\\w]", "") + "\"}";
    }

    public static void main(String[] args) throws IOException {
        new GameServer(Integer.parseInt(args[0]));
    }
}
