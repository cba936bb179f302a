/*
 * Runs one of six actions chosen by kind, casting target and argument to the types that action
 * expects. All three fields are fixed at construction, so an instance can be built now and run
 * later. Passing a non-null object of the wrong type for the kind fails with a ClassCastException
 * only when run is called.
 */
package app.tasks;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import animation.Action;
import animation.UnityAdsManager;
import animation.MessageBox;
import animation.PathMotion;
import animation.ViewUtils;

import com.torletor.bubbleshooterpro.ActivityBubbleShooter;
import com.torletor.bubbleshooterpro.ActivityTestingParticleSystem;

public final class DispatchTask implements Action {
    public final int kind;
    public final Object target;
    public final Object argument;

    public DispatchTask(Object target, int kind, Object argument) {
        this.target = target;
        this.kind = kind;
        this.argument = argument;
    }

    // kind selects which action runs with target and argument
    @Override
    public final void run() {
        switch (kind) {
            case 0 -> {
                ActivityBubbleShooter o = (ActivityBubbleShooter) target;
                View v = (View) argument;
                // The given view is hidden first, then the pause flag is cleared before the
                // settings editor opens.
                ViewUtils.setGone(v);
                o.paused = false;
                o.showSettingsEditor();
            }
            case 1 -> {
                ActivityBubbleShooter.BubbleSlot s = (ActivityBubbleShooter.BubbleSlot) target;
                ActivityBubbleShooter.Bubble b = (ActivityBubbleShooter.Bubble) argument;
                // Both bitmap and rotation are copied, so the slot shows the bubble's look and its
                // angle together.
                s.image.setImageBitmap(b.bitmap);
                s.image.setRotation(b.angle);
            }
            case 2 -> {
                ActivityBubbleShooter.MovableBubbleHolder holder = (ActivityBubbleShooter.MovableBubbleHolder) target;
                PathMotion path = (PathMotion) argument;
                // The distance is progress scaled by the path length, e.g. 0.25 × 400 = 100.
                path.applyToView(holder.image,
                        holder.flyAnimation.progress * path.totalLength(), false);
            }
            case 3 -> {
                ActivityTestingParticleSystem o = (ActivityTestingParticleSystem) target;
                ImageView iv = (ImageView) argument;
                // With pendingIndex at -1, ParticleActionTask's frame step neither takes its
                // pendingIndex == 0 branch nor decrements, so it keeps drawing with true;
                // presetPos is restored from lastPresetPos for the next selectPreset.
                o.pendingIndex = -1;
                ViewUtils.setImageResource(iv, android.R.drawable.ic_media_pause);
                o.needsRefresh = true;
                o.presetPos = o.lastPresetPos;
            }
            case 4 -> {
                UnityAdsManager l = (UnityAdsManager) target;
                Activity a = (Activity) argument;
                l.initialize(a);
            }
            default -> {
                // Target may be null, and then only the box is dismissed; argument is dismissed
                // without a null check, so it must be a MessageBox.
                Action a = (Action) target;
                MessageBox mb = (MessageBox) argument;
                if (a != null) a.run();
                mb.dismiss();
            }
        }
    }
}
