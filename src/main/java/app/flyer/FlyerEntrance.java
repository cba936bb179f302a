/*
 * Action that, when run, passes its flyer, item list and path to the owning LevelBuilder's
 * scheduleActions, with the last argument set to true.
 */
package app.flyer;

import animation.Action;
import animation.PathMotion;

import java.util.ArrayList;

/**
 * Действие входа нового корабля
 */
public final class FlyerEntrance implements Action {
    public final LevelBuilder owner;
    public final FlyerGroup.FlyerView flyer;
    public final ArrayList items;
    public final PathMotion path;

    public FlyerEntrance(LevelBuilder owner, FlyerGroup.FlyerView flyer, ArrayList items, PathMotion path) {
        this.owner = owner;
        this.flyer = flyer;
        this.items = items;
        this.path = path;
    }

    //вход нового корабля
    @Override
    public void run() {
        final LevelBuilder builder = owner;
        final FlyerGroup.FlyerView flyer = this.flyer;

        // All four fields are forwarded unchanged, and the locals only alias them, so the whole
        // effect of this action comes from scheduleActions.
        builder.scheduleActions(
                flyer,
                items,
                path,
                true);
    }
}
