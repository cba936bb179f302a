package app.board;

import android.view.ViewGroup;

import animation.Action;

public final class BallItemTask implements Action {
    public final BallMenu host;
    public final int index;
    public final int cost;
    public final ViewGroup container;

    public BallItemTask(BallMenu host, int index, int cost, ViewGroup container) {
        this.host = host;
        this.index = index;
        this.cost = cost;
        this.container = container;
    }

    @Override
    public final void run() {
        BallMenu hostLocal = host;
        int idx = index;
        ViewGroup viewGroup = container;

        // Enabled balls are selected at once. Otherwise the unlock prompt opens with false, which
        // marks the ball prompt; MachineItemTask passes true.
        if (BallMenu.isBallEnabled(idx)) {
            hostLocal.selectBall(idx);
        } else {
            hostLocal.showUnlockPrompt(cost, idx, viewGroup, false);
        }
    }
}
