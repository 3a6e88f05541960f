/*
 * serve routes by path. Pay-icon paths get the PNG file's bytes, and paths ending in web_pay or
 * google_pay get an HTML page naming the order_sn. Any other path goes to the handler registered
 * under its last segment, whatever directory precedes it. form merges query and body pairs, the
 * body winning on a repeated key, and skips pairs with no '=' or an empty key. A missing handler
 * or a JSONException gives 404 with no body. Otherwise the JSON is sent with status 200, even when
 * it carries a non-zero error_code.
 */
package com.lanbenia.whisper.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the game platform's server (its sign-in and billing services are not rebuilt). On
 * 127.0.0.1 at the settings' port it answers the SDK's requests, each a form POST to
 * /platform/&lt;request&gt; or /pay/&lt;request&gt; answered with JSON: {"error_code":0,"data":{...}}, or
 * a non-zero error_code with an error_msg. Everything is kept in memory.
 * <p>
 * The pay side (a billing service is not rebuilt) serves the pay catalogue from a data file, each
 * user's virtual balance (new users start with the file's virtual_balances), and orders under
 * order numbers. It answers unpaid: orders are created but never paid, and card top-ups are
 * refused. Web pay URLs point at a plain page of its own, and the pay icons are one placeholder.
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
    private final JSONObject catalogue;
    /** Virtual balances by user id, then payment method. */
    private final Map<String, JSONObject> balances = new HashMap<>();
    /** Orders by order number. */
    public final Map<String, JSONObject> orders = new HashMap<>();
    public final List<JSONObject> invoices = new ArrayList<>();
    private int nextOrder = 1;

    public PlatformServer() throws IOException, JSONException {
        this(Path.of("stubs/data/pay_catalogue.json"));
    }

    public PlatformServer(Path catalogueFile) throws IOException, JSONException {
        catalogue = new JSONObject(new String(Files.readAllBytes(catalogueFile), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", this::serve);
        handlers.put("get_game_package_info", this::packageInfo);
        handlers.put("login", this::login);
        handlers.put("initial_platform_unique_order", this::googleOrder);
        handlers.put("query_pay_method_list", params -> ok(new JSONObject(catalogue.toString())));
        handlers.put("query_pay_virtual_amount", params -> ok(balance(params.get("user_id"))));
        handlers.put("initial_pay_order", this::order);
        handlers.put("query_order_status", this::orderStatus);
        handlers.put("record_invoice_info", this::invoice);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.contains("/assets/img/pay_method_img/")) {
            byte[] icon = Files.readAllBytes(Path.of("stubs/data/pay_icon.png"));
            exchange.sendResponseHeaders(200, icon.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(icon);
            }
            return;
        }
        if (path.endsWith("/web_pay") || path.endsWith("/google_pay")) {
            String order = form(exchange).get("order_sn");
            byte[] page = ("<html><body><h1>Pay order " + order + "</h1><p>Platform stand-in: no payment is taken here.</p></body></html>")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
            exchange.sendResponseHeaders(200, page.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(page);
            }
            return;
        }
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

    private synchronized JSONObject balance(String userId) throws JSONException {
        if (!balances.containsKey(userId)) {
            balances.put(userId, new JSONObject(catalogue.optJSONObject("virtual_balances") == null ? "{}" : catalogue.getJSONObject("virtual_balances").toString()));
        }
        return balances.get(userId);
    }

    private String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/pay/";
    }

    protected synchronized JSONObject newOrder(Map<String, String> params) throws JSONException {
        String orderSn = String.format("SN%08d", nextOrder++);
        JSONObject order = new JSONObject(params).put("order_sn", orderSn).put("paid", false);
        orders.put(orderSn, order);
        return order;
    }

    /** The order for a Google Play purchase: its number and the store's product id. */
    private JSONObject googleOrder(Map<String, String> params) throws JSONException {
        if (!users.containsKey(params.get("pay_user_id"))) {
            return error(2, "This account does not exist");
        }
        JSONObject order = newOrder(params);
        return ok(new JSONObject().put("order_sn", order.getString("order_sn")).put("third_product_id", "giftbag_" + params.get("giftbag_id")));
    }

    /** Creates the order and answers what its trigger mode needs to go on. */
    private JSONObject order(Map<String, String> params) throws JSONException {
        if (!users.containsKey(params.get("user_id"))) {
            return error(2, "This account does not exist");
        }
        String orderSn = newOrder(params).getString("order_sn");
        JSONObject data = new JSONObject().put("order_sn", orderSn);
        String mode = params.get("trigger_mode");
        switch (mode == null ? "" : mode) {
            case "url":
                data.put("url", baseUrl() + "web_pay?order_sn=" + orderSn);
                break;
            case "url_post":
                data.put("pay_infos", new JSONObject().put("post_url", baseUrl() + "web_pay").put("order_sn", orderSn)
                        .put("amount", params.get("pay_amount")).put("currency", params.get("currency_name")));
                break;
            case "virtual_bank":
                data.put("initial_res", "帳號: 9601-" + orderSn.substring(2, 6) + "-" + orderSn.substring(6));
                break;
            case "google_pay":
                data.put("sdk_url", baseUrl() + "google_pay?order_sn=" + orderSn);
                break;
            case "alipay":
                data.put("initial_res", "app_id=2021000000000000&method=alipay.trade.app.pay&out_trade_no=" + orderSn
                        + "&total_amount=" + params.get("pay_amount"));
                break;
            case "wechat":
                data.put("prepayid", "wx" + orderSn).put("partnerid", "1900000109").put("noncestr", orderSn)
                        .put("timestamp", String.valueOf(System.currentTimeMillis() / 1000)).put("sign", "stand-in");
                break;
            case "card":
                JSONArray held = balance(params.get("user_id")).optJSONArray(params.get("payment_unique_id"));
                String amount = "0";
                for (int i = 0; held != null && i < held.length(); i++) {
                    if (held.getJSONObject(i).getString("currency_id").equals(params.get("currency_id"))) {
                        amount = held.getJSONObject(i).getString("currency_count");
                    }
                }
                return error(3, "The card was refused").put("data", data.put("virtual_amount", amount));
            default:
                break;
        }
        // A bank transfer's order number is read from the top level
        return ok(data).put("order_sn", orderSn);
    }

    /** No order is ever paid here. */
    private JSONObject orderStatus(Map<String, String> params) throws JSONException {
        JSONObject order = orders.get(params.get("order_sn"));
        if (order == null) {
            return error(4, "No such order");
        }
        return ok(new JSONObject().put("order_status", false).put("virtual_amount", "0").put("giftbag_name", ""));
    }

    private synchronized JSONObject invoice(Map<String, String> params) throws JSONException {
        if (params.get("real_name") == null || params.get("real_name").isEmpty()) {
            return error(5, "真實姓名不可為空");
        }
        invoices.add(new JSONObject(params));
        return ok(new JSONObject());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }
}
