package animation;

import android.view.View;
import app.board.WinInfo;

/**
 * A task whose behaviour depends on its kind: run an Action and
 * schedule it again after a delay, run an Action forever with a
 * pause between runs, or spawn a star at the center of a view of the game.
 */

public final class ChainedTask implements Action {
    public final int kind;
    public final Object value1;
    public final int value0;

    /**
     * Argument order is (value0, kind, value1), which differs from the field order.
     */
    public ChainedTask(int value0, int kind, Object value1) {
        this.kind = kind;
        this.value1 = value1;
        this.value0 = value0;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                Action task = (Action) value1;
                int delay = this.value0;

                // The inner action runs once now and once more after value0 ms. ChainedTask itself
                // is not rescheduled.
                task.run();

                ViewUtils.runAfterDelay(delay, task);
                break;
            }
            case 1: {
                Action operation = (Action) value1;
                int interval = this.value0;

                // Never returns, and blocks the calling thread between runs for value0 ms each
                // time.
                while (true) {
                    operation.run();

                    try {
                        Thread.sleep((long) interval);
                    } catch (InterruptedException e) {
                    }
                }
            }
            default: {
                // value1 must be a WinInfo and value0 a view id. A star spawns at that view's
                // center.
                WinInfo board = (WinInfo) value1;
                int starViewId = this.value0;
                View buttonToClick = board.game.findViewById(starViewId);
                Vector2 centerPoint = ViewUtils.computeCenterPoint(buttonToClick);
                board.game.spawnStar(centerPoint);
                break;
            }
        }
    }
}
