/*
 * Drives a particle drawn as a textured quad from a FrameAnimation. The constructor samples
 * per-particle alpha, sprite alpha and offset modifiers from the config's ranges at the particle's
 * age. Each update picks the texture id for the current frame count and the offsets for the
 * current progress. updateColor, which ParticleWorld calls after counting density, builds the
 * colour from the gradient and sprite alpha, then brightens it by the count in the particle's grid
 * cell to give renderColor.
 */
package app.particles;

import android.graphics.Rect;

import animation.ConstantKey;
import animation.IntGrid;

import graphics.ColorCurve;

import java.util.HashMap;

public final class SpriteParticle extends Particle {
    public ColorCurve colorCurve = new ColorCurve();
    /**
     * -1 is opaque white as an ARGB int.
     */
    public int color = -1;
    public float offsetY;
    public float tintAmount;
    public Modifier offsetYCurve;
    public FrameAnimation texture;
    public Modifier offsetXCurve;
    public float offsetX;

    public Modifier spriteAlphaCurve = new Modifier();
    /**
     * -1 means no texture; draw then skips the main quad, and updateColor keeps the gradient's own
     * alpha.
     */
    public int frame = -1;
    public int renderColor = 0;

    static {
        new HashMap<>();
        new ConstantKey();
    }

    public final void updateColor() {
        color = colorCurve.colorAt(this.getProgress());
        float alphaValue = spriteAlphaCurve.evaluate(this.getProgress());
        if (this.frame != -1) {
            // Replaces the alpha byte with the sprite alpha, so 0.5 gives 127 while the RGB bits
            // stay.
            color = (((int) (alphaValue * 255)) << 24) | (color & 0xFFFFFF);
        }
        // While no world is attached, renderColor keeps its previous value.
        if (this.system != null) {
            // brighten the particle by the number of particles in its grid cell
            IntGrid cache = this.system.densityGrid;
            int row = (int) (position.posY / ParticleWorld.CELL_SIZE);
            int col = (int) (position.posX / ParticleWorld.CELL_SIZE);
            boolean inBounds;
            // Same bounds test as ParticleWorld.update. Positions off the grid count as density
            // 0.
            if (row >= 0 && row < cache.height && col >= 0) {
                inBounds = col < cache.width;
            } else {
                inBounds = false;
            }
            int density = inBounds ? cache.cells[row * cache.width + col] : 0;
            // Small sprites get less boost: width 10 gives 100 / 400 = 0.25, and widths of 20 or
            // more give 1.
            float sizeFactor = scaledWidth * scaledWidth / 400;
            if (sizeFactor > 1) {
                sizeFactor = 1;
            }
            // Density 5, inherited alpha 0.8 and size factor 1 add 4 to each channel.
            int boost = (int) (density * alpha * sizeFactor);

            int red = (color >> 16 & 255) + boost;
            int green = (color >> 8 & 255) + boost;
            int blue = (color & 255) + boost;
            if (red > 255) {
                red = 255;
            }
            if (green > 255) {
                green = 255;
            }
            if (blue > 255) {
                blue = 255;
            }
            // The alpha byte passes through unchanged, and each channel was clamped to 255 above.
            this.renderColor = (color >> 24 & 255) << 24 | (red << 16 | green << 8 | blue);
        }
    }

    @Override
    public final boolean update() {
        // True means the particle is finished. ParticleWorld unlinks it, so the per-frame fields
        // are not refreshed.
        if (super.update()) {
            return true;
        }
        // The id can change as frames advance, but the particle stays in the queue chosen when it
        // was added.
        frame = this.texture.frameFor(frameCount);
        offsetX = this.offsetXCurve.evaluate(getProgress());
        offsetY = this.offsetYCurve.evaluate(getProgress());
        return false;
    }

    /**
     * The config cast comes first because every later step reads it, and frame is set before
     * updateColor, which tests it.
     */
    public SpriteParticle(int frame, EmitterConfig texture) {
        super(frame, texture);
        new Rect();
        this.renderColor = 0;
        this.texture = (FrameAnimation) texture;
        FrameAnimation config = this.texture;
        this.tintAmount = config.tintAmount;
        // The config's glowRange feeds the inherited alphaCurve, which scales the density boost in
        // updateColor.
        this.alphaCurve.sampleFrom(config.glowRange, age);
        this.colorCurve.gradient = this.texture.colorSource;
        this.spriteAlphaCurve.sampleFrom(this.texture.spriteAlphaRange, age);
        this.offsetXCurve = new Modifier();
        this.offsetXCurve.sampleFrom(this.texture.offsetXRange, age);
        this.offsetYCurve = new Modifier();
        this.offsetYCurve.sampleFrom(this.texture.offsetYRange, age);
        this.frame = this.texture.frameFor(frameCount);

        this.updateColor();
    }
}
