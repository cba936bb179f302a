package render;

import android.graphics.Canvas;
import android.graphics.Path;

import animation.SpriteNode;
import animation.Vector2;
import animation.ViewUtils;

import app.flyer.ShooterScene;

import com.torletor.bubbleshooterpro.Share.DrawingTrail;
import com.torletor.bubbleshooterpro.Share.MyDrawingPanel;

/**
 * Kind 3 runs one frame of the galaxy shooter: the scene update, then the sprite tree in the order
 * SpriteNode asks for. Any other kind records and draws a DrawingTrail.
 */
public final class DrawCallback implements MyDrawingPanel.DrawListener {
    public final int kind;
    public final Object target;

    public DrawCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void draw(Canvas canvas) {
        // A failing frame is logged, not thrown into the drawing panel.
        try {
            switch (this.kind) {
                case 3: {
                    ShooterScene scene = (ShooterScene) this.target;
                    scene.update();
                    SpriteNode root = scene.rootLayer;
                    root.layout();
                    root.applyTransforms();
                    root.computeMatrix();
                    root.draw(canvas);
                    break;
                }
                default: {
                    DrawingTrail trail = (DrawingTrail) this.target;
                    long now = System.currentTimeMillis();
                    // startTime holds how long a point stays, so older points are dropped first.
                    while (trail.points.size() > 0 && now - trail.points.get(0).timeStamp > trail.startTime) {
                        trail.points.remove(0);
                    }
                    Vector2 center = ViewUtils.getCenterPoint(trail.view);
                    trail.addPoint(center.posX, center.posY);
                    float maxSize = Math.min(ViewUtils.getViewWidth(trail.view), ViewUtils.getViewHeight(trail.view)) * 0.5F;
                    for (DrawingTrail.TrailPoint point : trail.points) {
                        // Circles shrink with age: half the view's size when new, nothing when the
                        // point's time is up.
                        float radius = maxSize * (1.0F - (float) (now - point.timeStamp) / point.trailStart);
                        point.path.rewind();
                        point.path.addCircle(point.position.posX, point.position.posY, radius, Path.Direction.CW);
                        canvas.drawPath(point.path, trail.paint);
                    }
                    break;
                }
            }
        } catch (Exception e) {
            ViewUtils.logException(e);
        }
    }
}
