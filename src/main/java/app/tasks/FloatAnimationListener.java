/*
 * Bridges a ValueAnimator to an AnimatorHolder. On every frame it copies the animated value into
 * target.progress and then runs action, which can read that progress. Exceptions are logged rather
 * than escaping the update callback.
 */
package app.tasks;

import android.animation.ValueAnimator;

import animation.Action;
import animation.ViewUtils;

import com.torletor.bubbleshooterpro.ActivityBubbleShooter;

public final class FloatAnimationListener
		implements ValueAnimator.AnimatorUpdateListener {

	public final ActivityBubbleShooter.AnimatorHolder target;
	public final Action action;

	public FloatAnimationListener(ActivityBubbleShooter.AnimatorHolder target,
								 Action action) {
		this.target   = target;
		this.action   = action;
	}

	@Override public final void onAnimationUpdate(ValueAnimator animation) {
		try {
			// The animator must produce Float values, as ValueAnimator.ofFloat does. progress is
			// set before action runs, so action sees the current frame.
			this.target.progress = (Float) animation.getAnimatedValue();
			this.action.run();
		} catch (Exception e) {
			ViewUtils.logException(e);
		}
	}
}
