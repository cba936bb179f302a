package app.flyer;

import animation.Action;
import animation.SpriteNode;

/**
 * All kinds run the same detach call. callerKind only distinguishes the callers.
 */
public final class SpriteRemoveTask implements Action
{
    // INSTANCE FIELDS
    public final int callerKind;
    public final SpriteNode target;

    // INIT
    public SpriteRemoveTask(int callerKind, SpriteNode target) {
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
