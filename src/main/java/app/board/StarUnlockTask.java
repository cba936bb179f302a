/*
 * An Action that, when run, buys an item with stars: it lowers the saved Stars value by starCost,
 * then asks BallMenu to unlock the item at position.
 */
package app.board;

import android.view.View;

import animation.Action;

public final class StarUnlockTask implements Action {
    public final BallMenu host;
    public final int starCost;
    public final int position;
    /**
     * Passed on unchanged to unlockItem; the prompts use true for machines and false for balls.
     */
    public final boolean isMachine;
    public final View view;

    public StarUnlockTask(BallMenu host, int starCost, int position, boolean isMachine, View view) {
        this.host = host;
        this.starCost = starCost;
        this.position = position;
        this.isMachine = isMachine;
        this.view = view;
    }

    @Override
    public final void run() {
        int current = Prefs.getStars();
        // starCost is taken off the stored stars before the item at position is unlocked.
        Prefs.setInt(current - starCost, "Stars");
        host.unlockItem(position, view, isMachine);
    }
}
