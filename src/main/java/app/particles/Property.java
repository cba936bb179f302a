package app.particles;

import animation.ViewUtils;

import java.io.File;

public final class Property {
    public Range range;
    public Track track;
    public Modifier output;

    public Property() {
        range = new Range();
        // A constant track of 1 leaves the sampled base unchanged in Modifier.sampleFrom.
        track = new Track(1.0F);
        output = new Modifier();
    }

    public Property(float value) {
        this();
        // Only min is set. max stays 0, so sampling has no random spread.
        range.min.setValue(value);
    }

    public final void setUniformCurve(float[] values) {
        int length = values.length;
        File dataDir = ViewUtils.dataDir;
        float[] positions = new float[length];

        for (int i = 0; i < length; ++i) {
            // For length 5, positions are 0, 0.25, 0.5, 0.75, 1. A single value gives 0/0, which
            // is NaN.
            positions[i] = (float) i / (length - 1);
        }

        track.setCurve(values, positions, true);
    }

    public final void setCurvePoints(float[] values, float[] points) {
        track.setCurve(values, points, true);
    }

    public final void setCurveLooped(float[] values, float[] positions, boolean curve) {
        track.setCurve(values, positions, curve);
    }

    public final void setMin(float min) {
        range.setMin(min);
    }

    public final void setMax(float max) {
        range.setMax(max);
    }
}
