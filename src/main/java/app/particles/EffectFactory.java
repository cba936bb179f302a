/*
 * Builds a ready-made particle effect on request, choosing among seven hand-tuned setups by the
 * caseIndex fixed at construction, or a fluid grid for any other value. Cases 0 to 5 create a root
 * ParticleLayer from loader.activity and set its fields. They nest child layers and FrameAnimation
 * items under it through createChild and createItem, and hand only the root to
 * ParticlePresets.createGroup. Case 6 groups two layers from loader.createMainEmitter instead. The
 * default path writes shared static state: it adds to ParticlePresets.sharedGroup when set, and it
 * sets FluidSimulation.gridHeight and MyDrawingPanel.borderPaint. It registers a new ParticleWorld
 * with AnimationScheduler only when no shared group exists, and queues a TargetDispatchTask
 * through ViewUtils.runDelayed.
 */
package app.particles;

import animation.AnimationScheduler;
import animation.ViewUtils;
import app.tasks.TargetDispatchTask;

import com.torletor.bubbleshooterpro.R;
import com.torletor.bubbleshooterpro.Share.MyDrawingPanel;

/**
 * Factory used by {@link ParticlePresets} for creating different effects.
 */
public final class EffectFactory implements ParticlePresets.PresetFactory {
    /**
     * Supplies the Activity for every new ParticleLayer and, in case 6, createMainEmitter. Every
     * path through create dereferences it, so a null loader makes create throw
     * NullPointerException on its first statement that touches it.
     */
    public final ParticlePresets loader;
    /**
     * Final, so one factory instance always builds the same kind of effect. A different preset
     * needs a separate EffectFactory.
     */
    public final int caseIndex;

    /**
     * Stores both arguments unchecked. An out-of-range or negative caseIndex is not an error here;
     * it only sends create to its default branch.
     */
    public EffectFactory(ParticlePresets loader, int caseIndex) {
        this.caseIndex = caseIndex;
        this.loader = loader;
    }

    // Builds the preset selected by caseIndex; any other index builds the fluid simulation.
    @Override
    public final ParticleWorld create(ParticlePresets.PresetInfo info) {
        // Every case ends in a return reached unconditionally inside its nested blocks. No case
        // falls through into the next, even though none has a break statement.
        switch (caseIndex) {
            // Main emitter with a star particle sub-emitter
            case 0: {
                // Each case declares its own emitter and item inside braces, which keeps the
                // repeated variable names from clashing between cases.
                ParticleLayer emitter;
                {
                    emitter = new ParticleLayer(loader.activity);
                    emitter.name = "MainEmitter";
                    // Root lifetime of 10000, the same value the roots of cases 4 and 5 use.
                    emitter.getLifetime().setMin(10000f);
                    // Fixed coordinates, not derived from the screen the way the default branch
                    // reads ViewUtils.getScreenWidth and getScreenHeight.
                    emitter.getPosition().posX = 540;
                    emitter.getPosition().posY = 900;

                    emitter.shape = 2;
                    emitter.evenLayout = true;
                    emitter.positionJitter = .5f;
                    // This run of factor settings, all at 1, recurs with the same values on the
                    // root of case 4 and with other values in case 5. A change meant for all of
                    // those presets has to be repeated in each copy.
                    emitter.getChildSizeRange().setMin(1.00f);
                    emitter.getChildSizeFactor().setMin(1.00f);
                    emitter.getSpriteAlphaFactor().setMin(1.00f);
                    emitter.getTintAmountFactor().setMin(1.00f);
                    emitter.startScale = 30;
                    emitter.endScale = 30;
                    emitter.getLifetimeFactor().setMin(1.00f);
                    emitter.getEmitCountFactor().setMin(1.00f);
                    emitter.getDirectionRange().setMin(90.00f);
                    emitter.getDirectionSpreadRange().setMin(360.00f);
                    emitter.getSpeedFactor().setMin(1.00f);
                    emitter.getGravityFactor().setMin(1.00f);
                    // The rotation-step factor is set through setMax while its neighbours use
                    // setMin. Every getRotationStepFactor call in this method follows that
                    // pattern.
                    emitter.getRotationStepFactor().setMax(1.00f);
                    {
                        // The sub-emitter hangs off the root through createChild. Only the root is
                        // later passed to createGroup; this layer is never passed there itself.
                        ParticleLayer emitter2 = emitter.createChild();
                        emitter2.name = "SubEmitter";
                        emitter2.startScale = 0;
                        emitter2.endScale = 0;
                        emitter2.shape = 3;
                        emitter2.evenLayout = true;
                        emitter2.directionMode = 5;
                        emitter2.rotation = .1f;
                        emitter2.getScaleXRange().setMin(1.00f);
                        emitter2.getChildScaleRange().setMin(1.00f);
                        emitter2.getLifetime().setMin(3000.00f);
                        // The burst count comes from EmitterState.sumSteps(5) rather than from a
                        // literal, so a change to that helper changes this preset too.
                        emitter2.startBurstCount = EmitterState.sumSteps(5);
                        emitter2.getMoveSpeedRange().range.setMin(8.00f);
                        // The speed range minimum of 8 is set first and then shaped by a curve
                        // built with ParticlePresets.bezier(1.0, 0.1). Most shaped ranges in this
                        // method follow this same range-then-curve order.
                        emitter2.getMoveSpeedRange().setUniformCurve(ParticlePresets.bezier(1.0, 0.1));
                        emitter2.getWobble().setMin(0.00f);
                        emitter2.getGravityYRange().setMin(0.00f);
                        emitter2.getRotationStepRange().setMin(0.00f);
                        emitter2.getDirectionRange().setMin(90.00f);
                        emitter2.getDirectionSpreadRange().setMin(360.00f);
                        emitter2.motionMode = 1;
                        emitter2.getScaleY().setMin(1.00f);
                        emitter2.getEmitCountRange().setMin(1.00f);
                        emitter2.getChildSpeedRange().setMin(1.00f);
                        emitter2.getScaleX().setMin(1.00f);
                        emitter2.getChildSizeFactor().setMin(1.00f);
                        emitter2.getSpriteAlphaFactor().setMin(1.00f);
                        emitter2.getTintAmountFactor().setMin(1.00f);
                        emitter2.getLifetimeFactor().setMin(1.00f);
                        emitter2.getEmitCountFactor().setMin(1.00f);
                        emitter2.getSpeedFactor().setMin(1.00f);
                        emitter2.getWobble().setMin(0.00f);
                        emitter2.getGravityFactor().setMin(1.00f);
                        emitter2.getRotationStepFactor().setMax(1.00f);
                        // The item is created from emitter2, so the drawn star particles belong to
                        // the sub-emitter, not to the root.
                        FrameAnimation item = emitter2.createItem();
                        item.name = "Particle";
                        item.startScale = 5;
                        item.endScale = 20;
                        item.tintAmount = 1;
                        item.tintEnabled = false;
                        item.loadFrame(0, R.drawable.star_gradient6, false);
                        item.setFrameSpan(17);
                        item.getGlowRange().setMin(1.50f);
                        item.directionMode = 1;
                        item.getColorSource().setColors(R.color.yellow, R.color.GREEN, R.color.orange);
                        item.getSpriteAlphaRange().range.setMin(1.00f);
                        // The curve holds 1 at its first three points and reaches 0 only at the
                        // fourth, so the alpha drop sits at the end of the curve.
                        item.getSpriteAlphaRange().setUniformCurve(new float[]{1,1,1,0});
                        item.colorSourceMode = 1;
                        item.tintEnabled = false;
                        // Replaces the scale of 1 assigned above, so the item's scale ends at 0.
                        // tintEnabled is likewise assigned false twice.
                        item.tintAmount = 0;
                        item.getScaleXRange().range.setMin(4.00f);
                        // The X scale curve runs from 1 to 6 over its two points on a range with a
                        // minimum of 4.
                        item.getScaleXRange().setUniformCurve(new float[]{1,6});
                        item.getLifetime().setMin(3000.00f);
                        item.startBurstCount = 1;
                        item.getDirectionRange().setMin(0.00f);
                        item.getDirectionSpreadRange().setMin(360.00f);
                        item.getMoveSpeedRange().setMin(0.00f);
                        item.getTurnJitterRange().setMin(0.00f);
                        item.loop = false;
                        item.getGravityYRange().setMin(0.00f);
                        // The value 10000000 is passed as an int literal. The same value appears
                        // on the items of cases 2 and 4.
                        item.getRotationStepRange().setMin(10000000);
                        item.motionMode = 4;

                        // Only the root goes to createGroup; the sub-emitter and its item are
                        // attached under it.
                        return ParticlePresets.createGroup(emitter);
                    }
                }
            }
            // fog particles
            case 1: {
                ParticleLayer emitter;
                {
                    // A single-layer effect: one root with one item and no child layers.
                    emitter = new ParticleLayer(loader.activity);
                    emitter.getLifetime().setMin(8000.00f);
                    // The bitmap is built from a drawable resource on every create call for this
                    // case. Nothing in this method keeps it between calls.
                    emitter.texture = ViewUtils.drawableToBitmap(emitter.activity,R.drawable.star_silver);
                    emitter.shape = 4;
                    emitter.startScale = 400;
                    emitter.endScale = 400;
                    emitter.getPosition().posX = 550;
                    emitter.getPosition().posY = 700;
                    {
                        FrameAnimation item = emitter.createItem();
                        // The fog frame is appended with addFrame, while cases 0 and 5 place their
                        // star frame with loadFrame at index 0.
                        item.addFrame(R.drawable.fog2002);
                        item.getEmitRateRange().setMin(130.00f);
                        item.getLifetime().setMin(2000.00f);
                        item.startScale = 55;
                        item.endScale = 55;
                        item.getVelocityXRange().setMin(0.00f);
                        item.getVelocityYRange().setMin(0.00f);
                        item.getGravityYRange().setMin(0.00f);
                        item.getRotationStepRange().setMin(0.00f);

                        return ParticlePresets.createGroup(emitter);
                    }
                }
            }
            // Flying sprite
            case 2: {
                ParticleLayer emitter;
                {
                    emitter = new ParticleLayer(loader.activity);
                    // The root's lifetime of 38000 is over six times the item's 6000.
                    emitter.getLifetime().setMin(38000.00f);
                    emitter.getPosition().posX = 550;
                    emitter.getPosition().posY = 1000;
                    {
                        FrameAnimation item = emitter.createItem();
                        item.addFrame(R.drawable.flyer_a15);
                        item.getEmitRateRange().setMin(10.00f);
                        item.getColorSource().setColors(R.color.GREEN);
                        // The only item in this method with tintEnabled set to true; the tint
                        // strength is .3 toward the single green color given just above.
                        item.tintEnabled = true;
                        item.tintAmount = .3f;
                        item.getLifetime().setMin(6000L);
                        item.startScale = 50;
                        item.endScale = 50;
                        item.getDirectionRange().setMin(90.00f);
                        item.getDirectionSpreadRange().setMin(0.00f);
                        item.directionMode = 1;
                        item.getVelocityXRange().setMin(0.00f);
                        item.getVelocityYRange().setMin(0.00f);
                        item.getGravityYRange().setMin(0.00f);
                        item.getRotationStepRange().setMin(10000000);
                        item.getMoveSpeedRange().setMin(15.00f);
                        item.getTurnRange().range.setMin(2.00f);
                        // The two arrays have five entries each, one position per value. Between
                        // positions 0.1 and 0.10001 the value jumps from 0 to 6.5, so the step is
                        // almost instant. It then reaches 2 by 0.2 and holds at 2 up to 1. The
                        // true argument makes this the looped form of the curve.
                        item.getTurnRange().setCurveLooped(
                                new float [] {0, 0, 6.5f,2, 2},
                                new float [] {0, 0.1f, 0.10001f, 0.2f, 1}, true);
                        item.getScaleXRange().setMin(1.00f);

                        return ParticlePresets.createGroup(emitter);
                    }
                }
            }
            // Rising emitter
            case 3: {
                ParticleLayer emitter;
                {
                    emitter = new ParticleLayer(loader.activity);
                    emitter.getLifetime().setMin(1000.00f);
                    // Only startScale is assigned on this root. endScale keeps whatever value a
                    // new ParticleLayer has.
                    emitter.startScale = 200;
                    // Both this root and the child emitter further down set repeating to true.
                    emitter.repeating = true;
                    emitter.getPosition().posX = 500;
                    emitter.getPosition().posY = 1500;


                    // ************* Rising emitter ******************

                    {
                        // The rising emitter is the root's only direct child. The head-lights,
                        // surrounding particles, child emitter and large glow all sit under it,
                        // not under the root.
                        ParticleLayer emitter2 = emitter.createChild();
                        emitter2.name = "Rising emitter";
                        emitter2.getLifetime().setMin(1000.00f);
                        emitter2.getEmitRateRange().setMin(2.00f);
                        // create never clears this flag, so the group is returned with this layer
                        // still paused.
                        emitter2.paused = true;
                        emitter2.getMoveSpeedRange().range.setMin(30.00f);
                        emitter2.getMoveSpeedRange().setUniformCurve(new float[]{1,0.7f});
                        emitter2.directionMode = 1;
                        emitter2.getDirectionRange().setMin(90.00f);
                        emitter2.getDirectionSpreadRange().setMin(20.00f);
                        emitter2.getGravityYRange().setMin(2.00f);
                        // Five colors go to this layer's system colors. The surrounding particles
                        // and both child-emitter items set no colors of their own.
                        emitter2.getSystemColors().setColors(R.color.YELLOW, R.color.green2, R.color.blue2, R.color.red, R.color.orange);
                        emitter2.evenAngles = true;
                        emitter2.spread = .5f;

                        // -------- head-light of rising emitter -------
                        {
                            // Each of the two head-lights emits one particle at start
                            // (startBurstCount 1), uses motionMode 4 and a lifetime of 1000,
                            // matching the rising emitter's own lifetime.
                            FrameAnimation item = emitter2.createItem();
                            item.name = "head-light of rising emitter";
                            item.getLifetime().setMin(1000.00f);
                            item.addFrame(R.drawable.circle_01);
                            item.startBurstCount = 1;
                            item.endScale = 100;
                            item.startScale = 100;
                            item.motionMode = 4;
                            item.getColorSource().setColors(R.color.red_light);
                            item.getSpriteAlphaRange().setMin(.70f);
                            item.getGlowRange().setMin(0.00f);
                            item.colorSourceMode = 4;
                        }
                        {
                            // Shares its name with the item above. The two differ only in frame,
                            // size (10 against 100), color and colorSourceMode.
                            FrameAnimation item = emitter2.createItem();
                            item.name = "head-light of rising emitter";
                            item.getLifetime().setMin(1000.00f);
                            item.addFrame(R.drawable.circle_blue);
                            item.startBurstCount = 1;
                            item.endScale = 10;
                            item.startScale = 10;
                            item.motionMode = 4;
                            item.getColorSource().setColors(R.color.WHITE);
                            item.getSpriteAlphaRange().setMin(.70f);
                            item.getGlowRange().setMin(0.00f);
                            item.colorSourceMode = 1;
                        }

                        // -------- Particles around rising emitter -------
                        {
                            FrameAnimation item = emitter2.createItem();
                            item.name = "Particles around rising emitter";
                            item.getLifetime().setMin(1000.00f);
                            item.addFrame(R.drawable.circle_01);
                            // An emit rate of 300 is the highest rate set anywhere in this method.
                            item.getEmitRateRange().setMin(300.00f);
                            item.endScale = 5;
                            item.startScale = 5;
                            item.getMoveSpeedRange().range.setMin(1.00f);
                            // The speed curve starts at 3, drops to 1 by position 0.2 and holds at
                            // 1 to the end. The range minimum and maximum are both set to 1.
                            item.getMoveSpeedRange().setCurvePoints(new float[]{3,1,1}, new float[]{0, 0.2f, 1});

                            item.getMoveSpeedRange().setMax(1.00f);
                            item.getGlowRange().setMin(2.00f);
                            item.colorSourceMode = 4;
                            item.getDirectionRange().setMin(180.00f);
                            item.getDirectionSpreadRange().setMin(40.00f);
                            item.directionMode = 4;
                        }

                        // -------- child emitter -------
                        {
                            {
                                // Child of the rising emitter. It is the only layer here with an
                                // endBurstCount (55), and it repeats like the root.
                                ParticleLayer emitter3 = emitter2.createChild();
                                emitter3.getLifetime().min.setValue(2800.00f);
                                emitter3.getLifetime().setMax(400);
                                emitter3.endBurstCount = 55;
                                emitter3.getMoveSpeedRange().range.setMin(11.00f);
                                // A three-point uniform speed curve of 1, 0.6 and 0.1, applied to
                                // a range given a minimum of 11 and then a maximum of 6.
                                emitter3.getMoveSpeedRange().setUniformCurve(new float[]{1, 0.6f, 0.1f});
                                emitter3.getMoveSpeedRange().setMax(6.00f);
                                emitter3.getGravityYRange().setMin(3.00f);
                                emitter3.getDirectionRange().setMin(90.00f);
                                emitter3.getDirectionSpreadRange().setMin(200.00f);
                                emitter3.directionMode = 1;
                                emitter3.repeating = true;
                                emitter3.shape = 3;

                                // -------- fading particles of child emitter -------
                                {
                                    FrameAnimation item = emitter3.createItem();
                                    item.getLifetime().setMin(3500.00f);
                                    item.getEmitRateRange().setMin(90.00f);
                                    item.addFrame(R.drawable.circle_01);
                                    item.endScale = 10;
                                    item.startScale = 10;
                                    item.getScaleXRange().range.setMin(1.00f);
                                    // The X scale holds 1 from position 0 to 0.9 and reaches 0 at
                                    // 1, so the shrink happens in the last tenth of the curve.
                                    item.getScaleXRange().setCurvePoints(new float[]{1,1,0}, new float[]{0, .9f, 1});

                                    item.getMoveSpeedRange().range.setMin(.50f);
                                    // Same shape of values as the scale curve, but the drop from 1
                                    // to 0 starts at 0.2 rather than 0.9.
                                    item.getMoveSpeedRange().setCurvePoints(new float[]{1,1,0}, new float[]{0, 0.2f, 1});
                                    item.getMoveSpeedRange().setMax(.50f);
                                    item.getGravityYRange().setMin(0.00f);
                                    item.getSpriteAlphaRange().range.setMin(1f);
                                    // Alpha runs from 1 at the start of the curve to 0 at its end.
                                    item.getSpriteAlphaRange().setUniformCurve(new float[]{1, 0});
                                    item.getGlowRange().setMin(3.00f);
                                    item.colorSourceMode = 5;
                                    item.getDirectionRange().setMin(180.00f);
                                    item.getDirectionSpreadRange().setMin(80.00f);
                                    item.directionMode = 4;
                                }

                                // -------- blinking stars of child emitter -------
                                {
                                    FrameAnimation item = emitter3.createItem();
                                    item.getLifetime().min.setValue(500.00f);
                                    item.getLifetime().setMax(100);
                                    item.endBurstCount = 1;
                                    item.addFrame(R.drawable.star_white);
                                    item.endScale = 13;
                                    item.startScale = 13;
                                    item.getScaleXRange().range.setMin(1.00f);
                                    // Thirteen points alternate 0 with six peaks of 2, 2, 1, 1, .5
                                    // and .3. Each peak rises from 0 and returns to 0, and the
                                    // peaks shrink as the curve goes on.
                                    item.getScaleXRange().setUniformCurve(new float[]{0, 2, 0, 2, 0, 1, 0, 1, 0, .5f, 0, .3f, 0});
                                    item.getGravityYRange().setMin(2.00f);
                                    // A glow of 30 is the largest glow value set in this method;
                                    // the next largest is 3 on the fading particles.
                                    item.getGlowRange().setMin(30.00f);
                                    item.colorSourceMode = 5;
                                    item.directionMode = 4;
                                }
                            }
                        }

                        // *************** Large white glow ************************
                        {
                            // Emits one particle at end (endBurstCount 1) with a scale going from
                            // 1200 to 800, the largest scales in this preset.
                            FrameAnimation item = emitter2.createItem();
                            item.getLifetime().setMin(3000.00f);
                            item.addFrame(R.drawable.circle_01);
                            item.endBurstCount = 1;
                            item.startScale = 1200;
                            item.endScale = 800;
                            item.getScaleXRange().range.setMin(1.30f);
                            // The X scale curve goes from 0 at the start to 1 at position 0.35 and
                            // holds at 1 until the end.
                            item.getScaleXRange().setCurvePoints(new float[]{0, 1, 1}, new float[]{0.0f, 0.35f, 1});
                            item.getColorSource().setColors(R.color.WHITE);
                            item.getSpriteAlphaRange().range.setMin(1.00f);
                            // With the false flag this curve is not looped. Alpha runs from .3 at
                            // position 0 to 0 at position 1.
                            item.getSpriteAlphaRange().setCurveLooped(new float[]{.3f, 0}, new float[]{0, 1}, false);
                            item.getGlowRange().setMin(0.00f);
                            item.colorSourceMode = 1;
                        }

                        return ParticlePresets.createGroup(emitter);
                    }
                }
            }
            // White circle particles
            case 4: {
                ParticleLayer emitter;
                {
                    // Like case 0, this root carries the neutral factor block, but its start and
                    // end scale are both 0.
                    emitter = new ParticleLayer(loader.activity);
                    emitter.getLifetime().setMin(10000.00f);
                    emitter.getPosition().posX = 500;
                    emitter.getPosition().posY = 1100;
                    emitter.getChildSizeRange().setMin(1.00f);
                    emitter.getChildSizeFactor().setMin(1.00f);
                    emitter.getSpriteAlphaFactor().setMin(1.00f);
                    emitter.getTintAmountFactor().setMin(1.00f);
                    emitter.startScale = 0;
                    emitter.endScale = 0;
                    emitter.getLifetimeFactor().setMin(1.00f);
                    emitter.getEmitCountFactor().setMin(1.00f);
                    emitter.getDirectionRange().setMin(0.00f);
                    emitter.getDirectionSpreadRange().setMin(360.00f);
                    emitter.getSpeedFactor().setMin(1.00f);
                    emitter.getGravityFactor().setMin(1.00f);
                    emitter.getRotationStepFactor().setMax(1.00f);
                    {
                        // The root's only child, emitting at a rate of 10. It halves the sprite
                        // alpha and tint factors to .5 where the root keeps 1.
                        ParticleLayer emitter2 = emitter.createChild();
                        emitter2.getChildScaleRange().setMin(1.00f);
                        emitter2.getLifetime().setMin(4012.8413f);
                        emitter2.getEmitRateRange().setMin(10.00f);
                        emitter2.getMoveSpeedRange().setMin(3.4042554f);
                        emitter2.getGravityYRange().setMin(0.00f);
                        emitter2.getRotationStepRange().setMin(0.00f);
                        emitter2.getChildSizeRange().setMin(1.00f);
                        emitter2.getChildSizeFactor().setMin(1.00f);
                        emitter2.getSpriteAlphaFactor().setMin(.50f);
                        emitter2.getTintAmountFactor().setMin(.50f);
                        emitter2.getLifetimeFactor().setMin(1.00f);
                        emitter2.getEmitCountFactor().setMin(1.00f);
                        emitter2.getDirectionRange().setMin(0.00f);
                        emitter2.getDirectionSpreadRange().setMin(360.00f);
                        emitter2.getSpeedFactor().setMin(1.00f);
                        emitter2.getGravityFactor().setMin(1.00f);
                        emitter2.getRotationStepFactor().setMax(1.00f);
                        // The white circle item belongs to the child layer, not to the root.
                        FrameAnimation item = emitter2.createItem();
                        item.startScale = 5;
                        item.endScale = 5;
                        item.tintAmount = 1;
                        item.tintEnabled = false;
                        item.addFrame(R.drawable.circle_01);
                        item.setFrameSpan(17);
                        item.getGlowRange().setMin(0.00f);
                        // directionMode 2 appears only on this item in this method.
                        item.directionMode = 2;
                        item.getColorSource().setColors(R.color.WHITE);
                        // Alpha is set through the range's track with set(1.00f). The same range
                        // also gets setMin(1.00f) a few statements later.
                        item.getSpriteAlphaRange().track.set(1.00f);
                        item.getScaleXRange().setMin(5.00f);
                        item.getSpriteAlphaRange().setMin(1.00f);
                        item.getLifetime().setMin(1000.00f);
                        item.getEmitRateRange().setMin(15.00f);
                        item.getDirectionRange().setMin(0.00f);
                        item.getDirectionSpreadRange().setMin(360.00f);
                        item.getMoveSpeedRange().setMin(0.40851066f);
                        item.getGravityYRange().setMin(0.00f);
                        item.getRotationStepRange().setMin(10000000);

                        return ParticlePresets.createGroup(emitter);
                    }
                }
            }
            // Star burst
            case 5: {
                ParticleLayer emitter;
                {
                    emitter = new ParticleLayer(loader.activity);
                    emitter.name = "MainEmitter";
                    emitter.getLifetime().setMin(10000.00f);
                    emitter.getPosition().posX = 500;
                    emitter.getPosition().posY = 800;
                    // Unlike cases 0 and 4, this root's factors are not all 1: child size 1.685,
                    // child size factor 0.662, lifetime factor 1.015, speed 1.985 and gravity
                    // 1.992.
                    emitter.getChildSizeRange().setMin(1.685f);
                    emitter.getChildSizeFactor().setMin(0.662f);
                    emitter.getSpriteAlphaFactor().setMin(1.00f);
                    emitter.getTintAmountFactor().setMin(1.00f);
                    emitter.startScale = 0;
                    emitter.endScale = 0;
                    emitter.getLifetimeFactor().setMin(1.015f);
                    emitter.getDirectionRange().setMin(90.00f);
                    emitter.getDirectionSpreadRange().setMin(360.00f);
                    emitter.getSpeedFactor().setMin(1.985f);
                    emitter.getGravityFactor().setMin(1.992f);
                    emitter.getRotationStepFactor().setMax(1.00f);
                    {
                        ParticleLayer emitter2 = emitter.createChild();
                        emitter2.name = "SubEmitter";
                        emitter2.startScale = 1;
                        emitter2.endScale = 1;
                        emitter2.shape = 3;
                        emitter2.directionMode = 1;
                        emitter2.getLifetime().min.setValue(1000.00f);
                        emitter2.getLifetime().setMax(1100);
                        // The sub-emitter releases 80 particles at start, the largest start burst
                        // set here.
                        emitter2.startBurstCount = 80;
                        emitter2.getMoveSpeedRange().range.setMin(6.00f);
                        emitter2.getMoveSpeedRange().range.setMax(4.00f);
                        // Speed goes from 2 at position 0 to .15 at 1. The range itself is given a
                        // minimum of 6 and a maximum of 4.
                        emitter2.getMoveSpeedRange().setCurvePoints(new float[]{2,.15f}, new float[]{0, 1});
                        emitter2.getGravityYRange().setMin(2.20f);
                        emitter2.getRotationStepRange().setMin(0.00f);
                        // The emit count curve runs through 5, 1 and .7, and the child speed curve
                        // on the next line through 1 and .1.
                        emitter2.getEmitCountRange().setUniformCurve(new float[]{5,1,.7f});
                        emitter2.getChildSpeedRange().setUniformCurve(new float[]{1,.1f});
                        // The child size factor's minimum is set through min.setValue to 1.5, then
                        // its maximum through setMax to 0.
                        emitter2.getChildSizeFactor().min.setValue(1.50f);
                        emitter2.getChildSizeFactor().setMax(0.00f);
                        emitter2.getSpriteAlphaFactor().setMin(1.00f);
                        emitter2.getTintAmountFactor().setMin(.50f);
                        emitter2.getLifetimeFactor().setMin(1.00f);
                        emitter2.getEmitCountFactor().setMin(1.00f);
                        emitter2.getDirectionRange().setMin(90.00f);
                        emitter2.getDirectionSpreadRange().setMin(270.00f);
                        emitter2.getSpeedFactor().setMin(1.00f);
                        emitter2.getRotationStepFactor().setMax(1.00f);
                        {
                            FrameAnimation item = emitter2.createItem();
                            item.name = "Particle";
                            item.startScale = 10;
                            item.endScale = 10;
                            item.tintAmount = 1;
                            item.tintEnabled = false;
                            item.loadFrame(0, R.drawable.star_gradient6, false);
                            item.setFrameSpan(17);
                            item.getGlowRange().range.setMin(2.00f);
                            item.getGlowRange().setUniformCurve(new float[]{2, .2f, 0});
                            item.directionMode = 4;
                            // Four positions match four colors: orange2 at 0, orange at .58, black
                            // at .85 and black again at 1. The last stretch from .85 to 1
                            // therefore stays black.
                            item.getColorSource().setColorCurve(new float[]{0.0f, .58f, .85f, 1f}, R.color.orange2, R.color.orange, R.color.black, R.color.black);
                            item.getSpriteAlphaRange().setCurvePoints(new float[]{1,1,1}, new float[]{0, 0.1f, 1});
                            item.tintAmount = 0;
                            item.getScaleXRange().range.setMin(9.00f);
                            // The X scale rises from 0.1 to .4 by position .1, falls to .01 by .5
                            // and stays at .01 until 1.
                            item.getScaleXRange().setCurvePoints(new float[]{0.1f,.4f,.01f,.01f}, new float[]{0, .1f, 0.5f, 1});
                            item.getSpriteAlphaRange().setMin(1.00f);
                            item.getLifetime().min.setValue(3000.00f);
                            item.getLifetime().setMax(5000);
                            item.getEmitRateRange().setMin(140.00f);
                            item.getDirectionRange().setMin(0.00f);
                            item.getDirectionSpreadRange().setMin(360.00f);
                            item.getMoveSpeedRange().range.setMin(1.50f);
                            item.getMoveSpeedRange().range.setMax(1.60f);
                            // Speed falls from 1 to .1 by position .3, then climbs to 1.6 at the
                            // end, on a range whose minimum is 1.5 and maximum 1.6.
                            item.getMoveSpeedRange().setCurvePoints(new float[]{1f,.1f,1.6f}, new float[]{0f, .3f, 1});
                            item.getGravityYRange().setMin(2.00f);
                            item.getRotationStepRange().setMin(0.00f);



                            // As in the other cases, only the root is passed; the sub-emitter and
                            // its star item hang beneath it.
                            return ParticlePresets.createGroup(emitter);
                        }
                    }
                }
            }
            case 6 : {
               // No layer is configured here. The boolean passed to createMainEmitter is the only
               // difference between the two layers, and its meaning is set by ParticlePresets.
               return ParticlePresets.createGroup(loader.createMainEmitter(true),
                       loader.createMainEmitter(false));
            }
            // Fluid simulation. The returned ParticleWorld may be ParticlePresets.sharedGroup, so
            // repeated calls can return the same object with one more layer added each time.
            default: {
                ParticleLayer emitter;
                {
                    // This root carries a single full-frame item and is then wrapped by a
                    // FluidSimulation instead of being passed to createGroup.
                    emitter = new ParticleLayer(loader.activity);
                    emitter.getLifetime().setMin(3600000.00f);
                    // Start and end scale take the screen width and height, read from ViewUtils at
                    // the moment create runs.
                    emitter.startScale = ViewUtils.getScreenWidth();
                    emitter.endScale = ViewUtils.getScreenHeight();
                    {
                        FrameAnimation item = emitter.createItem();
                        item.addFrame(R.drawable.shape_frame15);
                        // The item's lifetime of 3600000 matches the root's, and it is emitted
                        // once at start.
                        item.getLifetime().setMin(3600000.00f);
                        item.startBurstCount = 1;
                        item.startScale = 1;
                        item.endScale = 1;
                        item.getGravityYRange().setMin(0.00f);
                        item.getRotationStepRange().setMin(0.00f);
                        FluidSimulation layer = new FluidSimulation(emitter);
                        // This method never assigns sharedGroup. While it stays null, each call
                        // builds and schedules a separate ParticleWorld.
                        ParticleWorld ss = ParticlePresets.sharedGroup != null ? ParticlePresets.sharedGroup : new ParticleWorld(null, null);
                        ss.add(layer);
                        // Registration happens only on the path that built a new ParticleWorld.
                        // When sharedGroup is set, the layer joins it without another
                        // AnimationScheduler.add call.
                        if (ParticlePresets.sharedGroup == null) {
                            AnimationScheduler.add(ss);
                        }
                        // The starting size is 1024 by 2024. The position is set from these
                        // unrounded values, giving 512 and 1012, and the rounding further down
                        // does not update it.
                        float width = 1024f;
                        layer.baseWidth = width;
                        layer.baseHeight = 2024f;
                        layer.position.posX = width / 2;
                        layer.position.posY = layer.baseHeight / 2;

                        // Size of grid cell in pixels
                        int cellPixelSize = (int)width / 150;

                        // Must run before the next line overwrites layer.baseHeight, since it reads
                        // the unrounded 2024. gridHeight is static, so the value set here is
                        // shared by every FluidSimulation. If width ever dropped below 150,
                        // cellPixelSize would be 0 and this division would throw
                        // ArithmeticException.
                        FluidSimulation.gridHeight = (int)layer.baseHeight / cellPixelSize;

                        // Round width and height down to whole grid cells
                        layer.baseWidth = cellPixelSize * 150;
                        // With the current constants, cellPixelSize is 1024 / 150 = 6 in integer
                        // division and gridHeight is 2024 / 6 = 337. baseWidth becomes 6 * 150 =
                        // 900 and baseHeight 6 * 337 = 2022.
                        layer.baseHeight = cellPixelSize * FluidSimulation.gridHeight;

                        // Size of one grid cell relative to the whole grid
                        layer.cellScale.x = 1f / 150;
                        // With 337 rows, the Y cell scale is 1/337, about 0.00297, while the X
                        // scale is 1/150, about 0.00667.
                        layer.cellScale.y = 1f / FluidSimulation.gridHeight;

                        // borderPaint is static. Each default create sets its stroke width to the
                        // cell size, 6 pixels with the current constants, for every user of that
                        // paint.
                        MyDrawingPanel.borderPaint.setStrokeWidth(cellPixelSize);

                        // Each of the four createGrid calls gets the rounded row count, 337 with
                        // the current constants. They run only after gridHeight and the cell
                        // scales are final.
                        layer.createGrid(FluidSimulation.gridHeight);
                        layer.createGrid(FluidSimulation.gridHeight);
                        layer.createGrid(FluidSimulation.gridHeight);
                        layer.createGrid(FluidSimulation.gridHeight);

                        // The layer.new inner-class syntax ties each buffer to this layer. dye and
                        // velocity get (true, true), scratch gets (true, false), and pressure,
                        // divergence and colors get (false, false).
                        layer.dye = layer.new DoubleBuffer(true, true);
                        layer.velocity = layer.new DoubleBuffer(true, true);
                        layer.pressure = layer.new DoubleBuffer(false, false);
                        layer.divergence = layer.new DoubleBuffer(false, false);
                        layer.scratch = layer.new DoubleBuffer(true, false);
                        layer.colors = layer.new DoubleBuffer(false, false);

                        // Handed over with a 5000 argument, so the layer returned below is already
                        // in its group before TargetDispatchTask receives it.
                        ViewUtils.runDelayed(5000, new TargetDispatchTask(9, layer));

                        // Returns ss. When it is the shared group, it also holds the layers added
                        // by earlier calls.
                        return ss;
                    }
                }
            }
        }
    }
}
