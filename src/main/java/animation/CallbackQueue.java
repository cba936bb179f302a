/*
 * Runs scheduled actions in order, each after its own delay, as an animation advanced by update
 * calls that pass the elapsed time. Only the head task is advanced, and while it waits the loop
 * stops, so later tasks wait behind it whatever their own delays. update always returns false.
 */
package animation;

import java.util.ArrayList;

public final class CallbackQueue extends AnimationScheduler.Animation {
    public ArrayList<DelayedCallback> tasks;

    public CallbackQueue() {
        super();
        this.tasks = new ArrayList<DelayedCallback>();
    }

    /**
     * Synchronized with update, so tasks added from another thread land between updates.
     */
    public final synchronized void schedule(final long delay, final Action action) {
        this.tasks.add(new DelayedCallback(delay, action));
    }

    @Override
    public final synchronized boolean update(final long elapsed) {
        // Example with delay 100 and updates of 60: the first update adds 60, the second reaches
        // 120 and marks done, and the third runs and removes the task. A delay of -1 runs on the
        // first update.
        while (this.tasks.size() > 0) {
            final DelayedCallback delayedCallback = this.tasks.get(0);
            boolean finished = true;
            try {
                if (delayedCallback.delay != -1L && !delayedCallback.done) {
                    // still waiting: the callback runs on a later update
                    delayedCallback.elapsed += elapsed;
                    if (delayedCallback.elapsed > delayedCallback.delay) {
                        delayedCallback.done = true;
                    }
                    finished = false;
                }
                else if (delayedCallback.callback != null) {
                    delayedCallback.callback.run();
                }
            }
            catch (Exception ex) {
                ViewUtils.logException(ex);
            }
            if (!finished) {
                break;
            }
            this.tasks.remove(0);
        }
        return false;
    }

    public final class DelayedCallback {
        public boolean done;
        public Action callback;
        public long delay;
        public long elapsed;

        public DelayedCallback(final long delay, final Action callback) {
            super();
            this.done = false;
            this.callback = callback;
            this.delay = delay;
        }
    }
}
