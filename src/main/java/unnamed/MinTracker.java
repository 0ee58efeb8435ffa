package unnamed;

import java.util.Objects;

public final class MinTracker {
    public LifecycleStage minimum;
    public TransitionObserver next;

    /**
     * During next.onTransition, minimum is the lower of the old and new stages; afterwards it is
     * the new stage.
     */
    public final void track(LifecycleHolder typeArguments, LifecycleTransition stateRelativeToClass) {
        LifecycleStage next = stateRelativeToClass.targetStage();
        LifecycleStage existing = this.minimum;
        Objects.requireNonNull(existing);
        this.minimum = next.compareTo(existing) < 0 ? next : existing;
        this.next.onTransition(typeArguments, stateRelativeToClass);
        this.minimum = next;
    }
}
