/*
 * Sends one form POST per call. post runs callback.onBefore on the calling thread, then starts a
 * new thread that encodes the form, sends it and parses a 200 body with callback.parseResponse. It
 * then posts either onResponse or onError, followed by onAfter, to the main looper. execute
 * records the HTTP status in the Call, which onError hands back to the callback.
 */
package com.quavavia.sdklib.common.api;

import android.os.Handler;
import android.os.Looper;

import com.quavavia.sdklib.utils.LLLog;
import com.quavavia.sdklib.utils.network.callback.Callback;
import com.quavavia.sdklib.utils.network.request.Call;
import com.quavavia.sdklib.utils.network.request.Request;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Form-encoded POST requests. The request runs on a background thread; the callback's results
 * arrive on the main looper.
 */
public class BaseCommonApi {
    public void post(final String url, final Map<String, String> params, final int timeoutMs, final Callback callback) {
        final Request request = new Request(url, params);
        final Call call = new Call();
        callback.onBefore(request);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Object response = null;
                Exception error = null;
                try {
                    String body = execute(request, timeoutMs, call);
                    // Only status 200 is parsed; any other status becomes an IOException naming
                    // the code, e.g. 500 gives "http code 500".
                    if (call.getHttpCode() == HttpURLConnection.HTTP_OK) {
                        // Runs on the background thread; an exception from parsing becomes the
                        // failure too.
                        response = callback.parseResponse(body);
                    } else {
                        error = new IOException("http code " + call.getHttpCode());
                    }
                } catch (Exception e) {
                    error = e;
                }
                final Object result = response;
                final Exception failure = error;
                // A Handler on the main looper, so the callback runs on the UI thread whatever
                // thread called post.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (failure == null) {
                            callback.onResponse(result);
                        } else {
                            LLLog.e("BaseCommonApi", "post " + request.getUrl() + " failed: " + failure);
                            callback.onError(call, failure);
                        }
                        callback.onAfter();
                    }
                });
            }
        }).start();
    }

    private static String execute(Request request, int timeoutMs, Call call) throws IOException {
        // Joins the params in map order, e.g. uid=1001 and amount=600 give uid=1001&amount=600; a
        // null value is sent as empty, and both sides are URL-encoded in UTF-8 with spaces as +.
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> param : request.getParams().entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            String value = param.getValue() == null ? "" : param.getValue();
            form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        try {
            connection.setConnectTimeout(timeoutMs);
            connection.setReadTimeout(timeoutMs);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            // The status is set only once the server answers; an earlier failure throws and leaves
            // the Call as it was.
            call.setHttpCode(connection.getResponseCode());
            // Codes from 400 up are read from the error stream, which may be null, giving an empty
            // body.
            InputStream in = call.getHttpCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; in != null && (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            return body.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
