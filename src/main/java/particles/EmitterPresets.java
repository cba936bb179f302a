/*
 * Builds the game's particle effects as trees of ParticleLayer and FrameAnimation nodes. Each
 * builder constructs nodes from the inherited activity, tunes their ranges, curves, scales and
 * flags, links them with createChild, createItem, addChild or children.add, and returns the top
 * node. The create...Effect builders share one pipeline: createRisingHead makes a head from
 * info.imageRes, a burst layer is built from info.color, placeAt hangs both under a
 * createMainEmitter root moved to info.center with two sound ids, and ParticlePresets.createGroup
 * wraps that root into a ParticleWorld. The presetExNN methods forward either to those builders or
 * to MainEffectFactory, StarEffectFactory or PartyEffectFactory, constructed with this factory and
 * a case number. Several builders read GlRenderer.surfaceWidth or surfaceHeight while building, so
 * those values must be set before the call.
 */
package particles;

import android.app.Activity;

import animation.GlRenderer;
import animation.PathMotion;
import animation.Vector2;
import animation.ViewUtils;

import app.particles.EmitterState;
import app.particles.FrameAnimation;
import app.particles.MainEffectFactory;
import app.particles.ParticleLayer;
import app.particles.ParticlePresets;
import app.particles.ParticleWorld;
import app.particles.PartyEffectFactory;
import app.particles.StarEffectFactory;

import com.torletor.bubbleshooterpro.R;

/**
 * Subclass of EffectFactory, whose activity field and bezier helper every builder below uses.
 * Because the class is final, none of these builders can be overridden. The preset factory classes
 * reach these builders through the instance passed to their constructors.
 */
public final class EmitterPresets extends EffectFactory {
    /**
     * The Activity goes to EffectFactory, and every node built below is constructed from the
     * inherited activity field.
     */
    public EmitterPresets(Activity activity) {
        super(activity);
    }

    /**
     * Static, so it needs no factory instance. It grows two levels under the given parent: a
     * holder layer pushed toward one side of the screen, and an emitter beneath that holder. It
     * returns the inner emitter, so whatever the caller attaches goes there, while the holder
     * stays reachable through parent.
     */
    public static ParticleLayer sideEmitter(boolean isRight, ParticleLayer parent) {
        ParticleLayer layer = parent.createChild();
        layer.name = "SideEmitter";
        // With surfaceWidth 1080 the offset is 540 - 200 = 340, giving posX -340 when isRight is
        // true and +340 when it is false, so only the sign differs between the two sides.
        layer.position.posX = (GlRenderer.surfaceWidth / 2 - 200) * (isRight ? -1 : 1);
        layer.position.posY = 0;
        layer.startBurstCount = 1;
        // The holder bursts once and lives 3000, while the emitter created under it is set to live
        // 4000.
        layer.lifetimeRange.setValue(3000);

        ParticleLayer emitter = layer.createChild();
        emitter.lifetimeRange.setValue(4000);
        emitter.emitRateRange.setValue(10f);
        // Shape 3, evenLayout and a positionJitter of 0 are the same three settings that
        // createRainEffect, createCascadeEffect and createFountainEffect give their inner
        // emitters.
        emitter.shape = 3;
        emitter.evenLayout = true;
        emitter.positionJitter = 0;
        // Speed has a base of 10 with a variance of 4.
        emitter.moveSpeedRange.range.setMin(10f);
        emitter.moveSpeedRange.setVariance(4f);
        // 50 and 130 both lie 40 from 90, so the two sides aim mirror-image directions about 90,
        // and the spread of 40 widens each side by the same amount.
        emitter.directionRange.setValue(isRight ? 50f : 130f);
        emitter.directionSpreadRange.setValue(40f);
        // -4 is the only negative gravityYRange value set anywhere in these builders.
        emitter.gravityYRange.setValue(-4f);

        // Returning emitter rather than layer means a particle the caller adds to the result hangs
        // under the inner emitter, not under the holder.
        return emitter;
    }

    /**
     * Runs the shared pipeline with a createColorBurst layer in info.color and the sound pair
     * wistle02SoundId and explodeSoundId02. createBurstEffect and createTwinkleEffect differ from
     * it only in the burst layer and the two sound ids.
     */
    public final ParticleWorld createSplashEffect(ParticlePresets.PresetInfo info) {
        // Here root is only the head that placeAt adds as particle1 of its emitter1; the actual
        // root of the tree comes back from placeAt.
        ParticleLayer root = createRisingHead(info.imageRes);
        ParticleLayer group = placeAt(info, root, createColorBurst(info.color),
                ParticlePresets.wistle02SoundId, ParticlePresets.explodeSoundId02);
        // createGroup receives the createMainEmitter root that placeAt returned, with the head,
        // trail and burst nested beneath it.
        return ParticlePresets.createGroup(group);
    }

    /**
     * Same pipeline with a createColorSpiral layer and the sound pair wistle01SoundId and
     * explodeSoundId03.
     */
    public final ParticleWorld createBurstEffect(ParticlePresets.PresetInfo info) {
        ParticleLayer root = createRisingHead(info.imageRes);
        ParticleLayer group = placeAt(info, root, createColorSpiral(info.color),
                ParticlePresets.wistle01SoundId, ParticlePresets.explodeSoundId03);
        return ParticlePresets.createGroup(group);
    }

    /**
     * Same pipeline with a tinted star02 burst and the sound pair wistle03SoundId and
     * explodeSoundId02.
     */
    public final ParticleWorld createTwinkleEffect(ParticlePresets.PresetInfo info) {
        ParticleLayer root = createRisingHead(info.imageRes);
        // Passing 1 and true gives the star02 item an x-scale base of 1 and leaves the circle item
        // of the tinted burst with tintEnabled set.
        ParticleLayer group = placeAt(info, root, createTintedBurst(R.drawable.star02, 1, true, info.color),
                ParticlePresets.wistle03SoundId, ParticlePresets.explodeSoundId02);
        return ParticlePresets.createGroup(group);
    }

    /**
     * The layer setup matches createTintedBurst. emitter1 differs in sumSteps(5), a smaller
     * size and gravityYRange, its scaleX curve and an added scaleY curve, and it carries a single
     * circle item.
     */
    public final ParticleWorld createGlowEffect(ParticlePresets.PresetInfo info) {
        ParticleLayer root = createRisingHead(info.imageRes);
        // info.color reaches this tree only through layer.systemColors; no node below reads
        // colorPack directly.
        int colorPack = info.color;
        ParticleLayer layer = new ParticleLayer(activity);
        layer.endBurstCount = 1;
        layer.lifetimeRange.setValue(1000);
        layer.startScale = 50;
        layer.endScale = 50;
        layer.shape = 2;
        layer.evenLayout = true;
        layer.positionJitter = 1.5f;
        layer.systemColors.setColors(colorPack);

        // The smoke layer is attached before emitter1 is created under the same layer.
        ParticleLayer smoke = createSmokeEmitter();
        layer.addChild(smoke);

        ParticleLayer emitter1 = layer.createChild();
        emitter1.startBurstCount = EmitterState.sumSteps(5);
        emitter1.lifetimeRange.setValue(2000);
        emitter1.shape = 3;
        emitter1.evenLayout = true;
        emitter1.moveSpeedRange.range.setMin(7);
        // Speed base 7 is lower than the 10 that createTintedBurst uses for the same emitter.
        emitter1.moveSpeedRange.setUniformCurve(bezier(1, .1));
        emitter1.gravityYRange.range.setMin(1.8f);
        // Gravity base 1.8 takes the values 1, 1, 0 at the times bezier(0, .9, 1) produces,
        // compared with a base of 2 in createTintedBurst.
        emitter1.gravityYRange.setCurvePoints(new float[]{1, 1, 0}, bezier(0, .9, 1));
        emitter1.rotation = .03f;
        emitter1.directionMode = 5;
        emitter1.scaleX.range.setMin(1f);
        emitter1.scaleX.setUniformCurve(bezier(.4, 1, .2));
        emitter1.childSpeedRange.range.setMin(1f);
        emitter1.childSpeedRange.setUniformCurve(bezier(1, .1));
        emitter1.emitCountRange.setUniformCurve(bezier(1.7, .5));
        // The scaleY curve {2, 1} is the same one createFlashEffect gives its emitter.
        emitter1.scaleY.setUniformCurve(new float[]{2, 1});

        FrameAnimation particle = emitter1.createItem();
        // A single circle_white item, emitted at rate 50 with lifetime 1400, takes the place of
        // createTintedBurst's two items.
        particle.emitRateRange.setValue(50);
        particle.lifetimeRange.setValue(1400);
        particle.startScale = 15;
        particle.endScale = 15;
        particle.addFrame(R.drawable.circle_white);
        // Glow is fixed at 0, instead of the eight-point glow curve that createTintedBurst gives
        // its circle item.
        particle.glowRange.setValue(0);
        particle.colorSourceMode = 5;
        particle.spriteAlphaRange.setCurvePoints(new float[]{1, 1, 0}, bezier(0, .7, 1));
        // The y scale is fixed at .4, and the x scale starts from base .4 and is shaped by
        // bezier(.6, 1).
        particle.scaleYRange.setValue(.4f);
        particle.scaleXRange.range.setMin(.4f);
        particle.scaleXRange.setUniformCurve(bezier(.6, 1));

        // Uses the sound pair wistle02SoundId and explodeSoundId03.
        ParticleLayer group = placeAt(info, root, layer,
                ParticlePresets.wistle02SoundId, ParticlePresets.explodeSoundId03);
        return ParticlePresets.createGroup(group);
    }

    /**
     * A flare layer with speedFactor, gravityFactor and a full 360 angle, holding one gradient star
     * item colored from info.color.
     */
    public final ParticleWorld createFlashEffect(ParticlePresets.PresetInfo info) {
        ParticleLayer root = createRisingHead(info.imageRes);
        ParticleLayer layer = new ParticleLayer(activity);
        layer.endBurstCount = 1;
        layer.lifetimeRange.setValue(2000);
        // childSizeRange 1.685, together with startScale 400 shrinking to endScale 100, sets the
        // size of this layer.
        layer.childSizeRange.setValue(1.685f);
        layer.startScale = 400;
        layer.endScale = 100;
        layer.directionRange.setValue(90);
        // Direction 90 with a spread of 360 covers every angle around the layer.
        layer.directionSpreadRange.setValue(360);
        layer.speedFactor.setValue(1.985f);
        layer.gravityFactor.setValue(1.992f);

        ParticleLayer smoke = createSmokeEmitter();
        layer.addChild(smoke);

        // Apart from smoke, emitter is the only child layer; it carries the single particle item.
        ParticleLayer emitter = layer.createChild();
        emitter.emitRateRange.setValue(10);
        // The emitter's lifetime has a base of 300 with variance 200, which is shorter than the
        // 500 base set on its particle.
        emitter.lifetimeRange.setMin(300);
        emitter.lifetimeRange.setVariance(200);
        emitter.emitCountRange.setUniformCurve(bezier(1.7, .5));
        emitter.scaleY.setUniformCurve(new float[]{2, 1});
        emitter.directionMode = 1;
        emitter.scaleXRange.setValue(.3f);
        // Speed has a min of 4 and a max of 2, and is shaped by the two-point curve {1.5, 1}.
        emitter.moveSpeedRange.range.setMin(4);
        emitter.moveSpeedRange.range.setMax(2);
        emitter.moveSpeedRange.setUniformCurve(new float[]{1.5f, 1});
        emitter.gravityYRange.setValue(1.3f);
        emitter.tintAmountFactor.setValue(.5f);
        emitter.directionRange.setValue(90);
        // The emitter's spread of 330 around 90 is narrower than the full 360 set on the layer.
        emitter.directionSpreadRange.setValue(330);

        FrameAnimation particle = emitter.createItem();
        // The name Particle is also used by createBaseParticle and by the inline trail particle in
        // placeAt.
        particle.name = "Particle";
        particle.startScale = 10;
        particle.endScale = 10;
        // This tintAmount of 1 is replaced by the later assignment of 0, so the particle ends with
        // tintAmount 0 and tintEnabled false.
        particle.tintAmount = 1;
        particle.tintEnabled = false;
        // Frames loaded through loadFrame use index 0 and false, as in createBaseParticle,
        // createContainer and createRisingHead; the other items here use addFrame instead.
        particle.loadFrame(0, R.drawable.star_gradient6, false);
        particle.frameSpan = 17;
        particle.glowRange.range.setMin(2);
        particle.glowRange.setUniformCurve(new float[]{1, .2f, 0});
        particle.directionMode = 1;
        // Four times pair with four colors: info.color at 0, orange at .58, red at .85 and black
        // at 1.
        particle.colorSource.setColorCurve(new float[]{0, .58f, .85f, 1}, info.color, R.color.orange, R.color.RED, R.color.black);
        // The alpha keys {1, 1, 0} share the time .58 with the color curve above, which is the
        // point where the color curve reaches orange.
        particle.spriteAlphaRange.setCurvePoints(new float[]{1, 1, 0}, new float[]{0, .58f, 1});
        particle.tintAmount = 0;
        particle.scaleXRange.range.setMin(5);
        particle.scaleXRange.setUniformCurve(new float[]{.3f, .25f, .28f});
        particle.scaleYRange.range.setMin(8);
        particle.scaleYRange.setUniformCurve(new float[]{1, .3f, .3f});
        particle.spriteAlphaRange.setValue(1);
        particle.lifetimeRange.setMin(500);
        particle.lifetimeRange.setVariance(300);
        // Each emitter particle spawns these items at rate 250, and each item lives with a base of
        // 500 and variance 300.
        particle.emitRateRange.setValue(250);
        particle.directionRange.setValue(0);
        particle.directionSpreadRange.setValue(360);
        // Speed runs from a min of 8 to a max of 15, shaped by the values 2, .2, 0 at the times 0,
        // .6, 1.
        particle.moveSpeedRange.range.setMin(8);
        particle.moveSpeedRange.range.setMax(15);
        particle.moveSpeedRange.setCurvePoints(new float[]{2, .2f, 0}, new float[]{0, .6f, 1});
        // 6.5 is the largest gravityYRange base set in these builders.
        particle.gravityYRange.setValue(6.5f);
        particle.rotationStepRange.setValue(10000000);

        // Uses the sound pair wistle03SoundId and crackleSoundId.
        ParticleLayer group = placeAt(info, root, layer,
                ParticlePresets.wistle03SoundId, ParticlePresets.crackleSoundId);
        return ParticlePresets.createGroup(group);
    }

    /**
     * Returns a bare layer with only a name and a lifetime, with no children, items or burst
     * counts. delay is given in the same units as the other lifetimeRange values here, such as
     * 1000 or 3000, and anything that should run under it must be added by the caller.
     */
    public final ParticleLayer createDelay(int delay) {
        ParticleLayer emitter = new ParticleLayer(activity);
        emitter.name = "DelayEmitter";
        emitter.lifetimeRange.setValue(delay);

        return emitter;
    }

    /**
     * imageResId becomes the layer texture, while the item always draws circle_white. count sets
     * item.startBurstCount, and size sets both layer scales.
     */
    public final ParticleLayer createSpriteBurst(int imageResId, int count, int size) {
        ParticleLayer layer = new ParticleLayer(activity);
        layer.endBurstCount = 1;
        layer.lifetimeRange.setValue(1000);
        // The chained assignment gives endScale and startScale the same value, so a size of 120
        // sets both to 120.
        layer.endScale = layer.startScale = size;
        // The emit angle has a base of 0 with variance 120, and the layer's x scale has a base of
        // .7 with variance .6.
        layer.emitAngleRange.range.setMin(0);
        layer.emitAngleRange.setVariance(120);
        layer.shape = 4;
        // The bitmap is decoded from imageResId through layer.activity on every call, so each
        // layer gets its own texture.
        layer.texture = ViewUtils.drawableToBitmap(layer.activity, imageResId);
        layer.scaleXRange.range.setMin(.7f);
        layer.scaleXRange.setVariance(.6f);

        ParticleLayer smoke = createSmokeEmitter();
        layer.addChild(smoke);

        FrameAnimation item = layer.createItem();
        // count fixes the item's burst, so passing 20 gives startBurstCount 20 on the single
        // circle item.
        item.startBurstCount = count;
        item.lifetimeRange.setValue(3000);
        item.addFrame(R.drawable.circle_white);
        item.startScale = 10;
        item.endScale = 10;
        item.spriteAlphaRange.range.setMin(1);
        item.spriteAlphaRange.setCurvePoints(new float[]{1, 1, 0}, bezier(0, .8, 1));
        item.glowRange.setValue(0);
        item.scaleXRange.range.setMin(.25f);
        // The x scale goes from a min of .25 to a max of 0, shaped by bezier(1, 2.5).
        item.scaleXRange.range.setMax(0);
        item.scaleXRange.setUniformCurve(bezier(1, 2.5));
        item.moveSpeedRange.range.setMin(3);
        item.moveSpeedRange.range.setMax(.5f);
        // setCurved takes a value array, a time array and false, which is the same form
        // createFireworks uses for its velocity curves.
        item.moveSpeedRange.setCurved(bezier(1, .4, .1, 0), bezier(0, .05, .6, 1), false);
        item.rotation = .1f;
        item.directionMode = 5;
        // Gravity runs from a min of .7 to a max of .6, taking the values bezier(0, 0, 2.5) at the
        // times bezier(0, .6, 1).
        item.gravityYRange.range.setMin(.7f);
        item.gravityYRange.range.setMax(.6f);
        item.gravityYRange.setCurvePoints(bezier(0, 0, 2.5), bezier(0, .6, 1));

        return layer;
    }

    /**
     * minScale sets particle1's x scale minimum. mask only reaches particle2.tintEnabled, while
     * evenLayout on layer and emitter1 is true regardless. emitter1 carries two items: particle2
     * drawing circle_white and particle1 drawing imageId with a count of 4.
     */
    public final ParticleLayer createTintedBurst(int imageId, float minScale, boolean mask, int colorPack) {
        ParticleLayer layer = new ParticleLayer(activity);
        layer.endBurstCount = 1;
        layer.lifetimeRange.setValue(1000);
        layer.startScale = 50;
        layer.endScale = 50;
        layer.shape = 2;
        layer.evenLayout = true;
        layer.positionJitter = 1.5f;
        // colorPack reaches this tree only through systemColors; both items read color with
        // colorSourceMode 5.
        layer.systemColors.setColors(colorPack);

        ParticleLayer smoke = createSmokeEmitter();
        layer.addChild(smoke);

        ParticleLayer emitter1 = layer.createChild();
        // This builder passes 3 to sumSteps, where createGlowEffect passes 5 and createComets
        // passes 4.
        emitter1.startBurstCount = EmitterState.sumSteps(3);
        emitter1.lifetimeRange.setValue(2000);
        emitter1.shape = 3;
        emitter1.evenLayout = true;
        emitter1.moveSpeedRange.range.setMin(10);
        emitter1.moveSpeedRange.setUniformCurve(bezier(1, .1));
        emitter1.gravityYRange.range.setMin(2);
        emitter1.gravityYRange.setCurvePoints(new float[]{1, 1, 0}, bezier(0, .9, 1));
        emitter1.rotation = .03f;
        emitter1.directionMode = 5;
        emitter1.scaleX.range.setMin(1f);
        emitter1.scaleX.setUniformCurve(bezier(.7, 1));
        emitter1.childSpeedRange.range.setMin(1f);
        emitter1.childSpeedRange.setUniformCurve(bezier(1, .1));
        emitter1.emitCountRange.setUniformCurve(bezier(1.7, .5));

        FrameAnimation particle2 = emitter1.createItem();
        // The circle item is emitted at rate 30 from each emitter1 child and lives 1400.
        particle2.emitRateRange.setValue(30);
        particle2.lifetimeRange.setValue(1400);
        particle2.startScale = 15;
        particle2.endScale = 15;
        particle2.addFrame(R.drawable.circle_white);
        particle2.glowRange.range.setMin(2f);
        // After two values of 30, the glow alternates between 160 and 0 three times across eight
        // time keys. createComets and createSwirlEffect use the same eight values with the same
        // times.
        particle2.glowRange.setCurvePoints(new float[]{30, 30, 160, 0, 160, 0, 160, 0},
                bezier(0, .5, .74, .78, .82, .86, .92, 1));
        particle2.colorSourceMode = 5;
        particle2.spriteAlphaRange.setCurvePoints(new float[]{1, 1, 0},
                bezier(0, .7, 1));
        particle2.scaleXRange.setValue(.33f);

        // particle1 is created after particle2, so it is the second item of emitter1.
        FrameAnimation particle1 = emitter1.createItem();
        // One imageId sprite is burst per emitter1 child, with motionMode 4 and lifetime 3000,
        // outliving the circle item's 1400.
        particle1.startBurstCount = 1;
        particle1.motionMode = 4;
        particle1.lifetimeRange.setValue(3000);
        particle1.startScale = 15;
        particle1.endScale = 15;
        particle1.addFrame(imageId);
        particle1.glowRange.setValue(0);
        // Both of these assignments act on particle2 even though they sit among particle1's
        // settings, so tintAmount 50 also lands on the circle item.
        particle2.tintEnabled = mask;
        particle2.tintAmount = 50f;
        particle1.colorSourceMode = 5;
        particle1.spriteAlphaRange.setCurvePoints(new float[]{1, 1, 0}, bezier(0, .9, 1));
        // createTwinkleEffect passes 1 as minScale; the values 2, 4, .1 at the times bezier(0, .7,
        // 1) then shape the x scale from that base.
        particle1.scaleXRange.range.setMin(minScale);
        particle1.scaleXRange.setCurvePoints(bezier(2, 4, .1),
                bezier(0, .7, 1));
        // The rotation step has a base of 0 with variance 5.
        particle1.rotationStepRange.range.setMin(0);
        particle1.rotationStepRange.setVariance(5);

        return layer;
    }

    /**
     * Wraps the caller's particle in root (scale 800 shrinking to 0) > emitter1 (lifetime 10000,
     * startBurstCount 16) > emitter, which takes the particle as a child.
     */
    public final ParticleLayer createRainEffect(FrameAnimation particle) {
        ParticleLayer root = createMainEmitter();
        root.startScale = 800;
        root.endScale = 0;
        // evenLayout is set on the root itself, which none of the other createMainEmitter callers
        // set.
        root.evenLayout = true;
        ParticleLayer emitter1 = root.createChild();
        emitter1.lifetimeRange.setValue(10000);
        emitter1.startBurstCount = 16;
        ParticleLayer emitter = emitter1.createChild();
        emitter.lifetimeRange.setValue(2000);
        // Each inner emitter emits at rate .5 over a lifetime of 2000.
        emitter.emitRateRange.setValue(.5f);
        emitter.shape = 3;
        emitter.evenLayout = true;
        emitter.positionJitter = 0;
        // Speed has a base of 20 with variance 4, aimed straight at 90 because the spread below is
        // 0.
        emitter.moveSpeedRange.range.setMin(20);
        emitter.moveSpeedRange.setVariance(4);
        emitter.directionRange.setValue(90);
        emitter.directionSpreadRange.setValue(0);
        // Turn is limited to the range 0 to 30.
        emitter.turnRange.range.setMin(0);
        emitter.turnRange.range.setMax(30);
        // After 0 and .5, the curve alternates between -1 and 1 eight times, 18 values in all, so
        // the turn value changes sign repeatedly over the emitter's life.
        emitter.turnRange.setUniformCurve(new float[]{0, .5f, -1, 1, -1, 1, -1, 1, -1, 1, -1, 1, -1, 1,
                -1, 1, -1, 1});
        // The caller's particle is the only child of the inner emitter.
        emitter.addChild(particle);
        return root;
    }

    /**
     * Wraps the caller's particle in root > emitter1 > emitter. emitter1 bursts once, lives 3000
     * and sweeps its direction; emitter emits at rate 10 for 5000 at speed 15.
     */
    public final ParticleLayer createCascadeEffect(FrameAnimation particle) {
        ParticleLayer root = createMainEmitter();
        ParticleLayer emitter1 = root.createChild();
        emitter1.startBurstCount = 1;
        emitter1.lifetimeRange.setValue(3000);
        // The curve is set directly on the direction min, with the values {135, 45}, the times {0,
        // 100} and true. Because spread is 0, the direction follows that value exactly, sweeping
        // from 45 left of 90 to 45 right of it.
        emitter1.directionRange.min.setCurve(new float[]{135, 45}, new float[]{0, 100}, true);
        emitter1.directionSpreadRange.setValue(0);
        ParticleLayer emitter = emitter1.createChild();
        emitter.lifetimeRange.setValue(5000);
        emitter.emitRateRange.setValue(10);
        emitter.shape = 3;
        emitter.evenLayout = true;
        emitter.positionJitter = 0;
        // directionMode 2 is set on the inner emitter and nowhere else in these builders.
        emitter.directionMode = 2;
        emitter.moveSpeedRange.setValue(15);
        emitter.addChild(particle);
        return root;
    }

    /**
     * Wraps the caller's particle in root > emitter1 > emitter. emitter1 bursts once and lives
     * 5000; emitter emits at rate 15 upward, with gravity pulling the particles back.
     */
    public final ParticleLayer createFountainEffect(FrameAnimation particle) {
        ParticleLayer root = createMainEmitter();
        ParticleLayer emitter1 = root.createChild();
        emitter1.lifetimeRange.setValue(5000);
        emitter1.startBurstCount = 1;
        ParticleLayer emitter = emitter1.createChild();
        // The lifetime has a base of 5000 with variance 500.
        emitter.lifetimeRange.setMin(5000);
        emitter.lifetimeRange.setVariance(500);
        emitter.emitRateRange.setValue(15);
        emitter.shape = 3;
        emitter.evenLayout = true;
        emitter.positionJitter = 0;
        emitter.directionRange.setValue(90);
        // A spread of 15 around 90 keeps the particles in a narrow cone compared with the other
        // wrappers.
        emitter.directionSpreadRange.setValue(15);
        emitter.gravityYRange.setValue(4.5f);
        // Speed runs from a min of 20 to a max of 3, shaped by {1, .5}.
        emitter.moveSpeedRange.range.setMin(20);
        emitter.moveSpeedRange.range.setMax(3);
        emitter.moveSpeedRange.setUniformCurve(new float[]{1, .5f});
        emitter.addChild(particle);
        return root;
    }

    /**
     * Hangs trailEmitter and bulletEmitter side by side under one emitter, which lives under a
     * single-burst emitter1 that lasts 1500; length sets how fast that emitter spawns.
     */
    public final ParticleLayer arrange(ParticleLayer trailEmitter, ParticleLayer bulletEmitter, int length) {
        ParticleLayer root = createMainEmitter();
        ParticleLayer emitter1 = root.createChild();
        emitter1.lifetimeRange.setValue(1500);
        emitter1.startBurstCount = 1;
        ParticleLayer emitter = emitter1.createChild();
        // The rate grows with length: length 4 gives 3.001 / 1.5 ≈ 2.0007, and length 1 gives .001
        // / 1.5 ≈ .00067 rather than exactly 0. A length of 0 gives -.999 / 1.5 ≈ -.666.
        emitter.emitRateRange.setValue((length - 1 + .001f) / 1.5f);
        // The lifetime has a base of 2000 with variance 1000, launched at 90 with a spread of 40,
        // speed base 20 and gravity 3.
        emitter.lifetimeRange.setMin(2000);
        emitter.lifetimeRange.setVariance(1000);
        emitter.directionRange.setValue(90);
        emitter.directionSpreadRange.setValue(40);
        emitter.moveSpeedRange.range.setMin(20);
        emitter.moveSpeedRange.setUniformCurve(bezier(1, .5));
        emitter.gravityYRange.setValue(3);

        // trailEmitter is added before bulletEmitter, so both share the same emitter's position
        // and timing.
        emitter.addChild(trailEmitter);
        emitter.addChild(bulletEmitter);
        return root;
    }

    /**
     * Builds root > emitter1, which holds in order particle1, the emitter head, a parent-following
     * trailing emitter2 with its own star particle, and particle2. Every effect builder here
     * passes the rising head as particle1 and its burst layer as particle2.
     */
    public final ParticleLayer placeAt(ParticlePresets.PresetInfo info, ParticleLayer particle1, ParticleLayer particle2, int sound1, int sound2) {
        // This root is the node returned to callers, and in turn what they hand to
        // ParticlePresets.createGroup.
        ParticleLayer root = createMainEmitter();
        // This starts the tree at info.center, replacing the startPosition that createMainEmitter set.
        root.startPosition.set(info.center);
        ParticleLayer emitter1 = root.createChild();
        emitter1.name = "performEmitterDef";
        // The lifetime base scales with screen height: with surfaceHeight 1920 it is 1920 / 2.7 ≈
        // 711.1, plus a variance of 200.
        emitter1.lifetimeRange.setMin(GlRenderer.surfaceHeight / 2.7f);
        emitter1.lifetimeRange.setVariance(200);
        emitter1.startBurstCount = 1;
        emitter1.shape = 3;
        emitter1.directionRange.setValue(90);
        emitter1.directionSpreadRange.setValue(0);
        // Speed base 110 is shaped by the values bezier(1, 1, .2, .1) at the times bezier(0, .4,
        // .5, 1).
        emitter1.moveSpeedRange.range.setMin(110);
        emitter1.moveSpeedRange.setCurvePoints(bezier(1, 1, .2, .1),
                bezier(0, .4, .5, 1));
        // With surfaceWidth 1080 the thresholds are 864 and 216, so a center at posX 900 gives -2,
        // posX 100 gives 2, and posX 500 gives 0.
        float slope = info.center.posX > GlRenderer.surfaceWidth * .8f ? -2f
                : info.center.posX < .2f * GlRenderer.surfaceWidth ? 2 : 0;
        // The turn runs from slope up to 4 along {0, 1, 0}, so only the min changes with where the
        // effect starts.
        emitter1.turnRange.range.setMin(slope);
        emitter1.turnRange.range.setMax(4);
        emitter1.turnRange.setUniformCurve(new float[]{0, 1, 0});
        // startSoundId and endSoundId hold the two sound ids passed in, sound1 and sound2.
        emitter1.startSoundId = sound1;
        emitter1.endSoundId = sound2;

        // particle1 is the first child of emitter1, ahead of the head, the trail and the burst.
        emitter1.addChild(particle1);

        // smoke holds createContainer's EmitterHead, not a createSmokeEmitter layer.
        ParticleLayer smoke = createContainer();
        emitter1.addChild(smoke);

        // Trailing sparkles
        ParticleLayer emitter2 = emitter1.createChild();
        emitter2.followsParent = true;
        // The child speed and the emit count both follow bezier curves, and the emitter follows
        // emitter1.
        emitter2.childSpeedRange.setCurvePoints(bezier(1, 1, .2, .1),
                bezier(0, .7, .85, 1));
        emitter2.emitCountRange.setUniformCurve(bezier(1, 1, .3, .2));
        emitter2.shape = 3;
        emitter2.evenLayout = true;
        // This inline particle matches createBaseParticle except for startScale 30, endScale 80,
        // speed min 1.5 with max 1 on bezier(1, .2), and an emit rate of 150.
        FrameAnimation particle = new FrameAnimation(activity);
        particle.name = "Particle";
        particle.startScale = 30;
        particle.endScale = 80;
        particle.loadFrame(0, R.drawable.star_gradient8, false);
        particle.glowRange.setValue(1.5f);
        particle.colorSource.setColors(R.color.yellow, R.color.red);
        particle.spriteAlphaRange.range.setMin(1);
        particle.spriteAlphaRange.setUniformCurve(new float[]{1, 1, 1, 0});
        particle.colorSourceMode = 1;
        particle.scaleXRange.range.setMin(1);
        particle.scaleXRange.setUniformCurve(new float[]{1, .5f});
        particle.moveSpeedRange.range.setMin(1.5f);
        particle.moveSpeedRange.range.setMax(1);
        particle.moveSpeedRange.setUniformCurve(bezier(1, .2));
        particle.lifetimeRange.setValue(1000);
        particle.emitRateRange.setValue(150);
        particle.directionRange.setValue(90);
        particle.directionSpreadRange.setValue(360);
        // The trail particle is attached through addChild rather than createItem.
        emitter2.addChild(particle);

        // particle2, the burst, is added last, after the head, EmitterHead and trail.
        emitter1.addChild(particle2);
        return root;
    }

    /**
     * Serves both as the lifetime of each smiley emitter in createFireworks and as the divisor
     * when scaling its path speed.
     */
    private static final int SMILEY_TIME = 11000;

    /**
     * Builds two smiley emitters flying mirrored routes. Each route is a polyline of six points
     * that is turned into x and y step curves keyed on normalized time, and each emitter drops a
     * trail of small circles plus one smiley item.
     */
    public final ParticleLayer createFireworks() {
        // Six points stored as x, y pairs, 12 floats. The first and last points share the x value
        // surfaceWidth / 2.
        float[] controlPoints = {
                GlRenderer.surfaceWidth / 2, 100,
                200, 1000,
                900, 300,
                200, 1300,
                590, 800,
                GlRenderer.surfaceWidth / 2, 600,
        };
        // Mirrors each x about the screen while keeping each y: with surfaceWidth 1080, 200
        // becomes 880 and 540 stays 540.
        float[] controlPoints2 = new float[controlPoints.length];
        for (int i = 0; i < controlPoints.length; i++)
            controlPoints2[i] = i % 2 == 0 ? GlRenderer.surfaceWidth - controlPoints[i] : controlPoints[i];

        ParticleLayer root = createMainEmitter();
        // The start (surfaceWidth / 2, 100) equals the first control point, because the curves
        // below only supply steps and not positions.
        root.startPosition.posX = GlRenderer.surfaceWidth / 2;
        root.startPosition.posY = 100;

        // i 0 follows controlPoints and i 1 follows the mirrored controlPoints2, with identical
        // settings otherwise.
        for (int i = 0; i < 2; i++) {
            ParticleLayer emitter1 = root.createChild();
            emitter1.lifetimeRange.setValue(SMILEY_TIME);
            emitter1.startBurstCount = 1;
            emitter1.position.posX = 0;
            emitter1.position.posY = 0;
            // The smily01 bitmap is decoded anew for each of the two emitters.
            emitter1.texture = ViewUtils.drawableToBitmap(emitter1.activity, R.drawable.smily01);
            emitter1.shape = 4;
            emitter1.startScale = emitter1.endScale = 300;

            float[] cp = i == 0 ? controlPoints : controlPoints2;
            // With 12 floats, n is 12 and vc is 6. span, spanX and spanY hold 11 keys each, two
            // per segment plus one end key, and totalSpan holds 6.
            int n = cp.length;
            int vc = n / 2;
            float[] cpX = new float[vc];
            float[] cpY = new float[vc];
            float[] time = new float[vc];
            float[] span = new float[n - 1];
            float[] spanX = new float[n - 1];
            float[] spanY = new float[n - 1];
            float[] totalSpan = new float[vc];

            float totalDist = 0;
            // j runs 0, 2, 4, 6, 8, giving five segments between six points; totalSpan[5] stays 0.
            for (int j = 0; j < cp.length - 3; j += 2) {
                int k = j / 2;
                totalSpan[k] = ViewUtils.distance(cp[j], cp[j + 1], cp[j + 2], cp[j + 3]);
                totalDist += totalSpan[k];
            }

            // With surfaceWidth 1080 the segment lengths are about 962.08, 989.95, 1220.66, 634.11
            // and 206.16, so totalDist ≈ 4012.96 and frames = 4012.96 / 11000 * 33 ≈ 12.04.
            float frames = totalDist / SMILEY_TIME * 33;
            for (int j = 0; j < cp.length - 3; j += 2) {
                int k = j / 2;
                float dist = totalSpan[k];
                // Each segment's unit direction is scaled by frames, so every segment gets the
                // same magnitude. The first segment, from (540, 100) to (200, 1000), gives -340 /
                // 962.08 * 12.04 ≈ -4.25 and 900 / 962.08 * 12.04 ≈ 11.26.
                cpX[k] = (cp[j + 2] - cp[j]) / dist * frames;
                cpY[k] = (cp[j + 3] - cp[j + 1]) / dist * frames;
                // time accumulates each segment's share of the total length: about 0, .2397,
                // .4864, .7906 and .9486, ending near 1.
                time[k + 1] = time[k] + (dist / totalDist);
            }

            // The last point has no outgoing segment, so it repeats the previous segment's step;
            // this needs at least two points, or vc - 2 would go below 0.
            cpX[vc - 1] = cpX[vc - 2];
            cpY[vc - 1] = cpY[vc - 2];

            // Each segment contributes a key at its start time with its own step, and a key at the
            // midpoint time that lies halfway between its step and the next one. In the example,
            // span[0] is 0 and span[1] ≈ .1199.
            for (int k = 0; k < vc - 1; k++) {
                spanX[k * 2] = cpX[k];
                spanX[k * 2 + 1] = cpX[k] + .5f * (cpX[k + 1] - cpX[k]);
                spanY[k * 2] = cpY[k];
                spanY[k * 2 + 1] = cpY[k] + .5f * (cpY[k + 1] - cpY[k]);
                span[k * 2] = time[k];
                span[k * 2 + 1] = .5f * (time[k] + time[k + 1]);
            }
            // The final key holds the last step at time exactly 1, instead of a summed time that
            // may fall slightly short because of float rounding.
            spanX[spanX.length - 1] = cpX[cpX.length - 1];
            spanY[spanY.length - 1] = cpY[cpY.length - 1];
            span[span.length - 1] = 1f;

            // velocityXRange carries the x step curve and velocityYRange carries the y step curve, both
            // keyed on span.
            emitter1.velocityXRange.range.setMin(1f);
            emitter1.velocityXRange.setCurved(spanX, span, false);

            emitter1.velocityYRange.range.setMin(1f);
            emitter1.velocityYRange.setCurved(spanY, span, false);
            // motionMode 2 is used only here, on the velocity-curve emitters.
            emitter1.motionMode = 2;
            // 360 / 5 gives a direction of 72 with no spread.
            emitter1.directionRange.setValue(360f / 5);
            emitter1.directionSpreadRange.setValue(0);
            emitter1.emitCountRange.setUniformCurve(bezier(.1, 2));
            emitter1.childSpeedRange.setUniformCurve(bezier(1, 1, .2));
            emitter1.scaleXRange.setCurvePoints(bezier(.2, .2, 1),
                    bezier(0, .8, 1));

            // The trail item emits at rate 5000 with a lifetime base of 1500 and variance 2000,
            // and its speed falls from the 4 to 2 range to 0.
            FrameAnimation particle = emitter1.createItem();
            particle.addFrame(R.drawable.circle_white);
            particle.lifetimeRange.setMin(1500);
            particle.lifetimeRange.setVariance(2000);
            particle.emitRateRange.setValue(5000);
            particle.scaleXRange.setValue(.1f);
            particle.glowRange.setValue(0);
            particle.moveSpeedRange.range.setMin(4);
            particle.moveSpeedRange.range.setMax(2);
            particle.moveSpeedRange.setUniformCurve(new float[]{1, 0});

            // A single smiley sprite bursts when the emitter ends and lives 4000, white at scale
            // 300, with tint on at amount 0.
            FrameAnimation smileys = emitter1.createItem();
            smileys.addFrame(R.drawable.smily01);
            smileys.motionMode = 4;
            smileys.lifetimeRange.setValue(4000);
            smileys.endBurstCount = 1;
            smileys.colorSource.setColors(R.color.WHITE);
            smileys.endScale = smileys.startScale = 300;
            smileys.tintEnabled = true;
            smileys.tintAmount = 0;
            smileys.spriteAlphaRange.range.setMin(1);
            smileys.spriteAlphaRange.setUniformCurve(bezier(0, 1, .2));
        }
        return root;
    }

    /**
     * The route comes from a PathMotion motionPath through six points, rather than per-step
     * curves as in createFireworks. The root startPosition equals the first point, (100, 1500).
     */
    public final ParticleLayer createSparkles() {
        ParticleLayer root = createMainEmitter();
        // The start matches the first point passed to PathMotion.
        root.startPosition.posX = 100;
        root.startPosition.posY = 1500;
        ParticleLayer emitter1 = root.createChild();
        emitter1.name = "MoveInRoute";
        emitter1.lifetimeRange.setValue(4000);
        emitter1.startBurstCount = 1;
        emitter1.position.posX = 0;
        emitter1.position.posY = 0;
        // The face01 bitmap serves as the emitter texture and, below, as the frame of its smiley
        // item.
        emitter1.texture = ViewUtils.drawableToBitmap(emitter1.activity, R.drawable.face01);
        emitter1.shape = 4;
        emitter1.startScale = emitter1.endScale = 300;
        // motionMode 5 pairs with motionPath, where createFireworks uses mode 2 with velocity
        // curves.
        emitter1.motionMode = 5;

        PathMotion curve = new PathMotion(Vector2.pointsFrom(
                100, 1500,
                900, 1200,
                950, 1500,
                100, 900,
                50, 1400,
                550, 600
        ));
        emitter1.motionPath = curve;

        emitter1.directionRange.setValue(360f / 5);
        emitter1.directionSpreadRange.setValue(0);

        // Despite its name, emitter is a FrameAnimation item of emitter1: a white circle at scale
        // 30 that follows emitter1.
        FrameAnimation emitter = emitter1.createItem();
        emitter.addFrame(R.drawable.circle_white);
        emitter.startScale = emitter.endScale = 30;
        emitter.colorSource.setColors(R.color.WHITE);
        emitter.glowRange.setValue(0);
        emitter.rotationStepRange.setValue(10000000);
        emitter.followsParent = true;

        emitter1.emitCountRange.setUniformCurve(bezier(.1, 2));
        emitter1.childSpeedRange.setUniformCurve(bezier(1, .2, .2));
        emitter1.scaleXRange.setCurvePoints(bezier(.2, .2, 1),
                bezier(0, .8, 1));

        FrameAnimation particle = emitter1.createItem();
        particle.addFrame(R.drawable.circle_white);
        // The trail lifetime variance is 1000 here, against 2000 in createFireworks, and no speed
        // max is set.
        particle.lifetimeRange.setMin(1500);
        particle.lifetimeRange.setVariance(1000);
        particle.emitRateRange.setValue(5000);
        particle.scaleXRange.setValue(.1f);
        particle.glowRange.setValue(0);
        particle.moveSpeedRange.range.setMin(4);
        particle.moveSpeedRange.setUniformCurve(new float[]{1, 0});

        // The smiley lives 6000, against 4000 in createFireworks, with alpha on bezier(.1, 1, .2).
        FrameAnimation smileys = emitter1.createItem();
        smileys.addFrame(R.drawable.face01);
        smileys.motionMode = 4;
        smileys.lifetimeRange.setValue(6000);
        smileys.endBurstCount = 1;
        smileys.colorSource.setColors(R.color.WHITE);
        smileys.endScale = smileys.startScale = 300;
        smileys.tintEnabled = true;
        smileys.tintAmount = 0;
        smileys.spriteAlphaRange.range.setMin(1);
        smileys.spriteAlphaRange.setUniformCurve(bezier(.1, 1, .2));

        return root;
    }

    /**
     * Returns a standalone FrameAnimation that is not attached to any layer. Its type fits the
     * particle parameter of createRainEffect, createCascadeEffect and createFountainEffect.
     */
    public final FrameAnimation createPartyPiece(int resId, boolean small) {
        FrameAnimation particle = new FrameAnimation(activity);
        particle.lifetimeRange.setValue(5000);
        particle.emitRateRange.range.setMin(10);
        particle.emitRateRange.setVariance(4);
        // small selects a scale that grows from 20 to 30; otherwise the scale grows from 30 to
        // 100.
        particle.startScale = small ? 20 : 30;
        particle.endScale = small ? 30 : 100;
        particle.addFrame(resId);
        particle.directionRange.setValue(90);
        particle.directionSpreadRange.setValue(30);
        // Launched at 90 with a spread of 30, at speed 30 with variance 10, and pulled by gravity
        // 6 with variance 2.
        particle.moveSpeedRange.range.setMin(30);
        particle.moveSpeedRange.setVariance(10);
        particle.gravityYRange.range.setMin(6);
        particle.gravityYRange.setVariance(2);
        particle.tintEnabled = true;
        particle.tintAmount = 0;
        particle.glowRange.setValue(0);
        particle.spriteAlphaRange.range.setMin(1);
        particle.spriteAlphaRange.setCurvePoints(new float[]{1, 1, 0},
                bezier(0, .9, 1));
        // Only a variance of 10 is set for the rotation step, with no base.
        particle.rotationStepRange.setVariance(10);

        return particle;
    }

    /**
     * Even angles with spread .1 across four colors. Setting both startBurstCount and endBurstCount to 150 fixes the
     * particle count.
     */
    public final ParticleLayer createShootingStars() {
        ParticleLayer layer = new ParticleLayer(activity);
        layer.endBurstCount = 1;
        layer.lifetimeRange.setValue(500);
        layer.evenAngles = true;
        layer.spread = .1f;
        // The four colors feed the item through colorSourceMode 4, the same mode createColorBurst,
        // createColorRing and createStreamers give their items.
        layer.systemColors.setColors(R.color.RED, R.color.GREEN, R.color.BLUE, R.color.YELLOW);

        ParticleLayer smoke = createSmokeEmitter();
        layer.addChild(smoke);

        FrameAnimation particle = layer.createItem();
        particle.startBurstCount = particle.endBurstCount = 150;
        particle.lifetimeRange.setValue(2000);
        particle.addFrame(R.drawable.star_gradient6);
        particle.colorSourceMode = 4;
        particle.spriteAlphaRange.setCurvePoints(new float[]{1, 1, 0},
                bezier(0, .9, 1));
        // Speed runs from a min of 8 to a max of 1 on bezier(1, .1).
        particle.moveSpeedRange.range.setMin(8);
        particle.moveSpeedRange.range.setMax(1);
        particle.moveSpeedRange.setUniformCurve(bezier(1, .1));

        return layer;
    }

    /**
     * createColorRing differs from this only in a lifetime of 2500, scales of 200 and 200,
     * no emitAngleRange or scaleYRange, and a particle with base 3500 and endScale 80.
     */
    public final ParticleLayer createColorBurst(int colorPack) {
        ParticleLayer layer = new ParticleLayer(activity);
        layer.endBurstCount = 1;
        layer.lifetimeRange.setValue(2000);
        layer.startScale = 200;
        layer.endScale = 120;
        layer.shape = 2;
        // The emit angle has a base of 0 with variance 180, and the y scale below has a base of 1
        // with variance .9.
        layer.emitAngleRange.range.setMin(0);
        layer.emitAngleRange.setVariance(180);
        layer.evenLayout = true;
        layer.positionJitter = 1f;
        layer.scaleYRange.range.setMin(1);
        layer.scaleYRange.setVariance(.9f);
        layer.systemColors.setColors(colorPack);
        // endSoundId holds crackleSoundId, as in createColorRing.
        layer.endSoundId = ParticlePresets.crackleSoundId;

        ParticleLayer smoke = createSmokeEmitter();
        layer.addChild(smoke);

        FrameAnimation particle = layer.createItem();
        particle.startBurstCount = EmitterState.sumSteps(6);
        // The lifetime has a base of 3000 with variance 1000, while the star grows from scale 20
        // to 60.
        particle.lifetimeRange.setMin(3000);
        particle.lifetimeRange.setVariance(1000);
        particle.addFrame(R.drawable.star_gradient6);
        particle.startScale = 20;
        particle.endScale = 60;
        particle.colorSourceMode = 4;
        particle.spriteAlphaRange.range.setMin(1);
        // Alpha takes five values that dip from 1 to .5 and return to 1, at the times bezier(0,
        // .4, .69, .7, 1).
        particle.spriteAlphaRange.setCurvePoints(bezier(1, 1, .5, 1, 1),
                bezier(0, .4, .69, .7, 1));
        particle.glowRange.range.setMin(1);
        // Glow stays 0 at first, then alternates between 300 and 0 three times at the later keys.
        particle.glowRange.setCurvePoints(new float[]{0, 0, 300, 0, 300, 0, 300, 0},
                bezier(0, .7, .74, .78, .82, .86, .92, 1));
        particle.moveSpeedRange.range.setMin(1.3f);
        particle.moveSpeedRange.range.setMax(.2f);
        particle.moveSpeedRange.setUniformCurve(bezier(1, .1));
        particle.rotation = .03f;
        particle.scaleXRange.range.setMin(1.9f);
        particle.scaleXRange.setUniformCurve(bezier(.5, 1, .4));
        particle.directionMode = 5;
        particle.rotationStepRange.setValue(10000000);

        return layer;
    }

    /**
     * The layer setup matches createTintedBurst, except that the colors are a fixed set of four
     * instead of colorPack. emitter1 bursts sumSteps(4) children, and each of them emits one
     * circle item.
     */
    public final ParticleLayer createComets() {
        ParticleLayer layer = new ParticleLayer(activity);
        layer.endBurstCount = 1;
        layer.lifetimeRange.setValue(1000);
        layer.startScale = 50;
        layer.endScale = 50;
        layer.shape = 2;
        layer.evenLayout = true;
        layer.positionJitter = 1.5f;
        layer.systemColors.setColors(R.color.RED, R.color.YELLOW, R.color.GREEN, R.color.blue2);

        ParticleLayer smoke = createSmokeEmitter();
        layer.addChild(smoke);

        ParticleLayer emitter1 = layer.createChild();
        // emitter1's lifetime has a base of 2200 with variance 500, and it moves at speed 20 on
        // bezier(1, .3) with gravity 2.5.
        emitter1.startBurstCount = EmitterState.sumSteps(4);
        emitter1.lifetimeRange.setMin(2200);
        emitter1.lifetimeRange.setVariance(500);
        emitter1.shape = 3;
        emitter1.evenLayout = true;
        emitter1.moveSpeedRange.range.setMin(20f);
        emitter1.moveSpeedRange.setUniformCurve(bezier(1, .3));
        emitter1.gravityYRange.setValue(2.5f);
        emitter1.rotation = .03f;
        emitter1.directionMode = 5;
        emitter1.scaleX.range.setMin(1f);
        emitter1.scaleX.setUniformCurve(bezier(.7, 1));
        emitter1.childSpeedRange.range.setMin(1);
        emitter1.childSpeedRange.setUniformCurve(bezier(1, .1));
        emitter1.emitCountRange.setUniformCurve(bezier(1.7, .5));

        FrameAnimation particle = emitter1.createItem();
        // The circle is emitted at rate 100, with a lifetime base of 4000 and variance 2000.
        particle.emitRateRange.setValue(100);
        particle.lifetimeRange.setMin(4000);
        particle.lifetimeRange.setVariance(2000);
        particle.startScale = 15;
        particle.endScale = 15;
        particle.addFrame(R.drawable.circle_white);
        particle.glowRange.range.setMin(2f);
        particle.glowRange.setCurvePoints(new float[]{30, 30, 160, 0, 160, 0, 160, 0},
                bezier(0, .5, .74, .78, .82, .86, .92, 1));
        particle.moveSpeedRange.range.setMin(.4f);
        particle.moveSpeedRange.setUniformCurve(bezier(1, .2, .1));
        particle.gravityYRange.range.setMin(1);
        particle.gravityYRange.setVariance(.5f);
        particle.colorSourceMode = 5;
        particle.scaleXRange.setValue(.25f);

        return layer;
    }

    /**
     * Built step for step like createColorBurst: its own smoke layer plus one star_gradient6 item,
     * colored from colorPack through systemColors.
     */
    public final ParticleLayer createColorRing(int colorPack) {
        ParticleLayer layer = new ParticleLayer(activity);
        layer.endBurstCount = 1;
        layer.lifetimeRange.setValue(2500);
        layer.startScale = 200;
        layer.endScale = 200;
        layer.shape = 2;
        layer.evenLayout = true;
        layer.positionJitter = 1f;
        layer.systemColors.setColors(colorPack);
        layer.endSoundId = ParticlePresets.crackleSoundId;

        ParticleLayer smoke = createSmokeEmitter();
        layer.addChild(smoke);

        FrameAnimation particle = layer.createItem();
        particle.startBurstCount = EmitterState.sumSteps(6);
        particle.lifetimeRange.setMin(3500);
        particle.lifetimeRange.setVariance(1000);
        particle.addFrame(R.drawable.star_gradient6);
        particle.startScale = 20;
        particle.endScale = 80;
        particle.colorSourceMode = 4;
        particle.spriteAlphaRange.range.setMin(1);
        particle.spriteAlphaRange.setCurvePoints(bezier(1, 1, .5, 1, 1),
                bezier(0, .4, .69, .7, 1));
        particle.glowRange.range.setMin(1);
        particle.glowRange.setCurvePoints(new float[]{0, 0, 300, 0, 300, 0, 300, 0},
                bezier(0, .7, .74, .78, .82, .86, .92, 1));
        particle.moveSpeedRange.range.setMin(1.3f);
        particle.moveSpeedRange.range.setMax(.2f);
        particle.moveSpeedRange.setUniformCurve(bezier(1, .1));
        particle.rotation = .03f;
        particle.scaleXRange.range.setMin(1.9f);
        particle.scaleXRange.setUniformCurve(bezier(.5, 1, .4));
        particle.directionMode = 5;
        particle.rotationStepRange.setValue(10000000);

        return layer;
    }

    /**
     * A four-color layer whose child layer bursts sumSteps(6) emitters; each of those emits wide
     * circles that fade out.
     */
    public final ParticleLayer createGlitter() {
        ParticleLayer layer = new ParticleLayer(activity);
        layer.endBurstCount = 1;
        layer.lifetimeRange.setValue(1000);
        layer.startScale = 200;
        layer.endScale = 200;
        layer.shape = 2;
        layer.evenLayout = true;
        // A positionJitter of 2.5 matches createColorSpiral, against 1 or 1.5 elsewhere.
        layer.positionJitter = 2.5f;
        layer.systemColors.setColors(R.color.RED, R.color.GREEN, R.color.YELLOW, R.color.blue2);

        ParticleLayer smoke = createSmokeEmitter();
        layer.addChild(smoke);

        ParticleLayer emitter = layer.createChild();
        emitter.lifetimeRange.setValue(4000);
        // Here sumSteps(6) sets the burst of a child layer, where createColorBurst applies it to
        // an item.
        emitter.startBurstCount = EmitterState.sumSteps(6);
        emitter.moveSpeedRange.range.setMin(1.3f);
        emitter.moveSpeedRange.range.setMax(0);
        emitter.moveSpeedRange.setUniformCurve(bezier(1, .1));
        emitter.rotation = .03f;
        emitter.gravityYRange.range.setMin(2);
        emitter.gravityYRange.setUniformCurve(bezier(1, .5));
        emitter.directionMode = 5;

        FrameAnimation particle2 = emitter.createItem();
        // Each circle is emitted at rate 40, lives 4000, and grows from scale 10 to 50.
        particle2.emitRateRange.setValue(40);
        particle2.lifetimeRange.setValue(4000);
        particle2.addFrame(R.drawable.circle_white);
        particle2.startScale = 10;
        particle2.endScale = 50;
        particle2.colorSourceMode = 5;
        particle2.spriteAlphaRange.range.setMin(1);
        particle2.spriteAlphaRange.setCurvePoints(new float[]{1, 1, 0}, bezier(0, .9, 1));

        particle2.glowRange.setValue(0);
        particle2.scaleXRange.setValue(.2f);
        particle2.scaleYRange.range.setMin(.2f);
        // The y scale has a base of .2 and is shaped by bezier(.3, 1, .2) at the times bezier(0,
        // .5, 1).
        particle2.scaleYRange.setCurvePoints(bezier(.3, 1, .2), bezier(0, .5, 1));

        return layer;
    }

    /**
     * A spiral burst: emitter1 bursts 40 fast children that turn along a curve, and each child
     * sheds star_gradient1 items in every direction.
     */
    public final ParticleLayer createColorSpiral(int colorPack) {
        ParticleLayer layer = new ParticleLayer(activity);
        layer.endBurstCount = 1;
        layer.lifetimeRange.setValue(1000);
        // The layer's scale is 0 at both ends.
        layer.startScale = 0;
        layer.endScale = 0;
        layer.shape = 2;
        layer.evenLayout = true;
        layer.positionJitter = 2.5f;
        layer.systemColors.setColors(colorPack);
        layer.evenAngles = true;

        ParticleLayer smoke = createSmokeEmitter();
        layer.addChild(smoke);

        ParticleLayer emitter1 = layer.createChild();
        emitter1.lifetimeRange.setMin(2000);
        emitter1.lifetimeRange.setVariance(1000);
        // 40 children burst at once, with speed running from a min of 120 to a max of 90 on
        // bezier(1, .4).
        emitter1.startBurstCount = 40;
        emitter1.moveSpeedRange.range.setMin(120);
        emitter1.moveSpeedRange.range.setMax(90);
        emitter1.moveSpeedRange.setUniformCurve(bezier(1, .4));
        emitter1.rotation = .03f;
        emitter1.turnRange.range.setMin(0);
        emitter1.turnRange.range.setMax(20);
        // Turn stays within 0 to 20, with one -1 value among the five keys.
        emitter1.turnRange.setCurvePoints(bezier(0, .2, 1, -1, 1),
                bezier(0, .6, .7, .8, 1));
        emitter1.scaleX.setUniformCurve(bezier(.5, 1, .5));

        FrameAnimation particle2 = emitter1.createItem();
        particle2.emitRateRange.setValue(30);
        particle2.lifetimeRange.setMin(1000);
        particle2.lifetimeRange.setVariance(1000);
        particle2.addFrame(R.drawable.star_gradient1);
        particle2.startScale = 12;
        particle2.endScale = 12;
        particle2.colorSourceMode = 5;
        particle2.glowRange.setValue(10);
        particle2.tintEnabled = true;
        particle2.tintAmount = 50f;
        particle2.spriteAlphaRange.setUniformCurve(new float[]{1, 1, 0});
        // directionMode 4 with a spread of 360 scatters the items around each child.
        particle2.directionMode = 4;
        particle2.directionRange.setValue(0);
        particle2.directionSpreadRange.setValue(360);
        particle2.scaleXRange.setCurvePoints(new float[]{5, 1, 1}, bezier(0, .2, 1));

        return layer;
    }

    /**
     * Here the layer itself turns, at 25, and moves, at speed 6, while its emit count follows a
     * curve; its single item streams circles at rate 1000.
     */
    public final ParticleLayer createStreamers() {
        ParticleLayer layer = new ParticleLayer(activity);
        layer.endBurstCount = 1;
        layer.lifetimeRange.setValue(3500);
        layer.systemColors.setColors(R.color.YELLOW, R.color.GREEN, R.color.RED, R.color.blue2);
        layer.turnRange.setValue(25);
        layer.moveSpeedRange.setValue(6);
        layer.evenAngles = true;
        layer.shape = 3;
        layer.evenLayout = true;
        layer.emitCountRange.setCurvePoints(bezier(.1, 1, 1), bezier(0, .1, 1));

        ParticleLayer smoke = createSmokeEmitter();
        layer.addChild(smoke);

        FrameAnimation particle = layer.createItem();
        // Rate 1000 is the highest here apart from the 5000 of the trail items in createFireworks
        // and createSparkles.
        particle.emitRateRange.setValue(1000);
        particle.lifetimeRange.setMin(2000);
        particle.lifetimeRange.setVariance(1000);
        particle.addFrame(R.drawable.circle_white);
        particle.startScale = 15;
        particle.endScale = 15;
        particle.colorSourceMode = 4;
        particle.glowRange.setValue(30);
        particle.spriteAlphaRange.setCurvePoints(new float[]{1, 1, 0}, bezier(0, .9, 1));
        particle.directionMode = 4;
        particle.directionRange.setValue(0);
        particle.directionSpreadRange.setValue(20);
        particle.scaleXRange.range.setMin(.25f);
        particle.scaleXRange.setUniformCurve(new float[]{1, 2});
        particle.moveSpeedRange.range.setMin(10);
        particle.moveSpeedRange.range.setMax(2);
        // Speed runs from a min of 10 to a max of 2, and gravity from a min of 5 to a max of 2,
        // each with its own three-key curve.
        particle.moveSpeedRange.setCurvePoints(bezier(.3, .4, 1),
                bezier(0, .5, 1));
        particle.gravityYRange.range.setMin(5);
        particle.gravityYRange.range.setMax(2);
        particle.gravityYRange.setCurvePoints(bezier(.1, .5, 1),
                bezier(0, .6, 1));

        return layer;
    }

    /**
     * The root for most builders. Velocity defaults to half the width and 1200, with lifetime 0;
     * callers overwrite startPosition to start elsewhere.
     */
    public final ParticleLayer createMainEmitter() {
        ParticleLayer root = new ParticleLayer(activity);
        root.name = "MainEmitter";
        // placeAt replaces this with info.center, and createFireworks and createSparkles set their
        // own start. createRainEffect, createCascadeEffect, createFountainEffect and arrange keep
        // (surfaceWidth / 2, 1200).
        root.startPosition.posX = GlRenderer.surfaceWidth / 2;
        root.startPosition.posY = 1200;
        // The lifetime of 0 is the only setting besides the name and the start.
        root.lifetimeRange.setValue(0);

        return root;
    }

    /**
     * Returns an unattached yellow-to-red star_gradient8 particle. createContainer adds it to the
     * EmitterHead, and placeAt builds a near copy of it inline.
     */
    public final FrameAnimation createBaseParticle() {
        FrameAnimation particle = new FrameAnimation(activity);
        particle.name = "Particle";
        particle.startScale = 20;
        particle.endScale = 20;
        particle.loadFrame(0, R.drawable.star_gradient8, false);
        particle.glowRange.setValue(1.5f);
        particle.colorSource.setColors(R.color.yellow, R.color.red);
        particle.spriteAlphaRange.range.setMin(1);
        particle.spriteAlphaRange.setUniformCurve(new float[]{1, 1, 1, 0});
        particle.colorSourceMode = 1;
        particle.scaleXRange.range.setMin(1);
        particle.scaleXRange.setUniformCurve(new float[]{1, .5f});
        // Speed has a base of .5 on the curve {0, 1}.
        particle.moveSpeedRange.range.setMin(.5f);
        particle.moveSpeedRange.setUniformCurve(new float[]{0, 1});

        particle.lifetimeRange.setValue(1000);
        particle.emitRateRange.setValue(60);
        particle.directionRange.setValue(90);
        particle.directionSpreadRange.setValue(360);
        return particle;
    }

    /**
     * The trail particle goes into children directly rather than through createItem.
     */
    public final ParticleLayer createContainer() {
        ParticleLayer head = new ParticleLayer(activity);
        head.name = "EmitterHead";
        head.followsParent = true;

        // The head item follows the head and grows from scale 30 to 80, yellow, with an x scale of
        // 3.
        FrameAnimation particle = head.createItem();
        particle.startScale = 30;
        particle.endScale = 80;
        particle.loadFrame(0, R.drawable.star_gradient6, false);
        particle.glowRange.setValue(0);
        particle.colorSource.setColors(R.color.YELLOW);
        particle.scaleXRange.setValue(3);
        particle.followsParent = true;
        particle.rotationStepRange.setValue(10000000);

        FrameAnimation sparkle = createBaseParticle();
        head.children.add(sparkle);

        return head;
    }

    /**
     * The returned layer follows its parent, with colorSourceMode 3, and holds one item that loads
     * resourceId. All effect builders pass it to placeAt as particle1.
     */
    public final ParticleLayer createRisingHead(int resourceId) {
        ParticleLayer smoke1 = new ParticleLayer(activity);
        smoke1.followsParent = true;
        // shape 3 and followsParent are the only settings made on the layer itself.
        smoke1.shape = 3;

        FrameAnimation head = smoke1.createItem();
        head.name = "RisingHead3";
        head.startBurstCount = 1;
        // One sprite of resourceId lives 700, growing from scale 100 to 300 while its alpha
        // follows {1, 1, 0}.
        head.lifetimeRange.setValue(700);
        head.startScale = 100;
        head.endScale = 300;
        head.loadFrame(0, resourceId, false);
        head.glowRange.setValue(0);
        head.tintEnabled = true;
        head.tintAmount = 0;
        head.spriteAlphaRange.setUniformCurve(new float[]{1, 1, 0});
        head.followsParent = true;
        head.rotationStepRange.setValue(10000000);
        head.scaleXRange.range.setMin(1);
        // The x scale has a base of 1, shaped by bezier(1, .5, .2) at the times bezier(0, .2, 1).
        head.scaleXRange.setCurvePoints(bezier(1, .5, .2), bezier(0, .2, 1));

        return smoke1;
    }

    /**
     * Most burst layers add this; each call builds a fresh parent-following layer holding one smoke_02
     * item.
     */
    public final ParticleLayer createSmokeEmitter() {
        ParticleLayer smoke1 = new ParticleLayer(activity);
        smoke1.followsParent = true;
        smoke1.startBurstCount = 1;

        FrameAnimation smoke = smoke1.createItem();
        // Three white smoke_02 sprites live 4000 each.
        smoke.startBurstCount = 3;
        smoke.lifetimeRange.setValue(4000);
        smoke.addFrame(R.drawable.smoke_02);
        smoke.startScale = 100;
        smoke.endScale = 100;
        smoke.spriteAlphaRange.range.setMin(1);
        smoke.spriteAlphaRange.setCurvePoints(new float[]{1, 1, 0}, bezier(0, .7, 1));
        smoke.glowRange.setValue(0);
        smoke.tintEnabled = true;
        smoke.colorSource.setColors(R.color.WHITE);
        smoke.tintAmount = 1;
        smoke.scaleXRange.range.setMin(1);
        smoke.scaleXRange.range.setMax(1);
        // The x scale widens from .3 to 4 across its life.
        smoke.scaleXRange.setUniformCurve(new float[]{.3f, 4f});
        // Launched at 90 with a spread of 10, at speed 1 with variance 2, with a rotation step of
        // 0 and variance 3.
        smoke.directionRange.setValue(90);
        smoke.directionSpreadRange.setValue(10);
        smoke.moveSpeedRange.range.setMin(1);
        smoke.moveSpeedRange.setVariance(2);
        smoke.rotationStepRange.range.setMin(0);
        smoke.rotationStepRange.setVariance(3);

        return smoke1;
    }

    /**
     * This matches createComets except for colors from info.color, sumSteps(3), size
     * 15, gravityYRange 1.5, particle alpha 30, lifetime 3000 with variance 1500, and x scale .27.
     */
    public final ParticleWorld createSwirlEffect(ParticlePresets.PresetInfo info) {
        ParticleLayer root = createRisingHead(info.imageRes);
        int colorPack = info.color;
        ParticleLayer layer = new ParticleLayer(activity);
        layer.endBurstCount = 1;
        layer.lifetimeRange.setValue(1000);
        layer.startScale = 50;
        layer.endScale = 50;
        layer.shape = 2;
        layer.evenLayout = true;
        layer.positionJitter = 1.5f;
        layer.systemColors.setColors(colorPack);

        ParticleLayer smoke = createSmokeEmitter();
        layer.addChild(smoke);

        ParticleLayer emitter1 = layer.createChild();
        // sumSteps(3), as in createTintedBurst, where createComets passes 4.
        emitter1.startBurstCount = EmitterState.sumSteps(3);
        emitter1.lifetimeRange.setMin(2200);
        emitter1.lifetimeRange.setVariance(500);
        emitter1.shape = 3;
        emitter1.evenLayout = true;
        emitter1.moveSpeedRange.range.setMin(15);
        emitter1.moveSpeedRange.setUniformCurve(bezier(1, .3));
        emitter1.gravityYRange.setValue(1.5f);
        emitter1.rotation = .03f;
        emitter1.directionMode = 5;
        emitter1.scaleX.range.setMin(1f);
        emitter1.scaleX.setUniformCurve(bezier(.7, 1));
        emitter1.childSpeedRange.range.setMin(1f);
        emitter1.childSpeedRange.setUniformCurve(bezier(1, .1));
        emitter1.emitCountRange.setUniformCurve(bezier(1.7, .5));

        FrameAnimation particle = emitter1.createItem();
        // The rate of 30 is lower than the 100 of the matching item in createComets.
        particle.emitRateRange.setValue(30);
        particle.lifetimeRange.setMin(3000);
        particle.lifetimeRange.setVariance(1500);
        particle.startScale = 15;
        particle.endScale = 15;
        particle.addFrame(R.drawable.circle_white);
        particle.glowRange.range.setMin(2f);
        particle.glowRange.setCurvePoints(new float[]{30, 30, 160, 0, 160, 0, 160, 0},
                bezier(0, .5, .74, .78, .82, .86, .92, 1));
        particle.moveSpeedRange.range.setMin(.4f);
        particle.moveSpeedRange.setUniformCurve(bezier(1, .2, .1));
        particle.gravityYRange.range.setMin(1);
        particle.gravityYRange.setVariance(.5f);
        particle.colorSourceMode = 5;
        particle.scaleXRange.setValue(.27f);

        // Uses the sound pair wistle01SoundId and explodeSoundId02.
        ParticleLayer group = placeAt(info, root, layer,
                ParticlePresets.wistle01SoundId, ParticlePresets.explodeSoundId02);
        return ParticlePresets.createGroup(group);
    }

    /**
     * The presets ParticlePresets registers as engine::presetExNN. Each builds its group through
     * the case of MainEffectFactory, StarEffectFactory or PartyEffectFactory that holds its body,
     * or through the effect method that two or three of those cases share.
     */
    public final ParticleWorld presetEx01(ParticlePresets.PresetInfo info) {
        return new StarEffectFactory(this, 0).create(info);
    }

    /**
     * Across these methods, no case number repeats within MainEffectFactory, StarEffectFactory or
     * PartyEffectFactory.
     */
    public final ParticleWorld presetEx02(ParticlePresets.PresetInfo info) {
        return new PartyEffectFactory(this, 15).create(info);
    }

    public final ParticleWorld presetEx03(ParticlePresets.PresetInfo info) {
        return new PartyEffectFactory(this, 14).create(info);
    }

    public final ParticleWorld presetEx04(ParticlePresets.PresetInfo info) {
        return new PartyEffectFactory(this, 13).create(info);
    }

    public final ParticleWorld presetEx05(ParticlePresets.PresetInfo info) {
        return new PartyEffectFactory(this, 1).create(info);
    }

    public final ParticleWorld presetEx06(ParticlePresets.PresetInfo info) {
        return new StarEffectFactory(this, 15).create(info);
    }

    public final ParticleWorld presetEx07(ParticlePresets.PresetInfo info) {
        return new MainEffectFactory(this, 16).create(info);
    }

    public final ParticleWorld presetEx08(ParticlePresets.PresetInfo info) {
        return new MainEffectFactory(this, 13).create(info);
    }

    public final ParticleWorld presetEx09(ParticlePresets.PresetInfo info) {
        return new MainEffectFactory(this, 0).create(info);
    }

    public final ParticleWorld presetEx10(ParticlePresets.PresetInfo info) {
        return new MainEffectFactory(this, 14).create(info);
    }

    public final ParticleWorld presetEx11(ParticlePresets.PresetInfo info) {
        return new PartyEffectFactory(this, 0).create(info);
    }

    public final ParticleWorld presetEx12(ParticlePresets.PresetInfo info) {
        return new StarEffectFactory(this, 12).create(info);
    }

    public final ParticleWorld presetEx13(ParticlePresets.PresetInfo info) {
        return new StarEffectFactory(this, 13).create(info);
    }

    public final ParticleWorld presetEx14(ParticlePresets.PresetInfo info) {
        return new MainEffectFactory(this, 1).create(info);
    }

    public final ParticleWorld presetEx15(ParticlePresets.PresetInfo info) {
        return new StarEffectFactory(this, 14).create(info);
    }

    public final ParticleWorld presetEx16(ParticlePresets.PresetInfo info) {
        return new StarEffectFactory(this, 1).create(info);
    }

    public final ParticleWorld presetEx17(ParticlePresets.PresetInfo info) {
        return new MainEffectFactory(this, 15).create(info);
    }

    public final ParticleWorld presetEx18(ParticlePresets.PresetInfo info) {
        return new StarEffectFactory(this, 2).create(info);
    }

    public final ParticleWorld presetEx19(ParticlePresets.PresetInfo info) {
        return new MainEffectFactory(this, 2).create(info);
    }

    public final ParticleWorld presetEx20(ParticlePresets.PresetInfo info) {
        return new PartyEffectFactory(this, 2).create(info);
    }

    public final ParticleWorld presetEx21(ParticlePresets.PresetInfo info) {
        return new StarEffectFactory(this, 3).create(info);
    }

    public final ParticleWorld presetEx22(ParticlePresets.PresetInfo info) {
        return new MainEffectFactory(this, 3).create(info);
    }

    /**
     * This preset uses the local createGlowEffect instead of a factory case.
     */
    public final ParticleWorld presetEx23(ParticlePresets.PresetInfo info) {
        return createGlowEffect(info);
    }

    public final ParticleWorld presetEx24(ParticlePresets.PresetInfo info) {
        return new MainEffectFactory(this, 6).create(info);
    }

    /**
     * Forwards to createBurstEffect, which uses a color spiral with wistle01SoundId and
     * explodeSoundId03.
     */
    public final ParticleWorld presetEx25(ParticlePresets.PresetInfo info) {
        return createBurstEffect(info);
    }

    /**
     * Forwards to createSplashEffect, which uses a color burst with wistle02SoundId and
     * explodeSoundId02.
     */
    public final ParticleWorld presetEx26(ParticlePresets.PresetInfo info) {
        return createSplashEffect(info);
    }

    public final ParticleWorld presetEx27(ParticlePresets.PresetInfo info) {
        return new MainEffectFactory(this, 7).create(info);
    }

    public final ParticleWorld presetEx28(ParticlePresets.PresetInfo info) {
        return new MainEffectFactory(this, 8).create(info);
    }

    public final ParticleWorld presetEx29(ParticlePresets.PresetInfo info) {
        return new PartyEffectFactory(this, 3).create(info);
    }

    public final ParticleWorld presetEx30(ParticlePresets.PresetInfo info) {
        return new StarEffectFactory(this, 5).create(info);
    }

    public final ParticleWorld presetEx31(ParticlePresets.PresetInfo info) {
        return new StarEffectFactory(this, 9).create(info);
    }

    public final ParticleWorld presetEx32(ParticlePresets.PresetInfo info) {
        return new PartyEffectFactory(this, 4).create(info);
    }

    public final ParticleWorld presetEx33(ParticlePresets.PresetInfo info) {
        return new PartyEffectFactory(this, 6).create(info);
    }

    public final ParticleWorld presetEx34(ParticlePresets.PresetInfo info) {
        return new PartyEffectFactory(this, 9).create(info);
    }

    /**
     * Forwards to createSwirlEffect, whose body is built in this class.
     */
    public final ParticleWorld presetEx35(ParticlePresets.PresetInfo info) {
        return createSwirlEffect(info);
    }

    public final ParticleWorld presetEx36(ParticlePresets.PresetInfo info) {
        return new StarEffectFactory(this, 4).create(info);
    }

    /**
     * Forwards to createTwinkleEffect, which uses the tinted star02 burst.
     */
    public final ParticleWorld presetEx37(ParticlePresets.PresetInfo info) {
        return createTwinkleEffect(info);
    }

    public final ParticleWorld presetEx38(ParticlePresets.PresetInfo info) {
        return new PartyEffectFactory(this, 10).create(info);
    }

    /**
     * Forwards to createFlashEffect, which ends with crackleSoundId.
     */
    public final ParticleWorld presetEx39(ParticlePresets.PresetInfo info) {
        return createFlashEffect(info);
    }

    /**
     * The only preset method without the Ex prefix; it uses case 12 of PartyEffectFactory.
     */
    public final ParticleWorld preset1(ParticlePresets.PresetInfo info) {
        return new PartyEffectFactory(this, 12).create(info);
    }
}
