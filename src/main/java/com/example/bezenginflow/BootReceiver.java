package com.example.bezenginflow;

/*
 * BootReceiver - Açılış Bekçisi
 * 
 * Yayın alındığında ServiceHelper'ı çağırır ve AlarmScheduler ile
 * senkron döngüsünü yeniden zamanlar.
 */
public final class BootReceiver extends android.content.BroadcastReceiver {
    @Override
    public final void onReceive(android.content.Context context, android.content.Intent intent) {
        try {
            // Errors are printed so a failure here does not crash the process. This uses a delay
            // of 2000, where the service uses 1000.
            unnamed.ServiceHelper.ensureForegroundService(context);
            unnamed.AlarmScheduler.scheduleNextSync(context, 2000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
