package app.particles;

import android.app.Activity;
import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * Spawn settings for a ParticleSystem. Children flagged isSprite become SpriteParticle children, and the
 * rest become nested layers.
 */
public final class ParticleLayer extends EmitterConfig {
    public ArrayList<EmitterConfig> childLayers;
    public boolean clipEnabled;
    public float damping;
    public Property fadeX;
    public Property fadeY;
    public Property gravityX;
    public Property scaleX;
    public Property scaleY;
    public Property rotationStart;
    public Property rotationEnd;
    public ColorGradient emitterBounds;
    public Range lifeSpan;
    public Range velocityRange;
    public Range emitRate;
    public Range angleRange2;
    public Range turbulence;
    public Range drag;
    public Range wobble;
    public Range sizeVariance;
    public Range alphaVariance;
    public boolean repeating;
    public int shape = 1;
    public ArrayList<EmitterConfig> children;
    public Bitmap texture = null;
    public ParticleLayer parentLayer = null;
    public float spread;
    public boolean bounded;

    /**
     * Multiplicative factors default to 1, which keeps them neutral. gravityX, the base of the
     * emit angle, defaults to 0. isSprite is false so that this layer spawns a ParticleSystem.
     */
    public ParticleLayer(Activity activity) {
        super(activity);
        this.gravityX = new Property(0.0F);
        this.scaleX = new Property(1.0F);
        this.scaleY = new Property(1.0F);
        this.fadeX = new Property(1.0F);
        this.fadeY = new Property(1.0F);
        this.emitterBounds = new ColorGradient();
        this.rotationStart = new Property(1.0F);
        this.rotationEnd = new Property(1.0F);
        this.lifeSpan = new Range(1.0F);
        this.velocityRange = new Range(1.0F);
        this.emitRate = new Range(1.0F);
        this.angleRange2 = new Range(1.0F);
        this.drag = new Range(1.0F);
        this.turbulence = new Range(1.0F);
        this.wobble = new Range(1.0F);
        this.sizeVariance = new Range(1.0F);
        this.alphaVariance = new Range(1.0F);
        this.children = new ArrayList<>();
        this.childLayers = new ArrayList<>();
        this.emitterBounds.activity = activity;
        this.isSprite = false;
    }

    // Accessors under the names app.particles.EffectFactory uses.
    public final Property getFadeX() { return fadeX; }
    public final Property getFadeY() { return fadeY; }
    public final Property getScaleX() { return scaleX; }
    public final Property getScaleY() { return scaleY; }
    public final Property getRotationStart() { return rotationStart; }
    public final Property getRotationEnd() { return rotationEnd; }
    public final ColorGradient getEmitterBounds() { return emitterBounds; }
    public final Range getLifeSpan() { return lifeSpan; }
    public final Range getVelocityRange() { return velocityRange; }
    public final Range getEmitRate() { return emitRate; }
    public final Range getAngleRange2() { return angleRange2; }
    public final Range getTurbulence() { return turbulence; }
    public final Range getDrag() { return drag; }
    public final Range getWobble() { return wobble; }
    public final Range getSizeVariance() { return sizeVariance; }
    public final Range getAlphaVariance() { return alphaVariance; }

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

    public final FrameAnimation createItem() {
        FrameAnimation item = new FrameAnimation(this.activity);
        this.children.add(item);
        return item;
    }
}
