/*
 * Takes one of two paths, depending on the context it gets. From any other context it only asks
 * the system to start the service. From the service itself it builds the ongoing notification
 * through NotificationBuilder on the app's channel and calls startForeground.
 */
package unnamed;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;

import com.example.bezenginflow.AlarmReceiver;
import com.example.bezenginflow.BezenginBackgroundService;
import com.example.bezenginflow.R;

/**
 * Keeps BezenginBackgroundService running in the foreground.
 */
public final class ServiceHelper {
    /** Id of the service's ongoing notification. */
    public static final int FOREGROUND_NOTIFICATION_ID = 1001;

    private ServiceHelper() {
    }

    /**
     * Given the service itself, puts it in the foreground with its ongoing notification; given any
     * other context, starts the service as a foreground service.
     */
    public static void ensureForegroundService(Context context) {
        if (!(context instanceof BezenginBackgroundService)) {
            Intent intent = new Intent(context, BezenginBackgroundService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // On API 26 and up, a service started this way must call startForeground soon
                // afterwards, or the system stops it with an error.
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
            return;
        }
        // The channel must exist before startForeground posts a notification to it on API 26 and
        // up.
        AlarmReceiver.createNotificationChannel(context);
        NotificationBuilder builder = new NotificationBuilder(context);
        builder.notification.icon = R.drawable.ic_launcher;
        // These flags keep the user from swiping the notification away; build ORs them into the
        // built notification's flags.
        builder.notification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
        builder.color = ChannelHelper.APP_COLOR;
        builder.contentTitle = "BezenginFlow";
        builder.contentText = "Arka planda senkronizasyon çalışıyor";
        builder.priority = Notification.PRIORITY_LOW;
        Service service = (Service) context;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // On API 29 and up the data-sync type is passed, and it must be among the types the
            // service declares in its manifest.
            service.startForeground(FOREGROUND_NOTIFICATION_ID, builder.build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
        } else {
            service.startForeground(FOREGROUND_NOTIFICATION_ID, builder.build());
        }
    }
}
