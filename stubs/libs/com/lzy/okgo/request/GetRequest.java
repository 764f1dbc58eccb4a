/*
 * Stand-in for OkGo's com.lzy.okgo.request.GetRequest: a GET with query parameters (URL-encoded,
 * appended in the order given) executed with HttpURLConnection on OkGo's background threads.
 * A failed connection or a status outside 2xx ends in callback.onError; then onFinish.
 */
package com.lzy.okgo.request;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class GetRequest<T> {
    private static final int CONNECT_TIMEOUT_MS = 15_000, READ_TIMEOUT_MS = 60_000;

    private final String url;
    private final List<String[]> params = new ArrayList<>();

    public GetRequest(String url) { this.url = url; }

    public GetRequest<T> params(String key, String value) {
        params.add(new String[]{key, value});
        return this;
    }

    public void execute(AbsCallback<T> callback) {
        String fullUrl = buildUrl();
        OkGo.executor().execute(() -> {
            Response<T> response;
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(fullUrl).openConnection();
                conn.setRequestMethod("GET");
                conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
                conn.setReadTimeout(READ_TIMEOUT_MS);
                int code = conn.getResponseCode();
                response = code >= 200 && code <= 299 ? Response.success(callback.convertResponse(conn))
                        : Response.error(new IOException("HTTP " + code + " " + conn.getResponseMessage() + " for GET " + fullUrl));
            } catch (Exception e) { // no connection, timeout, broken body
                response = Response.error(new IOException("GET " + fullUrl + " failed: " + e, e));
            } finally {
                if (conn != null) conn.disconnect();
            }
            Response<T> result = response;
            OkGo.runOnMain(() -> {
                try {
                    if (result.getException() == null) callback.onSuccess(result);
                    else callback.onError(result);
                } finally {
                    callback.onFinish();
                }
            });
        });
    }

    private String buildUrl() {
        if (params.isEmpty()) return url;
        StringBuilder sb = new StringBuilder(url).append(url.contains("?") ? '&' : '?');
        for (int i = 0; i < params.size(); i++) {
            if (i > 0) sb.append('&');
            sb.append(encode(params.get(i)[0])).append('=').append(encode(params.get(i)[1]));
        }
        return sb.toString();
    }

    private static String encode(String s) {
        try {
            return s == null ? "" : URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }
}
