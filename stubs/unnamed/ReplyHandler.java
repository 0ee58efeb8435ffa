/* Stand-in for the Flutter engine's handler of a reply on a message channel. */
package unnamed;

public interface ReplyHandler {
    void onMessage(Object message);
}
