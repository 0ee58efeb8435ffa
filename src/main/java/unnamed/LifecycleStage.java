/*
 * Declaration order is the ranking, so reordering the constants changes comparisons.
 */
package unnamed;

/**
 * The stages of a lifecycle, lowest first, so that compareTo orders them.
 */
public enum LifecycleStage {
    DESTROYED,
    INITIALIZED,
    CREATED,
    STARTED,
    RESUMED
}
