/*
 * Runs an HTTP server on a system-chosen loopback port. start registers one context per SdkConfig
 * action and must run before stop. Each handler form-decodes the request body into a key-sorted
 * map and checks the sign where that action calls for it. Under the object's lock it records the
 * request and a per-action count. Any failure other than a bad sign answers 400, with the same
 * statusCode and message JSON. Users and orders are numbered from 100001 and kept only in memory.
 */
package com.bravitor.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.u8.control.PackageUtils;
import com.u8.control.SignUtils;
import com.u8.sdk.SdkConfig;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Stand-in for the BraviTor account server, which can't be had here: a small HTTP server on
 * loopback, on a free port, for one app's open key. It checks each signed request with SignUtils'
 * rule, keeps users and orders in memory, answers what BraviTorSDK reads, and
 * prints each request that it accepts. A wrong sign gets 403 with {"statusCode","message"}.
 */
public class BraviTorServer {
    private interface Action {
        JSONObject answer(Map<String, String> p) throws Exception;
    }

    private final String openKey;
    private HttpServer server;
    private String url;
    private final Map<String, String> uids = new HashMap<>();
    private final Map<String, String> orderAmounts = new HashMap<>();
    private final Map<String, Map<String, String>> lastRequests = new HashMap<>();
    private final Map<String, Integer> counts = new HashMap<>();

    public BraviTorServer(String openKey) {
        this.openKey = openKey;
    }

    // returns the base URL that SdkConfig.SERVER_URL takes
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        url = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
        handle(SdkConfig.ACTIONG_GET_ADID, p -> {
            checkSign16(p);
            String channelInfo = URLDecoder.decode(p.get("channelInfo"), "UTF-8");
            return new JSONObject().put("adId", channelInfo.replaceAll("[^A-Za-z0-9]", ""));
        });
        handle(SdkConfig.ACTIONG_DEVICE_ACTIVE, p -> {
            checkSign(p);
            return new JSONObject().put("active", true);
        });
        handle(SdkConfig.ACTIONG_REPORTLOGIN, p -> {
            checkSign16(p);
            String uid = uids.computeIfAbsent(p.get("openUserId"), k -> String.valueOf(100001 + uids.size()));
            return new JSONObject().put("uid", uid)
                    .put("userName", URLDecoder.decode(p.get("nickName"), "UTF-8"))
                    .put("openId", SignUtils.getSign16(p.get("appID") + "_" + uid, openKey))
                    .put("authState", "0").put("age", "0").put("birthday", "")
                    .put("token", UUID.randomUUID().toString());
        });
        handle(SdkConfig.ACTIONG_GETORDER, p -> {
            checkSign(p);
            JSONObject json = new JSONObject(p.get("json"));
            String orderNo = "BT" + (100001 + orderAmounts.size());
            orderAmounts.put(orderNo, json.getString("amount"));
            return new JSONObject().put("orderNo", orderNo).put("notifyUrl", url + "/pay/notify")
                    .put("cpOrderNo", json.getString("orderNo"));
        });
        handle(SdkConfig.ACTIONG_GETSIGN, p -> {
            // signs only an order it made, for the amount it was made with
            JSONObject signData = new JSONObject(p.get("signData"));
            String amount = orderAmounts.get(signData.getString("cpOrderNumber"));
            boolean known = amount != null && amount.equals(signData.getString("orderAmount"));
            return new JSONObject().put("sign", known ? SignUtils.getSign16(p.get("signData"), openKey) : "")
                    .put("signData", p.get("signData"));
        });
        handle(SdkConfig.ACTIONG_CREATE_ROLE, p -> {
            checkSign16(p);
            return new JSONObject().put("roleId", p.get("roleId"));
        });
        server.start();
        return url;
    }

    public void stop() {
        server.stop(0);
    }

    // the last request accepted for the action, its values form-decoded; null when none
    public synchronized Map<String, String> last(String action) {
        return lastRequests.get(action);
    }

    public synchronized int count(String action) {
        return counts.getOrDefault(action, 0);
    }

    private void handle(String action, Action handler) {
        server.createContext(action, exchange -> {
            int status = 200;
            JSONObject reply;
            try {
                Map<String, String> p = form(exchange);
                synchronized (this) {
                    reply = handler.answer(p);
                    lastRequests.put(action, p);
                    counts.put(action, count(action) + 1);
                }
                System.out.println("BraviTor server " + action + ": " + p);
            } catch (SecurityException e) {
                status = 403;
                reply = error(status, e.getMessage());
            } catch (Exception e) {
                status = 400;
                reply = error(status, String.valueOf(e));
            }
            byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    private static JSONObject error(int status, String message) {
        try {
            return new JSONObject().put("statusCode", status).put("message", message);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> p = new TreeMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return p;
    }

    // sign16 over the other params in "k=v&k=v" form
    private void checkSign16(Map<String, String> p) {
        Map<String, Object> signed = new TreeMap<String, Object>(p);
        signed.remove("sign");
        if (!SignUtils.getSign16(PackageUtils.mapToString(signed), openKey).equals(p.get("sign"))) {
            throw new SecurityException("sign error");
        }
    }

    // getSign over appID, json and ext
    private void checkSign(Map<String, String> p) {
        if (!SignUtils.getSign(p.get("appID"), p.get("json"), p.get("ext"), openKey).equals(p.get("sign"))) {
            throw new SecurityException("sign error");
        }
    }
}
