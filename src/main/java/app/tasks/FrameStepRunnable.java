/*
 * Runs one of two jobs chosen at construction: a preference write, or one GL frame driven entirely
 * by GlRenderer's static textures, rect arrays and rotations. The frame path mutates those shared
 * rects and the static ViewUtils.initialValue seed, so each run moves the same rects further and
 * continues the seed sequence from the last run.
 */
package app.tasks;

import android.graphics.Rect;

import animation.Action;
import animation.GlRenderer;
import animation.ViewUtils;

import app.board.Prefs;

/**
 * Kind 0 marks ActivityGame's first level of the current playing mode as seen, so the next level
 * runs its timer and is scored. Any other kind draws one frame, logs how long it took and then
 * drifts the rects unless the layout is fixed.
 */
public final class FrameStepRunnable implements Action {
    public final int kind;

    public FrameStepRunnable(int kind) {
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                // The key's suffix is the stored PlayingMode value, so mode 2 writes
                // "FirstLevelSeen2".
                Prefs.putBoolean("FirstLevelSeen" + Prefs.getInt(0, "PlayingMode"), true);
                break;
            default:
                // startTime is set before clearing, so the logged time covers clearing, both rect
                // draws and disabling the attributes.
                GlRenderer.startTime = System.currentTimeMillis();
                GlRenderer.clearAndDraw();
                GlRenderer.drawRects(GlRenderer.ballTexture, GlRenderer.ballRects, GlRenderer.ballRotations);
                GlRenderer.drawRects(GlRenderer.shipTexture, GlRenderer.shipRects, GlRenderer.shipRotations);
                GlRenderer.disableAttribs();
                StringBuilder builder = new StringBuilder();
                builder.append("Drawing time: ");
                builder.append(System.currentTimeMillis() - GlRenderer.startTime);
                ViewUtils.logMessage(builder.toString());
                Rect[] ballRects = GlRenderer.ballRects;
                // Nudge each rect by a small pseudo-random offset from the shared seed.
                if (!GlRenderer.fixedLayout) {
                    for (Rect rect : ballRects) {
                        int min = 1;
                        int max = 3;
                        // The seed stays in 0..999, so (seed + 1) * 35347 is at most 35,347,000
                        // and fits an int. From seed 0 the draws are 347 and 756, giving offsets
                        // (int)1.694 = 1 and (int)2.512 = 2. Each axis moves by 1 or 2 px, always
                        // right or down.
                        ViewUtils.initialValue = (ViewUtils.initialValue + 1) * 35347 % 1000;
                        float nextFloat = ViewUtils.initialValue / 1000.0F;
                        ViewUtils.initialValue = (ViewUtils.initialValue + 1) * 35347 % 1000;
                        rect.offset((int) ((max - min) * nextFloat + min),
                                (int) ((max - min) * (ViewUtils.initialValue / 1000.0F) + min));
                    }
                }
                Rect[] shipRects = GlRenderer.shipRects;
                if (!GlRenderer.fixedLayout) {
                    int length = shipRects.length;
                    int i = 0;
                    while (i < length) {
                        // Ship rects draw from the seed after the ball rects, so two values are
                        // used per rect in array order.
                        Rect shipRect = shipRects[i];
                        int min = 1;
                        int max = 3;
                        ViewUtils.initialValue = (ViewUtils.initialValue + 1) * 35347 % 1000;
                        float nextFloat = ViewUtils.initialValue / 1000.0F;
                        ViewUtils.initialValue = (ViewUtils.initialValue + 1) * 35347 % 1000;
                        shipRect.offset((int) ((max - min) * nextFloat + min),
                                (int) ((max - min) * (ViewUtils.initialValue / 1000.0F) + min));
                        i++;
                    }
                    break;
                }
                break;
        }
    }
}
