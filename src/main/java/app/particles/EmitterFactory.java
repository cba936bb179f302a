/*
 * Builds particle effects for a preset registry. create switches on the type fixed at
 * construction, builds a tree of ParticleLayer emitters and FrameAnimation items, and sets their
 * ranges, curves, colors and frames. Types 0 to 5 each wrap their root with
 * ParticlePresets.createGroup and return a new group. Any other type builds a screen-centered
 * ForceField grid, ripples it and schedules a delayed DispatchRunnable for it. It then adds the
 * field to the static ParticlePresets.sharedGroup, or to a new ParticleWorld that it registers
 * with AnimationScheduler. Case 4 also replaces the static ViewUtils.random, which reaches beyond
 * the returned group.
 */
package app.particles;

import animation.AnimationScheduler;
import animation.Vector2;
import animation.ViewUtils;
import particles.EffectFactory;
import app.tasks.DispatchRunnable;

import com.torletor.bubbleshooterpro.R;

import java.io.File;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Pairs one preset number with the ParticlePresets that owns it; both fields are final, so an
 * instance always builds the same kind of effect.
 */
public final class EmitterFactory implements ParticlePresets.PresetFactory {
    /**
     * Chooses the branch in create: 0 to 5 select a numbered preset, and every other value falls
     * to the default force-field effect.
     */
    public final int type;
    /**
     * Only its context is read here, and every new ParticleLayer is built with it.
     */
    public final ParticlePresets host;

    public EmitterFactory(ParticlePresets host, int type) {
        this.type = type;
        this.host = host;
    }

    /**
     * Builds a new object tree on each call and caches nothing, so two calls give independent
     * effects; only the default branch may add to an existing shared world.
     */
    @Override
    public ParticleWorld create(ParticlePresets.PresetInfo presetInfo) {
        // default is written first, but Java matches the numbered cases whatever their order, so
        // it runs only for types outside 0 to 5; every branch ends in return, so none falls
        // through.
        switch (type) {
            default: {
                ParticleLayer particleLayer = new ParticleLayer(host.context);
                particleLayer.lifetimeRange.setMin(3600000);
                // Scale is set from the screen size at call time, so the values follow the device:
                // startScale takes the width and endScale the height.
                particleLayer.startScale = ViewUtils.getScreenWidth();
                particleLayer.endScale = ViewUtils.getScreenHeight();
                FrameAnimation staticParticle = particleLayer.createItem();
                staticParticle.addFrame(R.drawable.shape_frame15);
                staticParticle.lifetimeRange.setMin(3600000);
                // The sprites come from a fixed start burst of 2200, and this item sets no emit
                // rate.
                staticParticle.startBurstCount = 2200;
                staticParticle.startScale = 4;
                staticParticle.endScale = 4;
                staticParticle.velocityXRange.setMin(20);
                staticParticle.velocityYRange.setMin(20);
                staticParticle.gravityYRange.setMin(0);
                staticParticle.motionMode = 3;
                staticParticle.rotationStepRange.setMin(0);
                // Three colors are given together with colorSourceMode 2; case 0 instead uses a
                // gradient with mode 1.
                staticParticle.colorSource.setColors(new int[]{R.color.red, R.color.YELLOW, R.color.green});
                staticParticle.colorSourceMode = 2;
                staticParticle.glowRange.setMin(15);
                staticParticle.loop = true;
                //增加氛围
                ForceField forceField = new ForceField(particleLayer);
                // origin is the field's own position vector, so writing into it moves the field to
                // the screen center, e.g. (540, 960) on a 1080 by 1920 screen.
                Vector2 origin = forceField.position;
                float centerX = ViewUtils.getScreenWidth() * 0.5f;
                float centerY = ViewUtils.getScreenHeight() * 0.5f;
                origin.posX = centerX;
                origin.posY = centerY;
                // 按单元格大小建立 columns × rows 的网格
                float width = forceField.baseWidth;
                int columns = forceField.columns;
                // Cell size is truncated to an int and then sets the row count; e.g. a base width
                // of 1080 over 20 columns gives 54, and a base height of 1920 gives 35 rows (1920
                // / 54 = 35.55).
                int cellSize = forceField.cellSize = (int) (width / columns);
                int rows = (int) (forceField.baseHeight / cellSize);
                forceField.rows = rows;
                // The grid is indexed [column][row], and the field's cells, columns and rows must
                // agree because the next loop reads all three back from the field.
                Vector2[][] grid = new Vector2[columns][];
                for (int i = 0; i < columns; i++) {
                    grid[i] = new Vector2[rows];
                    for (int j = 0; j < rows; j++) {
                        grid[i][j] = new Vector2();
                    }
                }
                forceField.cells = grid;
                for (int i = 0; i < forceField.columns; i++) {
                    for (int j = 0; j < forceField.rows; j++) {
                        Vector2 point = forceField.cells[i][j];
                        // Every cell starts from the same vector (1, 1) passed through
                        // scale(20.0f), so all cells are identical before the ripples run.
                        point.posX = 1.0f;
                        point.posY = 1.0f;
                        point.scale(20.0f);
                    }
                }
                float r = 8;
                // r is a float, but the int counter still compares against 8, so ripple runs
                // exactly eight times, each on the grid left by the one before.
                for (int i = 0; i < r; i++) {
                    forceField.ripple();//涟漪
                }
                ViewUtils.runAfterDelay(1000, new DispatchRunnable(6, forceField));//1s出现氛围
                // The shared world is reused when one exists; otherwise a new world is built with
                // null arguments.
                ParticleWorld system = ParticlePresets.sharedGroup;
                if (system == null) {
                    system = new ParticleWorld(null, null);
                }
                // Only the ForceField is added; the layer set up above reaches the world only
                // through the field built from it.
                system.add(forceField);
                // The static field is checked again so that only a newly created world goes to
                // AnimationScheduler.add, while an existing shared group is used as it is.
                if (ParticlePresets.sharedGroup == null) {
                    AnimationScheduler.add(system);
                }
                return system;

            }
            case 0: {
                // A single emitter at a fixed position (550, 1500) with one sprite item that emits
                // continuously at rate 800, using zero velocity and gravity.
                ParticleLayer particles = new ParticleLayer(host.context);
                particles.lifetimeRange.setMin(8000);
                particles.startPosition.posX = 550.0f;
                particles.startPosition.posY = 1500.0f;
                FrameAnimation sparkle = particles.createItem();
                sparkle.addFrame(R.drawable.ball_01_12);
                float time = 5000;
                sparkle.lifetimeRange.setMin(time);
                sparkle.startScale = 6;
                sparkle.endScale = 6;
                sparkle.velocityXRange.setMin(0);
                sparkle.velocityYRange.setMin(0);
                sparkle.gravityYRange.setMin(0);
                sparkle.emitRateRange.setMin(800);
                sparkle.rotationStepRange.setMin(0);
                sparkle.directionRange.setMin(90);//0~90
                sparkle.directionSpreadRange.setMin(0);
                // Peak turn angle for each of the 12 segments; the last three are 0, so the final
                // segments stay straight.
                float[] vector = {45, -45, 45, -45, -90, 30, -10, -90, -22, 0, 0, 0};
                int numSubs = 12;

                // 25 entries are needed: two keyframes for each of the 12 segments, plus one
                // closing point at time 1.
                float[] time2 = new float[25];
                float[] y2 = new float[25];
                float subTime = (time) / numSubs;
                float halfTime = subTime * 0.5f;
                // sum turns each peak into a smaller step: 5000 / 12 = 416.67 per segment, half is
                // 208.33, and (int)(208.33 / 33) = 6. It must stay above 0, because a time below
                // 792 makes it 0, and the float division below would then give infinities.
                int sum = (int) (halfTime / 33);
                // 每段由一个零点和一个角度关键帧组成
                for (int i = 0; i < numSubs; i++) {
                    // Even slots hold each segment's zero point and odd slots hold its angle peak.
                    int index = i << 1;
                    y2[index] = 0;
                    // Normalised to 0..1 of the lifetime: i * 416.67 / 5000 = i / 12, so segment 3
                    // starts at 0.25.
                    time2[index] = i * halfTime * 2 / time;
                    // For example, segment 0 has peak 45 / 2 / 6 = 3.75 at time (0 + 1) * 208.33 /
                    // 5000 = 1 / 24, which is the middle of the segment.
                    y2[index + 1] = vector[i] / 2 / sum;
                    time2[index + 1] = (index + 1) * halfTime / time;
                }
                // Closes the curve at 0 at time 1, so the looped curve starts again from zero with
                // no jump.
                y2[24] = 0;
                time2[24] = 1;
                final Property angle = sparkle.turnRange;
                angle.range.setMin(2);
                angle.setCurveLooped(y2, time2, true);


                sparkle.moveSpeedRange.setMin(15);

                float[] spins = {0, 0.7f, 1.3f, 1.4f, 0.8f, 0};
                sparkle.offsetYRange.setMax(17);
                final Property offsetXRange = sparkle.offsetXRange;
                offsetXRange.range.setMax(50);

                float[] y = {0, 0.2f, 0.4f, 0.6f, 0.8f, 1};
                // Here the array named spins gives the values and y gives the times 0 to 1. This
                // is the same values-then-times order as angle's call with y2 and time2.
                offsetXRange.setCurveLooped(spins, y, true);
                sparkle.colorSourceMode = 1;
                sparkle.glowRange.setMin(0);
                sparkle.colorSource.setGradient(new float[]{0.0f, 0.5f, 1.0f}, R.color.YELLOW, R.color.RED, R.color.GREEN);

                sparkle.spriteAlphaRange.setMin(1);
                sparkle.directionRange.setMin(90);
                return ParticlePresets.createGroup(particles);
            }
            case 1: {//黄星
                // A three-level tree: the root holds main, which bursts 16 children, and each of
                // those carries the sub emitter that emits the star sprites.
                ParticleLayer mainRoot = new ParticleLayer(host.context);
                mainRoot.startPosition.posX = 540;
                mainRoot.startPosition.posY = 1400;
                mainRoot.name = "MainEmitter";
                mainRoot.lifetimeRange.setMin(10000);
                mainRoot.startScale = 800;
                mainRoot.endScale = 0;
                mainRoot.evenLayout = true;
                ParticleLayer main = mainRoot.createChild();
                main.directionMode = 2;
                main.lifetimeRange.setMin(10000);
                main.startBurstCount = 16;
                ParticleLayer sub = main.createChild();
                //每个火花的子效果
                sub.motionMode = 1;
                sub.shape = 3;
                sub.directionMode = 1;
                sub.evenLayout = true;
                sub.moveSpeedRange.range.setMin(20);
                sub.moveSpeedRange.setMax(4);
                sub.lifetimeRange.setMin(2000);
                sub.emitRateRange.setMin(0.5f);
                sub.directionRange.setMin(90);
                sub.directionSpreadRange.setMin(0);
                sub.turnRange.range.setMin(0);
                sub.turnRange.range.setMax(30);
                // setUniformCurve takes only values and no time array; after 0 and 0.5, this one
                // switches between -1 and 1, scaled by turnRange's 0 to 30 range.
                sub.turnRange.setUniformCurve(new float[]{0, 0.5f, -1, 1, -1, 1, -1, 1, -1, 1, -1, 1, -1, 1, -1, 1, -1, 1});
                // Both arrays come from EffectFactory.bezier and are passed in the same
                // values-then-times order as the other setCurvePoints calls.
                sub.childSpeedRange.setCurvePoints(EffectFactory.bezier(0.0, 0.2, 1.0), EffectFactory.bezier(0.0, 0.5, 1.0));
                FrameAnimation sparkle = sub.createItem();
                sparkle.name = "Particle";
                sparkle.startScale = 20;
                sparkle.endScale = 20;
                sparkle.tintAmount = 1;
                sparkle.tintEnabled = false;
                sparkle.motionMode = 1;
                sparkle.directionMode = 1;
                sparkle.loadFrame(0, R.drawable.star_gradient8, false);
                sparkle.frameSpan = 17;
                sparkle.glowRange.setMin(1.5f);
                sparkle.colorSource.setColors(new int[]{R.color.yellow, R.color.red});
                sparkle.spriteAlphaRange.range.setMin(1);
                // Alpha stays at 1 for the first three points and ends at 0.
                sparkle.spriteAlphaRange.setUniformCurve(new float[]{1, 1, 1, 0});
                sparkle.colorSourceMode = 1;
                sparkle.scaleXRange.range.setMin(1);
                sparkle.scaleXRange.setUniformCurve(new float[]{1, 0.5f});

                sparkle.moveSpeedRange.setMin(5);

                sparkle.lifetimeRange.setMin(1000);
                sparkle.emitRateRange.setMin(100);
                sparkle.directionRange.setMin(-90);
                sparkle.directionSpreadRange.setMin(10);

                return ParticlePresets.createGroup(mainRoot);
            }
            case 2: {
                // One emitter carries two items: a fog sprite at emit rate 1 and colored circles
                // at emit rate 5000.
                ParticleLayer particles = new ParticleLayer(host.context);
                particles.lifetimeRange.setMin(120000);
                particles.shape = 3;
                particles.startPosition.posX = 500;
                particles.startPosition.posY = 1000;
                FrameAnimation sparkle = particles.createItem();
                sparkle.lifetimeRange.setMin(1000);
                sparkle.addFrame(R.drawable.fog3001);
                sparkle.emitRateRange.setMin(1);
                sparkle.startScale = 100;
                sparkle.endScale = 100;
                sparkle.motionMode = 4;

                sparkle.colorSource.setColors(new int[]{R.color.WHITE});
                sparkle.colorSourceMode = 1;


                //第二层特效
                FrameAnimation sparkle2 = particles.createItem();
                sparkle2.lifetimeRange.setMin(1000);
                sparkle2.addFrame(R.drawable.circle_01);
                sparkle2.emitRateRange.setMin(5000);
                sparkle2.endScale = 15;
                sparkle2.startScale = 15;

                final Property v = sparkle2.moveSpeedRange;
                v.range.setMin(10);
                // Speed falls from full at time 0 to 0.2 at 0.3 and reaches 0 at the end of each
                // particle's life.
                v.setCurvePoints(new float[]{1, 0.2f, 0}, new float[]{0, 0.3f, 1});
                v.setMax(3);

                sparkle2.gravityYRange.setMin(8);
                sparkle2.colorSource.setColors(new int[]{R.color.RED, R.color.YELLOW, R.color.blue2, R.color.green2});
                sparkle2.glowRange.setMin(0);
                sparkle2.colorSourceMode = 1;
                sparkle2.directionRange.setMin(0);
                sparkle2.directionSpreadRange.setMin(360);
                sparkle2.directionMode = 4;


                return ParticlePresets.createGroup(particles);
            }
            case 3: {
                // The root sets every factor to 1. It has a child emitter with two items, a bar
                // and a star, that both spray in all directions (spread 360).
                ParticleLayer mainRoot = new ParticleLayer(host.context);
                mainRoot.lifetimeRange.setMin(300000);
                mainRoot.startPosition.posX = 540;
                mainRoot.startPosition.posY = 900;
                mainRoot.childSizeRange.setMin(1);
                mainRoot.childSizeFactor.setMin(1);
                mainRoot.spriteAlphaFactor.setMin(1);
                mainRoot.tintAmountFactor.setMin(1);
                mainRoot.lifetimeFactor.setMin(1);
                mainRoot.emitCountFactor.setMin(1);
                mainRoot.speedFactor.setMin(1);
                mainRoot.gravityFactor.setMin(1);
                mainRoot.rotationStepFactor.setMax(1);
                ParticleLayer main = mainRoot.createChild();
                main.childScaleRange.setMin(1);
                main.lifetimeRange.setMin(1000);
                main.emitRateRange.setMin(1);

                main.moveSpeedRange.setMin(0);
                main.gravityYRange.setMin(0);
                main.rotationStepRange.setMin(0);
                main.directionRange.setMin(0);
                main.directionSpreadRange.setMin(360);

                main.childSizeRange.setMin(1);
                main.childSizeFactor.setMin(1);
                main.spriteAlphaFactor.setMin(1);
                main.tintAmountFactor.setMin(1);
                main.lifetimeFactor.setMin(1);
                main.emitCountFactor.setMin(1);

                main.directionRange.setMin(0);
                main.directionSpreadRange.setMin(360);
                mainRoot.speedFactor.setMin(1);
                mainRoot.gravityFactor.setMin(1);
                mainRoot.rotationStepFactor.setMax(1);
                FrameAnimation sparkle = main.createItem();
                sparkle.loadFrame(0, R.drawable.bar_02, true);
                sparkle.startScale = 40;
                sparkle.endScale = 40;
                sparkle.directionRange.setMin(0);
                sparkle.directionSpreadRange.setMin(360);
                sparkle.directionMode = 1;

                sparkle.scaleXRange.range.setMin(5);
                sparkle.scaleXRange.setMax(5);

                sparkle.spriteAlphaRange.range.setMin(1);
                sparkle.spriteAlphaRange.setCurvePoints(new float[]{1, 1, 0.2f}, new float[]{0, 0.7f, 1});
                sparkle.lifetimeRange.min.setValue(90);
                sparkle.lifetimeRange.setMax(100);
                sparkle.emitRateRange.setMin(200);
                sparkle.moveSpeedRange.range.setMin(80);
                sparkle.moveSpeedRange.range.setMax(10);
                sparkle.moveSpeedRange.setUniformCurve(new float[]{1.2f, 2.5f});

                sparkle.gravityYRange.setMin(0);
                // The literal 10E6f is 10 × 10^6, which is 1.0e7 and not 1e6. Although the
                // variable is named gravity, it feeds rotationStepRange on both items.
                float gravity = 10E6f;
                sparkle.rotationStepRange.setMin(gravity);
                sparkle.colorSource.setColors(new int[]{R.color.yellow3});
                sparkle.glowRange.setMin(30);

                sparkle.tintAmount = 1;


                // The bar item keeps tint disabled while the star item below enables it, and both
                // have tintAmount 1.
                sparkle.tintEnabled = false;


                sparkle.colorSourceMode = 2;


                FrameAnimation sparkle2 = main.createItem();
                // The third argument is true here, while cases 1, 4 and 5 pass false for their
                // frames.
                sparkle2.loadFrame(0, R.drawable.star_with_handle, true);
                sparkle2.startScale = 40;
                sparkle2.endScale = 40;
                sparkle2.directionRange.setMin(0);
                sparkle2.directionSpreadRange.setMin(360);
                sparkle2.directionMode = 1;

                sparkle2.scaleXRange.range.setMin(4);
                sparkle2.scaleXRange.setMax(6);


                sparkle2.scaleYRange.range.setMin(12);
                sparkle2.scaleYRange.setMax(6);


                sparkle2.lifetimeRange.min.setValue(50);
                sparkle2.lifetimeRange.setMax(50);
                sparkle2.emitRateRange.setMin(1100);
                sparkle2.moveSpeedRange.range.setMin(90);
                sparkle2.moveSpeedRange.setMax(80);

                sparkle2.gravityYRange.setMin(0);
                sparkle2.rotationStepRange.setMin(gravity);
                sparkle2.colorSource.setColors(new int[]{R.color.orange4});
                sparkle2.glowRange.setMin(50);

                sparkle2.tintAmount = 1;


                sparkle2.tintEnabled = true;

                sparkle2.colorSourceMode = 2;


                return ParticlePresets.createGroup(mainRoot);

            }
            case 4: {
                //烟雾
                File baseDir = ViewUtils.baseDir;
                // Replaces the shared static generator with one seeded with 17. Every later draw
                // through ViewUtils.random, including draws by other effects, then repeats the
                // same sequence after this preset is built.
                ViewUtils.random = new Random(17);
                ParticleLayer mainRoot = new ParticleLayer(host.context);
                mainRoot.name = "MainEmitter";
                mainRoot.lifetimeRange.setMin(60000);
                mainRoot.startPosition.posX = 540;
                mainRoot.startPosition.posY = 600;
                mainRoot.childSizeRange.setMin(1.685f);
                mainRoot.childSizeFactor.setMin(1);
                mainRoot.spriteAlphaFactor.setMin(1);
                mainRoot.tintAmountFactor.setMin(1);
                mainRoot.startScale = 400;
                mainRoot.endScale = 100;
                mainRoot.lifetimeFactor.setMin(1.015f);
                mainRoot.directionRange.setMin(90);


                mainRoot.directionSpreadRange.setMin(360);


                mainRoot.speedFactor.setMin(1.985f);
                mainRoot.gravityFactor.setMin(1.992f);
                mainRoot.rotationStepFactor.setMax(1);
                ParticleLayer sub = mainRoot.createChild();
                sub.name = "SubEmitter";
                sub.directionMode = 1;
                sub.childScaleRange.setMin(1);
                // The lifetime range is written through a local alias: min takes 300 through set,
                // and the max through setMax.
                Range n = sub.lifetimeRange;
                n.min.set(300);
                n.setMax(200);
                sub.emitRateRange.setMin(20);
                sub.scaleXRange.setMin(0.300f);

                sub.moveSpeedRange.range.setMin(4);
                sub.moveSpeedRange.range.setMax(2);
                sub.moveSpeedRange.setUniformCurve(new float[]{1.5f, 1});

                sub.gravityYRange.setMin(1.3f);
                sub.childSizeFactor.setMin(1);
                sub.spriteAlphaFactor.setMin(1);
                sub.tintAmountFactor.setMin(0.5f);
                sub.lifetimeFactor.setMin(1);
                sub.emitCountFactor.setMin(1);
                sub.directionRange.setMin(90);


                sub.directionSpreadRange.setMin(330);


                sub.speedFactor.setMin(1);
                sub.rotationStepFactor.setMax(1);


                FrameAnimation sparkle = sub.createItem();
                sparkle.name = "Particle";
                sparkle.startScale = 10;
                sparkle.endScale = 10;
                sparkle.tintAmount = 1;
                sparkle.tintEnabled = false;

                sparkle.loadFrame(0, R.drawable.star_gradient6, false);
                sparkle.frameSpan = 17;


                // The local named endScale is the glow property; glow starts at 1, drops to 0.2
                // and ends at 0, scaled by a range of 2.
                Property endScale = sparkle.glowRange;
                endScale.range.setMin(2);
                endScale.setUniformCurve(new float[]{1, 0.2f, 0});
                sparkle.directionMode = 1;

                // The gradient's orange stop at 0.58 lines up with the alpha curve below, which
                // holds 1 until 0.58 and then falls to 0.
                sparkle.colorSource.setGradient(new float[]{0.0f, 0.58f, 0.85f, 1.0f}, R.color.red_light2, R.color.orange, R.color.RED, R.color.black);
                sparkle.spriteAlphaRange.setCurvePoints(new float[]{1, 1, 0}, new float[]{0, 0.58f, 1});
                // This later assignment leaves tintAmount at 0 and overrides the 1 set above.
                sparkle.tintAmount = 0;


                Property f = sparkle.scaleXRange;
                f.range.setMin(5);
                f.setUniformCurve(new float[]{0.3f, 0.25f, 0.28f});

                Property f2 = sparkle.scaleYRange;
                f2.range.setMin(8);
                f2.setUniformCurve(new float[]{1, 0.3f, 0.3f});

                sparkle.spriteAlphaRange.setMin(1);


                Range lifetime = sparkle.lifetimeRange;
                lifetime.min.set(500);
                lifetime.setMax(300);

                Property f3 = sparkle.emitRateRange;
                f3.setMin(450);
                sparkle.directionRange.setMin(0);
                sparkle.directionSpreadRange.setMin(360);


                // The local named size is the move-speed property. Its curve starts at 2, drops to
                // 0.2 at 0.6 and ends at 0.
                final Property size = sparkle.moveSpeedRange;
                size.range.setMin(8);
                size.range.setMax(15);

                size.setCurvePoints(new float[]{2f, 0.2f, 0}, new float[]{0, 0.6f, 1});
                sparkle.gravityYRange.setMin(6.5f);

                // Uses the same 1.0e7 rotation step as case 3.
                sparkle.rotationStepRange.setMin(10E6f);

                return ParticlePresets.createGroup(mainRoot);
            }
            case 5: {
                // The root has zero start and end scale. Its single child bursts 250 particles at
                // once, and each one trails its own sprite emitter.
                ParticleLayer mainRoot = new ParticleLayer(host.context);
                mainRoot.name = "MainEmitter";
                mainRoot.lifetimeRange.setMin(10000);
                mainRoot.startPosition.posX = 540;
                mainRoot.startPosition.posY = 900;
                mainRoot.childSizeRange.setMin(1);
                mainRoot.childSizeFactor.setMin(1);
                mainRoot.spriteAlphaFactor.setMin(1);
                mainRoot.tintAmountFactor.setMin(1);
                mainRoot.startScale = 0;
                mainRoot.endScale = 0;
                mainRoot.lifetimeFactor.setMin(1);
                mainRoot.emitCountFactor.setMin(1);
                mainRoot.directionRange.setMin(90);


                mainRoot.directionSpreadRange.setMin(360);


                mainRoot.speedFactor.setMin(1);
                mainRoot.gravityFactor.setMin(1);
                mainRoot.rotationStepFactor.setMax(1);

                ParticleLayer main = mainRoot.createChild();
                main.name = "SubEmitter";
                main.startScale = 0;
                main.endScale = 0;
                main.shape = 3;
                main.directionMode = 1;
                main.scaleXRange.setMin(1);
                main.childScaleRange.setMin(1);
                Range n = main.lifetimeRange;
                n.min.set(1000);
                n.setMax(600);
                main.startBurstCount = 250;
                main.moveSpeedRange.range.setMin(18);
                main.moveSpeedRange.range.setMax(25);
                main.moveSpeedRange.setCurvePoints(new float[]{1, 0.6f, 0.5f}, new float[]{0, 0.5f, 1});

                main.wobble.setMin(0);
                main.gravityYRange.setMin(5);


                main.rotationStepRange.setMin(0);

                main.directionRange.setMin(90);

                main.directionSpreadRange.setMin(340);

                main.scaleY.range.setMin(1);
                float[] uniformCurve = {2, 1};
                main.scaleY.setUniformCurve(uniformCurve);
                // A new array is built instead of overwriting the first, so scaleY keeps {2,
                // 1} whether or not it holds on to the array it was given.
                uniformCurve = new float[]{1, 1, 1, 1};
                // A flat curve of four 1s keeps the emit count at the range minimum over the whole
                // life.
                Property f = main.emitCountRange;
                f.range.setMin(1);
                f.setUniformCurve(uniformCurve);

                Property f2 = main.childSpeedRange;
                f2.range.setMin(1);
                float[] tintCurve = {1, 1, 0.2f};
                // Child speed holds at 1 through the middle point and drops to 0.2 at the end.
                f2.setUniformCurve(tintCurve);


                Property s = main.scaleX;
                s.setMin(1);

                main.childSizeFactor.setMin(1);
                main.spriteAlphaFactor.setMin(1);
                main.tintAmountFactor.setMin(1);
                main.lifetimeFactor.setMin(1);
                main.emitCountFactor.setMin(1);
                main.speedFactor.setMin(1);
                main.wobble.setMin(0);
                main.gravityFactor.setMin(1);
                main.rotationStepFactor.setMax(1);

                FrameAnimation sparkle = main.createItem();
                sparkle.name = "Particle";
                sparkle.startScale = 2;
                sparkle.endScale = 6;
                sparkle.tintAmount = 1;
                sparkle.tintEnabled = false;
                // The only item in this file with stretchBetweenEmits set.
                sparkle.stretchBetweenEmits = true;

                sparkle.loadFrame(0, R.drawable.app_icon, false);
                sparkle.frameSpan = 17;
                sparkle.glowRange.setMin(0.5f);
                sparkle.directionMode = 4;

                // Five stops with five colors: green shifts to orange by 0.58, stays orange to
                // 0.75 and is green again from 0.95.
                sparkle.colorSource.setGradient(new float[]{0.0f, 0.58f, 0.75f, 0.95f, 1.0f}, R.color.GREEN, R.color.orange, R.color.orange, R.color.GREEN, R.color.GREEN);
                float[] fadeOutCurves = {1, 1, 0};
                Property f3 = sparkle.spriteAlphaRange;
                f3.range.setMin(1);
                // Alpha stays full until 0.9 of the lifetime and fades to 0 only in the last
                // tenth.
                f3.setCurvePoints(fadeOutCurves, new float[]{0, 0.9f, 1});

                sparkle.tintEnabled = false;
                // As in case 4, tint stays disabled and tintAmount ends at 0 instead of the
                // earlier 1.
                sparkle.tintAmount = 0;


                sparkle.scaleXRange.setMin(1);
                final Property driftY = sparkle.scaleYRange;
                driftY.range.setMin(1);
                driftY.setUniformCurve(new float[]{0.5f, 1f, 1f});


                sparkle.lifetimeRange.setMin(1050);
                sparkle.emitRateRange.setMin(40);



                sparkle.directionRange.setMin(0);
                sparkle.directionSpreadRange.setMin(0);


                sparkle.moveSpeedRange.setMin(20);

                sparkle.turnJitterRange.setMin(0);
                sparkle.gravityYRange.setMin(0);
                sparkle.rotationStepRange.setMin(0);


                // The only use of motionMode 6 in this file; cases 1 and 2 use 1 and 4.
                sparkle.motionMode = 6;

                return ParticlePresets.createGroup(mainRoot);
            }
        }
    }
}
