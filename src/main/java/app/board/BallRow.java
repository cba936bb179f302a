package app.board;

import androidx.constraintlayout.widget.ConstraintLayout;

import animation.ViewUtils;

import com.torletor.bubbleshooterpro.ActivityGame;

import physics.BodyEntry;
import physics.PhysicsWorld;

import java.util.ArrayList;

public final class BallRow {

    public float centerX;
    public float spacing;
    public int count;
    public ArrayList<ShotBall> balls = new ArrayList<>();

    public BallRow(int toCreate, ConstraintLayout containerLayout, PhysicsWorld physics, float x, float y) {
        centerX = x;
        count = toCreate;
        spacing = 100.0f;
        ActivityGame game = (ActivityGame) containerLayout.getContext();

        for (int i = 0; i < toCreate; i++) {
            // Balls are spaced evenly around centerX; three balls at centerX 500 and spacing 100
            // get x = 400, 500, 600.
            float left = i * spacing + centerX - (count - 1) * spacing / 2.0f;
            ShotBall ball = new ShotBall(containerLayout, physics, left, y);
            balls.add(ball);
        }
    }

    public final void layout(float aimPointX, float aimPointY, boolean refresh) {
        for (int i = 0; i < balls.size(); i++) {
            ShotBall ball = balls.get(i);

            // Compute the centered ball x position
            float left = i * spacing + centerX - (count - 1) * spacing / 2.0f;

            // The aim x is the ball's offset from the row center plus aimPointX; three balls with
            // aimPointX 500 aim at 400, 500, 600.
            float targetX = left - centerX + aimPointX;
            ball.aimPointX = targetX;
            ball.aimPointY = aimPointY;

            // Views are created once, then only moved on later calls; the ball image is created
            // the first time only.
            if (refresh) {
                // Create or update triangle
                if (ball.aimLineView == null) {
                    ball.aimLineView = ViewUtils.createTriangle(ball.container, ball.size * 0.8f,
                            ball.startX, ball.startY, targetX, aimPointY);

                    ball.aimLineView.setElevation(-1.0f);
                    ViewUtils.applyBlueTint(ball.aimLineView);
                } else {
                    ViewUtils.placeLine(ball.aimLineView, ball.startX, ball.startY, targetX, aimPointY);
                }

                if (ball.ballImageView == null) {
                    ball.ballImageView = ball.createBallView();
                }
            }
        }
    }

    public final void clearAll() {
        for (ShotBall ball : balls) {
            ball.removeViews();

            // Copy ids to avoid concurrent modification
            ArrayList<Integer> ids = new ArrayList<>();
            for (BodyEntry entity : ball.bodies.values()) {
                ids.add(entity.getId());
            }

            for (Integer id : ids) {
                ball.removeBall(id);
            }

            ball.bodies.clear();
        }
    }
}
