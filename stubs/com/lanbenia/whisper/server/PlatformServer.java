package com.lanbenia.whisper.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the game platform's server (its sign-in and billing services are not rebuilt). On
 * 127.0.0.1 at the settings' port it answers the SDK's requests, each a form POST to
 * /platform/&lt;request&gt; or /pay/&lt;request&gt; answered with JSON: {"error_code":0,"data":{...}}, or
 * a non-zero error_code with an error_msg. Everything is kept in memory.
 */
public class PlatformServer {
    public static final int PORT = 8090;

    protected interface Handler {
        JSONObject handle(Map<String, String> params) throws JSONException;
    }

    private final HttpServer server;
    protected final Map<String, Handler> handlers = new HashMap<>();
    /** Signed-up accounts by user id: their type and name. */
    private final Map<String, JSONObject> users = new HashMap<>();
    private int nextGuest = 1;

    public PlatformServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", this::serve);
        handlers.put("get_game_package_info", this::packageInfo);
        handlers.put("login", this::login);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Handler handler = handlers.get(path.substring(path.lastIndexOf('/') + 1));
        byte[] body;
        try {
            body = handler == null ? null : handler.handle(form(exchange)).toString().getBytes("UTF-8");
        } catch (JSONException e) {
            body = null;
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            in.transferTo(raw);
        }
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String text : new String[]{query == null ? "" : query, raw.toString("UTF-8")}) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return params;
    }

    protected static JSONObject ok(JSONObject data) throws JSONException {
        return new JSONObject().put("error_code", 0).put("data", data);
    }

    protected static JSONObject error(int code, String message) throws JSONException {
        return new JSONObject().put("error_code", code).put("error_msg", message);
    }

    private JSONObject packageInfo(Map<String, String> params) throws JSONException {
        String packageName = params.get("package_name");
        if (packageName == null || packageName.isEmpty()) {
            return error(1, "unknown game package");
        }
        return ok(new JSONObject().put("package_name", packageName).put("channel", params.get("channel")));
    }

    /** Quick login (no user id) signs up a new guest; a known user id signs in again. */
    private synchronized JSONObject login(Map<String, String> params) throws JSONException {
        String userId = params.get("user_id");
        if (userId == null) {
            userId = "9" + String.format("%05d", nextGuest++);
            users.put(userId, new JSONObject().put("user_id", userId).put("user_type", 0).put("email", "Guest " + userId));
        }
        JSONObject user = users.get(userId);
        return user == null ? error(2, "This account does not exist") : ok(user);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }
}
