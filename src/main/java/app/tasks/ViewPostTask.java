/*
 * Runs one view step: kind 0 makes the view invisible, and any other kind stores its measured
 * height in ViewUtils.screenHeight.
 */
package app.tasks;

import android.view.View;

import animation.Action;
import animation.ViewUtils;

public final class ViewPostTask implements animation.Action
{
    public final int kind;

    public final View view;


    public ViewPostTask(View v, int kind)
    {
        this.kind = kind;
        this.view = v;
    }


    @Override
    public final void run()
    {
        switch (kind)
        {
            case 0:
            {
                // Invisible keeps the view's layout space, unlike gone.
                ViewUtils.setInvisible(view);
            }
            break;

            default:
            {
                // Caches the view's height; a zero height is stored as -1
                final float height = ViewUtils.getViewHeight(view);

                ViewUtils.screenHeight = (height == 0.0f ? -1 : height);
            }
            break;
        }
    }
}
