/*
 * Runs when one bubble's flight ends. It counts the flight down on the shared Switcher, shows the
 * two real bubble slots again, and stops and hides the ghost bubble that flew. Every task of a
 * batch shares owner.flightCount, so the gameState change happens once, in whichever task finishes
 * last.
 */
package app.tasks;

import animation.Action;
import animation.ViewUtils;

import com.torletor.bubbleshooterpro.ActivityBubbleShooter;

public final class AnimationEndTask
		implements Action {

	public final ActivityBubbleShooter.Switcher owner;
	public final boolean endFlag;
	public final ActivityBubbleShooter.BubbleSlot left;
	public final ActivityBubbleShooter.BubbleSlot right;
	public final int index;

	public AnimationEndTask(ActivityBubbleShooter.Switcher owner,boolean endFlag,ActivityBubbleShooter.BubbleSlot left,
				ActivityBubbleShooter.BubbleSlot right,int index) {
		this.owner    = owner;
		this.endFlag  = endFlag;
		this.left     = left;
		this.right    = right;
		this.index    = index;
	}

	@Override public final void run() {
		// Every task decrements flightCount. Only the last one to finish changes the game state,
		// and only when it carries endFlag.
		if (--owner.flightCount == 0 && this.endFlag) {
			ActivityBubbleShooter shooter = owner.owner;
			// gameState becomes 5 when firstLevel is set, otherwise 3.
			shooter.gameState = shooter.firstLevel ? 5 : 3;
		}
		ViewUtils.setVisibleIf(this.left.image,true);
		ViewUtils.setVisibleIf(this.right.image,true);
		// index picks the ghost holder in owner.ghostHolders that this flight used.
		ActivityBubbleShooter.MovableBubbleHolder slot = owner.ghostHolders[this.index];
		ActivityBubbleShooter.AnimatorHolder holder = slot.flyAnimation;
		// The fly animator is cancelled and cleared before the ghost is hidden, so it cannot keep
		// moving the hidden image. A null holder is skipped.
		if (holder != null) {
			holder.animator.cancel();
			slot.flyAnimation = null;
		}
		ViewUtils.setInvisible(slot.image);
	}
}
