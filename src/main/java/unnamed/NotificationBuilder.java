/*
 * Collects a notification's parts in public fields and turns them into a platform Notification in
 * build. build uses the channel constructor on API 26 and up and the plain one below that. The
 * inner notification object carries only the small icon, defaults, vibration pattern and extra
 * flags; build copies those four and ignores the rest. Each call to build makes a new Notification
 * from the current fields.
 */
package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects what the callers set and builds the notification on the app's channel. The icon,
 * defaults, flags and vibration are set directly on {@link #notification}.
 */
public final class NotificationBuilder {
    /** Longest text shown in a notification. */
    public static final int MAX_TEXT_LENGTH = 5120;

    public final Notification notification = new Notification();
    public final List<NotificationAction> actions = new ArrayList<>();
    public int color;
    public CharSequence contentTitle;
    public CharSequence contentText;
    public int priority;
    public int visibility;
    public PendingIntent contentIntent;

    private final Context context;
    private Bitmap largeIcon;
    private ExpandedTextStyle style;
    private boolean autoCancel;

    public NotificationBuilder(Context context) {
        this.context = context;
    }

    /** Cuts a text down to MAX_TEXT_LENGTH characters; null stays null. */
    public static CharSequence formatText(CharSequence text) {
        // Example: a 6000-character text comes back as its first 5120 characters. build does not
        // shorten any text itself.
        if (text == null || text.length() <= MAX_TEXT_LENGTH) return text;
        return text.subSequence(0, MAX_TEXT_LENGTH);
    }

    public void setLargeIcon(Bitmap largeIcon) {
        this.largeIcon = largeIcon;
    }

    public void setStyle(ExpandedTextStyle style) {
        this.style = style;
    }

    /** The notification goes away when it is tapped. */
    public void setAutoCancel() {
        this.autoCancel = true;
    }

    public Notification build() {
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, ChannelHelper.CHANNEL_ID)
                : new Notification.Builder(context);
        builder.setSmallIcon(notification.icon)
                .setColor(color)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setPriority(priority)
                .setVisibility(visibility)
                .setAutoCancel(autoCancel)
                .setContentIntent(contentIntent)
                .setLargeIcon(largeIcon)
                .setDefaults(notification.defaults)
                .setVibrate(notification.vibrate);
        if (style != null) {
            // The two constructor values of ExpandedTextStyle play no part here; only bigText is
            // copied.
            builder.setStyle(new Notification.BigTextStyle().bigText(style.bigText));
        }
        for (NotificationAction action : actions) {
            // Icon 0 means the button has no icon.
            builder.addAction(new Notification.Action.Builder(0, action.title, action.intent).build());
        }
        Notification built = builder.build();
        // OR-ing keeps the flags the builder set, such as FLAG_AUTO_CANCEL, and adds those set on
        // notification, such as ServiceHelper's ongoing and no-clear flags; plain assignment would
        // drop the builder's flags.
        built.flags |= notification.flags;
        return built;
    }
}
