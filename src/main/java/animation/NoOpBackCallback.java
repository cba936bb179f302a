/*
 * A back-press callback, enabled from construction, that ignores every back press.
 */
package animation;

import androidx.activity.OnBackPressedCallback;

public final class NoOpBackCallback extends OnBackPressedCallback {
  public NoOpBackCallback() {
    super(true);
  }

  @Override
  public final void handleOnBackPressed() {
    // no-op
  }
}
