/*
 * Gives the thread a fixed name; start() runs the task's run method.
 */
package unnamed;

/**
 * Runs a login decision off the main thread.
 */
public final class ApprovalThread extends Thread {
    public ApprovalThread(Runnable task) {
        super(task, "BezenginFlow-Approval");
    }
}
