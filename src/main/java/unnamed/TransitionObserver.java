/*
 * Receives each event together with the holder whose lifecycle moved.
 */
package unnamed;

public interface TransitionObserver {
    void onTransition(LifecycleHolder holder, LifecycleTransition transition);
}
