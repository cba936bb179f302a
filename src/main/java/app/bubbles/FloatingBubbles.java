/*
 * Sets up a decorative layer of bouncing bitmaps. The constructor takes the activity from the
 * layout's context, creates a FloatingBubblesView and adds it to the layout. The sprites
 * themselves are built later by that view, on its first draw. Each FloatingSprite picks a random
 * radius, position and speed when created and keeps the area size it was given; the view moves and
 * draws the whole list on every frame.
 */
package app.bubbles;

import android.app.Activity;
import android.graphics.Bitmap;

import androidx.constraintlayout.widget.ConstraintLayout;

import animation.ViewUtils;
import animation.Vector2;

import java.util.ArrayList;

// Bubbles drifting and bouncing inside a view added to the given layout
public final class FloatingBubbles {
    // Activity and view references
    public Activity activity;
    public ConstraintLayout container;

    // Sprite management
    public Bitmap[] bitmaps;
    /**
     * Set by the view once its first draw has built the sprites, so they are created only once.
     */
    public boolean initialized = false;
    public ArrayList<FloatingSprite> sprites = new ArrayList<>();
    public int spriteCount;

    // Canvas dimensions
    public float viewWidth;
    public float viewHeight;
    public FloatingBubblesView canvasView;

    public FloatingBubbles(ConstraintLayout constraintLayout, Bitmap[] bitmapArr) {
        this.container = constraintLayout;
        this.bitmaps = bitmapArr;
        this.spriteCount = 20;
        // The layout's context must be an Activity, otherwise the cast throws.
        this.activity = (Activity) constraintLayout.getContext();
        this.canvasView = new FloatingBubblesView(this, this.activity);
        ViewUtils.addViewWithId(this.container, this.canvasView);
    }

    // Sprite data for floating bubble animation
    public static final class FloatingSprite {
        public float areaHeight;
        public float areaWidth;
        public Bitmap bitmap;
        public Vector2 position;
        public int radius;
        public float speed;
        public float velocityX;
        public float velocityY;

        public FloatingSprite(Bitmap bitmap, float areaWidth, float areaHeight) {
            this.areaWidth = areaWidth;
            this.areaHeight = areaHeight;
            // The radius comes from randomIntRange(50, 100), scaled by 0.7 and truncated; for
            // example, 80 gives 56.
            int randomSize = (int) (ViewUtils.randomIntRange(50, 100) * 0.7d);
            this.radius = randomSize;
            // Scaled to the diameter, so drawing at position minus radius centres the bitmap on
            // position.
            this.bitmap = Bitmap.createScaledBitmap(bitmap, randomSize * 2, randomSize * 2, false);
            // The start position keeps the whole circle inside the area given at creation.
            this.position = new Vector2(
                    ViewUtils.randomFloatRange(this.radius, areaWidth - this.radius),
                    ViewUtils.randomFloatRange(this.radius, areaHeight - this.radius));
            this.speed = ViewUtils.randomFloatRange(1.0f, 3.0f);
            // Both components share the same speed, so each sprite moves diagonally at 45 degrees
            // in one of four directions.
            this.velocityX = ViewUtils.randomBoolean() ? this.speed : -this.speed;
            this.velocityY = ViewUtils.randomBoolean() ? this.speed : -this.speed;
        }
    }
}
