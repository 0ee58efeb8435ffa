package unnamed;

/**
 * Whatever owns a lifecycle; observers are told which one moved.
 */
public interface LifecycleHolder {
}
