package com.torletor.bubbleshooterpro;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import animation.Action;
import animation.ViewUtils;

/**
 * Runs the action when the animator ends, also after cancel(), which ends it too.
 */
public final class AnimatorEndListener extends AnimatorListenerAdapter {
    public final Action action;

    public AnimatorEndListener(Action action) {
        this.action = action;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        try {
            action.run();
        } catch (Exception e) {
            ViewUtils.logException(e);
        }
    }
}
