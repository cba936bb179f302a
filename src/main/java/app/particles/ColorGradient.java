/*
 * Splits a color list into four per-byte ContinuousValue curves over the given locations.
 * setGradient delegates to setColorCurve. setColors first derives evenly spaced locations, except
 * that a single color only sets colorIndex. activity must be set before any call made while
 * resourceIds is false.
 */
package app.particles;

import android.app.Activity;

import animation.ContinuousValue;

public final class ColorGradient {
    public int[] colors;
    public ContinuousValue[] gradients = null;
    public Activity activity;
    public float[][] channels = null;
    public int startColor = Integer.MIN_VALUE;
    public boolean resourceIds;
    public int colorIndex = -1;

    public final void setColorCurve(float[] locations, int... colors) {
        int[] resolved = new int[colors.length];
        for (int index = 0; index < colors.length; index++) {
            int colorVal = colors[index];
            if (!resourceIds) {
                colorVal = activity.getColor(colorVal);
            }
            resolved[index] = colorVal;
        }
        this.colors = resolved;
        gradients = new ContinuousValue[4];
        channels = new float[4][];
        for (int c = 0; c < gradients.length; c++) {
            channels[c] = new float[this.colors.length];
            for (int j = 0; j < this.colors.length; j++) {
                // Byte c of each color, lowest byte first: 0xFF336699 gives 153, 102, 51 and 255
                // for c = 0 to 3. For c = 3 the mask also strips the sign bits that the shift
                // copies in.
                channels[c][j] = (this.colors[j] >> (8 * c)) & 0xFF;
            }
            this.gradients[c] = new ContinuousValue(channels[c], locations, true);
        }
    }

    public final void setGradient(float[] locations, int... colors) {
        setColorCurve(locations, colors);
    }

    public final void setColors(int... colorIds) {
        if (colorIds.length == 0) {
            return;
        }
        if (colorIds.length == 1) {
            int colorId = colorIds[0];
            colorIndex = !resourceIds ? activity.getColor(colorId) : colorId;
            return;
        }

        // evenly spaced stops from 0 to 1
        float[] percentageArr = new float[colorIds.length];
        // Lengths 0 and 1 return above, so the divisor is at least 1; three colors give stops 0,
        // 0.5 and 1.
        for (int i = 0; i < percentageArr.length; i++) {
            percentageArr[i] = i / (percentageArr.length - 1f);
        }
        setColorCurve(percentageArr, colorIds);
    }
}
