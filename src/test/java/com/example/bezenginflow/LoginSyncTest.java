/*
 * End-to-end Robolectric tests of the background login flow against a local AppServer. An alarm
 * broadcast runs one sync, which must post the login request, the queued pushes and the reminder.
 * The request's buttons must send the decision and replace the request notification with the
 * outcome. Syncs and decisions finish off the main thread, so the helpers send the broadcast, run
 * the main looper and then poll. Each test starts from cleared static state and preferences that
 * point at the server.
 */
package com.example.bezenginflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPowerManager;

import unnamed.AppServer;

@RunWith(RobolectricTestRunner.class)
public class LoginSyncTest {
    private Application app;
    private AppServer server;
    private ShadowNotificationManager notifications;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // These statics remember what earlier syncs showed and persist between tests in one JVM.
        AlarmReceiver.shownPushIds.clear();
        AlarmReceiver.lastApprovalToken = null;
        // The server accepts only this session token, and the stored token below matches it.
        server = new AppServer("oturum-123");
        server.requestLogin("istek-1", "Pixel 8", "10.0.0.5");
        server.queuePush(7, "Fatura", "Yeni fatura eklendi");
        server.queuePush(5008, "Ödeme", "Ödeme alındı");
        server.setReminder("h-1", "Hatırlatma", "Bugün kayıt girmediniz");
        app.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).edit()
                .putString("flutter.bezengin_auth_token", "oturum-123")
                .putString("flutter.bezengin_base_url", server.baseUrl() + "/")
                .commit();
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Sends the alarm broadcast and waits until SyncTask has scheduled the next alarm. */
    private ShadowAlarmManager.ScheduledAlarm sync() throws InterruptedException {
        // getNextScheduledAlarm removes the alarm it returns, so the empty loop drains the queue
        // and any alarm found later comes from this sync.
        while (alarms.getNextScheduledAlarm() != null) {
            // drop the alarms of earlier syncs
        }
        app.sendBroadcast(new Intent(app, AlarmReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        // SyncTask schedules the next alarm in its finally block, so a new alarm means the sync
        // has ended, whether or not it failed.
        await(() -> alarms.peekNextScheduledAlarm() != null);
        return alarms.peekNextScheduledAlarm();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms and fails with "timed out" once 10 s pass without the condition
        // holding.
        for (long end = System.currentTimeMillis() + 10_000; !condition.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }

    private String titleOf(int id) {
        Notification notification = notifications.getNotification(id);
        // Null when nothing is posted under that id, as after cancelAll.
        return notification == null ? null : notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    @Test
    public void alarmSyncShowsLoginRequestPushesAndReminder() throws Exception {
        ShadowAlarmManager.ScheduledAlarm next = sync();

        // The ids are fixed: the login request at 1002, the two pushes at 2007 and 2008, and the
        // reminder at 5001.
        Notification login = notifications.getNotification(1002);
        assertEquals("🔐 Yeni Giriş Onay İsteği", titleOf(1002));
        // Button order matters: approve is action 0 and reject is action 1, which the later tests
        // tap.
        assertEquals("✓ Onayla", login.actions[0].title.toString());
        assertEquals("✕ Reddet", login.actions[1].title.toString());
        assertEquals("Fatura", titleOf(2007));
        assertEquals("Ödeme", titleOf(2008));
        assertEquals("Hatırlatma", titleOf(5001));
        assertEquals(4, notifications.size());

        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        // SyncTask must have released the lock it held during the sync.
        assertFalse(wakeLock.isHeld());
        // SYNC_INTERVAL_MS puts the next alarm 30 s ahead of the unmoving test clock.
        assertEquals(SystemClock.elapsedRealtime() + 30_000, next.triggerAtTime);
        assertEquals(AlarmReceiver.class.getName(),
                shadowOf(next.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void syncShowsNothingAgainWithoutTokenOrOnRefusal() throws Exception {
        sync();
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // The server state and remembered ids are unchanged, so a repeat sync must not post the
        // same items again.
        sync();
        assertEquals("a second sync shows nothing new", 0, notifications.size());

        AlarmReceiver.shownPushIds.clear();
        AlarmReceiver.lastApprovalToken = null;
        // With all memory of shown items cleared, only the missing token can explain an empty
        // result.
        app.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).edit()
                .remove("last_seen_engagement_reminder").remove("flutter.bezengin_auth_token").commit();
        sync();
        assertEquals("no token, no request", 0, notifications.size());

        app.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).edit()
                .putString("flutter.bezengin_auth_token", "eski-oturum").commit();
        sync();
        assertEquals("a 401 shows nothing", 0, notifications.size());
    }

    @Test
    public void approveActionSendsTheDecisionAndShowsTheOutcome() throws Exception {
        sync();
        // Fires the approve button's PendingIntent as a tap would; the looper run delivers it, and
        // the await covers the network call that follows.
        notifications.getNotification(1002).actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();

        // The outcome shows under the same id, 1002, so its title replaces the request's title.
        await(() -> "✓ Giriş onaylandı".equals(titleOf(1002)));
        assertEquals("approve", server.decisionFor("istek-1"));
    }

    @Test
    public void rejectIsRecordedAndAnUnknownRequestFails() throws Exception {
        sync();
        notifications.getNotification(1002).actions[1].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> "✕ Giriş reddedildi".equals(titleOf(1002)));
        assertEquals("reject", server.decisionFor("istek-1"));

        // A second decision for a request already decided, sent straight to AuthApprovalReceiver.
        // The server refuses it, so the failure outcome shows and the recorded decision stays
        // reject.
        app.sendBroadcast(new Intent(app, AuthApprovalReceiver.class)
                .setAction("com.bezengin.bezenginflow.ACTION_APPROVE")
                .putExtra("request_token", "istek-1"));
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> "⚠ İşlem başarısız".equals(titleOf(1002)));
        assertEquals("reject", server.decisionFor("istek-1"));
    }
}
