/*
 * Either removes an image through the UI thread or toggles the activity's pendingIndex and swaps
 * the image's play/pause icon, depending on mode.
 */
package app.tasks;

import android.widget.ImageView;

import animation.Action;
import animation.ViewUtils;

import com.torletor.bubbleshooterpro.ActivityTestingParticleSystem;

public final class PlayPauseTask implements Action
{
    public final int mode;
    public final ActivityTestingParticleSystem activity;
    public final ImageView image;

    public PlayPauseTask(ActivityTestingParticleSystem activity, ImageView image, int mode)
    {
        this.mode = mode;
        this.activity = activity;
        this.image = image;
    }
    @Override
    public final void run()
    {
        switch (mode) {
            case 0:
            {
                // The view is not touched here; a RemoveImageTask for it is queued on the UI
                // thread.
                ViewUtils.runOnUiThread(this.activity, new RemoveImageTask(this.image));
                return;
            }
            default:
            {
                ActivityTestingParticleSystem activity = this.activity;
                ImageView imageView = this.image;
                // -1 becomes 0 with the play icon. Any other value, such as 0 or the 1 set by
                // MenuActionTask mode 6, becomes -1 with the pause icon.
                if (activity.pendingIndex == -1) {
                    activity.pendingIndex = 0;
                    ViewUtils.setImageResource(imageView, android.R.drawable.ic_media_play);
                } else {
                    activity.pendingIndex = -1;
                    ViewUtils.setImageResource(imageView, android.R.drawable.ic_media_pause);
                }
                return;
            }
        }
    }
}
