package app.tasks;

import android.widget.ImageView;

import animation.Action;
import animation.ViewUtils;

/**
 * Despite the name, this detaches the image from its parent view.
 */
public final class ShowImageTask implements Action
{
    public final ImageView image;

    public ShowImageTask(ImageView imageView)
    {
        image = imageView;
    }
    @Override
    public final void run()
    {
        ViewUtils.removeFromParent(this.image, true);
    }
}
