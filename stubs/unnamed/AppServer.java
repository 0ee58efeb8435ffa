/*
 * Stand-in for the app's server (sync.php and auth_request.php), which can't be had here: a small
 * HTTP server on 127.0.0.1 (the JDK's com.sun.net.httpserver) that keeps real state: one bearer
 * token, at most one pending login request, queued pushes, a reminder, and the decisions it gets.
 * A run or test sets that state with plain calls and points the app at baseUrl() through the
 * "flutter.bezengin_base_url" setting.
 */
package unnamed;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AppServer {
    private final HttpServer http;
    private final String bearer;
    private JSONObject pendingAuth;
    private final JSONArray pushes = new JSONArray();
    private JSONObject reminder;
    /** Request token to "approve" or "reject", in the order the decisions came. */
    private final Map<String, String> decisions = new LinkedHashMap<>();

    public AppServer(String bearer) throws IOException {
        this.bearer = bearer;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/api/sync.php", exchange -> answer(exchange, "GET"));
        http.createContext("/api/auth_request.php", exchange -> answer(exchange, "POST"));
        http.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/api";
    }

    public void stop() {
        http.stop(0);
    }

    public synchronized void requestLogin(String token, String deviceInfo, String ip) throws JSONException {
        pendingAuth = new JSONObject().put("token", token).put("device_info", deviceInfo).put("ip", ip);
    }

    public synchronized void queuePush(int id, String title, String body) throws JSONException {
        pushes.put(new JSONObject().put("id", id).put("title", title).put("body", body));
    }

    public synchronized void setReminder(String id, String title, String body) throws JSONException {
        reminder = new JSONObject().put("id", id).put("title", title).put("body", body);
    }

    public synchronized String decisionFor(String requestToken) {
        return decisions.get(requestToken);
    }

    private void answer(HttpExchange exchange, String method) throws IOException {
        int status = 200;
        String body;
        try {
            if (!("Bearer " + bearer).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                status = 401;
                body = new JSONObject().put("success", false).put("error", "unauthorized").toString();
            } else if (!method.equals(exchange.getRequestMethod())) {
                status = 405;
                body = new JSONObject().put("success", false).put("error", "method not allowed").toString();
            } else if (method.equals("GET")) {
                body = sync().toString();
            } else {
                body = decide(readBody(exchange)).toString();
            }
        } catch (JSONException e) {
            status = 400;
            body = "{\"success\":false,\"error\":\"bad request\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized JSONObject sync() throws JSONException {
        JSONObject data = new JSONObject();
        if (pendingAuth != null) data.put("pending_auth_request", pendingAuth);
        if (pushes.length() > 0) data.put("push_notifications", pushes);
        if (reminder != null) data.put("engagement_reminder", reminder);
        return new JSONObject().put("success", true).put("data", data);
    }

    /** Records the decision for the pending request with that token and clears the request. */
    private synchronized JSONObject decide(JSONObject request) throws JSONException {
        String token = request.getString("token");
        String action = request.getString("action");
        boolean known = pendingAuth != null && token.equals(pendingAuth.getString("token"))
                && (action.equals("approve") || action.equals("reject"));
        if (known) {
            decisions.put(token, action);
            pendingAuth = null;
        }
        return new JSONObject().put("success", known);
    }

    private static JSONObject readBody(HttpExchange exchange) throws IOException, JSONException {
        try (InputStream in = exchange.getRequestBody()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
