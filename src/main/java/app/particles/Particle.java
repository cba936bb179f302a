/*
 * Simulates one particle in fixed 33 ms steps, with liveCount and instanceCount shared by all
 * instances. The constructor samples its Modifier curves from the EmitterConfig ranges, seeded by
 * age. Each update call advances time, then either finishes and returns true, or moves the
 * particle by the mapped motion mode, applies gravity, rotation, scale and alpha, and returns
 * false. Curves are evaluated at getProgress, which is elapsed time over lifetime. system must be
 * set before update whenever the config has a start or end sound.
 */
package app.particles;

import android.app.Activity;

import animation.Action;
import animation.PathMotion;
import animation.Vector2;
import animation.ViewUtils;

import mapping.TypeCodeMapper;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class Particle {
    /**
     * Source of ids and only ever incremented; liveCount instead counts instances not yet
     * finalized.
     */
    public static int instanceCount = 0;
    public static AtomicInteger liveCount = new AtomicInteger();
    public int id;
    public int age;
    public Vector2 position = new Vector2();
    public EmitterConfig config;
    /**
     * Milliseconds, at least 1 after construction, so getProgress never divides by zero.
     */
    public long lifetime;
    public long elapsedTime;
    public Activity activity;
    public int motionMode = 1;
    public boolean trails;
    public Vector2[] trail;
    public Modifier alphaCurve = new Modifier();
    public float alpha = 30;
    public Modifier velocityXCurve = new Modifier();
    public Modifier velocityYCurve = new Modifier();
    public Modifier moveSpeedCurve = new Modifier();
    public Modifier turnCurve = new Modifier();
    /**
     * Starts pointing toward negative y. Switch case 0 restores its length after each scaled step,
     * and case 1 overwrites it with the sampled velocity.
     */
    public Vector2 baseVelocity = new Vector2(0, -1);
    public Modifier turnJitterCurve = new Modifier();
    public float segmentLength = -1;
    public Vector2 scale = new Vector2(1, 1);
    public float baseWidth = 0;
    public float baseHeight = 0;
    public float scaledWidth = 0;
    public float scaledHeight = 0;
    public Modifier scaleCurve = new Modifier();
    /**
     * Null means updateScale reuses the X value for Y.
     */
    public Modifier scaleYCurve = null;
    public Modifier gravityCurve = new Modifier();
    public Modifier rotationStepCurve = new Modifier();
    public float rotation = 0;
    /**
     * Created on the first update that does not finish and refreshed before each move, for the
     * facing rotations.
     */
    public Vector2 lastPosition = null;
    public Vector2 trailPoint = new Vector2();
    public boolean isSprite;
    /**
     * Number of filled trail slots, capped at the trail's 10 entries.
     */
    public int trailIndex = 0;
    /**
     * Assigned to a Particle variable in isFinished, so ParticleSystem is a Particle subtype; its
     * position, lastPosition and isFinished are read here.
     */
    public ParticleSystem parent;
    public ParticleWorld system;
    public int frameCount = 0;

    public Particle(int age, EmitterConfig config) {
        id = instanceCount++;
        this.age = age;
        this.config = config;
        this.activity = config.activity;
        // age seeds every sample in this constructor; a sample of 0.7 casts to 0 and is raised to
        // 1 below.
        lifetime = (long) config.lifetimeRange.sample(age);
        if (lifetime <= 0) {
            lifetime = 1;
        }
        position.set(config.startPosition);
        gravityCurve.sampleFrom(config.gravityYRange, this.age);
        baseWidth = config.startScale;
        baseHeight = config.endScale;
        rotationStepCurve.sampleFrom(config.rotationStepRange, this.age);
        trails = config.loop;
        velocityXCurve.sampleFrom(config.velocityXRange, this.age);
        velocityYCurve.sampleFrom(config.velocityYRange, this.age);
        moveSpeedCurve.sampleFrom(config.moveSpeedRange, this.age);
        turnCurve.sampleFrom(config.turnRange, this.age);
        turnJitterCurve.sampleFrom(config.turnJitterRange, this.age);
        scaleCurve.sampleFrom(config.scaleXRange, this.age);

        // Leaving scaleYCurve null here makes updateScale keep the X and Y scale equal.
        if (config.scaleYRange != null) {
            Track track = config.scaleYRange.range.min;
            boolean isEmpty = track.value == Float.MIN_VALUE && track.curve == null;
            if (!isEmpty) {
                Modifier modifier = new Modifier();
                modifier.sampleFrom(config.scaleYRange, this.age);
                scaleYCurve = modifier;
            }
        }

        this.motionMode = config.motionMode;
        this.isSprite = config.isSprite;

        // followsParent also makes isFinished follow the parent instead of the lifetime.
        if (config.followsParent) {
            // follow the parent's position
            this.motionMode = 4;
        }
        this.rotation = config.spawnRate;
        // Curves and base sizes are already set, so this yields the scale at progress 0.
        updateScale();
        liveCount.incrementAndGet();
    }

    /**
     * A particle that follows its parent ends when it has no parent or its parent chain ends. Otherwise it ends
     * once elapsed exceeds lifetime: with 1000 ms it ends on update 31 (1023 ms).
     */
    public final boolean isFinished() {
        if (config.followsParent) {
            Particle parentParticle = parent;
            return parentParticle == null || parentParticle.isFinished();
        }
        return elapsedTime > lifetime;
    }

    /**
     * 500 ms of a 1000 ms lifetime gives 0.5. A particle that follows its parent can pass 1, since
     * its lifetime does not end it.
     */
    public final float getProgress() {
        return (float) elapsedTime / (float) lifetime;
    }

    /**
     * Stretches the particle between two points: its centre is their midpoint, its width their
     * distance and its rotation their angle; (0, 0) and (10, 4) give centre (5, 2).
     */
    public final void setBounds(float x1, float y1, float x2, float y2, float height) {
        position.posX = (x1 + x2) * 0.5f;
        position.posY = (y1 + y2) * 0.5f;
        baseWidth = ViewUtils.distance(x1, y1, x2, y2);
        baseHeight = height;
        rotation = ViewUtils.angleDegrees(x1, y1, x2, y2);
    }

    public final void updateTrail() {
        if (trail == null) {
            trail = new Vector2[10];
            for (int i = 0; i < trail.length; i++) {
                trail[i] = new Vector2();
            }
        }
        trailIndex++;

        if (trailIndex > trail.length) {
            trailIndex = trail.length;
        }

        // Shifts every slot one step toward index 0, dropping the oldest, then stores the current
        // position in the last slot.
        for (int i = 0; i < trail.length - 1; i++) {
            trail[i].set(trail[i + 1]);
        }

        trail[trail.length - 1].set(position);
    }

    public boolean update() {
        age++;
        frameCount++;
        // frameCount equals 1 only on the first call, so the start sound plays once.
        if (frameCount == 1 && config.startSoundId != -1) {
            system.sounds.playDefault(config.startSoundId);
        }
        // Each call stands for a fixed 33 ms, however much real time passed.
        elapsedTime += 33L;

        // Checked after the time step. Every call after finishing returns true again and replays
        // the end sound and onFinish. An exception from onFinish is logged instead of thrown.
        if (isFinished()) {
            if (config.endSoundId != -1) {
                system.sounds.playDefault(config.endSoundId);
            }
            {
                Action onFinish = config.onFinish;
                if (onFinish != null) {
                    try {
                        onFinish.run();
                    } catch (Exception e) {
                        ViewUtils.logException(e);
                    }
                }
            }
            return true;
        }

        if (lastPosition == null) {
            lastPosition = new Vector2();
        }

        // Snapshot taken before moving, so the facing rotations below compare the old and new
        // positions.
        lastPosition.set(position);

        if (trails) {
            updateTrail();
        }

        trailPoint.set(position);

        // Cases are chosen on TypeCodeMapper.map of motionMode, not on motionMode itself.
        switch (TypeCodeMapper.map(motionMode)) {
            case 1:
                // The velocity curves give the whole per-step displacement and overwrite
                // baseVelocity.
                float velocityX = velocityXCurve.evaluate(getProgress());
                float velocityY = velocityYCurve.evaluate(getProgress());
                baseVelocity.posX = velocityX;
                baseVelocity.posY = velocityY;
                position.add(baseVelocity);
                break;
            case 2:
                position.add(baseVelocity);
                break;
            case 3:
                // Snaps to the parent's position; without a parent the particle stays put.
                if (parent != null) {
                    position.set(parent.position);
                }
                break;
            case 4:
                if (config.motionPath != null) {
                    // Under 33 ms left, or elapsed already past lifetime, counts as complete, so
                    // the last step lands on the path's end: lifetime 1000 and elapsed 990 leave
                    // 10, giving 1.
                    float progress = lifetime - elapsedTime < 33L ? 1 : getProgress();
                    PathMotion manager = config.motionPath;
                    float targetLength = manager.totalLength() * progress;
                    float safeDistance = targetLength;
                    if (safeDistance <= 0) {
                        safeDistance = 0;
                    }
                    float totalLength = manager.totalLength();
                    if (safeDistance > totalLength) {
                        safeDistance = totalLength;
                    }

                    // floorEntry picks the segment with the greatest start offset at or below the
                    // distance: with keys 0 and 50, a distance of 70 lands 20 into the segment
                    // keyed 50.
                    Map.Entry<Float, PathMotion.Segment> entry = manager.segmentsByLength.floorEntry(safeDistance);
                    if (entry != null) {
                        PathMotion.Segment segment = entry.getValue();
                        float distanceInSegment = safeDistance - entry.getKey();
                        float clampedDistance = distanceInSegment;
                        if (clampedDistance <= 0) {
                            clampedDistance = 0;
                        }
                        if (clampedDistance > segment.length) {
                            clampedDistance = segment.length;
                        }

                        if (segment.isArc) {
                            // Halfway along an arc rotates by half the sweep, negated when the arc
                            // is not clockwise.
                            float arcProgress = clampedDistance / segment.length;

                            float clockwiseFactor = segment.clockwise ? 1 : -1;
                            float currentAngle = arcProgress * segment.sweep * clockwiseFactor;

                            // rotate the segment start around the arc's pivot
                            position.set(segment.start);
                            position.subtract(segment.pivot);
                            position.rotate(currentAngle);
                            position.add(segment.pivot);
                        } else {
                            position.set(segment.start);
                            // A straight segment moves from its start toward its end by the
                            // clamped distance.
                            position.moveTowards(clampedDistance, segment.end);
                        }
                    }
                }
                break;
            case 0:
                // normalizedAngle acts as the speed. The heading is turned by turn plus jitter,
                // scaled by the speed and added to the position. It is then divided back, so the
                // scaling does not compound across steps; the division is skipped at zero speed.
                float normalizedAngle = moveSpeedCurve.evaluate(getProgress());
                float angleAmount = turnCurve.evaluate(getProgress());
                float angleOffsetAmount = turnJitterCurve.evaluate(getProgress());
                float angleVariation = 0;

                // Jitter applies only on frames 5, 10, 15 and so on, drawn from a range symmetric
                // around zero.
                if (angleOffsetAmount != 0 && frameCount % 5 == 0) {
                    angleVariation = ViewUtils.randomFloatRange(-angleOffsetAmount, angleOffsetAmount);
                }

                baseVelocity.rotate(angleAmount + angleVariation);
                baseVelocity.scale(normalizedAngle);
                position.add(baseVelocity);

                if (normalizedAngle != 0) {
                    baseVelocity.posX /= normalizedAngle;
                    baseVelocity.posY /= normalizedAngle;
                }

                break;
        }

        // Gravity keeps its sign while squaring, and timeScale makes the pull grow with elapsed
        // time: gravity -2 at 2000 ms gives -1 * 4 * 0.5 = -2, a shift of 2 toward negative y this
        // step.
        float timeScale = elapsedTime / 4000f;

        float gravity = (gravityCurve.evaluate(getProgress()));
        float direction = (gravity < 0 ? -1 : 1);
        float gravityTime = direction * gravity * gravity * timeScale;
        position.translate(0, gravityTime);

        float additive = rotationStepCurve.evaluate(getProgress());
        // 10000000 and 10000001 are sentinel values that select a facing rotation instead of an
        // increment.
        if (additive == 10000000) {
            // face the direction of travel
            if (lastPosition != null && !lastPosition.isSame(position)) {
                rotation = 90 + Vector2.angleBetween(lastPosition, position);
            } else {
                // Reached when the position did not change this step, so the heading's angle is
                // used instead.
                float velocityAngle = baseVelocity.angle();
                rotation = 90 + velocityAngle;
            }
        } else if (additive == 10000001) {
            // face away from the parent's previous position
            if (parent != null) {
                // Falls back to this particle's own previous position when the parent has none
                // yet.
                if (parent.lastPosition != null) {
                    rotation = 90 + Vector2.angleBetween(parent.lastPosition, position);
                } else {
                    rotation = 90 + Vector2.angleBetween(lastPosition, position);
                }
            } else {
                rotation = 90 + Vector2.angleBetween(lastPosition, position);
            }
        } else {
            // 350 plus 20 gives 10; Java's remainder keeps the sign, so a negative rotation stays
            // negative.
            rotation = (rotation + additive) % 360;
        }
        updateScale();
        alpha = alphaCurve.evaluate(getProgress());
        return false;
    }

    public void onReset() {
    }

    @Override
    public final void finalize() throws Throwable {
        try {
            liveCount.decrementAndGet();
        } finally {
            super.finalize();
        }
    }

    /**
     * Y falls back to X when there is no Y curve; a base width of 20 at an X scale of 1.5 gives
     * scaledWidth 30.
     */
    public final void updateScale() {
        float x = scaleCurve.evaluate(getProgress());
        float y;
        if (scaleYCurve != null) {
            y = scaleYCurve.evaluate(getProgress());
        } else {
            y = x;
        }
        this.scale.posX = x;
        this.scale.posY = y;
        scaledWidth = baseWidth * x;
        scaledHeight = baseHeight * y;
    }

    @Override
    public final String toString() {
        return position.toString() + " " + config.name;
    }
}
