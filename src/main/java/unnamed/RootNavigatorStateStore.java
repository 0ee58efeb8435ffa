/*
 * Each store has one job, and StreamUtils.execute reads it from the receiver it is given.
 */
package unnamed;

/**
 * Holds the job that callers of StreamUtils.execute wait for.
 */
public final class RootNavigatorStateStore {
    public final JobHandle job = new JobHandle();
}
