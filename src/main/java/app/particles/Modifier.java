/*
 * Turns a sampled base value into a per-progress output: evaluate multiplies base by multiplier
 * and, when a spline is set, by the spline's value at the given progress. sampleFrom fills base
 * and spline from a Property, and a static counter tracks instances created minus instances
 * finalized.
 */
package app.particles;

import animation.ContinuousValue;

import java.util.concurrent.atomic.AtomicInteger;

public final class Modifier {
    public float multiplier;
    public float base;
    public ContinuousValue spline;
    /**
     * Incremented in every constructor call and decremented in finalize, so it holds the count of
     * instances not yet finalized.
     */
    public static AtomicInteger monitor = new AtomicInteger();

    public Modifier() {
        super();
        this.multiplier = 1;
        monitor.incrementAndGet();
    }

    @Override
    public final void finalize() {
        try {
            try {
                monitor.decrementAndGet();
            } finally {
                super.finalize();
            }
        } catch (Throwable thrown) {
            // The generic rethrow lets any Throwable from super.finalize propagate unchanged even
            // though this override declares no checked exceptions.
            throw rethrow(thrown);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public final float evaluate(float value) {
        // With base 2, multiplier 1 and a spline giving 0.5 at this progress the result is 1;
        // without a spline it is base times multiplier regardless of the argument.
        float v = this.multiplier * (this.spline == null ? this.base : this.spline.getValue(value) * this.base);
        return v;
    }

    public final void sampleFrom(Property range, int index) {
        if (range == null) {
            return;
        }

        this.base = range.range.sample(index);
        Track track = range.track;
        this.spline = (ContinuousValue) track.curve;
        float factor = 1;
        // A constant track folds its value into base now, while a curved track leaves base raw and
        // is applied later inside evaluate.
        if (this.spline == null) {
            factor = track.value;
        }

        this.base *= factor;
    }
}
