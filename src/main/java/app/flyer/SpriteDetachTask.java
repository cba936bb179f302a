/*
 * Detaches its target with detach(true) when run. callerKind 0, 1 and every other value all make
 * the same call, so the kind only tells the callers apart.
 */
package app.flyer;

import animation.Action;
import animation.SpriteNode;

public final class SpriteDetachTask implements Action
{
    // INSTANCE FIELDS
    public final SpriteNode target;
    public final int callerKind;

    // INIT
    public SpriteDetachTask(int callerKind, SpriteNode target) {
        this.callerKind = callerKind;
        this.target = target;
    }
    // RUN
    @Override
    public final void run()
    {
        switch (callerKind) {
            case 0:
            {
                target.detach(true);
            } break;

            case 1:
            {
                target.detach(true);
            } break;

            default:
            {
                target.detach(true);
            } break;
        }
    }
}
