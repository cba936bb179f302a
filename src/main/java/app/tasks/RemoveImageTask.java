/*
 * Holds one ImageView and, when the action runs, passes it to ViewUtils.removeFromParent with the
 * flag set to true.
 */
package app.tasks;

import android.widget.ImageView;

import animation.Action;
import animation.ViewUtils;

/**
 * Detaches the image from its parent view.
 */
public final class RemoveImageTask implements Action
{
    public final ImageView image;

    public RemoveImageTask(ImageView imageView)
    {
        image = imageView;
    }
    @Override
    public final void run()
    {
        ViewUtils.removeFromParent(this.image, true);
    }
}
