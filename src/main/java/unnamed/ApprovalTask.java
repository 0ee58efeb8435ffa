/*
 * Posts the user's approve or reject choice for one login request and reports the result as a
 * notification. sendDecision sends the decision with the stored session token, and run turns the
 * result into one of three notifications. Any exception on the way, such as a timeout, a network
 * error or an unparsable reply, counts as a failure, the same as a refusal. The outcome is posted
 * under the request notification's own id, so it takes that notification's place.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.example.bezenginflow.AlarmReceiver;
import com.example.bezenginflow.R;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;

/**
 * Sends the user's decision on a login request to the server, then shows the outcome under the
 * request's notification id.
 */
public final class ApprovalTask implements Runnable {
    private final Context context;
    private final boolean approve;
    private final NotificationManager notificationManager;
    private final int notifId;
    /**
     * Identifies the login request on the server; it goes in the body's token field, separate from
     * the session token in the Authorization header.
     */
    private final String requestToken;

    public ApprovalTask(Context context, boolean approve, NotificationManager notificationManager, int notifId, String requestToken) {
        this.context = context;
        this.approve = approve;
        this.notificationManager = notificationManager;
        this.notifId = notifId;
        this.requestToken = requestToken;
    }

    @Override
    public void run() {
        // Starts false, so an exception thrown before sendDecision returns leads to the failure
        // branch.
        boolean sent = false;
        try {
            sent = sendDecision();
        } catch (Exception ignored) {
        }
        if (!sent) {
            showOutcome("⚠ İşlem başarısız", "Giriş isteği yanıtlanamadı. Lütfen uygulamadan tekrar deneyin.");
        } else if (approve) {
            showOutcome("✓ Giriş onaylandı", "Giriş isteği onaylandı.");
        } else {
            showOutcome("✕ Giriş reddedildi", "Giriş isteği reddedildi.");
        }
    }

    /**
     * Reads the token and base URL as AlarmReceiver.syncWithServer does. True only for a 200 answer
     * with success true.
     */
    private boolean sendDecision() throws Exception {
        SharedPreferences prefs = context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE);
        String token = prefs.getString("flutter.bezengin_auth_token", null);
        // Without a session token nothing is sent and the failure notice is shown.
        if (token == null || token.isEmpty()) return false;

        String baseUrl = prefs.getString("flutter.bezengin_base_url", null);
        if (baseUrl == null) baseUrl = "https://api.sync-host.example/api";
        // Strips one trailing slash so the path joins with a single slash; for example, a base of
        // h/api/ becomes h/api and the URL h/api/auth_request.php.
        if (baseUrl.endsWith("/")) {
            baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
        }

        HttpURLConnection conn = (HttpURLConnection) new URL(baseUrl + "/auth_request.php").openConnection();
        try {
            conn.setRequestMethod("POST");
            // Connect and read each time out after 7 s, so a dead server makes the call throw
            // instead of blocking the thread indefinitely.
            conn.setConnectTimeout(7000);
            conn.setReadTimeout(7000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Authorization", "Bearer " + token);
            conn.setRequestProperty("X-Device-Type", "mobile");
            conn.setRequestProperty("X-Device-Platform", "android");
            conn.setRequestProperty("User-Agent", "BezenginFlow-Android-Background");
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");

            // For example, the body is {"token":"<request token>","action":"reject"} when approve
            // is false.
            JSONObject body = new JSONObject()
                    .put("token", requestToken)
                    .put("action", approve ? "approve" : "reject");
            try (OutputStream out = conn.getOutputStream()) {
                OutputUtils.writeText(out, body.toString(), CharsetConstants.charset);
            }
            // Any status other than 200, such as 401, is a failure and the body is not read.
            if (conn.getResponseCode() != 200) return false;
            try (InputStream in = conn.getInputStream();
                 Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
                return scanner.hasNext() && new JSONObject(scanner.next()).optBoolean("success", false);
            }
        } finally {
            conn.disconnect();
        }
    }

    private void showOutcome(String title, String text) {
        // Sets up the app's channel before posting, since build() targets ChannelHelper.CHANNEL_ID
        // on API 26 and up.
        AlarmReceiver.createNotificationChannel(context);
        NotificationBuilder builder = new NotificationBuilder(context);
        builder.notification.icon = R.drawable.ic_launcher;
        builder.color = ChannelHelper.APP_COLOR;
        builder.contentTitle = title;
        builder.contentText = text;
        builder.priority = Notification.PRIORITY_HIGH;
        builder.visibility = Notification.VISIBILITY_PUBLIC;
        builder.setAutoCancel();
        notificationManager.notify(notifId, builder.build());
    }
}
