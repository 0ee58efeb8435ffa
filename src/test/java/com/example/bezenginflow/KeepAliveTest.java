/*
 * Robolectric tests that the background service stays up. Whether started directly, after boot or
 * after being destroyed, it must run in the foreground or be started, with a sync alarm pending.
 * Robolectric's clock stands still unless advanced, so an alarm set delayMs ahead triggers exactly
 * at elapsedRealtime() + delayMs.
 */
package com.example.bezenginflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowService;

@RunWith(RobolectricTestRunner.class)
public class KeepAliveTest {
    private Application app;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private void assertSyncAlarmIn(long delayMs) {
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(SystemClock.elapsedRealtime() + delayMs, alarm.triggerAtTime);
        // The alarm's PendingIntent must target AlarmReceiver, whose broadcast runs the sync.
        assertEquals(AlarmReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    private void assertServiceStarted() {
        // Pops one started-service intent recorded by the shadow.
        assertEquals(BezenginBackgroundService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void serviceRunsInTheForegroundAndSchedulesTheSync() {
        BezenginBackgroundService service =
                Robolectric.buildService(BezenginBackgroundService.class).create().startCommand(0, 1).get();

        ShadowService shadow = shadowOf(service);
        assertFalse(shadow.isForegroundStopped());
        assertEquals("BezenginFlow", shadow.getLastForegroundNotification().extras.getCharSequence("android.title").toString());
        // The service arms the first sync one second ahead.
        assertSyncAlarmIn(1000);
    }

    @Test
    public void bootStartsTheServiceAndSchedulesTheSync() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Delivering the broadcast needs the main looper to run, and idle runs everything queued.
        shadowOf(Looper.getMainLooper()).idle();

        assertServiceStarted();
        // After boot, the first sync is two seconds ahead.
        assertSyncAlarmIn(2000);
    }

    @Test
    public void destroyedServiceStartsAgain() {
        ServiceController<BezenginBackgroundService> controller =
                Robolectric.buildService(BezenginBackgroundService.class).create();
        // Forgets the start recorded during create, so the assertion below can only see a start
        // caused by destroy.
        shadowOf(app).clearStartedServices();

        controller.destroy();

        assertServiceStarted();
        assertSyncAlarmIn(1000);
    }
}
