/*
 * Drives a step-by-step suspending call: each resumeWith runs the next step. Only a final value,
 * never the SUSPENDED marker, goes up the completion chain, one frame at a time.
 */
package unnamed;

/**
 * A frame of a suspending call: resumeWith re-enters the call through invokeSuspend and hands its
 * result on to the completion, unless the call suspended again.
 */
public abstract class BaseContinuation implements ContinuationCallback {
    /**
     * Returned by a suspending call that will go on later through its frame.
     */
    public static final Object SUSPENDED = new Object();

    public final ContinuationCallback completion;

    protected BaseContinuation(ContinuationCallback completion) {
        this.completion = completion;
    }

    public abstract Object invokeSuspend(Object result);

    @Override
    public void resumeWith(Object result) {
        Object outcome = invokeSuspend(result);
        // The check compares by identity, so no real result can be mistaken for the marker.
        if (outcome != SUSPENDED) {
            completion.resumeWith(outcome);
        }
    }
}
