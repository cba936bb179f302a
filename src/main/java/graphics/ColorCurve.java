package graphics;

import app.particles.ColorGradient;

/**
 * The colour of one SpriteParticle over its life: read from its texture's ColorGradient, unless a
 * fixed colour was set for it when it was emitted.
 */
public final class ColorCurve {
    public ColorGradient gradient;
    public boolean fixed;
    public int fixedColor;

    /**
     * Fixes the colour (ARGB) for the rest of the particle's life: a texture pixel, a random
     * colour of the gradient, or the colour of the emitting system. -1 is white.
     */
    public final void setFixedColor(int color) {
        fixed = true;
        fixedColor = color;
    }

    public final int colorAt(float progress) {
        return fixed ? fixedColor : sampleInt(progress);
    }

    /**
     * The gradient's colour at progress, ignoring a fixed colour. A gradient without colour stops
     * gives its single colour, -1 (white) by default.
     */
    public final int sampleInt(float progress) {
        if (gradient == null) {
            return -1;
        }
        if (gradient.colors == null || gradient.gradients == null) {
            return gradient.colorIndex;
        }
        int color = 0;
        // channel 0 is blue, 1 green, 2 red and 3 alpha, as ColorGradient splits them
        for (int c = 0; c < 4; c++) {
            int value = (int) gradient.gradients[c].getValue(progress);
            value = value < 0 ? 0 : value > 255 ? 255 : value;
            color |= value << (8 * c);
        }
        return color;
    }
}
