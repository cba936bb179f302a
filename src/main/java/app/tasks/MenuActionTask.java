/*
 * Runs one menu-related action on the activity, chosen by the mode fixed at construction. Each
 * case touches different activity state, and any mode without its own case applies settings.
 */
package app.tasks;

import androidx.recyclerview.widget.LinearLayoutManager;

import animation.Action;
import animation.ViewUtils;

import app.board.Prefs;

import com.torletor.bubbleshooterpro.ActivityTestingParticleSystem;
import com.torletor.bubbleshooterpro.R;

public final class MenuActionTask implements Action
{
    public final int mode;
    public final ActivityTestingParticleSystem activity;

    public MenuActionTask(ActivityTestingParticleSystem activity, int mode)
    {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        switch (mode) {
            case 0:
                // The second argument is the inverse of the stored SoundOn preference; with
                // nothing stored, the default true makes it false.
                this.activity.updateSoundIcon(R.id.imageSound, !Prefs.getBoolean("SoundOn", true), true);
                return;
            case 1:
                // Any exception while walking the rows is logged and swallowed, including a
                // ClassCastException from a non-linear layout manager.
                try {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) activity.presetAdapter.recyclerView.getLayoutManager();
                    if (layoutManager != null) {
                        // When no row is visible, both calls return -1, so the loop runs once with
                        // i = -1.
                        int first = layoutManager.findFirstVisibleItemPosition();
                        int last = layoutManager.findLastVisibleItemPosition();
                        // first and last bound an inclusive range; each row from
                        // findViewByPosition(i) is passed with its own index.
                        for (int i = first; i <= last; i++) {
                            // findViewByPosition can return null for a position with no laid-out
                            // view, and that null is passed on unchanged.
                            activity.updateCoverVisibility(activity.presetAdapter.recyclerView.getLayoutManager().findViewByPosition(i), i);
                        }
                    }
                } catch (Exception e) {
                    ViewUtils.logException(e);
                }
                return;
            case 2:
                ViewUtils.shareApp(this.activity.activity);
                return;
            case 3:
                // The horizontal centre is half the screen width.
                ViewUtils.centerView(this.activity.previewImage, ViewUtils.getScreenWidth() / 2.0f, 800.0f);
                return;
            case 4:
                ViewUtils.setGone(this.activity.menuImage);
                ViewUtils.showToast(this.activity, "A new Video was saved in the device's Gallery");
                return;
            // Stores 1 in pendingIndex; because 1 is not -1, the next PlayPauseTask toggle sets it
            // to -1 and shows the pause icon.
            case 6:
                this.activity.pendingIndex = 1;
                return;
            // Mode 5 and any other unlisted mode apply settings.
            default:
                this.activity.applySettings();
                return;
        }
    }
}
