/*
 * Runs the floating-bubble animation from onDraw. Each pass refreshes the owner's view size,
 * builds the sprites on the first pass, then bounces, moves and draws every sprite. It ends by
 * calling invalidate so that another draw follows. All state lives in the FloatingBubbles owner,
 * which this view reads and writes directly.
 */
package app.bubbles;

import android.app.Activity;
import android.graphics.Canvas;
import android.view.View;

import animation.ViewUtils;
import animation.Vector2;

// Internal View subclass that does the actual canvas drawing
public final class FloatingBubblesView extends View {

    public final FloatingBubbles bubbles;

        public FloatingBubblesView(FloatingBubbles bubbles, Activity activity) {
            super(activity);
            this.bubbles = bubbles;
        }

        @Override
        public final void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // The size is refreshed on every draw, but sprites keep the area they were built with,
            // so a later resize does not change where they bounce.
            this.bubbles.viewWidth = ViewUtils.getViewWidth(this.bubbles.canvasView);
            this.bubbles.viewHeight = ViewUtils.getViewHeight(this.bubbles.canvasView);
            final FloatingBubbles bubbles = this.bubbles;
            // Sprites are made here rather than in the FloatingBubbles constructor because the
            // view's size is only read while drawing.
            if (!bubbles.initialized) {
                for (int i = 0; i < bubbles.spriteCount; ++i) {
                    bubbles.sprites.add(new FloatingBubbles.FloatingSprite(bubbles.bitmaps[i % bubbles.bitmaps.length],
                            bubbles.viewWidth, bubbles.viewHeight));
                }
                bubbles.initialized = true;
            }
            // Bounce each sprite off the area edges, move it and draw it
            for (final FloatingBubbles.FloatingSprite sprite : bubbles.sprites) {
                final Vector2 position = sprite.position;
                final float px = position.posX;
                float radius = sprite.radius;
                // The direction is set, not flipped, so a sprite already past an edge keeps
                // heading back in. Example: with radius 50 and x at 48, velocityX is forced to
                // +speed.
                if (px < radius) {
                    sprite.velocityX = sprite.speed;
                }
                if (px > sprite.areaWidth - radius) {
                    sprite.velocityX = -sprite.speed;
                }
                float posY = position.posY;
                if (posY < radius) {
                    sprite.velocityY = sprite.speed;
                }
                if (posY > sprite.areaHeight - radius) {
                    sprite.velocityY = -sprite.speed;
                }
                // The move comes after the checks, so a sprite can pass an edge by up to speed for
                // one frame before it turns.
                position.translate(sprite.velocityX, sprite.velocityY);
                final Vector2 position2 = sprite.position;
                final float drawX = position2.posX;
                radius = sprite.radius;
                canvas.drawBitmap(sprite.bitmap, drawX - radius, position2.posY - radius, null);
            }
            // invalidate requests another draw, so the animation keeps running for as long as the
            // view is drawn.
            invalidate();
        }
    }
