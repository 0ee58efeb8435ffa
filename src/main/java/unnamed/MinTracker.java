/*
 * While a transition is forwarded to the next observer, keeps the lower of the stored and incoming
 * stages, then records the incoming stage.
 */
package unnamed;

import java.util.Objects;

public final class MinTracker {
    public LifecycleStage minimum;
    public TransitionObserver next;

    public final void track(LifecycleHolder holder, LifecycleTransition transition) {
        LifecycleStage newStage = transition.targetStage();
        LifecycleStage existing = this.minimum;
        // minimum must be set before the first call, or this throws NullPointerException.
        Objects.requireNonNull(existing);
        this.minimum = newStage.compareTo(existing) < 0 ? newStage : existing;
        this.next.onTransition(holder, transition);
        this.minimum = newStage;
    }
}
