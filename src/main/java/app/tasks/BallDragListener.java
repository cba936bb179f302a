package app.tasks;

import android.view.View;
import android.widget.ImageView;

import animation.GestureHandler;
import animation.Vector2;
import animation.ViewUtils;

import com.torletor.bubbleshooterpro.ActivityTesting3;

/**
 * Handles slingshot input for the ball. A press arms the gesture, a drag moves the handle and sets
 * the pull, and a fling launches the ball and disarms.
 */
public final class BallDragListener implements GestureHandler.Callbacks {
    public final ActivityTesting3 activity;

    public BallDragListener(ActivityTesting3 activity) {
        this.activity = activity;
    }

    @Override
    public final void onDrag(int x, int y) {
        ActivityTesting3 current = this.activity;
        if (current.flag) {
            ViewUtils.centerView(current.previewC, x, y);
            current = this.activity;
            View ball = current.previewA;
            View handle = current.previewC;
            Vector2 pull = current.bannerHolder.vertexCache;
            // The pull is the handle's position minus the ball's position, scaled by 0.03. A
            // handle 300 px to the right gives 9.
            pull.posX = handle.getX() - ball.getX();
            pull.posY = handle.getY() - ball.getY();
            this.activity.bannerHolder.vertexCache.scale(0.03F);
        }
    }

    @Override
    public final void onFlingEnd(float speed, int x, int y) {
        ActivityTesting3 current = this.activity;
        ImageView line = current.previewB;
        if (line != null) {
            // The rod is removed on every fling, whether or not the gesture was armed.
            current.layoutRoot.removeView(line);
            this.activity.previewB = null;
            ViewUtils.setInvisible(this.activity.previewC);
        }

        current = this.activity;
        if (current.flag) {
            // A fling with speed of negative infinity leaves the gesture armed and does not
            // launch.
            if (speed == Float.NEGATIVE_INFINITY) {
                return;
            }

            Vector2 displacement = current.bannerHolder.displacement;
            // The launch velocity is 10% of the offset from the ball centre to the release point.
            // Releasing 200 px left gives -20.
            float dx = (x - ViewUtils.getCenterX(this.activity.previewA)) * 0.1F;
            float dy = (y - ViewUtils.getCenterY(this.activity.previewA)) * 0.1F;
            displacement.posX = dx;
            displacement.posY = dy;
            Vector2 pull = this.activity.bannerHolder.vertexCache;
            pull.posX = 0.0F;
            pull.posY = 0.0F;
            this.activity.flag = false;
        }

    }

    @Override
    public final void onDoubleTapped() {
    }

    @Override
    public final void onPress(int x, int y) {
        ActivityTesting3 current = this.activity;
        ViewUtils.fillCenterPoint(current.previewA, current.point);
        Vector2 center = this.activity.point;
        float dx = x - center.posX;
        float dy = y - center.posY;
        Math.sqrt(dy * dy + dx * dx);
        // Any press arms the gesture, wherever it lands.
        this.activity.flag = true;
    }

    @Override
    public final void onSingleTap(int x, int y) {
    }

    @Override
    public final void onTapUp(int x, int y) {
    }
}
