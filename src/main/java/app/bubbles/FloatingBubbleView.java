/*
 * Animates a field of small bubbles drifting behind the level map. Each onDraw copies the floating
 * view's size into the shared LevelMap, creates the bubbles once bubble bitmaps exist, moves each
 * bubble one step and draws it, then calls invalidate so another frame follows.
 */
package app.bubbles;

import android.graphics.Canvas;
import android.view.View;

import animation.ViewUtils;

import com.torletor.bubbleshooterpro.ActivityBubbleShooter;

public final class FloatingBubbleView extends View {
    public final LevelMap levelMap;

    public FloatingBubbleView(LevelMap levelMap, ActivityBubbleShooter context) {
        super(context);
        this.levelMap = levelMap;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        levelMap.screenWidth = ViewUtils.getViewWidth(levelMap.floatingView);
        levelMap.screenHeight = ViewUtils.getViewHeight(levelMap.floatingView);

        // Creation waits until the first basic bubble bitmap is loaded, and floatingInitialized
        // keeps later frames from adding a second batch of floatingBubbleCount bubbles.
        if (!levelMap.floatingInitialized && levelMap.activity.bubbleTypes != null && levelMap.activity.bubbleTypes.basicBubbles != null && levelMap.activity.bubbleTypes.basicBubbles[0] != null) {
            for (int i = 0; i < levelMap.floatingBubbleCount; i++) {
                levelMap.floatingBubbles.add(new LevelMap.FloatingBubble(levelMap.activity.bubbleTypes.basicBubbles[levelMap.activity.bubbleTypes.rng.nextIntBelow(levelMap.activity.bubbleTypes.basicBubbles.length)].bitmap, levelMap.screenWidth, levelMap.screenHeight));
            }

            levelMap.floatingInitialized = true;
        }

        for (LevelMap.FloatingBubble floatingBubble : levelMap.floatingBubbles) {
            // A bubble turns back only after drifting a full diameter past an edge, so it leaves
            // the screen completely first; each test sets the sign instead of negating it, so a
            // bubble still outside on the next frame keeps heading back.
            int visibleRadius = 2 * floatingBubble.radius;

            if (floatingBubble.position.posX < -visibleRadius) {
                floatingBubble.velocityX = floatingBubble.speed;
            }

            if (floatingBubble.position.posX > floatingBubble.containerWidth + visibleRadius) {
                floatingBubble.velocityX = -floatingBubble.speed;
            }

            if (floatingBubble.position.posY < -visibleRadius) {
                floatingBubble.velocityY = floatingBubble.speed;
            }

            if (floatingBubble.position.posY > floatingBubble.containerHeight + visibleRadius) {
                floatingBubble.velocityY = -floatingBubble.speed;
            }

            // Movement is per frame, so drift speed follows the frame rate.
            floatingBubble.position.translate(floatingBubble.velocityX, floatingBubble.velocityY);
            // position is the bubble's centre, so the top-left corner is offset by the radius.
            canvas.drawBitmap(floatingBubble.bitmap, floatingBubble.position.posX - floatingBubble.radius, floatingBubble.position.posY - floatingBubble.radius, null);
        }

        invalidate();
    }
}
