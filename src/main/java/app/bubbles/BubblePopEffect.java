/*
 * Builds and queues the particle effect for one popped bubble, then turns the bubble into the
 * board's glow type. run() first filters out bubbles that must not pop, then picks a layer. Forced
 * pops of kind 1, 3 or 5 or special bubbles take the board's falling-bubble layer, and unforced
 * ones get a hand-built pop with a burst child and two texture rings. Active special bubbles
 * instead get their own larger effect, and only active bubbles have anything queued on the
 * activity.
 */
package app.bubbles;

import animation.Action;

import app.particles.FrameAnimation;
import app.particles.ParticleLayer;
import app.particles.EmitterState;
import app.particles.ParticlePresets;

import com.torletor.bubbleshooterpro.ActivityBubbleShooter;

/** Plays the pop particles for a bubble and then switches it to the popped type. */
public final class BubblePopEffect implements Action {
    /**
     * Supplies the activity, bubbleRadius and the burst and falling-bubble factories that run()
     * uses.
     */
    public final BubbleBoard board;
    public final Bubble bubble;
    /**
     * When true, eligible bubbles take the falling-bubble layer instead of the pop rings, and kind
     * 5 and special bubbles are let through the filter in run().
     */
    public final boolean forced;
    /**
     * Only changes the start sound of the unforced pop layer.
     */
    public final boolean big;

    @Override
    public final void run() {
        // kind 4 never pops here; kind 5 and special bubbles only when forced
        if (bubble != null && bubble.info.type != 4 && (bubble.info.type != 5 && !bubble.isSpecial() || forced)) {
            // Stays null unless the bubble is kind 1, 3 or 5, special, or a forced wild bubble.
            ParticleLayer particles = null;

            if (bubble.info.type == 1 || bubble.info.type == 3 || bubble.info.type == 5 || bubble.isSpecial()) {
                if (forced) {
                    particles = board.createFallingBubble(bubble);
                }
                else {
                    particles = new ParticleLayer(board.activity);
                    particles.lifetimeRange.setMin(1000f);
                    // Scales with the board, so a bubbleRadius of 30 gives a particle scale of 12.
                    particles.endScale = particles.startScale = board.bubbleRadius * 0.4f;
                    particles.shape = 2;
                    particles.evenLayout = true;
                    particles.startPosition.set(bubble.position);
                    particles.scaleXRange.setMin(1f);

                    // Big pops set a different startSoundId; other pops keep the layer's
                    // default.
                    if (big) {
                        particles.startSoundId = ParticlePresets.wordWipedSoundId;
                    }

                    ParticleLayer burst = board.createBurstEffect();
                    particles.addChild(burst);

                    ParticleLayer ringLayer = particles.createChild();
                    ringLayer.startBurstCount = EmitterState.sumSteps(3);
                    ringLayer.lifetimeRange.setMin(800f);
                    ringLayer.lifetimeRange.setVariance(100f);
                    ringLayer.shape = 3;
                    ringLayer.evenLayout = true;
                    ringLayer.moveSpeedRange.range.setMin(9f);
                    // The curve values fall from 1.0 through 0.2 to 0.0, tapering the ring's base
                    // speed of 9 to nothing.
                    ringLayer.moveSpeedRange.setUniformCurve(BubbleBoard.toFloatArray(1.0, 0.2, 0.0));
                    ringLayer.rotation = 0.02f;
                    ringLayer.directionMode = 5;

                    // Both rings use the bubble's own glTextureId and differ in their scaleXRange
                    // minimum (0.7 and 0.3) and in the curve's final value.
                    FrameAnimation outerRing = ringLayer.createItem();
                    outerRing.lifetimeRange.setMin(900f);
                    outerRing.followsParent = true;
                    outerRing.startScale = 15f;
                    outerRing.endScale = 15f;
                    // The bubble's current texture is read here, before assignInfo replaces its
                    // type at the end of run().
                    outerRing.addFrameId(bubble.info.glTextureId);
                    outerRing.scaleXRange.range.setMin(0.7f);
                    outerRing.scaleXRange.setUniformCurve(BubbleBoard.toFloatArray(1.0, 1.0, 1.0));
                    outerRing.tintEnabled = true;
                    outerRing.tintAmount = 0.0f;
                    outerRing.spriteAlphaRange.setUniformCurve(BubbleBoard.toFloatArray(1.0, 1.0, 0.0));

                    FrameAnimation innerRing = ringLayer.createItem();
                    innerRing.lifetimeRange.setMin(900f);
                    innerRing.followsParent = true;
                    innerRing.startScale = 15f;
                    innerRing.endScale = 15f;
                    innerRing.addFrameId(bubble.info.glTextureId);
                    innerRing.scaleXRange.range.setMin(0.3f);
                    innerRing.scaleXRange.setUniformCurve(BubbleBoard.toFloatArray(1.0, 1.0, 0.0));
                    innerRing.spriteAlphaRange.setUniformCurve(BubbleBoard.toFloatArray(1.0, 1.0, 0.0));
                }
            }

            // This check runs after the block above, so for a forced wild bubble it replaces any
            // layer already built. An unforced wild bubble keeps whatever that block left,
            // possibly null.
            if (bubble.isWild()) {
                if (forced) {
                    particles = board.createFallingBubble(bubble);
                }
            }

            // Inactive bubbles get no effect queued but are still reassigned below.
            if (bubble.active) {
                // A special bubble's own effect takes the place of the layer built above, which is
                // then never added.
                if (bubble.isSpecial()) {
                    final ActivityBubbleShooter parent = board.activity;

                    ParticleLayer specialEffect = new ParticleLayer(board.activity);
                    specialEffect.lifetimeRange.setMin(1000f);
                    // This is much larger than the ordinary pop: a bubbleRadius of 30 gives a
                    // scale of 75.
                    specialEffect.endScale = specialEffect.startScale = board.bubbleRadius * 2.5f;
                    specialEffect.shape = 4;
                    // The layer takes the special bubble's bitmap, read before the type is
                    // replaced.
                    specialEffect.texture = bubble.info.bitmap;
                    specialEffect.evenLayout = true;
                    specialEffect.startPosition.set(bubble.position);
                    specialEffect.startSoundId = ParticlePresets.swoosh03SoundId;
                    {
                        final ParticleLayer burst = board.createBurstEffect();
                        specialEffect.addChild(burst);

                        final FrameAnimation ring = specialEffect.createItem();
                        ring.addFrameId(parent.dangerTexture);
                        ring.lifetimeRange.setMin(1000f);
                        ring.emitRateRange.setMin(3000f);
                        ring.startScale = 10f;
                        ring.endScale = 10f;
                        ring.scaleXRange.setMin(0.9f);
                        ring.moveSpeedRange.range.setMin(1f);
                        ring.moveSpeedRange.range.setMax(0.2f);
                        ring.moveSpeedRange.setUniformCurve(BubbleBoard.toFloatArray(1.0, 0.7));
                        ring.rotation = 0.04f;
                        ring.directionMode = 5;
                        ring.spriteAlphaRange.range.setMin(1f);
                        // Pairs alpha values 1.0, 1.0, 0.2 with points 0.0, 0.7, 1.0, so the ring
                        // stays opaque for most of its life and fades at the end.
                        ring.spriteAlphaRange.setCurvePoints(
                            BubbleBoard.toFloatArray(1.0, 1.0, 0.2),
                            BubbleBoard.toFloatArray(0.0, 0.7, 1.0));
                        ring.glowRange.setMin(0f);
                    }
                    parent.addEmitter(specialEffect);

                }
                else {
                    board.activity.addEmitter(particles);
                }
            }

            // Runs for every bubble that passed the filter, whether or not an effect was queued.
            // It must stay after the texture and bitmap reads above, which need the old type.
            bubble.assignInfo(board.activity.bubbleTypes.glowBubble);
            bubble.selected = false;
        }
    }

    public BubblePopEffect(final BubbleBoard boardRef, final Bubble popped, final boolean forcedPop, final boolean bigPop) {
        board = boardRef;
        bubble = popped;
        forced = forcedPop;
        big = bigPop;
    }
}
