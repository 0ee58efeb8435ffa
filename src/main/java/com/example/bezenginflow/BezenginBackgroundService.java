/*
 * A started, unbound service that asks ServiceHelper to keep it in the foreground. On start, task
 * removal and destruction, it calls AlarmScheduler.scheduleNextSync with the value 1000. Every
 * path repeats that scheduling call, so the sync chain continues even as the service stops.
 */
package com.example.bezenginflow;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/*
 * BezenginBackgroundService - Arka plan servisi.
 * Başlatıldığında, görev listeden kaldırıldığında veya yok edildiğinde
 * ServiceHelper'ı çağırır ve AlarmScheduler ile bir sonraki senkronu zamanlar.
 */
public final class BezenginBackgroundService extends Service {
    public static final int RESERVED;

    static {
        RESERVED = 0;
    }

    @Override
    public final IBinder onBind(Intent intent) {
        // Returning null refuses binding; only start requests are handled.
        return null;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        unnamed.ServiceHelper.ensureForegroundService(this);
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // Drops the current foreground notification before ServiceHelper sets one up again. A
            // failure in either call is ignored, so the scheduling below still runs.
            stopForeground(STOP_FOREGROUND_REMOVE);
            unnamed.ServiceHelper.ensureForegroundService(this);
        } catch (Exception ignored) {}
        unnamed.AlarmScheduler.scheduleNextSync(getApplicationContext(), 1000);
        // With START_NOT_STICKY, the system does not recreate the service after killing it for
        // memory.
        return START_NOT_STICKY;
    }

    @Override
    public final void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        try {
            unnamed.ServiceHelper.ensureForegroundService(getApplicationContext());
            unnamed.AlarmScheduler.scheduleNextSync(getApplicationContext(), 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onDestroy() {
        try {
            unnamed.ServiceHelper.ensureForegroundService(getApplicationContext());
            // Scheduling happens before super.onDestroy, while the service is still alive.
            unnamed.AlarmScheduler.scheduleNextSync(getApplicationContext(), 1000);
        } catch (Exception ignored) {}
        super.onDestroy();
    }
}
