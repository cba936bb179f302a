/*
 * Slides the activity's level hint layout from its current X to -offsetX over one second, playing
 * once, and stores the animator in activity.fadeAnimator.
 */
package app.tasks;

import android.animation.ObjectAnimator;

import animation.Action;

import com.torletor.bubbleshooterpro.ActivityBubbleShooter;

public final class SlideOutTask implements animation.Action
{
    public final ActivityBubbleShooter activity;

    public final float offsetX;


    public SlideOutTask(ActivityBubbleShooter act, float offsetX)
    {
        this.activity = act;
        this.offsetX = offsetX;
    }


    @Override
    public final void run()
    {
        final ActivityBubbleShooter activity = this.activity;
        final float offsetX = this.offsetX;

        final ObjectAnimator retval = ObjectAnimator.ofFloat(activity.levelHintLayout,
                "x", -offsetX);

        // A single target value makes the animator start from the view's current X.
        retval.setDuration(1000);
        retval.setRepeatCount(0);
        activity.fadeAnimator = retval;
        retval.start();
    }
}
