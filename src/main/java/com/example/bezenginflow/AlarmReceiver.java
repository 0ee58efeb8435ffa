/*
 * Turns an alarm broadcast into a background server poll and posts notifications from the reply.
 * onReceive takes a partial wake lock capped at 8 seconds and hands the context and lock to a
 * SyncTask on a one-thread executor. syncWithServer reads the auth token and base URL from the
 * preferences file and sends an authenticated GET to sync.php. On a successful JSON reply it
 * routes a login approval request to showAuthRequestNotification, and push messages and a reminder
 * to showPushNotification. Static fields and a stored reminder id keep items from repeating across
 * polls, and the approval notification's buttons are handled by AuthApprovalReceiver.
 */
package com.example.bezenginflow;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.PowerManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import unnamed.ExpandedTextStyle;
import unnamed.ChannelHelper;
import unnamed.NotificationAction;
import unnamed.SyncTask;
import unnamed.NotificationBuilder;

/*
 * AlarmReceiver - Alarm tetiklendiğinde arka planda sunucuyla senkron yapar;
 * bekleyen giriş onay isteklerini, push bildirimlerini ve hatırlatmaları bildirim olarak gösterir.
 */
public final class AlarmReceiver extends android.content.BroadcastReceiver {
    /**
     * Push ids already posted in this process. Being static, the set is lost when the process
     * ends, so an id the server sends again after a restart is shown again. syncWithServer adds to
     * it and empties it once it grows past 500 entries.
     */
    public static final java.util.HashSet<Integer> shownPushIds = new java.util.HashSet<>();
    /**
     * Token of the last approval request shown. A later poll that returns the same token posts
     * nothing, and the value lasts only as long as the process.
     */
    public static String lastApprovalToken = null;

    /**
     * Does nothing below API 26, where channels do not exist. It runs before every notification,
     * and NotificationManager accepts a repeated create for a channel id that already exists.
     */
    public static void createNotificationChannel(android.content.Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
            ChannelHelper.init();
            android.app.NotificationChannel channel = ChannelHelper.prepare();
            ChannelHelper.configureLights(channel);
            ChannelHelper.configureBadge(channel);
            // Timing in milliseconds: no delay, 350 on, 200 off, 350 on.
            channel.setVibrationPattern(new long[]{0, 350, 200, 350});
            ChannelHelper.configureLockscreen(channel);
            ChannelHelper.configureBypassDnd(channel);
            manager.createNotificationChannel(channel);
        }
    }

    @Override
    public final void onReceive(android.content.Context context, android.content.Intent intent) {
        // 1. Güç yöneticisinden WakeLock (Uyanık Kalma Kilidi) talep et.
        // Bu sayede ekran kapalıyken de CPU uyumaz ve senkronizasyon kesintiye uğramaz.
        PowerManager.WakeLock wl = null;
        // The instanceof check turns a null or unexpected service object into a null pm instead of
        // a ClassCastException.
        Object powerService = context.getSystemService(Context.POWER_SERVICE);
        PowerManager pm = powerService instanceof PowerManager
            ? (PowerManager) powerService
            : null;
        if (pm != null) {
            wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "BezenginFlow::AlarmSyncLock");
        }
        if (wl != null) {
            try {
                // The timeout releases the lock after 8000 ms even if nothing else releases it. An
                // exception from acquire is ignored and the sync is still queued.
                wl.acquire(8000); // Maksimum 8 saniye tut
            } catch (Exception ignored) {}
        }

        // 2. HTTP işlemlerini ana thread üzerinde yapma (ANR'yi önler).
        // Onun yerine ayrı bir thread'de çalışan Executor kullanıyoruz.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // The wake lock may be null when no PowerManager was available; SyncTask gets it as is.
        executor.execute(new SyncTask(this, context, wl));
        // The task still runs to its end; the worker thread then exits instead of idling.
        executor.shutdown();
    }

    /**
     * Returns without a result in every case: no stored token, a non-200 code, a body without
     * success=true or a data object, or any exception. Callers get no failure signal. The file
     * name and the flutter. key prefix follow the layout of the Flutter shared_preferences plugin,
     * so values written there are read here.
     */
    public static void syncWithServer(android.content.Context context) {
        android.content.SharedPreferences prefs = context.getSharedPreferences("FlutterSharedPreferences", android.content.Context.MODE_PRIVATE);
        String token = prefs.getString("flutter.bezengin_auth_token", null);
        if (token == null || token.isEmpty()) return;

        String baseUrl = prefs.getString("flutter.bezengin_base_url", "https://api.sync-host.example/api");
        // Guards against a null from the store by falling back to the same default URL.
        if (baseUrl == null) baseUrl = "https://api.sync-host.example/api";
        // Removes one trailing slash, so ".../api/" becomes ".../api" and the result is
        // ".../api/sync.php". A second trailing slash would remain.
        if (baseUrl.endsWith("/")) {
            baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
        }
        String syncUrl = baseUrl + "/sync.php";

        HttpURLConnection conn = null;
        try {
            URL url = new URL(syncUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            // The two limits apply separately: 7000 ms to connect and 7000 ms for each blocking
            // read.
            conn.setConnectTimeout(7000);
            conn.setReadTimeout(7000);
            
            conn.setRequestProperty("Authorization", "Bearer " + token);
            conn.setRequestProperty("X-Device-Type", "mobile");
            conn.setRequestProperty("X-Device-Platform", "android");
            conn.setRequestProperty("User-Agent", "BezenginFlow-Android-Background");
            conn.setRequestProperty("Accept", "application/json");

            // Only an exact 200 is parsed. Any other code, including other 2xx codes, ends the
            // method without reading the body.
            int responseCode = conn.getResponseCode();
            if (responseCode == 200) {
                String responseBody;
                try (BufferedReader reader = new BufferedReader(
                        new InputStreamReader(conn.getInputStream(), "UTF-8"))) {
                    StringWriter writer = new StringWriter();
                    char[] buffer = new char[8192];
                    int read;
                    // The loop ends only when read returns -1 at the end of the stream.
                    while ((read = reader.read(buffer)) >= 0) {
                        writer.write(buffer, 0, read);
                    }
                    responseBody = writer.toString();
                }
                // A body that is not a JSON object throws JSONException, which the catch below
                // absorbs, so no notification is posted.
                JSONObject json = new JSONObject(responseBody);
                if (json.optBoolean("success", false)) {
                JSONObject data = json.optJSONObject("data");
                if (data != null) {
                    // 1. Pending Auth Request Kontrolü
                    JSONObject pendingAuth = data.optJSONObject("pending_auth_request");
                    if (pendingAuth != null) {
                        // Without a fallback, optString gives "" for a missing token, and the
                        // emptiness check below rejects it.
                        String approvalToken = pendingAuth.optString("token");
                        String deviceInfo = pendingAuth.optString("device_info", "Bilinmeyen Cihaz");
                        String ip = pendingAuth.optString("ip", "");

                        // The token is stored before the notification is posted, so a failure
                        // while posting still marks this request as seen.
                        if (!approvalToken.isEmpty() && !approvalToken.equals(lastApprovalToken)) {
                            lastApprovalToken = approvalToken;
                            showAuthRequestNotification(context, deviceInfo, ip, approvalToken);
                        }
                    }

                    // 2. Push Bildirimleri
                    org.json.JSONArray pushes = data.optJSONArray("push_notifications");
                    // The "pending_pushes" key is read only when "push_notifications" is missing
                    // or is not an array.
                    if (pushes == null) {
                        pushes = data.optJSONArray("pending_pushes");
                    }
                    if (pushes != null && pushes.length() > 0) {
                        for (int i = 0; i < pushes.length(); i++) {
                            org.json.JSONObject push = pushes.optJSONObject(i);
                            if (push == null) continue;
                            // An id of 0, whether absent or sent as 0, counts as no id and is
                            // skipped, just like an id already in the set.
                            int id = push.optInt("id", 0);
                            if (id == 0 || shownPushIds.contains(id)) continue;

                            shownPushIds.add(id);
                            // The check follows the add, so the set empties when it reaches 501
                            // entries, including the current id, which is still shown this time.
                            // For example, with 500 ids stored, id 7 makes 501, the set clears,
                            // and 7 is posted.
                            if (shownPushIds.size() > 500) shownPushIds.clear();

                            String title = push.optString("title", "BezenginFlow");
                            String body = push.optString("body", "");
                            showPushNotification(context, id, title, body);
                        }
                    }

                    // 3. Hatırlatma (aynı hatırlatma yalnızca bir kez gösterilir)
                    org.json.JSONObject reminder = data.optJSONObject("engagement_reminder");
                    if (reminder != null) {
                        String reminderId = reminder.optString("id", "");
                        // The reminder id, unlike push ids, is persisted in preferences, so it
                        // survives process restarts.
                        String lastSeenId = prefs.getString("last_seen_engagement_reminder", "");
                        if (!reminderId.isEmpty() && !reminderId.equals(lastSeenId)) {
                            // apply writes to disk asynchronously, but the in-memory value changes
                            // at once, so the next poll in this process already sees the id.
                            prefs.edit().putString("last_seen_engagement_reminder", reminderId).apply();
                            String reminderTitle = reminder.optString("title", "BezenginFlow Hatırlatma");
                            String reminderBody = reminder.optString("body", "Bugün henüz bir gelir veya gider kaydı girmemiş olabilirsiniz.");
                            // The fixed id 3001 maps to notification id 2000 + 3001 % 5000 = 5001,
                            // so a newer reminder replaces an older one still on screen.
                            showPushNotification(context, 3001, reminderTitle, reminderBody);
                        }
                    }
                }
                }
            }
        } catch (Exception e) {
        } finally {
            // Runs whether the request succeeded or threw. The early return for a missing token
            // happens before any connection exists.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Posts a single message whose notification id is derived from the push id. Posting again with
     * the same derived id replaces the earlier notification.
     */
    public static void showPushNotification(android.content.Context context, int id, String title, String body) {
        createNotificationChannel(context);
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);

        // getLaunchIntentForPackage returns null when the package has no launcher activity; the
        // flags are then skipped.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            // NEW_TASK is needed to start an activity from a non-activity context. CLEAR_TOP with
            // SINGLE_TOP reuses a running instance at the top instead of stacking a new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        // For non-negative ids this gives 2000..6999: 12 maps to 2012, and so does 5012, so the
        // later one replaces the earlier. Java's % keeps the sign, so -12 maps to 1988. The same
        // value is the PendingIntent request code.
        int notifId = 2000 + (id % 5000);
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context,
                notifId,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );

        Bitmap largeIcon = null;
        try {
            // decodeResource returns null or throws when the resource cannot be decoded. Either
            // way the notification is built without a large icon.
            largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
        } catch (Exception ignored) {
        }

        NotificationBuilder builder = new NotificationBuilder(context);
        Notification notification = builder.notification;
        notification.icon = R.drawable.ic_launcher;
        builder.color = ChannelHelper.APP_COLOR;
        if (largeIcon != null) {
            builder.setLargeIcon(largeIcon);
        }
        builder.contentTitle = NotificationBuilder.formatText(title);
        builder.contentText = NotificationBuilder.formatText(body);
        ExpandedTextStyle style = new ExpandedTextStyle(16, false);
        style.bigText = NotificationBuilder.formatText(body);
        builder.setStyle(style);
        builder.priority = Notification.PRIORITY_HIGH;
        builder.visibility = Notification.VISIBILITY_PUBLIC;
        builder.setAutoCancel();
        builder.contentIntent = pendingIntent;
        // DEFAULT_ALL requests the default sound, vibration and lights.
        notification.defaults = Notification.DEFAULT_ALL;
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;

        notificationManager.notify(notifId, builder.build());
    }

    /**
     * Uses the fixed id 1002, so a newer request replaces one still on screen. Tapping the body
     * opens the app with the token in its extras. Each button sends a broadcast to
     * AuthApprovalReceiver carrying the token and 1002, so the receiver can cancel this
     * notification.
     */
    public static void showAuthRequestNotification(android.content.Context context, String deviceInfo, String ip, String token) {
        createNotificationChannel(context);
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);

        // Bildirime tıklandığında uygulamayı açacak ana intent.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("auth_request_token", token);
            intent.putExtra("auto_approve", true);
        }
        // With request code 1002 and FLAG_UPDATE_CURRENT, the extras of each new request overwrite
        // those of the earlier pending intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context,
                1002,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );

        // Onayla İntent'i
        Intent approveIntent = new Intent(context, AuthApprovalReceiver.class);
        approveIntent.setAction("com.bezengin.bezenginflow.ACTION_APPROVE");
        approveIntent.putExtra("request_token", token);
        approveIntent.putExtra("notif_id", 1002);
        // FLAG_UPDATE_CURRENT makes the button carry the token of the most recent request.
        PendingIntent approvePI = PendingIntent.getBroadcast(
                context,
                101,
                approveIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );

        // Reddet İntent'i
        Intent rejectIntent = new Intent(context, AuthApprovalReceiver.class);
        rejectIntent.setAction("com.bezengin.bezenginflow.ACTION_REJECT");
        rejectIntent.putExtra("request_token", token);
        rejectIntent.putExtra("notif_id", 1002);
        PendingIntent rejectPI = PendingIntent.getBroadcast(
                context,
                102,
                rejectIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );

        Bitmap largeIcon = null;
        try {
            largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
        } catch (Exception ignored) {
        }

        String title = "🔐 Yeni Giriş Onay İsteği";
        // With deviceInfo "Tablet" and an empty ip, the text reads "Tablet cihazından ... (IP: )."
        // When the server omits device_info, the default comes from syncWithServer.
        String body = deviceInfo + " cihazından hesabınıza giriş onayı bekleniyor (IP: " + ip + ").";

        NotificationBuilder builder = new NotificationBuilder(context);
        Notification notification = builder.notification;
        notification.icon = R.drawable.ic_launcher;
        builder.color = ChannelHelper.APP_COLOR;
        if (largeIcon != null) {
            builder.setLargeIcon(largeIcon);
        }
        builder.contentTitle = NotificationBuilder.formatText(title);
        builder.contentText = NotificationBuilder.formatText(body);
        ExpandedTextStyle style = new ExpandedTextStyle(16, false);
        style.bigText = NotificationBuilder.formatText(body);
        builder.setStyle(style);
        builder.priority = Notification.PRIORITY_MAX;
        builder.visibility = Notification.VISIBILITY_PUBLIC;
        builder.setAutoCancel();
        builder.contentIntent = pendingIntent;
        // Pattern in milliseconds: 0, 400, 250, 400. On API 26 and later, the channel's settings
        // govern vibration instead of this field.
        notification.vibrate = new long[]{0, 400, 250, 400};
        notification.defaults = Notification.DEFAULT_ALL;
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        // Buttons appear in the order they are added: approve, then reject.
        builder.actions.add(new NotificationAction("✓ Onayla", approvePI));
        builder.actions.add(new NotificationAction("✕ Reddet", rejectPI));

        notificationManager.notify(1002, builder.build());
    }
}
