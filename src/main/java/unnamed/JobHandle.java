/*
 * Wraps a CompletableFuture that is only ever completed normally, through complete, so the first
 * value wins and later complete calls return false. value() returns null both before completion
 * and for a null result; isDone tells the two apart, as StreamUtils.execute does.
 */
package unnamed;

import java.util.concurrent.CompletableFuture;

/**
 * A job that completes once with a value; whoever waits on it is resumed with that value.
 */
public final class JobHandle {
    private final CompletableFuture<Object> future = new CompletableFuture<>();

    public boolean complete(Object value) {
        return future.complete(value);
    }

    public boolean isDone() {
        return future.isDone();
    }

    /**
     * The value the job completed with, null while it is not done.
     */
    public Object value() {
        return future.getNow(null);
    }

    /**
     * Resumes the waiter once the job is done, at once when it already is.
     */
    public void invokeOnCompletion(ContinuationCallback waiter) {
        future.thenAccept(waiter::resumeWith);
    }
}
