/*
 * Turns touch gestures on ActivityTesting3's board into a slingshot pull and launch of the ball
 * collider. onPress arms the drag through the shared dragArmed flag. Each onDrag moves slingHandle
 * under the finger and stores a scaled handle-to-ball offset in the collider's vertexCache.
 * onFlingEnd removes the rod that DispatchRunnable kind 1 draws, hides the handle and, if still
 * armed, turns the release point into the collider's displacement before clearing the pull and
 * disarming.
 */
package app.tasks;

import android.view.View;
import android.widget.ImageView;

import animation.GestureHandler;
import animation.Vector2;
import animation.ViewUtils;

import com.torletor.bubbleshooterpro.ActivityTesting3;

public final class BallDragListener implements GestureHandler.Callbacks {
    public final ActivityTesting3 activity;

    public BallDragListener(ActivityTesting3 activity) {
        this.activity = activity;
    }

    @Override
    public final void onDrag(int x, int y) {
        ActivityTesting3 current = this.activity;
        // Centring the handle on the touch point comes first, so the offset read next follows the
        // finger. With the handle's left edge 200 px right of the ball's, pull.posX becomes 200 *
        // 0.03 = 6.
        if (current.dragArmed) {
            ViewUtils.centerView(current.slingHandle, x, y);
            current = this.activity;
            View ball = current.slingBall;
            View handle = current.slingHandle;
            Vector2 pull = current.ballCollider.vertexCache;
            pull.posX = handle.getX() - ball.getX();
            pull.posY = handle.getY() - ball.getY();
            this.activity.ballCollider.vertexCache.scale(0.03F);
        }
    }

    @Override
    public final void onFlingEnd(float speed, int x, int y) {
        ActivityTesting3 current = this.activity;
        ImageView line = current.slingRod;
        // Rod cleanup runs on every fling end, armed or not, so the rod and handle always vanish
        // when the gesture ends.
        if (line != null) {
            current.layoutRoot.removeView(line);
            this.activity.slingRod = null;
            ViewUtils.setInvisible(this.activity.slingHandle);
        }

        current = this.activity;
        if (current.dragArmed) {
            // A speed of negative infinity returns without launching and leaves dragArmed set.
            if (speed == Float.NEGATIVE_INFINITY) {
                return;
            }

            Vector2 displacement = current.ballCollider.displacement;
            // Launch is 10% of the release point's offset from the ball centre, so releasing 300
            // px right of and 100 px above the centre gives (30, -10).
            float dx = (x - ViewUtils.getCenterX(this.activity.slingBall)) * 0.1F;
            float dy = (y - ViewUtils.getCenterY(this.activity.slingBall)) * 0.1F;
            displacement.posX = dx;
            displacement.posY = dy;
            Vector2 pull = this.activity.ballCollider.vertexCache;
            pull.posX = 0.0F;
            pull.posY = 0.0F;
            this.activity.dragArmed = false;
        }

    }

    @Override
    public final void onDoubleTapped() {
    }

    @Override
    public final void onPress(int x, int y) {
        ActivityTesting3 current = this.activity;
        ViewUtils.fillCenterPoint(current.slingBall, current.point);
        Vector2 center = this.activity.point;
        float dx = x - center.posX;
        float dy = y - center.posY;
        Math.sqrt(dy * dy + dx * dx);
        // Every press arms the drag, wherever it lands relative to the ball.
        this.activity.dragArmed = true;
    }

    @Override
    public final void onSingleTap(int x, int y) {
    }

    @Override
    public final void onTapUp(int x, int y) {
    }
}
