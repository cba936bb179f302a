/*
 * Back-press handler, enabled from construction, that ends the whole process with exit status
 * zero.
 */
package animation;

import androidx.activity.OnBackPressedCallback;

public final class ExitBackCallback extends OnBackPressedCallback {
    public ExitBackCallback() {
        super(true);
    }

    @Override
    public final void handleOnBackPressed() {
        System.exit(0);
    }
}
