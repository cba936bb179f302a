/*
 * Runs one of several setup and teardown actions on the bubble-shooter activity, chosen by kind,
 * including leaving the level-select map, building the switcher and button bar, the first app
 * screen with its loading bar, and a guarded game update. Leaving the map with a chosen level
 * resets shared state in a fixed order: preferences, effects, callback queue, scheduler queue,
 * then the global animation list. Kind 6 blocks its thread for two seconds before enqueueing
 * BubbleShooterTask kind 10 on the activity's scheduler.
 */
package app.tasks;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;

import animation.Action;
import animation.AnimationScheduler;
import animation.GlRenderer;
import animation.ViewUtils;

import app.board.Prefs;
import app.bubbles.FloatingBubbles;

import com.torletor.bubbleshooterpro.ActivityBubbleShooter;
import com.torletor.bubbleshooterpro.R;

public final class ShooterSetupTask implements Action {
    public final int kind;
    public final ActivityBubbleShooter shooter;

    public ShooterSetupTask(ActivityBubbleShooter shooter, int kind) {
        this.kind = kind;
        this.shooter = shooter;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0 -> {
                ActivityBubbleShooter a = shooter;
                int level = a.levelSelectMap.lastLevel;
                // A lastLevel of -1 skips the reset, but the map is still released below.
                if (level != -1) {
                    Prefs.putInt(level, "CurrentLevel");
                    int max = Prefs.getCurrentLevel();
                    if (max > Prefs.getInt(1, "MaxLevelSeen")) {
                        Prefs.putInt(max, "MaxLevelSeen");
                    }
                    a.gameState = 1;
                    a.effects.clear(false);
                    // Each queue is cleared while holding its own lock; the scheduler queue is
                    // emptied by unlinking its head until size reaches 0.
                    synchronized (a.callbackQueue) {
                        a.callbackQueue.tasks.clear();
                    }
                    synchronized (a.scheduler) {
                        synchronized (a.scheduler.queue) {
                            while (a.scheduler.queue.size > 0) {
                                a.scheduler.queue.unlink(a.scheduler.queue.head);
                            }
                        }
                    }
                    // The global list is rebuilt with only the effects world and callback queue,
                    // dropping anything else added earlier.
                    AnimationScheduler.clear();
                    AnimationScheduler.add(a.effects);
                    AnimationScheduler.add(a.callbackQueue);
                    ViewUtils.setVisibleIf(a.switcher.switchLayout, false);
                    a.switcher.reset();
                }
                // levelSelectMap must be non-null here. It is dropped after stopping.
                a.levelSelectMap.release();
                a.levelSelectMap = null;
                a.paused = false;
            }
            case 1 -> {
                ActivityBubbleShooter a = shooter;
                ViewUtils.setVisibleIf((a.switcher = a.new Switcher()).switchLayout, false);
                View bl = a.buttonsLayout;
                ActivityBubbleShooter.Switcher sw = a.switcher;
                // Places the bar below the switcher: 2% of screen height plus half a bubble, 1.1
                // bubbles and the surface height; e.g. screen 2000, bubble 100, surface 1200 gives
                // 40 + (int)(50 + 1310) = 1400.
                bl.setY(ViewUtils.getScreenHeight() * 0.02f +
                        (int) (sw.bubbleSize * 0.5f + (1.1f * sw.bubbleSize + GlRenderer.surfaceHeight)));
                View bl2 = a.buttonsLayout;
                ViewGroup.LayoutParams lp = bl2.getLayoutParams();
                // The bar then fills the rest of the screen, e.g. 2000 - 1400 = 600 pixels.
                lp.height = (int) (ViewUtils.getScreenHeight() - a.buttonsLayout.getY());
                bl2.setLayoutParams(lp);
                ViewUtils.setVisible(a.buttonsLayout);
            }
            case 2 -> shooter.toggleSound();
            case 3 -> shooter.resolveBoard();
            // After 500 ms on the callback queue, ShooterActionTask kind 6 saves preferences and
            // resets gameState.
            case 4 -> shooter.callbackQueue.schedule(500L, new ShooterActionTask(shooter, 6));
            case 5 -> {
                ActivityBubbleShooter a = shooter;
                ViewUtils.setVisibleIf(a.switcher.switchLayout, false);
                a.hideInfoScreens();
                ViewUtils.setVisible(a.buttonsLayout);
                a.updateLevelText();
            }
            case 6 -> {
                ActivityBubbleShooter a = shooter;
                // wait before handing the next step to the scheduler
                try {
                    // An interrupt ends the sleep early and is ignored, so the enqueue still
                    // happens.
                    Thread.sleep(2000);
                } catch (InterruptedException ignored) {
                }
                a.scheduler.enqueue(new BubbleShooterTask(a, 10));
            }
            case 7 -> {
                ActivityBubbleShooter a = shooter;
                ViewUtils.setGone(a.levelHintLayout);
                a.fadeAnimator = null;
            }
            case 8 -> {
                ActivityBubbleShooter a = shooter;
                ConstraintLayout l = a.findViewById(R.id.layoutFirstAppScreen);
                ViewUtils.setVisible(l);
                // One unscaled bitmap per bubble colour feeds the floating-bubble background.
                Bitmap[] bitmaps = new Bitmap[6];
                bitmaps[0] = ViewUtils.decodeBitmapUnscaled(a, R.drawable.bubbles5_blue);
                bitmaps[1] = ViewUtils.decodeBitmapUnscaled(a, R.drawable.bubbles5_green);
                bitmaps[2] = ViewUtils.decodeBitmapUnscaled(a, R.drawable.bubbles5_orange);
                bitmaps[3] = ViewUtils.decodeBitmapUnscaled(a, R.drawable.bubbles5_purple);
                bitmaps[4] = ViewUtils.decodeBitmapUnscaled(a, R.drawable.bubbles5_red);
                bitmaps[5] = ViewUtils.decodeBitmapUnscaled(a, R.drawable.bubbles5_yellow);
                FloatingBubbles fb = new FloatingBubbles(
                        (ConstraintLayout) l.findViewById(R.id.layoutFloatingBubblesParent), bitmaps);
                View view1 = l.findViewById(R.id.layoutPlayButton);
                ViewUtils.setInvisible(view1);
                ViewUtils.setOnClickAction(view1, new MenuSetupTask(a, l, fb, 0));
                ProgressBar pb = l.findViewById(R.id.progressBar);
                pb.setProgress(0);
                ViewUtils.setVisible(pb);
                // Schedules 99 LevelSetupTask steps 30 ms apart (30 ms to 2970 ms) for the
                // progress bar; UiUpdateTask with the play button and bar runs at 3000 ms, after
                // the last step.
                for (int i = 1; i < 100; i++) {
                    ViewUtils.runDelayed(i * 30, new LevelSetupTask(i, 1, pb));
                }
                ViewUtils.runDelayed(3000, new UiUpdateTask(view1, 0, pb));
            }
            case 9 -> {
                try {
                    ActivityBubbleShooter a = shooter;
                    // The update is skipped while paused, and any exception is logged rather than
                    // thrown.
                    if (!a.paused) a.updateGame();
                } catch (Exception e) {
                    ViewUtils.logException(e);
                }
            }
            case 10 -> ViewUtils.shareApp(shooter);
            // Any kind above 10 shows the about panel.
            default -> ViewUtils.setVisible(shooter.findViewById(R.id.layoutAboutContent));
        }
    }
}
