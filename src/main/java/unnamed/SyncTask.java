/*
 * Runs one sync on whatever thread executes it, while the wake lock the caller acquired is held.
 * The finally block releases the lock and arms the next alarm even when syncWithServer throws, so
 * one failed run does not end the cycle. The exception still propagates afterwards.
 */
package unnamed;

import android.content.Context;
import android.os.PowerManager;

import com.example.bezenginflow.AlarmReceiver;

/**
 * One background sync: runs it, then releases the wake lock and schedules the next one, whatever
 * happened.
 */
public final class SyncTask implements Runnable {
    /** Time between two syncs. */
    public static final long SYNC_INTERVAL_MS = 30_000;

    private final AlarmReceiver receiver;
    private final Context context;
    private final PowerManager.WakeLock wakeLock;

    public SyncTask(AlarmReceiver receiver, Context context, PowerManager.WakeLock wakeLock) {
        this.receiver = receiver;
        this.context = context;
        this.wakeLock = wakeLock;
    }

    @Override
    public void run() {
        try {
            AlarmReceiver.syncWithServer(context);
        } finally {
            // Releasing a lock that is not held throws, so a null or already released lock is
            // skipped.
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
            AlarmScheduler.scheduleNextSync(context, SYNC_INTERVAL_MS);
        }
    }
}
