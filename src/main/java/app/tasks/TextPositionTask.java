/*
 * Sizes a text view from the Switcher's bubbleSize and places it vertically around baseY. The
 * width is twice the bubble size and the height is one bubble size, both truncated to int.
 */
package app.tasks;

import android.widget.TextView;

import animation.Action;
import animation.ViewUtils;

import com.torletor.bubbleshooterpro.ActivityBubbleShooter;

public final class TextPositionTask
		implements Action {

	public final ActivityBubbleShooter.Switcher owner;
	public final TextView textView;
	public final float baseY;

	public TextPositionTask(ActivityBubbleShooter.Switcher owner,TextView textView,
				float baseY) {
		this.owner    = owner;
		this.textView = textView;
		this.baseY    = baseY;
	}

	@Override public final void run() {
		float size = owner.bubbleSize;
		float height = (int) (1.0F * size);
		ViewUtils.setSize(this.textView,(int) (size * 2.0F),height);
		// For bubbleSize 40 and baseY 200, the height is 40 and y becomes 220 - 20 = 200, so the
		// text is centred on 1.1 × baseY.
		this.textView.setY(this.baseY * 1.1F - height * 0.5F);
	}
}
