/*
 * Maps each event to the stage it leads to. Downward events go back one stage: ON_PAUSE gives
 * STARTED and ON_STOP gives CREATED.
 */
package unnamed;

/**
 * The events that move a lifecycle from one stage to another.
 */
public enum LifecycleTransition {
    ON_CREATE,
    ON_START,
    ON_RESUME,
    ON_PAUSE,
    ON_STOP,
    ON_DESTROY;

    /**
     * The stage a lifecycle is in right after this event.
     */
    public LifecycleStage targetStage() {
        switch (this) {
            case ON_CREATE:
            case ON_STOP:
                return LifecycleStage.CREATED;
            case ON_START:
            case ON_PAUSE:
                return LifecycleStage.STARTED;
            case ON_RESUME:
                return LifecycleStage.RESUMED;
            // Only ON_DESTROY reaches here, and no event leads to INITIALIZED.
            default:
                return LifecycleStage.DESTROYED;
        }
    }
}
