/* Stand-in for the Flutter engine's callback that learns whether the framework handled a key event. */
package unnamed;

public interface KeyEventResult {
    void onHandled(boolean handled);
}
