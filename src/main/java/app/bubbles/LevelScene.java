/*
 * Runs one of four deferred jobs chosen by kind, with the three untyped Object fields cast to
 * whatever that job needs. Kind 0 starts a background thread for a board refresh, and kind 1
 * builds and queues the explosion for a power bubble. Kind 2 fills the win screen with score, best
 * score, star animations and the next button, and every other kind loads a banner ad into a
 * container. The caller must pass objects of the types each branch casts to, or run() throws
 * ClassCastException.
 */
package app.bubbles;

import app.board.Prefs;
import app.board.WinInfo;

import android.icu.text.NumberFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import animation.Action;
import animation.CallbackQueue;
import animation.ChainedTask;
import animation.SafeRunnable;
import animation.UnityAdsManager;
import animation.ViewUtils;

import app.particles.ColorGradient;
import app.particles.FrameAnimation;
import app.particles.ParticleLayer;
import app.particles.EmitterState;
import app.particles.ParticlePresets;

import app.tasks.UiUpdateTask;

import mapping.TypeCodeMapper;

import com.torletor.bubbleshooterpro.ActivityGame;
import com.torletor.bubbleshooterpro.R;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;

/** Deferred task; {@code kind} selects which of its jobs {@link #run()} performs. */
public final class LevelScene implements Action {
    /**
     * 0, 1 and 2 select their own branch; every other value falls to the banner branch.
     */
    public final int kind;
    /**
     * The three values depend on kind: board, queue and finish action for 0; board and bubble for
     * 1; WinInfo, root view and activity for 2; ads manager, placement id and container otherwise.
     */
    public final Object first;
    public final Object second;
    public final Object third;

    /**
     * The selector comes last, after the three values it governs.
     */
    public LevelScene(final Object firstValue, final Object secondValue, final Object thirdValue, final int which) {
        kind = which;
        first = firstValue;
        second = secondValue;
        third = thirdValue;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                final BubbleBoard bubbleBoard = (BubbleBoard) first;
                final CallbackQueue floodRunner = (CallbackQueue) second;
                final Action onFinish = (Action) third;
                // The refresh runs with mode 1 on a new thread, so this branch returns at once and
                // onFinish is left to the task rather than called here.
                final BoardRefreshTask reassignTask = new BoardRefreshTask(bubbleBoard, floodRunner, onFinish, 1);
                // SafeRunnable wraps the task with mode 2 before it is handed to the thread.
                final Thread thread = new Thread(new SafeRunnable(2, reassignTask));
                // The name only labels the thread, for example in thread dumps.
                thread.setName("SliceThread");
                thread.start();
                return;
                }
            case 1: {
                final BubbleBoard bubbleBoard = (BubbleBoard) first;
                final Bubble bubble = (Bubble) second;
                ParticleLayer effect = null;
                // The cases use the mapped code, not the raw power; a code outside 1 to 6 leaves
                // effect null.
                switch (TypeCodeMapper.map(bubble.info.power)) {
                    case 3:
                        {
                            // Power code 3 gives a central burst plus star sparks coloured from
                            // the board's brightened colour.
                            effect = new ParticleLayer(bubbleBoard.activity);
                            effect.lifetimeRange.setMin(1000f);
                            effect.startPosition.set(bubble.position);
                            effect.startScale = 10f;
                            effect.endScale = 10f;
                            effect.shape = 2;
                            effect.evenLayout = true;
                            effect.positionJitter = 2.5f;
                            effect.evenAngles = true;
                            effect.startSoundId = ParticlePresets.explodeSoundId05;
                            ParticleLayer burst = bubbleBoard.createBurstEffect();
                            effect.addChild(burst);

                            ParticleLayer starLayer = effect.createChild();
                            starLayer.lifetimeRange.setMin(2000f);
                            starLayer.lifetimeRange.setVariance(1000f);
                            // A single burst of 60 star emitters rather than a steady rate.
                            starLayer.startBurstCount = 60f;
                            starLayer.moveSpeedRange.range.setMin(120f);
                            starLayer.moveSpeedRange.range.setMax(90f);
                            starLayer.moveSpeedRange.setUniformCurve(BubbleBoard.toFloatArray(1.0, 0.4));
                            starLayer.rotation = 0.01f;
                            starLayer.turnRange.range.setMin(0f);
                            starLayer.turnRange.range.setMax(20f);
                            // Turn values 0, 0.2, 1, -1, 1 sit at points 0, 0.6, 0.7, 0.8, 1.0, so
                            // the stars fly almost straight and then swing one way and back late
                            // in their life.
                            starLayer.turnRange.setCurvePoints(
                                BubbleBoard.toFloatArray(0.0, 0.2, 1.0, -1.0, 1.0),
                                BubbleBoard.toFloatArray(0.0, 0.6, 0.7, 0.8, 1.0));
                            starLayer.scaleX.setUniformCurve(BubbleBoard.toFloatArray(0.5, 1.0, 0.5));

                            ColorGradient gradient = starLayer.systemColors;
                            gradient.resourceIds = true;
                            gradient.setColors(bubbleBoard.brightenedColor());

                            FrameAnimation starItem = starLayer.createItem();
                            starItem.emitRateRange.setMin(30f);
                            starItem.lifetimeRange.setMin(1000f);
                            starItem.lifetimeRange.setVariance(1000f);
                            starItem.addFrameId(bubbleBoard.activity.highlightTexture);
                            starItem.startScale = 12f;
                            starItem.endScale = 12f;
                            starItem.directionMode = 4;
                            starItem.directionRange.setMin(0f);
                            // A 360 spread from direction 0 sends the sparks in every direction.
                            starItem.directionSpreadRange.setMin(360f);
                            // The X scale starts at 5.0 and drops to 1.0 by point 0.2, giving a
                            // short streak that then settles.
                            starItem.scaleXRange.setCurvePoints(BubbleBoard.toFloatArray(5.0, 1.0, 1.0), BubbleBoard.toFloatArray(0.0, 0.2, 1.0));
                            starItem.glowRange.setMin(25f);
                            starItem.colorSourceMode = 4;
                        }
                        break;
                    case 1:
                    case 2:
                        {
                            effect = new ParticleLayer(bubbleBoard.activity);
                            effect.lifetimeRange.setMin(1000f);
                            effect.startScale = 150f;
                            effect.endScale = 150f;
                            effect.shape = 2;
                            effect.evenLayout = true;
                            effect.positionJitter = 1.5f;
                            effect.startPosition.set(bubble.position);
                            effect.startSoundId = ParticlePresets.explodeSoundId05;
                            ParticleLayer burst = bubbleBoard.createBurstEffect();
                            effect.addChild(burst);

                            // The raw power, not the mapped code, separates the two variants:
                            // mapped codes 1 and 2 share this branch, and only raw power 3 counts
                            // as wild.
                            int typeId = bubble.info.power;
                            final boolean isWild = (typeId == 3);
                            // sumSteps receives this count for the ring layer's startBurstCount.
                            int ringCount = 6;
                            float baseAngle = 0.04f;
                            // The wild variant uses 0.04 for rotation, 3.5 for gravityYRange and 1.5 as
                            // the minimum ring size; the other uses 0.02, 2.5 and 0.8.
                            if (!isWild) {
                                baseAngle = 0.02f;
                            }
                            ParticleLayer ringLayer = effect.createChild();
                            // sumSteps(6) supplies the count here, where the star branch used a
                            // literal 60.
                            ringLayer.startBurstCount = EmitterState.sumSteps(ringCount);
                            ringLayer.lifetimeRange.setMin(1000f);
                            ringLayer.lifetimeRange.setVariance(300f);
                            ringLayer.shape = 3;
                            ringLayer.evenLayout = true;
                            ringLayer.moveSpeedRange.range.setMin(5f);
                            ringLayer.moveSpeedRange.setCurvePoints(
                                BubbleBoard.toFloatArray(3.0, 0.5, 0.3),
                                BubbleBoard.toFloatArray(0.0, 0.2, 1.0));
                            float exploded = 2.5f;
                            if (isWild) {
                                exploded = 3.5f;
                            }
                            ringLayer.gravityYRange.setMin(exploded);
                            ringLayer.rotation = baseAngle;
                            ringLayer.directionMode = 5;
                            ringLayer.scaleX.range.setMin(1f);
                            ringLayer.scaleX.setUniformCurve(BubbleBoard.toFloatArray(0.3, 0.8, 0.2));
                            ringLayer.childSpeedRange.range.setMin(1f);
                            ringLayer.childSpeedRange.setUniformCurve(BubbleBoard.toFloatArray(1.0, 0.1));
                            ringLayer.emitCountRange.setUniformCurve(BubbleBoard.toFloatArray(1.7, 0.5));

                            ColorGradient gradient = ringLayer.systemColors;
                            gradient.resourceIds = true;
                            gradient.setColors(bubbleBoard.brightenedColor());

                            FrameAnimation ringItem = ringLayer.createItem();
                            ringItem.emitRateRange.setMin(45f);
                            ringItem.lifetimeRange.setMin(1000f);
                            ringItem.lifetimeRange.setVariance(600f);
                            ringItem.startScale = 15f;
                            ringItem.endScale = 15f;
                            ringItem.addFrameId(bubbleBoard.activity.wallTexture);

                            float ringSize;
                            if (isWild) {
                                ringSize = 1.5f;
                            } else {
                                ringSize = 0.8f;
                            }
                            ringItem.moveSpeedRange.range.setMin(ringSize);
                            ringItem.moveSpeedRange.setUniformCurve(BubbleBoard.toFloatArray(1.0, 0.2, 0.2));
                            ringItem.gravityYRange.range.setMin(1f);
                            ringItem.gravityYRange.setMax(0.5f);
                            ringItem.scaleXRange.setMin(0.8f);
                            ringItem.spriteAlphaRange.range.setMin(1f);
                            ringItem.spriteAlphaRange.setCurvePoints(
                                BubbleBoard.toFloatArray(1.0, 1.0, 0.0),
                                BubbleBoard.toFloatArray(0.0, 0.7, 1.0));
                            ringItem.glowRange.setMin(15f);
                            ringItem.colorSourceMode = 4;
                        }
                        break;
                    case 4:
                        // Cases 4 to 6 differ only in the first argument to createBeamEffect: 90,
                        // 30 or -30.
                        effect = bubbleBoard.createBeamEffect(90f, bubble.position);
                        break;
                    case 5:
                        effect = bubbleBoard.createBeamEffect(30f, bubble.position);
                        break;
                    case 6:
                        effect = bubbleBoard.createBeamEffect(-30f, bubble.position);
                        break;
                }
                // Every case ends here, so each branch only has to leave its layer in effect.
                bubbleBoard.activity.addEmitter(effect);
                return;
                }
            case 2: {
                {
                    final WinInfo winInfo = (WinInfo) first;
                    final ViewGroup root = (ViewGroup) second;
                    final ActivityGame activity = (ActivityGame) third;

                    // The game comes from winInfo; the activity in third is only used by the next
                    // button.
                    final ActivityGame game = winInfo.game;
                    final boolean isNewRecord;
                    // A zero timerText.count has no score to compute, so score and
                    // previousBest are set to the -1 sentinel and no record is possible.
                    if (game.timerText.count == 0) {
                        isNewRecord = false;
                        winInfo.isNewRecord = false;
                        winInfo.previousBest = winInfo.score = -1;
                    } else {
                        // This uses integer division, so shotCount 150 with count 60 gives 150 *
                        // 10000 / 60 = 25000. shotCount must stay below 214748 for the product to
                        // fit in an int.
                        winInfo.score = game.levelController.shotCount * 10000 / game.timerText.count;
                        // -1 comes back when no best score has been stored.
                        winInfo.previousBest = Prefs.getInt(-1, "BestScore");
                        // With no stored best past level 2, the current score is saved first and
                        // so cannot be a record: a score of 25000 gives previousBest 25000 and
                        // newRecord false. At levels 1 and 2 with nothing stored, previousBest
                        // stays -1, so any score above -1 counts as a new record.
                        if ((winInfo.previousBest == -1) && (Prefs.getLevel() > 2)) {
                            final int score = winInfo.score;
                            winInfo.previousBest = score;
                            Prefs.putInt(score, "BestScore");
                        }
                        // Strictly greater is needed, so tying the best is not a record.
                        final boolean newRecord = (winInfo.previousBest < winInfo.score);
                        winInfo.isNewRecord = newRecord;
                        if (newRecord) {
                            final int newScore = winInfo.score;
                            winInfo.previousBest = newScore;
                            // The stored best moves to the new score only here or in the
                            // first-save case above.
                            Prefs.putInt(newScore, "BestScore");
                        }
                        isNewRecord = winInfo.isNewRecord;
                    }

                    // One pass for a normal win, four for a record.
                    int stars = 1;
                    if (isNewRecord) {
                        stars = 4;
                    }
                    int y = 0;
                    // Each pass schedules the three star views 400 apart in the order star3,
                    // star1, star2, and the delays carry over from the previous pass. One pass
                    // gives 400, 800 and 1200; four passes give twelve tasks ending at 4800.
                    for (int index = 0; index < stars; index++) {
                        y += 400;
                        int delay = y;
                        ChainedTask chainedTask = new ChainedTask(R.id.imageStar3, 2, winInfo);
                        ViewUtils.runDelayed(delay, chainedTask);
                        y += 400;
                        delay = y;
                        chainedTask = new ChainedTask(R.id.imageStar1, 2, winInfo);
                        ViewUtils.runDelayed(delay, chainedTask);
                        y += 400;
                        delay = y;
                        chainedTask = new ChainedTask(R.id.imageStar2, 2, winInfo);
                        ViewUtils.runDelayed(delay, chainedTask);
                    }

                    {
                        // The level is read from Prefs when the screen is filled.
                        String text = "LEVEL " + Prefs.getLevel();
                        // The -1 sentinel from a zero count shows the plain message instead of
                        // score lines.
                        if (winInfo.score != -1) {
                            // NumberFormat groups digits for the default locale, so 25000 may show
                            // as 25,000.
                            text = text + "\n\nScore: " + NumberFormat.getInstance().format(winInfo.score);
                            // After a new record previousBest equals the score, so both lines show
                            // the same number.
                            if (winInfo.previousBest != -1) {
                                text = text + "\nBest: " + NumberFormat.getInstance().format(winInfo.previousBest);
                            }
                        }
                        else {
                            text = text + "\n\nWell Done!";
                        }
                        ((TextView) root.findViewById(R.id.textWinningLevel)).setText(text);
                    }

                    // Looked up on the game activity rather than root, and shown only for a new
                    // record.
                    ViewUtils.setVisibleIf(winInfo.game.findViewById(R.id.imageNewRecord), isNewRecord);

                    View nextButton = root.findViewById(R.id.layoutNext);
                    // Clicking Next runs UiUpdateTask with mode 4 on the same root and activity.
                    ViewUtils.setOnClickAction(nextButton, new UiUpdateTask(root, 4, activity));
                }
                return;
                }
            default: {
                {
                    // The ad branch's inputs; any kind other than 0, 1 or 2 arrives here.
                    final UnityAdsManager adsManager = (UnityAdsManager) first;
                    final String placementId = (String) second;
                    final ViewGroup container = (ViewGroup) third;

                    // Built on the ads manager's activity at the fixed 320 by 50 size.
                    final BannerView bannerView = new BannerView(
                        adsManager.activity,
                        placementId,
                        new UnityBannerSize(320, 50));
                    // The listener is attached before load so it receives the load's outcome.
                    bannerView.setListener(adsManager.bannerListener);
                    bannerView.load();
                    // The banner is added to the container right after load is requested, without
                    // waiting for the result.
                    container.addView(bannerView);
                }
                return;
                }
        }
    }
}
