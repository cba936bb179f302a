package app.board;

import android.view.View;

import animation.Action;

/**
 * Deferred unlock of item index; unlike StarUnlockTask, the star balance is left unchanged.
 */
public final class AdUnlockTask implements Action {
    public final BallMenu host;
    public final int index;
    public final boolean animate;
    public final View view;

    public AdUnlockTask(BallMenu host, int index, boolean animate, View view) {
        this.host = host;
        this.index = index;
        this.animate = animate;
        this.view = view;
    }

    @Override
    public final void run() {
        BallMenu hostLocal = host;
        int idx = index;
        boolean anim = animate;
        View target = view;

        hostLocal.unlockItem(idx, target, anim);
    }
}
