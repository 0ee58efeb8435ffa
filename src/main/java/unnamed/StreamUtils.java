/*
 * Holds two helpers for suspending code. closeFinally closes a stream after a failure without
 * hiding that failure. execute is a two-state step machine that waits for a
 * RootNavigatorStateStore's job.
 */
package unnamed;

import java.io.Closeable;

public final class StreamUtils {
    private StreamUtils() {
    }

    /**
     * Closes the stream after a failure; a failure to close is kept as suppressed by the first one.
     */
    public static void closeFinally(Closeable closeable, Throwable cause) {
        try {
            closeable.close();
        } catch (Throwable closeFailure) {
            cause.addSuppressed(closeFailure);
        }
    }

    /**
     * Waits for the store's job and returns its value. Returns BaseContinuation.SUSPENDED while the
     * job is not done; the job then resumes the frame, which calls this again with its top bit set.
     */
    public static Object execute(Object receiver, ContinuationCallback completion) {
        ContinuationState frame;
        // A set top bit marks a frame being resumed; any other completion, including a frame whose
        // top bit is clear, gets a new frame.
        if (completion instanceof ContinuationState && (((ContinuationState) completion).label & Integer.MIN_VALUE) != 0) {
            frame = (ContinuationState) completion;
            // Clears the top bit: 0x80000001 minus Integer.MIN_VALUE gives 1, the label stored
            // before suspending.
            frame.label -= Integer.MIN_VALUE;
        } else {
            frame = new ContinuationState(completion);
        }
        switch (frame.label) {
            case 0:
                frame.context = (RootNavigatorStateStore) receiver;
                frame.job = frame.context.job;
                frame.label = 1;
                if (!frame.job.isDone()) {
                    // The label is already 1, so the resumed call goes straight to case 1 and
                    // returns frame.result.
                    frame.job.invokeOnCompletion(frame);
                    return BaseContinuation.SUSPENDED;
                }
                frame.result = frame.job.value();
                // falls through: a job that is already done gives its value at once
            case 1:
                return frame.result;
            default:
                // Any other label means this method did not set the frame's state.
                throw new IllegalStateException("call to 'resume' before 'invoke'");
        }
    }
}
