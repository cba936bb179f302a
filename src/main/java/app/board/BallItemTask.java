package app.board;

import android.view.ViewGroup;

import animation.Action;

public final class BallItemTask implements Action {
    public final BallMenu host;
    public final int index;
    public final int slot;
    public final ViewGroup container;

    public BallItemTask(BallMenu host, int index, int slot, ViewGroup container) {
        this.host = host;
        this.index = index;
        this.slot = slot;
        this.container = container;
    }

    @Override
    public final void run() {
        BallMenu hostLocal = host;
        int idx = index;
        int s = slot;
        ViewGroup viewGroup = container;

        hostLocal.getClass();
        // Enabled balls are selected at once. Otherwise the unlock prompt opens with false, which
        // marks the ball prompt; MachineItemTask passes true.
        if (BallMenu.isBallEnabled(idx)) {
            hostLocal.selectBall(idx);
        } else {
            hostLocal.showUnlockPrompt(s, idx, viewGroup, false);
        }
    }
}
