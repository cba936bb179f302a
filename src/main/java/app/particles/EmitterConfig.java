/*
 * Holds the settings each Particle copies or samples when it is built: lifetime, start position,
 * sounds, motion and rotation ranges, scale and an optional motion path. liveConfigs counts
 * instances built minus those finalized. The public fields can be set directly, and the getters
 * return the very same objects.
 */
package app.particles;

import android.app.Activity;

import animation.Action;
import animation.PathMotion;
import animation.Vector2;

import java.util.concurrent.atomic.AtomicInteger;

public class EmitterConfig {
    public static AtomicInteger liveConfigs = new AtomicInteger();
    public Activity activity;
    public Vector2 position = new Vector2();
    public float rotation = 0;
    /**
     * Particles start here, and getPosition returns this vector, not position.
     */
    public Vector2 startPosition = new Vector2();
    /**
     * -1 means no sound is played, either on the first update or on finish.
     */
    public int startSoundId = -1;
    public int endSoundId = -1;
    public Action onFinish;
    public Property scaleXRange = new Property(1);
    /**
     * Particle builds a separate Y scale curve only when this is non-null and its min track is not
     * the empty marker (value Float.MIN_VALUE with no curve); otherwise Y scale follows X.
     */
    public Property scaleYRange = new Property();
    /**
     * Particle casts its sample to a long millisecond lifetime and raises anything below 1 to 1.
     */
    public Range lifetimeRange = new Range(1000);
    public Property emitRateRange = new Property(0);
    public Property velocityXRange = new Property(0);
    public Property velocityYRange = new Property(0);
    public Property moveSpeedRange = new Property(0);
    public Property rotationStepRange = new Property(0);
    public Property turnRange = new Property(0);
    /**
     * Particle takes this as its starting rotation.
     */
    public float spawnRate;
    /**
     * Copied into each particle's trails flag, which turns on its 10-point trail.
     */
    public boolean loop;
    public boolean paused = false;
    public Range directionRange = new Range(0);
    public Property turnJitterRange = new Property(0);
    public Property gravityYRange = new Property(0);
    public Range directionSpreadRange = new Range(360);
    /**
     * Becomes each particle's motionMode unless followsParent is set.
     */
    public int motionMode = 1;
    public PathMotion motionPath;
    /**
     * Particle uses startScale as its base width and endScale as its base height, before scaling.
     */
    public float startScale = 0;
    public float endScale = 0;
    public int directionMode = 1;
    public String name = "";
    public boolean isSprite;
    /**
     * A particle of this config follows its parent and finishes with it.
     */
    public boolean followsParent;
    public float startBurstCount;
    public float endBurstCount;

    public EmitterConfig(Activity activity) {
        // Paired with the decrement in finalize.
        liveConfigs.incrementAndGet();
        this.activity = activity;
    }

    // Accessors under the names app.particles.EffectFactory uses for the fields above.
    public final Range getLifetime() { return lifetimeRange; }
    public final Vector2 getPosition() { return startPosition; }
    public final Range getDirectionRange() { return directionRange; }
    public final Range getDirectionSpreadRange() { return directionSpreadRange; }
    public final Property getEmitRateRange() { return emitRateRange; }
    public final Property getMoveSpeedRange() { return moveSpeedRange; }
    public final Property getTurnRange() { return turnRange; }
    public final Property getRotationStepRange() { return rotationStepRange; }
    public final Property getGravityYRange() { return gravityYRange; }
    public final Property getTurnJitterRange() { return turnJitterRange; }
    public final Property getVelocityXRange() { return velocityXRange; }
    public final Property getVelocityYRange() { return velocityYRange; }
    public final Property getScaleXRange() { return scaleXRange; }

    @Override
    public final String toString() {
        return name;
    }

    @Override
    public final void finalize() throws Throwable {
        // Decrements before the superclass finalizer runs, which the finally still reaches if the
        // decrement throws.
        try {
            liveConfigs.decrementAndGet();
        } finally {
            super.finalize();
        }
    }
}
