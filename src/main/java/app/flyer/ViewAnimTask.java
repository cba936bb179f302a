/*
 * Runs a follow-up step on one sprite, chosen by animKind: kinds 0 and 1 detach it, kind 2 fades
 * it out, and any other kind sets its visibility to 1.
 */
package app.flyer;

import animation.Action;
import animation.AnimationScheduler;
import animation.SpriteNode;

import app.bubbles.TargetRef;

public final class ViewAnimTask implements Action
{
    // INSTANCE FIELDS
    public final SpriteNode target;
    public final int animKind;

    // INIT
    public ViewAnimTask(int animKind, SpriteNode target) {
        this.animKind = animKind;
        this.target = target;
    }
    // RUN
    @Override
    public final void run()
    {
        switch (animKind) {
            case 0:
            {
                target.detach(true);
            } break;

            case 1:
            {
                target.detach(true);
            } break;

            case 2:
            {
                SpriteNode item = target;
                AnimationScheduler.add(new AnimationScheduler.PropertyAnimation(new TargetRef(item), "alpha", 0,
                        2000));

                // The tag is cleared right away while the 2000 fade to alpha 0 is still running;
                // this kind does not detach the sprite.
                item.tag = null;
            } break;

            default:
            {
                target.visibility = 1;
            } break;
        }
    }
}
