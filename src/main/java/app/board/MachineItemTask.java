/*
 * Click handler for one ball-machine menu slot: an enabled machine becomes the selected one and
 * the board's machine is rebuilt, otherwise the unlock prompt opens with this slot's cost.
 */
package app.board;

import android.view.ViewGroup;

import animation.Action;

public final class MachineItemTask implements Action {
    public final BallMenu host;
    public final int index;
    public final int cost;
    public final ViewGroup container;

    public MachineItemTask(BallMenu host, int index, int cost, ViewGroup container) {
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

        if (BallMenu.isBallMachineEnabled(idx)) {
            // uncheck the previously selected machine and select this one
            int prevSelected = Prefs.getInt(1, "BallMachineGunsCount") - 1;
            // The previous slot is unchecked first, so when idx is already the selected slot the
            // second call checks it again instead of leaving it cleared.
            hostLocal.setSlotChecked(prevSelected, false, false);
            hostLocal.setSlotChecked(idx, true, false);
            // The stored value is the slot index plus one, matching the minus one above: selecting
            // slot 2 stores 3.
            Prefs.setInt(idx + 1, "BallMachineGunsCount");
            // Called only after the new selection has been stored.
            hostLocal.game.levelController.createBallMachine();
        } else {
            // true marks the machine prompt; BallItemTask passes false for balls.
            hostLocal.showUnlockPrompt(cost, idx, viewGroup, true);
        }
    }
}
