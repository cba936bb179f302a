package particles;

import android.app.Activity;

/**
 * Base of the preset builders: holds the activity every EmitterConfig is created with. The
 * builders call it activity, context (EmitterFactory and the EmitterPresets cases) or engine
 * (PresetBuilder); all three are the same activity.
 */
public class EffectFactory {
    public Activity activity;
    public Activity context;
    public Activity engine;

    public EffectFactory(Activity activity) {
        this.activity = activity;
        this.context = activity;
        this.engine = activity;
    }

    /**
     * Despite the name, no curve is fitted: the values come back as floats, in order, for the
     * keyframe arrays of Property.setCurvePoints and setUniformCurve. bezier(0, .7, 1) gives
     * {0, 0.7, 1}.
     */
    public static float[] bezier(double... values) {
        float[] result = new float[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = (float) values[i];
        }
        return result;
    }

    public static float[] curve(double... values) {
        return bezier(values);
    }
}
