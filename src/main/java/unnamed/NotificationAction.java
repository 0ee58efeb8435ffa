/*
 * NotificationBuilder.build adds each one, in list order, as a button with no icon.
 */
package unnamed;

import android.app.PendingIntent;

/**
 * A button on a notification: its title and what a tap sends.
 */
public final class NotificationAction {
    public final CharSequence title;
    public final PendingIntent intent;

    public NotificationAction(CharSequence title, PendingIntent intent) {
        this.title = title;
        this.intent = intent;
    }
}
