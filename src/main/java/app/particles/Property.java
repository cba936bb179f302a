/*
 * Groups what one particle attribute needs: a Range that draws a random base, a Track that is
 * either a constant factor or a curve over progress, and a Modifier. Modifier.sampleFrom reads
 * range and track to build each particle's value. The setters exist under several alias names that
 * call the same few methods.
 */
package app.particles;

import animation.ViewUtils;

import java.io.File;

public final class Property {
    public Range range;
    public Track track;
    public Modifier output;

    public Property() {
        range = new Range();
        // The track starts as the constant 1, so a Property without a curve leaves the sampled
        // base unscaled.
        track = new Track(1.0F);
        output = new Modifier();
    }

    public Property(float value) {
        this();
        // Only the base is set and the spread stays 0, so sampling returns exactly this value.
        range.min.setValue(value);
    }

    public final void setUniformCurve(float[] values) {
        int length = values.length;
        float[] positions = new float[length];

        for (int i = 0; i < length; ++i) {
            // Spaces positions evenly from 0 to 1, so three values sit at 0, 0.5 and 1.
            positions[i] = (float) i / (length - 1);
        }

        track.setCurve(values, positions, true);
    }

    public final void setCurvePoints(float[] values, float[] points) {
        track.setCurve(values, points, true);
    }

    /**
     * Same as setCurvePoints except that the caller chooses the flag passed to the curve.
     */
    public final void setCurveLooped(float[] values, float[] positions, boolean curve) {
        track.setCurve(values, positions, curve);
    }

    public final void setMin(float min) {
        range.setMin(min);
    }

    public final void setMax(float max) {
        range.setMax(max);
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

    // The same setters under the names the EmitterPresets cases (MainEffectFactory, ...) use.
    public final void setConstant(float min) { setMin(min); }
    /**
     * Despite the name, this sets the range's spread, not a base.
     */
    public final void setRate(float max) { setMax(max); }
    public final void setValues(float[] values) { setUniformCurve(values); }
    public final void setKeyframes(float[] values, float[] points) { setCurvePoints(values, points); }
    public final void setCurved(float[] values, float[] positions, boolean curve) { setCurveLooped(values, positions, curve); }
}
