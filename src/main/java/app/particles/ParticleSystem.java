/*
 * A particle that is also an emitter of child particles. The constructor files its layer's child
 * configs into start-burst, end-burst and continuous lists and samples the layer's curves at the
 * system's age. It also picks a system color and, if the emitter has an area or is a segment,
 * collects texture pixels as spawn points. Each update emits the start burst on the first call,
 * turns each continuous config's rate into a whole count with a carried fraction, and emits the
 * end burst when super.update returns true. createParticle builds each child, lays it out with
 * emitterState (planned anew at index 0), sets its direction and multiplies in this layer's
 * factors.
 */
package app.particles;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import animation.Vector2;
import animation.ViewUtils;

import mapping.TypeCodeMapper;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A particle that also emits child particles, each config making either a SpriteParticle or a nested
 * ParticleSystem.
 */
public class ParticleSystem extends Particle {
    /**
     * Continuous-emission configs; emitAccumulators and elapsedTimes use the same index.
     */
    public ArrayList<EmitterConfig> allParticles;
    /**
     * Configs with a positive endBurstCount, emitted when super.update returns true.
     */
    public ArrayList<EmitterConfig> burstParticles;
    /**
     * Sampled from emitAngleRange; for shape 3 it is replaced by the segment direction. Every
     * child position is rotated by it.
     */
    public Modifier emitAngle;
    /**
     * Fractional spawn counts carried between updates, so rates below one per step still emit over
     * time.
     */
    public ArrayList<Float> emitAccumulators;
    public long[] elapsedTimes;
    public ParticleLayer layer;
    public boolean looping;
    public ArrayList<EmitterConfig> startParticles;
    /**
     * When non-null, children are moved here instead of to position; shape 3 sets it to the
     * segment midpoint.
     */
    public Vector2 targetPosition = null;
    public Modifier lifetimeScaleCurve = new Modifier();
    public Modifier childScaleCurve = new Modifier();
    public Modifier childSizeCurve = new Modifier();
    public Modifier emitCountCurve = new Modifier();
    public Modifier childSpeedCurve = new Modifier();
    public Modifier scaleXCurve = new Modifier();
    /**
     * Chosen in the constructor; child sprites can take it as their color, as can children of
     * children through their parent.
     */
    public int systemColor = -1;
    /**
     * Layout plan shared by one batch of children; owner is this system.
     */
    public EmitterState emitterState;
    /**
     * Where the previous stretched sprite was emitted; a new one spans from there to the current
     * position.
     */
    public Vector2 lastEmitPosition = null;
    /**
     * Previous random angle from computeOffset; Float.MIN_VALUE is the smallest positive float,
     * not a negative value.
     */
    public float lastOffset = Float.MIN_VALUE;

    public ParticleSystem(EmitterConfig emitterConfig) {
        // Sets the same layer the delegated constructor already set.
        this(0, emitterConfig);
        this.layer = (ParticleLayer) emitterConfig;
    }

    public void reset() {
    }

    @Override
    public boolean update() {
        // elapsedTime is zero only before the first update, so the start burst is emitted once,
        // before super.update advances time.
        if (this.elapsedTime == 0L) {
            spawnParticles(true);
        }
        boolean update = super.update();
        // With shape 3 the emitter spans the segment from lastPosition to position. Its length
        // goes to segmentLength, the emit angle is fixed to its direction, and children are placed
        // about its midpoint.
        if (this.layer.shape == 3 && this.lastPosition != null) {
            // segmentLength feeds the spacing and random placement along the segment in
            // createParticle.
            this.segmentLength = ViewUtils.pointDistance(this.lastPosition, this.position);
            Modifier modifier = this.emitAngle;
            modifier.base = Vector2.angleBetween(this.position, this.lastPosition);
            modifier.spline = null;
            if (this.targetPosition == null) {
                this.targetPosition = new Vector2();
            }
            Vector2 target = this.targetPosition;
            Vector2 previous = this.lastPosition;
            // Vector2.DEFAULT is only scratch space here; its values are copied into
            // targetPosition at once.
            Vector2 midpoint = Vector2.DEFAULT;
            midpoint.posX = (previous.posX + this.position.posX) * 0.5f;
            midpoint.posY = (previous.posY + this.position.posY) * 0.5f;
            target.posX = midpoint.posX;
            target.posY = midpoint.posY;
        }
        for (int index = 0; index < this.allParticles.size(); index++) {
            EmitterConfig emitterConfig = this.allParticles.get(index);
            if (!emitterConfig.followsParent) {
                Property rate = emitterConfig.emitRateRange;
                Modifier rateModifier = rate.output;
                // The rate curve is sampled at the system's age and then evaluated at its current
                // progress.
                rateModifier.sampleFrom(rate, this.age);
                float perSecond = rateModifier.evaluate(getProgress());
                if (perSecond != 0.0f) {
                    // One update step is 33 ms
                    float perStep = perSecond / 33L;
                    float spawnCount = 1.0f;
                    float emitted;
                    // In the paused case a particle comes with chance perStep, and one is forced
                    // once the interval 1000 / perSecond ms is shorter than the elapsed time; at
                    // 10 per second the interval is 100 ms.
                    if (emitterConfig.paused && perStep < 1.0f) {
                        if (ViewUtils.randomUnit() <= perStep) {
                            emitted = 1.0f;
                        } else {
                            emitted = 0.0f;
                        }
                        long elapsed = elapsedTimes[index] += 33L;
                        if (emitted == 0.0f && (int) (1000.0f / perSecond) < elapsed) {
                            emitted = 1.0f;
                        }
                    } else {
                        // Rate times elapsed ms: at 30 per second and 33 ms this gives 0.99
                        // particles.
                        emitted = perSecond / 1000.0f * (elapsedTimes[index] += 33L);
                    }
                    float sample = this.layer.emitCountFactor.sample(this.age) * emitted;
                    float scaled = this.emitCountCurve.evaluate(getProgress()) * sample;
                    // Only the whole part is spawned and the rest is kept: a carried 0.5 plus 0.99
                    // gives 1.49, so one particle now and 0.49 stays.
                    float accumulated = this.emitAccumulators.get(index).floatValue() + scaled;
                    float whole = (int) accumulated;
                    this.emitAccumulators.set(index, accumulated - whole);
                    // spawnCount stays 1 only on the first update, when no whole particle is due and
                    // the rate is at most 2. This guarantees one particle on that first step.
                    if (whole != 0.0f || this.frameCount != 1 || !(perSecond <= 2.0f)) {
                        spawnCount = whole;
                    }
                    elapsedTimes[index] = 0L;
                    int count = (int) spawnCount;
                    for (int i = 0; i < count; i++) {
                        // Indices run from 0 up, which createParticle needs to plan the layout at
                        // index 0.
                        createParticle(emitterConfig, i, count);
                    }
                }
            }
        }
        if (update) {
            // End bursts follow the parent's own update, so they come once super.update reports
            // true.
            spawnParticles(false);
        }
        return update;
    }

    /**
     * z true emits start particles using startBurstCount, false emits bursts using endBurstCount.
     * Parent-following configs give exactly one particle at start and none on bursts. Others are
     * scaled by emitCountFactor and truncated.
     */
    public final void spawnParticles(boolean z) {
        Iterator<EmitterConfig> it = (z ? this.startParticles : this.burstParticles).iterator();
        while (it.hasNext()) {
            EmitterConfig next = it.next();
            int amount = (int) (z ? next.startBurstCount : next.endBurstCount);
            // For example, a factor of 0.5 with an amount of 5 gives 2.5, truncated to 2
            // particles.
            int sample = next.followsParent ? z ? 1 : 0 : (int) (this.layer.emitCountFactor.sample(this.age) * amount);
            for (int i = 0; i < sample; i++) {
                createParticle(next, i, sample);
            }
        }
    }

    /**
     * Parent-following configs only ever go to startParticles. emitAccumulators stays
     * index-aligned with allParticles. elapsedTimes is sized once in the constructor, so entries
     * added later have no slot there.
     */
    public final void addParticles(ArrayList<EmitterConfig> arrayList) {
        Iterator<EmitterConfig> it = arrayList.iterator();
        while (it.hasNext()) {
            EmitterConfig next = it.next();
            // A config can land in both the start list and the continuous list, so it bursts at
            // start and then also emits over time.
            if (next.startBurstCount > 0.0f || next.followsParent) {
                this.startParticles.add(next);
            }
            if (!next.followsParent) {
                if (next.endBurstCount > 0.0f) {
                    this.burstParticles.add(next);
                }
                this.allParticles.add(next);
                this.emitAccumulators.add(Float.valueOf(0.0f));
            }
        }
    }

    /**
     * Returns an angle within range around center. Layers with evenAngles spread the batch evenly, and
     * the others pick at random.
     */
    public final float computeOffset(EmitterConfig emitterConfig, int age, int index, int total) {
        // Both values are sampled at the age passed in; range is the full width and center its
        // middle.
        float range = emitterConfig.directionSpreadRange.sample(age);
        float center = emitterConfig.directionRange.sample(age);
        ParticleLayer layer = this.layer;
        if (!layer.evenAngles) {
            // A zero range returns center and leaves lastOffset unchanged.
            if (range == 0.0f) {
                return center;
            }
            float half = range / 2.0f;
            float low = center - half;
            float high = center + half;
            float previous = this.lastOffset;
            float width = high - low;
            float halfWidth = width / 2.0f;
            float offset;
            // Choose a part of the range that lies away from the previous offset
            if (!(previous < low - halfWidth) && !(high + halfWidth < previous)) {
                float quarter = width / 4.0f;
                float firstQuarter = low + quarter;
                if (previous < firstQuarter) {
                    offset = ViewUtils.randomFloatRange(low + halfWidth, high);
                } else {
                    float middle = halfWidth + low;
                    if (previous < middle) {
                        offset = ViewUtils.randomFloatRange(high - quarter, high);
                    } else if (previous < high - quarter) {
                        offset = ViewUtils.randomFloatRange(low, firstQuarter);
                    } else {
                        offset = ViewUtils.randomFloatRange(low, middle);
                    }
                }
            } else {
                offset = ViewUtils.randomFloatRange(low, high);
            }
            this.lastOffset = offset;
            return offset;
        }
        // Even spread: range 90 and total 3 give step 30 and a start of -45, so index 1 lands at
        // -45 + 30 + 15 = 0, then moves by up to spread × 30 at random.
        float step = 1.0f / total * range;
        float spread = layer.spread;
        return ViewUtils.randomFloatRange(-spread, spread) * step + (index * step + 0.5f * step + (center - range / 2.0f));
    }

    public ParticleSystem(int i, EmitterConfig emitterConfig) {
        super(i, emitterConfig);
        this.emitAngle = new Modifier();
        this.startParticles = new ArrayList<>();
        this.burstParticles = new ArrayList<>();
        this.allParticles = new ArrayList<>();
        this.emitAccumulators = new ArrayList<>();
        this.emitterState = new EmitterState();
        ParticleLayer particleLayer = (ParticleLayer) emitterConfig;
        this.layer = particleLayer;
        // Sampled before the child lists are filed, so the curve exists when the first update or
        // createParticle evaluates it.
        this.emitAngle.sampleFrom(particleLayer.emitAngleRange, this.age);
        addParticles(particleLayer.children);
        addParticles(particleLayer.childLayers);
        // Sized after both addParticles calls, so every entry of allParticles has a slot.
        this.elapsedTimes = new long[this.allParticles.size()];
        this.lifetimeScaleCurve.sampleFrom(particleLayer.scaleY, this.age);
        this.childSizeCurve.sampleFrom(particleLayer.childSizeRange, this.age);
        this.childScaleCurve.sampleFrom(particleLayer.childScaleRange, this.age);
        this.scaleXCurve.sampleFrom(particleLayer.scaleX, this.age);
        this.emitCountCurve.sampleFrom(particleLayer.emitCountRange, this.age);
        this.childSpeedCurve.sampleFrom(particleLayer.childSpeedRange, this.age);
        this.looping = particleLayer.repeating;
        ColorGradient colorGradient = particleLayer.systemColors;
        // Without a color list the fixed colorIndex is used.
        if (colorGradient.colors == null) {
            this.systemColor = colorGradient.colorIndex;
        } else {
            // Integer.MIN_VALUE marks no start yet, so the first system picks a random index. The
            // gradient belongs to the layer, so every later system from it moves one step on: with
            // 3 colors, index 2 becomes 3 % 3 = 0.
            if (colorGradient.startColor == Integer.MIN_VALUE) {
                colorGradient.startColor = ViewUtils.randomIntRange(0, colorGradient.colors.length - 1);
            }
            int next = colorGradient.startColor + 1;
            colorGradient.startColor = next;
            colorGradient.startColor = next % colorGradient.colors.length;
            this.systemColor = colorGradient.colors[colorGradient.startColor];
        }
        // Must follow the childScaleCurve sampling, since applyScale evaluates it.
        applyScale(this);
        EmitterState emitterState = this.emitterState;
        emitterState.owner = this;
        // The same test as in createParticle, so spawn points are gathered only for layouts that
        // can use them.
        if (this.scaledWidth > 0.0f || this.scaledHeight > 0.0f || this.layer.shape == 3) {
            Bitmap bitmap = particleLayer.texture;
            if (bitmap != null) {
                emitterState.textureWidth = bitmap.getWidth();
                emitterState.textureHeight = bitmap.getHeight();
                int[] pixels = new int[emitterState.textureWidth * emitterState.textureHeight];
                // Pixels come row by row with stride textureWidth, so pixel (x, y) sits at
                // textureWidth × y + x.
                bitmap.getPixels(pixels, 0, emitterState.textureWidth, 0, 0, emitterState.textureWidth, emitterState.textureHeight);
                for (int y = 0; y < emitterState.textureHeight; y++) {
                    for (int x = 0; x < emitterState.textureWidth; x++) {
                        int pixel = pixels[(emitterState.textureWidth * y) + x];
                        // Keep only pixels with a non-zero alpha
                        if (pixel >> 24 != 0) {
                            EmitterState.Point point = new EmitterState.Point();
                            point.x = x;
                            point.y = y;
                            point.color = pixel;
                            emitterState.points.add(point);
                        }
                    }
                }
            }
        }
    }

    public void setPosition(int i, int i2) {
        this.position.posX = i;
        this.position.posY = i2;
    }

    public void draw(Canvas canvas) {
    }

    public final Particle createParticle(EmitterConfig item, int index, int totalToSpawn) {
        int startAge;
        // Looping children start at age 0, others start at this system's age, and their curves are
        // sampled at that age.
        if (this.looping) {
            startAge = 0;
        } else {
            startAge = this.age;
        }
        Particle particle;
        if (item.isSprite) {
            particle = new SpriteParticle(startAge, item);
        } else {
            particle = new ParticleSystem(startAge, item);
        }

        particle.parent = this;
        EmitterState state = this.emitterState;
        if (state != null) {
            ParticleSystem system = state.owner;
            float width = system.scaledWidth;

            if (width > 0.0F || system.scaledHeight > 0.0F || system.layer.shape == 3) {
                // Index 0 starts a batch: the plan below is computed once and later indices reuse
                // it, so a batch must run from index 0 without another batch in between.
                if (index == 0) {
                    state.emitter = item;
                    state.count = totalToSpawn;

                    ParticleLayer ownerLayer = system.layer;
                    if (ownerLayer.evenLayout) {
                        int shape = ownerLayer.shape;
                        if (shape == 3) {
                            float length = system.segmentLength;
                            // A segment of length 100 with 4 particles gives spacing 25.
                            state.spacing = length >= 0.0F ? length / totalToSpawn : 0.0F;
                        } else if (shape == 1) {
                            float height = system.scaledHeight;
                            if (height == 0.0F) {
                                state.spacing = width / totalToSpawn;
                            } else {
                                // Square grid cells sized to the area per particle. For example,
                                // 100x50 with 50 particles gives step 10 and 10 columns; an area
                                // narrower than one step still gets one column.
                                float step = state.spacing = (float) Math.sqrt(width * height / totalToSpawn);
                                state.columns = Math.max(1, (int) (state.owner.scaledWidth / step));
                            }
                        } else {
                            // Number of rings for the particles, each ring holding more than the one before
                            state.plannedRings = (int) (Math.sqrt((float) (totalToSpawn / 6.283185307179586) * 8.0F + 1.0F) * 0.5 + -0.5) + 2;
                            // The first ring holds 2 points; each later ring holds 5 more (7, 12,
                            // …), so ringEnd runs 2, 9, 21.
                            state.ringPoints = 2;
                            state.ringEnd = 2;
                            state.currentRing = 0;
                        }
                    }
                }

                switch (TypeCodeMapper.map(state.owner.layer.shape)) {
                    case 0:
                        if (state.owner.layer.evenLayout) {
                            if (state.owner.scaledHeight == 0.0F) {
                                // Centered row: 4 particles at spacing 25 sit at x = -37.5, -12.5,
                                // 12.5 and 37.5.
                                particle.position.posX = ((float) index + 0.5F - (float) state.count / 2.0F) * state.spacing;
                                particle.position.posY = 0.0F;
                            } else {
                                int columns = state.columns;
                                // Grid fill by rows: with 10 columns and spacing 10, index 23 is
                                // column 3 and row 2, so x = 35 and y = 20 before the shift by
                                // half of baseWidth.
                                particle.position.posX = ((float) (index % columns) + 0.5F) * state.spacing;
                                particle.position.posY = (float) (index / columns) * state.spacing;
                            }
                            particle.position.posX -= state.owner.baseWidth * 0.5F;
                        } else {
                            particle.position.posX = ViewUtils.randomFloatRange(-0.5F * state.owner.scaledWidth, 0.5F * state.owner.scaledWidth);
                            particle.position.posY = ViewUtils.randomFloatRange(-0.5F * state.owner.scaledHeight, 0.5F * state.owner.scaledHeight);
                        }
                        break;
                    case 1:
                        if (state.owner.layer.evenLayout) {
                            // Moves to the next ring once the index passes its end: index 2 finds
                            // ringEnd 2 < 3, so ringPoints becomes 7, ringEnd 9 and the ring 1.
                            if (state.ringEnd < index + 1) {
                                state.ringEnd += (state.ringPoints += 5);
                                ++state.currentRing;
                            }

                            int ring = state.currentRing;
                            int rings = state.plannedRings;
                            // Ring sizes grow as a share of the emitter size; a ring past the plan
                            // is placed at 1.1 times the size.
                            float ringScale = (ring + 0.4F) / rings;
                            if (ring > rings) {
                                ringScale = 1.1F;
                            }

                            // Even rings turn by half an angle step, so their points fall between
                            // those of the odd rings.
                            float offset = ring % 2 == 0 ? 6.2831855F / state.ringPoints * 0.5F : 0.0F;
                            float sizeX = state.owner.scaledWidth * ringScale;
                            float sizeY = state.owner.scaledHeight * ringScale;
                            // The angle step is 2π divided by this ring's point count, multiplied
                            // by the batch index.
                            double ringAngle = index * 6.2831855F / state.ringPoints + offset;
                            particle.position.posX = sizeX / 2.0F * (float) Math.cos(ringAngle);
                            particle.position.posY = sizeY / 2.0F * (float) Math.sin(ringAngle);
                        } else {
                            float angle = ViewUtils.randomFloatRange(0.0F, 6.2831855F);
                            float halfWidth = state.owner.scaledWidth / 2.0F;
                            particle.position.posX = ViewUtils.randomUnit() * (halfWidth * (float) Math.cos(angle));
                            particle.position.posY = ViewUtils.randomUnit() * (state.owner.scaledHeight / 2.0F * (float) Math.sin(angle));
                        }
                        break;
                    case 2:
                        if (state.owner.layer.evenLayout) {
                            particle.position.posX = ((float) index + 0.5F - (float) state.count / 2.0F) * state.spacing;
                            particle.position.posY = 0.0F;
                        } else if (state.owner.segmentLength >= 0.0F) {
                            particle.position.posX = ViewUtils.randomFloatRange(-0.5F * state.owner.segmentLength, 0.5F * state.owner.segmentLength);
                            particle.position.posY = 0.0F;
                        }
                        break;
                    case 3:
                        if (particle.isSprite && state.owner.layer.texture != null) {
                            SpriteParticle particle2 = (SpriteParticle) particle;
                            // A random opaque pixel is scaled to the emitter size about its
                            // center: a texture 20 wide on a width of 100 gives stepX 5, so pixel
                            // x 0 lands at (0 − 10) × 5 = −50. The sprite also takes that pixel's
                            // color.
                            EmitterState.Point point = state.points.get(ViewUtils.randomIntRange(0, state.points.size() - 1));
                            float stepX = state.owner.scaledWidth / (float) state.textureWidth;
                            float stepY = state.owner.scaledHeight / (float) state.textureHeight;
                            float posX = (point.x + (-state.textureWidth * 0.5F)) * stepX;
                            float posY = (point.y + (-state.textureHeight * 0.5F)) * stepY;

                            Vector2 pos = particle2.position;
                            pos.posX = posX;
                            pos.posY = posY;

                            particle2.colorCurve.setFixedColor(point.color);
                        }
                        break;
                }
            }

            // Order matters: item offset and position jitter are applied first, then rotation by
            // the emit angle around the emitter origin, then translation to the emitter.
            particle.position.add(item.position);
            Vector2 pos = particle.position;
            float jitter = state.owner.layer.positionJitter;
            if (!(jitter <= 0.0F)) {
                pos.posX += ViewUtils.randomFloatRange(-jitter, jitter);
                pos.posY += ViewUtils.randomFloatRange(-jitter, jitter);
            }

            // Rotation by the emit angle at the current progress turns the whole layout to face
            // the emitter's direction.
            particle.position.rotate(state.owner.emitAngle.evaluate(state.owner.getProgress()));
            Vector2 targetPosition = state.owner.targetPosition;
            particle.position.add(targetPosition == null ? state.owner.position : targetPosition);
        }

        // Direction is set after the position, since one mode aims from the emitter toward the
        // child.
        applyRotation(particle, item, index, totalToSpawn);

        // Lifetime is scaled first by the layer factor and then by the curve, truncating to whole
        // ms after each step.
        particle.lifetime = (long) (layer.lifetimeFactor.sample(age) * (float) particle.lifetime);
        particle.lifetime = (long) (lifetimeScaleCurve.evaluate(getProgress()) * (float) particle.lifetime);

        particle.moveSpeedCurve.multiplier *= layer.speedFactor.sample(age);
        particle.moveSpeedCurve.multiplier *= childSpeedCurve.evaluate(getProgress());

        // A non-zero item rotation makes speed grow with distance from this emitter, so children
        // farther out move faster.
        if (item.rotation != 0.0f) {
            particle.moveSpeedCurve.multiplier *= item.rotation *
                    ViewUtils.pointDistance(position, particle.position);
        }

        particle.gravityCurve.multiplier *= layer.gravityFactor.sample(age);
        particle.scaleCurve.multiplier *= childSizeCurve.evaluate(getProgress());
        particle.scaleCurve.multiplier *= layer.childSizeFactor.sample(age);
        particle.scaleCurve.multiplier *= scaleXCurve.evaluate(getProgress());

        if (particle.scaleYCurve != null) {
            // scaleYCurve copies the scale multiplier, so both axes scale together.
            particle.scaleYCurve.multiplier = particle.scaleCurve.multiplier;
        }

        // Base values 10000000 and 10000001 keep their own multiplier
        if (particle.rotationStepCurve.base != 10000000 &&
                particle.rotationStepCurve.base != 10000001) {
            particle.rotationStepCurve.multiplier = layer.rotationStepFactor.sample(age);
        }

        // The casts here rely on isSprite being set only on SpriteParticle instances and on such items
        // being FrameAnimation.
        if (!particle.isSprite) {
            ParticleSystem ps = (ParticleSystem) particle;
            // A nested system also scales its own children by this layer's size factor, so sizes
            // multiply down the tree.
            ps.childScaleCurve.multiplier *= layer.childSizeFactor.sample(age);
        }

        if (particle.isSprite) {
            FrameAnimation spawner = (FrameAnimation) item;
            SpriteParticle particle2 = (SpriteParticle) particle;

            // The sprite is stretched from the previous emit point to the current one; the first
            // one spans a 1-unit diagonal ending at the current position.
            if (spawner.stretchBetweenEmits) {
                if (lastEmitPosition == null) {
                    particle.setBounds(
                            position.posX - 1.0F, position.posY - 1.0F,
                            position.posX, position.posY, particle.baseHeight);
                } else {
                    particle.setBounds(
                            lastEmitPosition.posX, lastEmitPosition.posY,
                            position.posX, position.posY, particle.baseHeight);
                }

                if (lastEmitPosition == null) lastEmitPosition = new Vector2();
                lastEmitPosition.set(position);
            }

            particle2.tintAmount *= layer.tintAmountFactor.sample(age);
        }

        // Called after the layer multipliers, so the child scale curve multiplies the products
        // already set.
        applyScale(particle);
        particle.updateScale();

        if (particle.isSprite) {
            SpriteParticle p2 = (SpriteParticle) particle;
            FrameAnimation spawner = (FrameAnimation) item;

            switch (TypeCodeMapper.map(spawner.colorSourceMode)) {
                case 1:
                    // Either the fixed colorIndex or a random entry of the color list.
                    ColorGradient src = spawner.colorSource;
                    int[] colors = src.colors;
                    int resolvedIndex = colors == null
                            ? src.colorIndex
                            : ViewUtils.randomItem(colors);
                    p2.colorCurve.setFixedColor(resolvedIndex);
                    break;

                case 2:
                    // The color curve is sampled at this system's progress and then held fixed.
                    int steppedCount = p2.colorCurve.sampleInt(getProgress());
                    p2.colorCurve.setFixedColor(steppedCount);
                    break;

                case 3:
                    p2.colorCurve.setFixedColor(systemColor);
                    break;

                case 4:
                    // A parent's color is used when there is one, and -1 otherwise.
                    if (parent == null) {
                        p2.colorCurve.setFixedColor(-1);
                    } else {
                        p2.colorCurve.setFixedColor(parent.systemColor);
                    }
                    break;

                case 5:
                    if (parent != null) {
                        // Uses the color two levels up, or -1 when the parent or grandparent is
                        // missing.
                        ParticleSystem grandparent = parent.parent;

                        if (grandparent != null) {
                            p2.colorCurve.setFixedColor(grandparent.systemColor);
                        } else {
                            p2.colorCurve.setFixedColor(-1);
                        }
                    } else {
                        p2.colorCurve.setFixedColor(-1);
                    }
                    break;
            }

            // Set rather than multiplied, and before updateColor so the new color and alpha are
            // used together.
            p2.spriteAlphaCurve.multiplier = layer.spriteAlphaFactor.sample(age);
            p2.updateColor();
        }

        // Every child is registered with the system, whatever its layout.
        system.add(particle);
        return particle;
    }

    public final void applyRotation(Particle particle, EmitterConfig item, int index, int totalToSpawn) {
        // Every case sets baseVelocity to the unit vector (1, 0) and turns it by the chosen angle.
        // Where the angle is negated twice, the net turn is the direction itself. The cases use
        // the item's own spread, the layer's spread, this system's direction of travel, a spread
        // around this system's velocity, or the line from the emitter to the child.
        switch (TypeCodeMapper.map(item.directionMode)) {
            case 0:
                float a0 = computeOffset(item, age, index, totalToSpawn);
                particle.baseVelocity.posX = 1.0F;
                particle.baseVelocity.posY = 0.0F;
                particle.baseVelocity.rotate(-a0);
                break;

            case 1:
                float a1 = computeOffset(layer, age, index, totalToSpawn);
                particle.baseVelocity.posX = 1.0F;
                particle.baseVelocity.posY = 0.0F;
                particle.baseVelocity.rotate(-a1);
                break;

            case 2:
                float a2 = -(
                        lastPosition == null
                                ? baseVelocity.angle()
                                : Vector2.angleBetween(lastPosition, position));

                particle.baseVelocity.posX = 1.0F;
                particle.baseVelocity.posY = 0.0F;
                particle.baseVelocity.rotate(-a2);
                break;

            case 3: {
                float off = computeOffset(item, age, index, totalToSpawn);
                float a3 = off + (-baseVelocity.angle());
                particle.baseVelocity.posX = 1.0F;
                particle.baseVelocity.posY = 0.0F;
                particle.baseVelocity.rotate(-a3);
                break;
            }

            case 4:
                // Points outward along the line from this system's position to the child.
                float a4 = -ViewUtils.angleDegrees(position.posX, position.posY, particle.position.posX, particle.position.posY);
                particle.baseVelocity.posX = 1.0F;
                particle.baseVelocity.posY = 0.0F;
                particle.baseVelocity.rotate(-a4);
                break;
        }

        particle.updateScale();
    }

    /**
     * The child scale curve at the current progress is clamped to zero or more and multiplies
     * scale, speed and gravity alike. The constructor applies it to the system itself, and
     * createParticle applies it to each child.
     */
    public final void applyScale(Particle particle) {
        float scale = childScaleCurve.evaluate(getProgress());
        if (scale < 0.0F) scale = 0.0F;

        particle.scaleCurve.multiplier *= scale;
        particle.moveSpeedCurve.multiplier *= scale;
        particle.gravityCurve.multiplier *= scale;
    }
}
