/*
 * Sends form POSTs to the BraviTor server on a new thread per request and hands each answer back
 * on the main thread. All three public methods pass straight to post, which writes the params to
 * SERVER_URL plus the action, reads the reply body, and posts onSuccess or onFail through a
 * handler on the main looper. When several requests are in flight, their answers arrive in the
 * order they finish.
 */
package com.u8.control;

import android.os.Handler;
import android.os.Looper;

import com.u8.sdk.SdkConfig;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Sends requests to the BraviTor server at SdkConfig.SERVER_URL + action. The params, already in
 * "k=v&k=v" form, go as a form body, since login and role reports carry ext as raw JSON.
 */
public class ControlModel {
    /**
     * Created on the first getInstance call and kept for the process; the method is synchronized
     * so two threads can't each build one.
     */
    private static ControlModel instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized ControlModel getInstance() {
        if (instance == null) {
            instance = new ControlModel();
        }
        return instance;
    }

    /**
     * getRequest, getSign and toLogin all send the same POST; only the name the caller uses
     * differs.
     */
    public void getRequest(String action, String params, RequestCallback callback) {
        post(action, params, callback);
    }

    public void getSign(String action, String params, RequestCallback callback) {
        post(action, params, callback);
    }

    public void toLogin(String action, String params, RequestCallback callback) {
        post(action, params, callback);
    }

    // 在后台线程请求，回调在主线程
    private void post(final String action, final String params, final RequestCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                String body;
                try {
                    // An empty SERVER_URL gives a URL with no protocol, which throws here and
                    // reaches onFail as text.
                    HttpURLConnection conn = (HttpURLConnection) new URL(SdkConfig.SERVER_URL + action).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    try (OutputStream out = conn.getOutputStream()) {
                        // Params go out as UTF-8 bytes exactly as given, and nothing is escaped
                        // here.
                        out.write(params.getBytes(StandardCharsets.UTF_8));
                    }
                    // Only 200 counts as success, so a 201 or 204 also goes to onFail.
                    ok = conn.getResponseCode() == HttpURLConnection.HTTP_OK;
                    // For a failing status the body comes from the error stream, and read turns a
                    // null stream into an empty string.
                    body = read(ok ? conn.getInputStream() : conn.getErrorStream());
                    conn.disconnect();
                } catch (Exception e) {
                    // A timeout after 10 s, a refused connection or a bad URL ends here, with ok
                    // still false and body set to the exception's toString.
                    body = String.valueOf(e);
                }
                final boolean success = ok;
                final String content = body;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            callback.onSuccess(content);
                        } else {
                            callback.onFail(content);
                        }
                    }
                });
            }
        }).start();
    }

    private static String read(InputStream in) throws java.io.IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        try (InputStream input = in) {
            while ((n = input.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
        }
        // Decoding once at the end keeps a UTF-8 character that is split across two 4096-byte
        // reads whole.
        return bytes.toString("UTF-8");
    }
}
