package app.flyer;

import animation.Action;
import animation.SpriteNode;

/**
 * All kinds run the same detach call. revealKind only distinguishes the callers.
 */
public final class SpriteRemoveTask implements Action
{
    // INSTANCE FIELDS
    public final int revealKind;
    public final SpriteNode target;

    // INIT
    public SpriteRemoveTask(int revealKind, SpriteNode target) {
        this.revealKind = revealKind;
        this.target = target;
    }
    // RUN
    @Override
    public final void run()
    {
        switch (revealKind) {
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
