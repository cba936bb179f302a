/*
 * Describes a random value as a base held in min and a spread held in max, each either a constant
 * or a curve evaluated at an index. sample returns a value centred on the base, with the spread
 * applied only when it is non-zero.
 */
package app.particles;

import animation.ContinuousValue;
import animation.ViewUtils;

public final class Range {
    public Track min;
    public Track max;

    /**
     * Both tracks start as the constant 0, so a fresh Range samples to 0.
     */
    public Range() {
        min = new Track(0);
        max = new Track(0.0F);
    }

    public Range(float min) {
        this();
        setMin(min);
    }

    public final float sample(int index) {
        // A curved base is evaluated at the index itself, which SpriteParticle passes as the
        // particle's age.
        float base = min.curve == null ? min.value : ((ContinuousValue) min.curve).getValue((float) index);

        float spread = (max.curve == null ? max.value : ((ContinuousValue) max.curve).getValue(index));

        // random value within +/- half the spread around the base
        if (spread != 0) {
            // Base 10 and spread 4 with a random unit of 0.25 give 10 - 2 + 1 = 9, and units from
            // 0 to 1 span 8 to 12.
            return base - spread / 2 + spread * ViewUtils.randomUnit();
        }

        return base;
    }

    public final void setMin(float min) {
        this.min.setValue(min);
    }

    public final void setMax(float max) {
        this.max.setValue(max);
    }

    /**
     * setMin and setMax under the names EmitterPresets uses.
     */
    public final void setValue(float min) {
        setMin(min);
    }

    public final void setVariance(float max) {
        setMax(max);
    }

    public final void setBase(float min) {
        setMin(min);
    }
}
