/*
 * Schedules the next background sync as one wake-up alarm on the elapsed-realtime clock, which
 * keeps counting during deep sleep and ignores wall-clock changes. SyncTask calls scheduleNextSync
 * after every sync, so each run arms the next one.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import com.example.bezenginflow.AlarmReceiver;

/**
 * Keeps one alarm that wakes the device and broadcasts to AlarmReceiver; a new one replaces it.
 */
public final class AlarmScheduler {
    /**
     * With the same intent, this code gives back the same PendingIntent, and that is how a new
     * call overrides the alarm still pending.
     */
    private static final int REQUEST_CODE = 7001;

    private AlarmScheduler() {
    }

    public static void scheduleNextSync(Context context, long delayMs) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent operation = PendingIntent.getBroadcast(
                context,
                REQUEST_CODE,
                new Intent(context, AlarmReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
        // Example: with the clock at 100000 ms and delayMs 30000, triggerAt is 130000.
        long triggerAt = SystemClock.elapsedRealtime() + delayMs;
        // From API 31 exact alarms need the user's grant; without it the alarm may come a bit late.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarmManager.canScheduleExactAlarms()) {
            alarmManager.setAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAt, operation);
        } else {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAt, operation);
        }
    }
}
