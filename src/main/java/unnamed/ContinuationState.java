/*
 * Frame for a suspendable call that carries its store, job, resume label and last result between
 * suspensions; invokeSuspend saves the resumed value and re-enters StreamUtils.execute with this
 * frame.
 */
package unnamed;

public final class ContinuationState extends BaseContinuation {

    @Override
    public final Object invokeSuspend(Object obj) {
        result = obj;

        // Marks the frame as resumed before re-entering the suspending call
        label |= Integer.MIN_VALUE;
        return StreamUtils.execute(null, this);
    }

    public RootNavigatorStateStore context;
    public JobHandle job;
    public int label;
    public Object result;

    public ContinuationState(ContinuationCallback completion) {
        super(completion);
    }
}
