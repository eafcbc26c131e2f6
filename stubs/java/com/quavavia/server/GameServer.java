/*
 * Stand-in for the game's server (init, login, order, balance check), which is not rebuilt here.
 * It listens on 127.0.0.1, takes form-encoded POSTs and answers {"code":1,"msg":"...","data":{...}};
 * code 0 is a refusal. Tests and the example start it.
 */
package com.quavavia.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class GameServer {
    private final HttpServer server;
    private final Map<String, String> uids = new ConcurrentHashMap<>();
    private final Map<String, Integer> orders = new ConcurrentHashMap<>();
    private final AtomicInteger sequence = new AtomicInteger(10000);
    private volatile int mode;
    private volatile int exchangeRate = 100;
    private volatile boolean balanceRefused;

    private GameServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/init", new Endpoint() {
            @Override
            JSONObject answer(Map<String, String> form) throws JSONException {
                return empty(form.get("package")) ? refuse("package missing") : ok(null);
            }
        });
        server.createContext("/login", new Endpoint() {
            @Override
            JSONObject answer(Map<String, String> form) throws JSONException {
                return login(form);
            }
        });
        server.createContext("/order", new Endpoint() {
            @Override
            JSONObject answer(Map<String, String> form) throws JSONException {
                return order(form);
            }
        });
        server.createContext("/balance", new Endpoint() {
            @Override
            JSONObject answer(Map<String, String> form) {
                return balance(form);
            }
        });
    }

    public static GameServer start(int port) throws IOException {
        GameServer gameServer = new GameServer(port);
        gameServer.server.start();
        return gameServer;
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The pay mode the next orders get: 0 YSDK, 1 the SDK's pay view, 2 refused.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * The percentage of an order's amount that YSDK is to charge.
     */
    public void setExchangeRate(int exchangeRate) {
        this.exchangeRate = exchangeRate;
    }

    /**
     * Whether balance checks are refused, as while a payment has not yet reached the books.
     */
    public void setBalanceRefused(boolean balanceRefused) {
        this.balanceRefused = balanceRefused;
    }

    private JSONObject login(Map<String, String> form) throws JSONException {
        String platform = form.get("a");
        String openId = form.get("b");
        if (empty(openId) || empty(form.get("c")) || empty(form.get("package"))) {
            return refuse("login field missing");
        }
        if (!"1".equals(platform) && !"2".equals(platform)) {
            return refuse("unknown platform " + platform);
        }
        String uid = uids.get(openId);
        boolean register = uid == null;
        if (register) {
            uid = String.valueOf(sequence.incrementAndGet());
            uids.put(openId, uid);
        }
        JSONObject data = new JSONObject();
        data.put("uid", uid);
        data.put("token", UUID.randomUUID().toString());
        data.put("register", register ? 1 : 0);
        return ok(data);
    }

    private JSONObject order(Map<String, String> form) throws JSONException {
        int amount;
        try {
            amount = Integer.parseInt(form.get("amount"));
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (empty(form.get("uid")) || amount <= 0) {
            return refuse("bad order");
        }
        String orderId = "LL" + sequence.incrementAndGet();
        orders.put(orderId, amount);
        JSONObject data = new JSONObject();
        data.put("order_id", orderId);
        data.put("mode", mode);
        data.put("url", "http://127.0.0.1:" + server.getAddress().getPort() + "/balance");
        data.put("exchange_rate", exchangeRate);
        return ok(data);
    }

    private JSONObject balance(Map<String, String> form) {
        Integer amount = orders.get(String.valueOf(form.get("billno")));
        boolean paid = !balanceRefused && amount != null && amount.toString().equals(form.get("amt"))
                && !empty(form.get("openid")) && !empty(form.get("openkey"));
        return paid ? ok(null) : refuse("balance not paid");
    }

    private static boolean empty(String value) {
        return value == null || value.isEmpty();
    }

    private static JSONObject ok(JSONObject data) {
        JSONObject answer = new JSONObject();
        try {
            answer.put("code", 1).put("msg", "ok");
            if (data != null) {
                answer.put("data", data);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return answer;
    }

    private static JSONObject refuse(String msg) {
        try {
            return new JSONObject().put("code", 0).put("msg", msg);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private abstract static class Endpoint implements HttpHandler {
        abstract JSONObject answer(Map<String, String> form) throws JSONException;

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            byte[] body;
            try {
                body = answer(readForm(exchange.getRequestBody())).toString().getBytes(StandardCharsets.UTF_8);
            } catch (JSONException e) {
                throw new IOException(e);
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }

        private static Map<String, String> readForm(InputStream in) throws IOException {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                raw.write(buffer, 0, n);
            }
            Map<String, String> form = new HashMap<>();
            for (String pair : raw.toString("UTF-8").split("&")) {
                int split = pair.indexOf('=');
                if (split > 0) {
                    form.put(URLDecoder.decode(pair.substring(0, split), "UTF-8"),
                            URLDecoder.decode(pair.substring(split + 1), "UTF-8"));
                }
            }
            return form;
        }
    }
}
