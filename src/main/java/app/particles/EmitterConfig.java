package app.particles;

import android.app.Activity;

import animation.Action;
import animation.PathMotion;
import animation.Vector2;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Settings read by each Particle on construction. Particle samples the ranges using its age.
 */
public class EmitterConfig {
    /**
     * Counts configs not yet finalized.
     */
    public static AtomicInteger liveConfigs = new AtomicInteger();
    public Activity activity;
    public Vector2 position = new Vector2();
    public float rotation = 0;
    public Vector2 velocity = new Vector2();
    /**
     * -1 means no frame is triggered, either on the first update or on finish.
     */
    public int startFrame = -1;
    public int endFrame = -1;
    public Action onFinish;
    public Property scaleXRange = new Property(1);
    /**
     * If its track has value Float.MIN_VALUE and no curve, particles scale Y like X.
     */
    public Property scaleYRange = new Property();
    /**
     * Sampled in milliseconds, since particles advance 33 per update. Values of 0 or less become
     * 1.
     */
    public Range lifetimeRange = new Range(1000);
    public Property alphaRange = new Property(0);
    public Property colorRange = new Property(0);
    public Property fadeRange = new Property(0);
    public Property sizeRange = new Property(0);
    public Property speedRange = new Property(0);
    public Property gravityRange = new Property(0);
    public float spawnRate;
    public boolean loop;
    public boolean paused = false;
    public Range spinRange = new Range(0);
    public Property rangeX = new Property(0);
    public Property rangeY = new Property(0);
    public Range angleRange = new Range(360);
    /**
     * Becomes each particle's interpolationType unless mirror is set.
     */
    public int particleCount = 1;
    public PathMotion emitterShape;
    public float startScale = 0;
    public float endScale = 0;
    public int interpolation = 1;
    public String name = "";
    public boolean flipped;
    /**
     * A mirrored particle follows its parent and finishes with it.
     */
    public boolean mirror;
    public float minSpin;
    public float maxSpin;

    public EmitterConfig(Activity activity) {
        liveConfigs.incrementAndGet();
        this.activity = activity;
    }

    // Accessors under the names app.particles.EffectFactory uses for the fields above.
    public final Range getLifetime() { return lifetimeRange; }
    public final Vector2 getPosition() { return velocity; }
    public final Range getRotation() { return spinRange; }
    public final Range getSpin() { return angleRange; }
    public final Property getSpeedCurve() { return alphaRange; }
    public final Property getSizeCurve() { return sizeRange; }
    public final Property getColorCurve() { return gravityRange; }
    public final Property getDrift() { return speedRange; }
    public final Property getGravityY() { return rangeY; }
    public final Property getRotationCurve() { return rangeX; }
    public final Property getStartFade() { return colorRange; }
    public final Property getEndFade() { return fadeRange; }
    public final Property getAlphaCurve() { return scaleXRange; }

    @Override
    public final String toString() {
        return name;
    }

    @Override
    public final void finalize() throws Throwable {
        try {
            liveConfigs.decrementAndGet();
        } finally {
            super.finalize();
        }
    }
}
