/*
 * NotificationBuilder.build turns a set instance into a BigTextStyle that carries bigText; without
 * one, only the single-line text shows.
 */
package unnamed;

/**
 * The expanded (big text) form of a notification: bigText is shown when it is expanded.
 */
public final class ExpandedTextStyle {
    public CharSequence bigText;

    /** The two values are taken as the callers give them; nothing in the app reads them. */
    public ExpandedTextStyle(int unusedSize, boolean unusedFlag) {
    }
}
