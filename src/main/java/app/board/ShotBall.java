/*
 * One launcher on the board: it holds a start position, an aim point and the ball image to use.
 * launch() builds a physics body from a new ball view, sends it toward the aim point and keeps it
 * in bodies by id. A body gets a trail when trailDuration is positive, and a LevelSetupTask with
 * its id is scheduled when fireDelay is positive. removeBall undoes one body, and removeViews
 * removes the launcher's own aim and ball views.
 */
package app.board;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import animation.ViewUtils;
import animation.Vector2;

import app.tasks.LevelSetupTask;

import com.torletor.bubbleshooterpro.ActivityGame;
import com.torletor.bubbleshooterpro.R;
import com.torletor.bubbleshooterpro.Share.DrawingTrail;
import com.torletor.bubbleshooterpro.Share.MyDrawingPanel;

import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;

import physics.BodyEntry;
import physics.PhysicsWorld;

import java.util.HashMap;

public final class ShotBall {

    public int frameCount = 0;
    public float startX;
    public float startY;
    public float aimPointX;
    public float aimPointY;
    public float size;
    public int fireDelay;
    public boolean launched = false;
    public float speed = -1.0f;
    public float maxForce = 700000.0f;
    public int ballResId = R.drawable.ball_02_04;
    /**
     * Launched bodies keyed by id; removeBall destroys a body and then drops its entry.
     */
    public HashMap<Integer, BodyEntry> bodies = new HashMap<>();
    public boolean active = true;
    public long trailDuration = 1000L;
    public ActivityGame game;

    public ViewGroup container;
    public ImageView aimLineView;
    public ImageView ballImageView;
    public PhysicsWorld physics;

    public ShotBall(ConstraintLayout containerLayout, PhysicsWorld physics, float x, float y) {
        this.container = containerLayout;
        this.physics = physics;
        startX = x;
        startY = y;
        size = 100.0f;
        fireDelay = 3000;
        game = (ActivityGame) containerLayout.getContext();
        aimPointX = x;
        aimPointY = y - 100.0f;

        Prefs prefs = Prefs.getInstance();
        String currentBallStr = prefs.getString("CurrentBall");
        int currentBall = 0;
        // An empty CurrentBall string selects ball 0, and a non-numeric one makes parseInt throw;
        // otherwise the number wraps modulo 12, so 13 picks drawable 1.
        if (currentBallStr.length() != 0) {
            currentBall = Integer.parseInt(currentBallStr);
        }
        ballResId = BallMenu.ballDrawables[currentBall % 12];
    }

    public final void removeViews() {
        // A null aimLineView means the views are already gone, so a second call does nothing.
        if (aimLineView == null) return;
        container.removeView(aimLineView);
        aimLineView = null;
        container.removeView(ballImageView);
        ballImageView = null;
    }

    public final void removeBall(int id) {
        BodyEntry entity = bodies.get(id);
        if (entity == null) return;
        // The trail panel is detached from the parent of the trail's view before the body is
        // destroyed; an entry without a trail skips this.
        DrawingTrail trail = (DrawingTrail) entity.extras.get("trail");
        if (trail != null) {
            ViewGroup parent = (ViewGroup) trail.view.getParent();
            parent.removeView(trail.panel);
        }
        entity.destroy(true);
        bodies.remove(id);
    }

    public final void launch() {
        // Once launched is set, the shooting sound plays on every third call (counts 0, 3, 6, …),
        // but a ball is still created on every call.
        if (launched) {
            if (frameCount % 3 == 0) {
                game.playSound(game.soundBallShooting, 0.05F);
            }
            frameCount++;
        }

        ImageView ballImage = createBallView();
        ballImage.setTag("bodyType=dynamic;shape=circle;density=5;velocity=0,0;restitution=0.5;gravityScale=0;category=ball;label=ball;massData=5.4;linearDumping=1");

        BodyEntry ball = physics.register(ballImage);
        // The bullet flag makes JBox2D use continuous collision for this fast body.
        ball.body.m_flags |= Body.e_bulletFlag;
        ball.body.m_gravityScale = 1.0f;
        // Deceleration is applied only for a positive speed; the default of -1 leaves it off.
        if (speed > 0.0f) {
            ball.setDeceleration(speed);
        }
        ball.setLabel("ball");

        // The direction is the aim point minus the start, normalized and scaled to maxForce, then
        // divided by 120, so any aim gives a speed of 700000 / 120 ≈ 5833.
        Vector2 direction = new Vector2(aimPointX, aimPointY);
        direction.posX -= startX;
        direction.posY -= startY;
        direction.normalize();
        direction.scale(maxForce);

        Vec2 velocity = new Vec2(direction.posX / 120.0f, direction.posY / 120.0f);
        ball.body.setLinearVelocity(velocity);

        if (trailDuration > 0) {
            DrawingTrail trail = new DrawingTrail(ball.view, trailDuration, MyDrawingPanel.greenPaint);
            ball.extras.put("trail", trail);
        }

        bodies.put(ball.getId(), ball);

        // A task carrying the body id is scheduled only when fireDelay is positive.
        if (fireDelay > 0) {
            int entityId = ball.getId();
            ViewUtils.runDelayed(fireDelay, new LevelSetupTask(entityId, 2, this));
        }
    }

    /**
     * Builds a size-by-size view of ballResId centered on the start position; it serves both as
     * the launcher's shown ball and as the view for each launched body.
     */
    public final ImageView createBallView() {
        ViewGroup parent = container;
        Context ctx = container.getContext();
        ImageView ballImage = new ImageView(ctx);
        ViewUtils.addViewWithId(parent, ballImage);
        ViewUtils.layoutCentered(ballImage, startX, startY, size, size);
        ViewUtils.setImageResource(ballImage, ballResId);
        return ballImage;
    }
}
