/*
 * Only Exception subclasses are caught, so an Error thrown by the task still leaves run.
 */
package animation;

// A Runnable which runs an Action and
// logs any exception it throws.
public final class SafeRunnable implements Runnable {
    public final int kind;
    public final Action task;

    public SafeRunnable(int kind, Action task) {
        this.kind = kind;
        this.task = task;
    }

    @Override
    public final void run() {
        // kind picks a branch, but each branch runs the task and logs its exception the same way.
        // Any value of kind, including ones other than 0 and 1, gives the same behaviour.
        switch (this.kind) {
            case 0: {
                Action task = this.task;

                try {
                    task.run();
                } catch (Exception e) {
                    ViewUtils.logException(e);
                }
                break;
            }
            case 1: {
                Action task = this.task;

                try {
                    task.run();
                } catch (Exception e) {
                    ViewUtils.logException(e);
                }
                break;
            }
            default: {
                Action task = this.task;
                try {
                    task.run();
                } catch (Exception e) {
                    ViewUtils.logException(e);
                }
                break;
            }
        }
    }
}
