package app.board;

import android.view.View;

import animation.Action;

public final class StarUnlockTask implements Action {
    public final BallMenu host;
    public final int starCost;
    public final int position;
    public final boolean animate;
    public final View view;

    public StarUnlockTask(BallMenu host, int starCost, int position, boolean animate, View view) {
        this.host = host;
        this.starCost = starCost;
        this.position = position;
        this.animate = animate;
        this.view = view;
    }

    @Override
    public final void run() {
        BallMenu hostLocal = host;
        int stars = starCost;
        int pos = position;
        boolean anim = animate;
        View v = view;

        // getClass() here only null-checks host.
        hostLocal.getClass();

        int current = Prefs.getStars();
        // starCost is taken off the stored stars before the item at pos is unlocked.
        Prefs.setInt(current - stars, "Stars");
        hostLocal.unlockItem(pos, v, anim);
    }
}
