/*
 * BaseContinuation frames implement it, and JobHandle calls it with the job's value.
 */
package unnamed;

/**
 * Receives the result of a suspended call when it goes on.
 */
public interface ContinuationCallback {
    void resumeWith(Object result);
}
