/*
 * Holds the spawn settings one ParticleSystem reads when it is built: Property curves and Range
 * factors, each starting at a neutral value, plus two child lists. createChild and createItem make
 * a new config with this layer's activity, append it to childLayers or children, and return it for
 * further setup; addChild files an existing config into the same lists by its isSprite flag. The
 * ParticleSystem constructor copies both lists into its own emission lists, so configs added after
 * a system exists do not reach that system.
 */
package app.particles;

import android.app.Activity;
import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * Spawn settings for a ParticleSystem. Children flagged isSprite become SpriteParticle children, and the
 * rest become nested layers.
 */
public final class ParticleLayer extends EmitterConfig {
    /**
     * Non-sprite configs, filled by createChild and by addChild; each one spawns a nested
     * ParticleSystem.
     */
    public ArrayList<EmitterConfig> childLayers;
    /**
     * When set, ParticleSystem places a batch at regular spacing (line, grid or rings) instead of
     * at random.
     */
    public boolean evenLayout;
    /**
     * Largest random offset added to each axis of a child's position after layout; zero or
     * negative turns it off.
     */
    public float positionJitter;
    public Property emitCountRange;
    public Property childSpeedRange;
    public Property emitAngleRange;
    public Property scaleX;
    public Property scaleY;
    public Property childScaleRange;
    public Property childSizeRange;
    public ColorGradient systemColors;
    public Range childSizeFactor;
    public Range spriteAlphaFactor;
    public Range tintAmountFactor;
    public Range lifetimeFactor;
    public Range speedFactor;
    public Range emitCountFactor;
    public Range wobble;
    public Range gravityFactor;
    public Range rotationStepFactor;
    public boolean repeating;
    /**
     * ParticleSystem treats 3 as a segment from the last position to the current one, and with
     * evenLayout uses 1 for line or grid spacing; other values give ring spacing.
     */
    public int shape = 1;
    /**
     * Sprite configs (FrameAnimation), filled by createItem and by addChild.
     */
    public ArrayList<EmitterConfig> children;
    /**
     * When set, ParticleSystem collects this bitmap's pixels with non-zero alpha as spawn points
     * and colors.
     */
    public Bitmap texture = null;
    public ParticleLayer nextLayer = null;
    /**
     * With evenAngles, the random share of one angle step added to each child; 0.5 lets an angle
     * move up to half a step either way.
     */
    public float spread;
    /**
     * Selects even angle steps across a batch in ParticleSystem.computeOffset instead of the
     * random pick.
     */
    public boolean evenAngles;

    /**
     * Multiplicative factors default to 1, which keeps them neutral. emitAngleRange, the base of the
     * emit angle, defaults to 0. isSprite is false so that this layer spawns a ParticleSystem.
     */
    public ParticleLayer(Activity activity) {
        super(activity);
        this.emitAngleRange = new Property(0.0F);
        this.scaleX = new Property(1.0F);
        this.scaleY = new Property(1.0F);
        this.emitCountRange = new Property(1.0F);
        this.childSpeedRange = new Property(1.0F);
        this.systemColors = new ColorGradient();
        this.childScaleRange = new Property(1.0F);
        this.childSizeRange = new Property(1.0F);
        this.childSizeFactor = new Range(1.0F);
        this.spriteAlphaFactor = new Range(1.0F);
        this.tintAmountFactor = new Range(1.0F);
        this.lifetimeFactor = new Range(1.0F);
        this.emitCountFactor = new Range(1.0F);
        this.speedFactor = new Range(1.0F);
        this.wobble = new Range(1.0F);
        this.gravityFactor = new Range(1.0F);
        this.rotationStepFactor = new Range(1.0F);
        this.children = new ArrayList<>();
        this.childLayers = new ArrayList<>();
        this.systemColors.activity = activity;
        this.isSprite = false;
    }

    // Accessors under the names app.particles.EffectFactory uses.
    public final Property getEmitCountRange() { return emitCountRange; }
    public final Property getChildSpeedRange() { return childSpeedRange; }
    public final Property getScaleX() { return scaleX; }
    public final Property getScaleY() { return scaleY; }
    public final Property getChildScaleRange() { return childScaleRange; }
    public final Property getChildSizeRange() { return childSizeRange; }
    public final ColorGradient getSystemColors() { return systemColors; }
    public final Range getChildSizeFactor() { return childSizeFactor; }
    public final Range getSpriteAlphaFactor() { return spriteAlphaFactor; }
    public final Range getTintAmountFactor() { return tintAmountFactor; }
    public final Range getLifetimeFactor() { return lifetimeFactor; }
    public final Range getSpeedFactor() { return speedFactor; }
    public final Range getEmitCountFactor() { return emitCountFactor; }
    public final Range getWobble() { return wobble; }
    public final Range getGravityFactor() { return gravityFactor; }
    public final Range getRotationStepFactor() { return rotationStepFactor; }

    /**
     * The returned layer starts with the same defaults as any new layer and is configured by the
     * caller.
     */
    public final ParticleLayer createChild() {
        ParticleLayer particleLayer = new ParticleLayer(this.activity);
        this.childLayers.add(particleLayer);
        return particleLayer;
    }

    /**
     * Routed by isSprite. The casts throw if the flag and the type disagree.
     */
    public final void addChild(EmitterConfig emitterConfig) {
        if (emitterConfig.isSprite) {
            this.children.add((FrameAnimation) emitterConfig);
        } else {
            this.childLayers.add((ParticleLayer) emitterConfig);
        }
    }

    // createChild, createItem and addChild under the names the EmitterPresets cases use.
    public final ParticleLayer getChild() { return createChild(); }
    public final FrameAnimation getParticle() { return createItem(); }
    public final void add(EmitterConfig emitterConfig) { addChild(emitterConfig); }

    /**
     * Sprite counterpart of createChild: the new FrameAnimation goes to children and is returned
     * for setup.
     */
    public final FrameAnimation createItem() {
        FrameAnimation item = new FrameAnimation(this.activity);
        this.children.add(item);
        return item;
    }
}
