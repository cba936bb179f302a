package app.board;

import android.view.View;

import animation.Action;

/**
 * Deferred unlock of item index; unlike StarUnlockTask, the star balance is left unchanged.
 */
public final class AdUnlockTask implements Action {
    public final BallMenu host;
    public final int index;
    public final boolean isMachine;
    public final View view;

    public AdUnlockTask(BallMenu host, int index, boolean isMachine, View view) {
        this.host = host;
        this.index = index;
        this.isMachine = isMachine;
        this.view = view;
    }

    @Override
    public final void run() {
        host.unlockItem(index, view, isMachine);
    }
}
