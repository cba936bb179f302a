package app.particles;

import animation.ContinuousValue;

import animation.Vector2;

/**
 * Holds either a constant value or a curve. setValue clears the curve, so a constant always wins
 * over an earlier curve.
 */
public final class Track {
    public float value;
    public Object curve;

    public Track(float value) {
        this.value = Float.MIN_VALUE;
        setValue(value);
    }

    /**
     * Mode 1 starts with a Vector2 curve and value 0. Any other mode leaves Float.MIN_VALUE, the
     * smallest positive float, not a negative number.
     */
    public Track(int mode) {
        if (mode != 1) {
            value = Float.MIN_VALUE;
            return;
        }
        curve = new Vector2();
        value = 0.0F;
    }

    public final void setCurve(float[] values, float[] positions, boolean linear) {
        this.curve = new ContinuousValue(values, positions, linear);
    }

    public final void setValue(float value) {
        this.value = value;
        curve = null;
    }

    public final void set(float value) {
        setValue(value);
    }
}
