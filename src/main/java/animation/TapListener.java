/*
 * Runs an Action on each touch-down and consumes that event.
 */
package animation;

import android.view.MotionEvent;
import android.view.View;

public final class TapListener implements View.OnTouchListener {

  public final Action onTap;
  public final Action onTapFallback;

  public TapListener(Action onTap) {
    this.onTap = onTap;
    this.onTapFallback = null;
  }

  @Override
  public final boolean onTouch(View view, MotionEvent event) {

    // Returning false leaves move and up events to other handlers.
    if (event.getAction() != MotionEvent.ACTION_DOWN) {
      return false;
    }

    try {

      if (onTap != null) {
        onTap.run();
      }

    } catch (Exception e) {
      ViewUtils.logException(e);
    }

    // Reports the event handled even when onTap is null or throws.
    return true;
  }
}
