/*
 * Runs one of several actions on the bubble-shooter activity chosen by kind, covering the sound
 * button, level-start screens, the minimum-shots hint banner, skipping to the last level and
 * one-time creation of the particle world, textures and board. Several cases chain further work by
 * scheduling ShooterSetupTask, BubbleShooterTask or more ShooterActionTask instances, either with
 * delays or through the activity's scheduler; kind 10 enqueues kind 1, and kind 1 binds the sound
 * button to kind 5. The cases read and write shared activity fields such as gameState, switcher,
 * effects and fadeAnimator.
 */
package app.tasks;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.TextView;

import animation.Action;
import animation.AnimationScheduler;
import animation.CallbackQueue;
import animation.GlRenderer;
import animation.ViewUtils;

import app.board.Prefs;
import app.bubbles.BubbleBoard;
import app.particles.ParticlePresets;
import app.particles.ParticleWorld;

import com.torletor.bubbleshooterpro.ActivityBubbleShooter;
import com.torletor.bubbleshooterpro.R;

public final class ShooterActionTask implements Action {
    public final int kind;
    public final ActivityBubbleShooter shooter;

    public ShooterActionTask(ActivityBubbleShooter shooter, int kind) {
        this.kind = kind;
        this.shooter = shooter;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0 -> {
                try {
                    // After one second ShooterSetupTask kind 8 shows the first app screen with its
                    // loading bar.
                    ViewUtils.runDelayed(1000, new ShooterSetupTask(shooter, 8));
                } catch (Exception e) {
                    ViewUtils.logException(e);
                }
            }
            case 1 -> {
                ActivityBubbleShooter a = shooter;
                // The icon shows the stored SoundOn flag (default true); each tap then runs kind
                // 5, which passes the negated flag with true instead.
                a.setSoundIcon(R.id.imageSoundButton,
                        Prefs.getBoolean("SoundOn", true), false);
                ViewUtils.setTapAction(a.soundButton, new ShooterActionTask(a, 5));
            }
            case 2 -> ViewUtils.setGone(shooter.imageSkipIntro);
            case 3 -> {
                ActivityBubbleShooter a = shooter;
                ViewUtils.setVisibleIf(a.switcher.switchLayout, false);
                ViewUtils.setInvisible(a.buttonsLayout);
            }
            case 4 -> shooter.updateLevelText();
            case 5 -> {
                ActivityBubbleShooter a = shooter;
                a.setSoundIcon(R.id.imageSoundButton,
                        !Prefs.getBoolean("SoundOn", true), true);
            }
            case 6 -> {
                ActivityBubbleShooter a = shooter;
                // Preferences are saved before gameState is reset and the effects are cleared.
                Prefs.save();
                a.gameState = 1;
                a.effects.clear(false);
                if (ViewUtils.getMemoryUsage(a) > 1000L) ViewUtils.logMessage("Over 1000MB - restarting app");
            }
            case 7 -> {
                ActivityBubbleShooter a = shooter;
                ActivityBubbleShooter.Switcher sw = a.switcher;
                // A board with a base colour gets no special shots; otherwise their chance is 50.
                sw.specialChance = a.gameBoard.hasBaseColor ? 0 : 50;
                // Slots are filled from last to first, each with the switcher's next bubble.
                for (int i = sw.slots.length; --i >= 0; ) {
                    sw.slots[i].setBubble(sw.nextBubble());
                }
                ViewUtils.setVisibleIf(a.switcher.switchLayout, true);
                a.updateLevelText();
                a.hideInfoScreens();
                // Info screens are indexed by level minus one, e.g. level 3 shows child 2; level 1
                // shows its screen only when firstLevel is set, and an index outside the child
                // count shows nothing.
                if (Prefs.getCurrentLevel() != 1 || a.firstLevel) {
                    int idx = Prefs.getCurrentLevel() - 1;
                    if (idx >= 0 && idx < a.infoScreensLayout.getChildCount()) {
                        View info = a.infoScreensLayout.getChildAt(idx);
                        ViewUtils.setVisible(info);
                        info.setAlpha(1f);
                        ViewUtils.setVisible(a.imageSkipIntro);
                        ViewUtils.postRunnable(a.imageSkipIntro,
                                new BubbleShooterTask(a, 9));
                        // Only levels other than 1 get the follow-up tasks on the info screen at 3
                        // and 4 seconds.
                        if (Prefs.getCurrentLevel() != 1) {
                            ViewUtils.runDelayed(3000, new TargetDispatchTask(0, info));
                            ViewUtils.runDelayed(4000, new ViewPostTask(info, 0));
                        }
                    }
                }
                ActivityBubbleShooter.LevelRecords records = a.levelRecords;
                int level = Prefs.getCurrentLevel();
                // valueOr falls back to -1, so the hint appears only for a positive stored
                // record.
                int minShots = records.records.valueOr(level, -1);
                if (minShots > 0) {
                    // The banner starts one full width off the left edge and animates over one
                    // second to a tenth of its width off-screen, e.g. width 300 goes from x -300
                    // to -30; SlideOutTask runs at 3 s and ShooterSetupTask kind 7 hides it at 4
                    // s.
                    float slide = ViewUtils.getViewWidth(a.levelHintLayout);
                    // The text shows the record followed by Shot or Shots, e.g. 1 gives Shot and 3
                    // gives Shots.
                    ViewUtils.setVisible(a.levelHintLayout);
                    a.levelHintLayout.setAlpha(1f);
                    a.levelHintLayout.setX(-slide);
                    ((TextView) a.findViewById(R.id.textLevelHintPart2)).
                            setText(String.valueOf(minShots));
                    ((TextView) a.findViewById(R.id.textLevelHintPart3)).
                            setText("Shot" + (minShots > 1 ? "s" : ""));
                    a.fadeAnimator = ObjectAnimator.ofFloat(a.levelHintLayout,
                            "x", -slide * 0.1f);
                    a.fadeAnimator.setDuration(1000L);
                    a.fadeAnimator.setRepeatCount(0);
                    a.fadeAnimator.start();
                    ViewUtils.runDelayed(3000, new SlideOutTask(a, slide));
                    ViewUtils.runDelayed(4000, new ShooterSetupTask(a, 7));
                }
            }
            case 8 -> {
                ActivityBubbleShooter a = shooter;
                ViewUtils.setGone(a.levelHintLayout);
                Animator am = a.fadeAnimator;
                // A running banner animation is ended early and its field cleared; a null animator
                // is skipped.
                if (am != null) {
                    am.end();
                    a.fadeAnimator = null;
                }
            }
            case 9 -> {
                ActivityBubbleShooter a = shooter;
                // Sets the current level to one past the number of info screens, e.g. 20 screens
                // store level 21, then raises MaxLevelSeen (default 1) if that level is higher.
                Prefs.putInt(a.infoScreensLayout.getChildCount() + 1, "CurrentLevel");
                int max = Prefs.getCurrentLevel();
                if (max > Prefs.getInt(1, "MaxLevelSeen")) {
                    Prefs.putInt(max, "MaxLevelSeen");
                }
                a.gameState = 1;
                ViewUtils.setGone(a.imageSkipIntro);
            }
            case 10 -> {
                ActivityBubbleShooter a = shooter;
                // All of the setup runs only while effects is null, so calls after the first do
                // nothing.
                if (a.effects == null) {
                    // The global animation list is cleared before the particle world and callback
                    // queue are added to it.
                    AnimationScheduler.clear();
                    // An existing effectsManager is reused; only a missing one is created.
                    if (a.effectsManager == null) {
                        a.effectsManager = new ParticlePresets(a);
                    }
                    AnimationScheduler.add(a.effects = new ParticleWorld(
                            a.effectsManager.sounds, a.glRenderer));
                    a.scheduler.enqueue(new ShooterActionTask(a, 1));
                    AnimationScheduler.add(a.callbackQueue = new CallbackQueue());
                    a.guideTexture = GlRenderer.loadTexture(ViewUtils.drawableToBitmap(a, R.drawable.smoke_02));
                    a.outlineTexture = GlRenderer.loadTexture(ViewUtils.drawableToBitmap(a, R.drawable.shape_frame3));
                    a.lineTexture = GlRenderer.loadTexture(ViewUtils.drawableToBitmap(a, R.drawable.beam04));
                    a.pathTexture = GlRenderer.loadTexture(ViewUtils.drawableToBitmap(a, R.drawable.beam05));
                    a.wallTexture = GlRenderer.loadTexture(ViewUtils.drawableToBitmap(a, R.drawable.circle_03));
                    a.highlightTexture = GlRenderer.loadTexture(ViewUtils.drawableToBitmap(a, R.drawable.circle_01));
                    a.dangerTexture = GlRenderer.loadTexture(ViewUtils.drawableToBitmap(a, R.drawable.circle_white));
                    a.glowTexture = GlRenderer.loadTexture(ViewUtils.drawableToBitmap(a, R.drawable.circle_gradient));
                    a.sparkTexture = GlRenderer.loadTexture(ViewUtils.drawableToBitmap(a, R.drawable.circle_white_boundary));
                    a.shadowTexture = GlRenderer.loadTexture(ViewUtils.drawableToBitmap(a, R.drawable.you_win2));
                    a.hintTexture = GlRenderer.loadTexture(ViewUtils.drawableToBitmap(a, R.drawable.hand_touch3));
                    a.starTextureGood = GlRenderer.loadTexture(ViewUtils.drawableToBitmap(a, R.drawable.star_gold));
                    a.starTextureBad = GlRenderer.loadTexture(ViewUtils.drawableToBitmap(a, R.drawable.star04));
                    a.bubbleTypes = a.new BubbleTypes();
                    // ShooterSetupTask kind 1 on the scheduler creates the switcher and lays out
                    // the button bar.
                    a.scheduler.enqueue(new ShooterSetupTask(a, 1));
                    if (a.route == null) a.route = a.new Route();
                    // The board spans the full GL surface width and 60% of its height, e.g. a
                    // 1000-pixel surface gives a 600-pixel board.
                    a.gameBoard = new BubbleBoard(a, GlRenderer.surfaceWidth,
                            (int) (GlRenderer.surfaceHeight * 0.6f));
                    a.gameState = 1;
                }
            }
            case 11 -> ViewUtils.sendContactEmail(shooter);
            // Any kind above 11 hides the privacy policy panel.
            default -> ViewUtils.setGone(shooter.findViewById(R.id.layoutPrivacyPolicyContent));
        }
    }
}
