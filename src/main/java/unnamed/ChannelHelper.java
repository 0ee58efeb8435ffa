/*
 * Builds the app's single high-importance notification channel. init fills in the name and
 * description, prepare creates the channel object, and each configure method adds one behaviour to
 * it. This class never registers the channel, so the configure calls have to come before the
 * system keeps its settings.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;

/**
 * The one notification channel that every notification of the app is posted to (API 26 and up).
 */
public final class ChannelHelper {
    /**
     * NotificationBuilder posts every notification to this id on API 26 and up; a different id
     * would make the system create a separate channel.
     */
    public static final String CHANNEL_ID = "bezengin_flow_channel";
    /** The app colour, ARGB with alpha 0xFF so fully opaque; also used for the channel's lights. */
    public static final int APP_COLOR = 0xFF059669;

    private static String name;
    private static String description;

    private ChannelHelper() {
    }

    /** Sets the channel's name and description once, before the first prepare(). */
    public static void init() {
        // The guard makes repeated calls keep the first values.
        if (name == null) {
            name = "BezenginFlow Bildirimleri";
            description = "Senkron, giriş onayı ve hatırlatma bildirimleri";
        }
    }

    public static NotificationChannel prepare() {
        // IMPORTANCE_HIGH lets notifications on this channel make a sound and pop up as heads-up
        // notifications.
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_HIGH);
        channel.setDescription(description);
        return channel;
    }

    public static void configureLights(NotificationChannel channel) {
        channel.enableLights(true);
        channel.setLightColor(APP_COLOR);
    }

    public static void configureBadge(NotificationChannel channel) {
        channel.setShowBadge(true);
    }

    public static void configureLockscreen(NotificationChannel channel) {
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
    }

    public static void configureBypassDnd(NotificationChannel channel) {
        channel.setBypassDnd(true);
    }
}
