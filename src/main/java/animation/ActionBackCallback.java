/*
 * Back-press handler, enabled from construction, that runs the task it was given on each back
 * press and logs any exception instead of letting it escape.
 */
package animation;

import androidx.activity.OnBackPressedCallback;

import app.tasks.BubbleShooterTask;

public final class ActionBackCallback extends OnBackPressedCallback {

    public final Action action;

    public ActionBackCallback(BubbleShooterTask action) {
        super(true);
        this.action = action;
    }

    @Override
    public final void handleOnBackPressed() {
        try {
            action.run();
        }
        catch (Exception ex) {
            ViewUtils.logException(ex);
        }
    }
}
