/*
 * Prepares or closes the ball-machine menu, depending on the mode given at construction.
 */
package app.board;

import android.view.ViewGroup;

import animation.Action;
import animation.ViewUtils;

import com.torletor.bubbleshooterpro.R;

public final class MenuSetupTask implements Action {
    public final BallMenu host;
    public final int mode;

    public MenuSetupTask(BallMenu host, int mode) {
        this.mode = mode;
        this.host = host;
    }

    @Override
    public final void run() {
        // Mode 0 builds one menu item per machine slot. Any other mode resumes the game timer and
        // hides the menu.
        switch (mode) {
            case 0:
                BallMenu hostLocal = host;
                for (int i = 0; i < hostLocal.machineSlots.size(); i++) {
                    ViewGroup slot = hostLocal.machineSlots.get(i);
                    ViewUtils.setBackgroundColorRes(slot, R.color.white_transparent);
                    // The index is copied for each slot and handed to the task, which uses it for
                    // cost, checked state and click handling.
                    int slotIndex = i;
                    ViewGroup item = (ViewGroup) ViewUtils.inflateView(slot, R.layout.layout_menu_item);
                    ViewUtils.setSize(item, -1.0f, -1.0f);

                    // Contents are filled in a task posted to the decor view instead of here,
                    // because MenuItemSetupTask sizes everything from the item's width and height,
                    // which a freshly inflated view may not have yet.
                    ViewUtils.postToDecorView(hostLocal.game,
                            new MenuItemSetupTask(hostLocal, item, slotIndex));
                }
                break;
            default:
                BallMenu hl = host;
                hl.game.timerText.refresh();
                ViewUtils.setInvisible(hl.layout);
                break;
        }
    }
}
