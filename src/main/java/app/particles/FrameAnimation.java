/*
 * Configures sprite particles that draw from an ordered list of GL texture ids. loadFrame turns a
 * drawable into a bitmap, optionally converts it to a white luminance mask and pads it vertically
 * so the image sits off centre, then uploads it and appends the texture id to frames. addFrame and
 * setFrame funnel into loadFrame. frameFor maps a particle's running frame count to one of those
 * ids, cycling through the list with each texture held for frameSpan counts. The range properties
 * are sampled per particle by SpriteParticle when it is built.
 */
package app.particles;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;

import com.torletor.bubbleshooterpro.ActivityTestingParticleSystem;
import com.torletor.bubbleshooterpro.R;

import animation.GlRenderer;
import animation.ViewUtils;

import java.util.ArrayList;
import java.util.HashSet;

public final class FrameAnimation extends EmitterConfig {
    /**
     * Number of consecutive frame counts each texture stays shown before frameFor moves to the
     * next one.
     */
    public int frameSpan;
    public ColorGradient colorSource = new ColorGradient();
    public boolean tintEnabled;
    public float tintAmount;
    /**
     * Sampled into each particle's inherited alphaCurve, not into spriteAlphaCurve.
     */
    public Property glowRange = new Property(30);
    public Property offsetYRange;
    public Property offsetXRange;
    public int colorSourceMode;
    public Property spriteAlphaRange = new Property(1);
    /**
     * Texture ids in load order; frameFor indexes into this list, so the order of addFrame calls
     * sets the animation order.
     */
    public ArrayList<Integer> frames = new ArrayList<>();
    public boolean stretchBetweenEmits;

    static {
        new HashSet<>();
    }

    /**
     * Defaults are 17 counts per texture, no tint, no offsets, and a start and end scale of 40.
     */
    public FrameAnimation(Activity view) {
        super(view);
        this.frameSpan = 17;
        this.tintEnabled = false;
        this.tintAmount = 1;
        this.stretchBetweenEmits = false;
        this.offsetXRange = new Property(0);
        this.offsetYRange = new Property(0);
        this.colorSourceMode = 1;

        colorSource.activity = view;
        this.isSprite = true;
        this.endScale = 40;
        this.startScale = 40;
    }

    /**
     * Returns with nothing added when the drawable yields no bitmap, so frames grows only on a
     * successful load and upload.
     */
    public final void loadFrame(float offsetY, int drawableId, boolean grayscale) {
        Bitmap promoted;
        ParticleWorld system = ActivityTestingParticleSystem.engine;
        Bitmap bitmap = ViewUtils.drawableToBitmap(activity, drawableId);
        if (bitmap == null) {
            return;
        }

        if (grayscale) {
            // white bitmap that keeps the luminance as alpha
            int grayc;
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            promoted = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            for (int x = 0; x < width; ++x) {
                for (int y = 0; y < height; ++y) {
                    int pixel = bitmap.getPixel(x, y);
                    // The weights sum to 1, so a pure white pixel gives 255 and pure red 255 gives
                    // 76; the clamp keeps the value inside the channel range.
                    grayc = (int) (Color.red(pixel) * 0.3 + Color.green(pixel) * 0.59 + Color.blue(pixel) * 0.11);
                    if (grayc > 255) {
                        grayc = 255;
                    }

                    promoted.setPixel(x, y, Color.argb(grayc, 255, 255, 255));
                }
            }

            // The source is recycled once copied, and bitmap now refers to the converted copy that
            // later steps use.
            bitmap.recycle();
            bitmap = promoted;
        }
        float angle = 0;
        angle = ViewUtils.normalizeAngle(angle);

        if (angle != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(angle);
            promoted = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            bitmap.recycle();
            bitmap = promoted;
        }
        if (offsetY != 0) {
            // pad the bitmap so the image is drawn shifted vertically by offsetY of its height
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            float dx = width;
            float dy = height;
            int paddedWidth = Math.abs((int) (0 * dx)) * 2 + width;
            // Padding is twice the shift so the image can move inside a centred canvas; width 40,
            // height 40 and offsetY 0.25 give paddedHeight 60 and top 30 - 30 = 0, so the image
            // centre sits 10 pixels above the canvas centre, and a negative offsetY moves it
            // below.
            int paddedHeight = Math.abs((int) (offsetY * dy)) * 2 + height;

            Bitmap padded = Bitmap.createBitmap(paddedWidth, paddedHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(padded);

            canvas.drawColor(Color.TRANSPARENT);
            int left = (int) ((int) (paddedWidth * 0.5f) - dx * 0.5f);
            int top = (int) ((int) (paddedHeight * 0.5f) - (offsetY + 0.5f) * dy);
            Rect target = new Rect(left, top, width + left, height + top);
            // A null source rect draws the whole bitmap, and the target is the same size as the
            // bitmap, so no scaling happens.
            canvas.drawBitmap(bitmap, null, target, null);
            bitmap.recycle();
            bitmap = padded;
        }

        if (bitmap != null) {
            // The uploaded id is appended, so each successful load adds exactly one entry to
            // frames.
            int texture = GlRenderer.loadTexture(bitmap);
            frames.add(texture);
        }
    }

    // Accessors under the names app.particles.EffectFactory uses.
    public final ColorGradient getColorSource() { return colorSource; }
    public final Property getSpriteAlphaRange() { return spriteAlphaRange; }
    public final Property getGlowRange() { return glowRange; }

    public final void addFrame(int drawableId) {
        this.loadFrame(0, drawableId, false);
    }

    // addFrame and loadFrame under the names the EmitterPresets cases use.
    public final void setFrame(int drawableId) { addFrame(drawableId); }
    public final void addFrame(float offsetY, int drawableId, boolean grayscale) { loadFrame(offsetY, drawableId, grayscale); }
    public final void setFrameSpan(int frameSpan) { this.frameSpan = frameSpan; }

    /**
     * Appends an id that is already a texture, skipping the bitmap loading and upload steps.
     */
    public final void addFrameId(int id) {
        frames.add(id);
    }

    /**
     * With one texture every count returns it; with none, circle_white is loaded first and the
     * call repeats, reaching the single-texture case once that load adds an id.
     */
    public final int frameFor(int frameIndex) {
        if (this.frames.size() == 1) {
            return this.frames.get(0);
        }

        if (this.frames.size() == 0) {
            this.addFrame(R.drawable.circle_white);
            return this.frameFor(frameIndex);
        }

        // Wraps the count over one full cycle, then divides by the span; 3 textures with span 17
        // and count 40 give 40 % 51 = 40, 40 / 17 = 2, the third texture, and count 51 wraps back
        // to the first.
        return this.frames.get(frameIndex % (this.frames.size() * this.frameSpan) / this.frameSpan);
    }
}
