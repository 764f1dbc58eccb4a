/*
 * Stand-in for the app's update server (the real one is not available here). A plain HTTP server on
 * 127.0.0.1 (JDK com.sun.net.httpserver) that answers what okgo/AppUpdateHelper and
 * okgo/FirmwareUpdateHelper ask:
 *   GET /api/app-version/check-update?platform=ANDROID&appName=UB+SEEK  -> {found, description,
 *       appVersionId, versionCode, forceUpdate, versionNumber} or {"found": false}
 *   GET /firmware-info?model=S1&type=1  -> {found, latestVersion, fileId, forceUpdate, description,
 *       type} or {"found": false} (model matched ignoring case, so "dBmini" finds DBMINI)
 *   GET /download?fileId=X&fileType=firmware|apk  -> the file's bytes, 404 when unknown or missing
 *   anything else -> 404
 * Everything is served from a catalogue folder a person can edit (default stubs/catalogue):
 * catalogue.json lists "apps" and "firmware" entries, each naming a file in that folder. The
 * catalogue is re-read on every request, so edits show without a restart. An app's download fileId
 * is its appVersionId; a firmware entry's is its fileId.
 */
package com.actions.bluetooth.ota.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class UpdateServer implements AutoCloseable {

    private final File dir;
    private final HttpServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    private UpdateServer(File catalogueDir, int port) throws IOException {
        dir = catalogueDir.getAbsoluteFile();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(pool);
        server.start();
    }

    /** Starts serving catalogueDir on 127.0.0.1:port (0 = any free port). */
    public static UpdateServer start(File catalogueDir, int port) {
        try {
            return new UpdateServer(catalogueDir, port);
        } catch (IOException e) {
            throw new IllegalStateException("update server could not bind port " + port, e);
        }
    }

    public int port() { return server.getAddress().getPort(); }
    public String baseUrl() { return "http://127.0.0.1:" + port(); }

    /** Request paths with their raw queries, in the order received. */
    public List<String> requests() { synchronized (requests) { return new ArrayList<>(requests); } }

    @Override
    public void close() { server.stop(0); pool.shutdownNow(); }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            requests.add(ex.getRequestURI().toString());
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String path = ex.getRequestURI().getPath();
            if (!"GET".equals(ex.getRequestMethod())) { send(ex, 404, "text/plain", bytes("not found")); return; }
            try {
                JSONObject cat = JSON.parseObject(Files.readString(new File(dir, "catalogue.json").toPath()));
                switch (path) {
                    case "/api/app-version/check-update" -> json(ex, appInfo(cat, q));
                    case "/firmware-info" -> json(ex, firmwareInfo(cat, q));
                    case "/download" -> download(ex, cat, q);
                    default -> send(ex, 404, "text/plain", bytes("not found"));
                }
            } catch (RuntimeException | IOException e) { // e.g. a catalogue being edited
                send(ex, 500, "text/plain", bytes("bad catalogue: " + e));
            }
        }
    }

    private static JSONObject appInfo(JSONObject cat, Map<String, String> q) {
        for (JSONObject a : entries(cat, "apps")) {
            if (q.getOrDefault("platform", "").equalsIgnoreCase(a.getString("platform"))
                    && norm(a.getString("appName")).equals(norm(q.getOrDefault("appName", "")))) {
                JSONObject r = new JSONObject(true);
                r.put("found", true);
                r.put("description", text(a.get("description")));
                r.put("appVersionId", a.getIntValue("appVersionId"));
                r.put("versionCode", a.getString("versionCode"));
                r.put("forceUpdate", a.getBooleanValue("forceUpdate"));
                r.put("versionNumber", a.getString("versionNumber"));
                return r;
            }
        }
        return notFound();
    }

    private static JSONObject firmwareInfo(JSONObject cat, Map<String, String> q) {
        for (JSONObject f : entries(cat, "firmware")) {
            if (q.getOrDefault("model", "").equalsIgnoreCase(f.getString("model"))
                    && q.getOrDefault("type", "").equals(f.getString("type"))) {
                JSONObject r = new JSONObject(true);
                r.put("found", true);
                r.put("latestVersion", f.getString("latestVersion"));
                r.put("fileId", f.getString("fileId"));
                r.put("forceUpdate", f.getBooleanValue("forceUpdate"));
                r.put("description", text(f.get("description")));
                r.put("type", f.getString("type"));
                return r;
            }
        }
        return notFound();
    }

    private void download(HttpExchange ex, JSONObject cat, Map<String, String> q) throws IOException {
        String id = q.getOrDefault("fileId", ""), type = q.getOrDefault("fileType", "");
        String name = null;
        if (!type.equals("apk")) {
            for (JSONObject f : entries(cat, "firmware")) if (id.equals(f.getString("fileId"))) name = f.getString("file");
        }
        if (name == null && !type.equals("firmware")) {
            for (JSONObject a : entries(cat, "apps")) if (id.equals(a.getString("appVersionId"))) name = a.getString("file");
        }
        File file = name == null ? null : new File(dir, name);
        if (file == null || !file.isFile() || !file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
            send(ex, 404, "text/plain", bytes("no such file")); return;
        }
        send(ex, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
    }

    private static List<JSONObject> entries(JSONObject cat, String key) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray arr = cat == null ? null : cat.getJSONArray(key);
        if (arr != null) for (int i = 0; i < arr.size(); i++) out.add(arr.getJSONObject(i));
        return out;
    }

    /** A description may be written in the catalogue as a JSON object or as a string; the app gets a string. */
    private static String text(Object o) {
        return o == null ? null : o instanceof String s ? s : JSON.toJSONString(o);
    }

    private static String norm(String s) { return s == null ? "" : s.replace('+', ' ').trim().toLowerCase(); }

    private static JSONObject notFound() { return new JSONObject(Map.of("found", false)); }

    /** Parses a raw query, skipping empty pairs (the app sends "fileId=X&&fileType=apk"). */
    private static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null) return m;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            m.putIfAbsent(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    private static void json(HttpExchange ex, JSONObject body) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", bytes(body.toJSONString()));
    }

    private static byte[] bytes(String s) { return s.getBytes(StandardCharsets.UTF_8); }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }

    /** args: [catalogueDir] [port]; defaults stubs/catalogue and 18888. Serves until killed. */
    public static void main(String[] args) {
        File d = new File(args.length > 0 ? args[0] : "stubs/catalogue");
        UpdateServer s = start(d, args.length > 1 ? Integer.parseInt(args[1]) : 18888);
        System.out.println(s.baseUrl());
    }
}
