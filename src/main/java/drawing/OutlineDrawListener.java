/*
 * Strokes each collider's world outline as a closed polygon, reusing one Path that is rewound per
 * collider. A failure is logged and ends that frame's drawing.
 */
package drawing;

import android.graphics.Canvas;
import android.graphics.Path;

import animation.Vector2;
import animation.ViewCollider;
import animation.ViewUtils;

import com.torletor.bubbleshooterpro.Share.BubbleSimulation;
import com.torletor.bubbleshooterpro.Share.MyDrawingPanel;

/**
 * Draws the world outline of every collider of a BubbleSimulation each frame, through the
 * simulation's shared path.
 */
public final class OutlineDrawListener implements MyDrawingPanel.DrawListener {
    public final int kind;
    public final BubbleSimulation simulation;

    public OutlineDrawListener(int kind, BubbleSimulation simulation) {
        this.kind = kind;
        this.simulation = simulation;
    }

    @Override
    public final void draw(Canvas canvas) {
        try {
            // The single shared Path must be rewound per collider, or each stroke would redraw
            // every earlier outline too.
            Path path = simulation.path;
            for (ViewCollider collider : simulation.ballsById.values()) {
                Vector2[] outline = collider.worldOutline;
                path.rewind();
                // An empty outline throws here, so colliders after it go undrawn this frame.
                path.moveTo(outline[0].posX, outline[0].posY);
                for (int i = 1; i < outline.length; i++) {
                    path.lineTo(outline[i].posX, outline[i].posY);
                }
                // Joins the last vertex back to the first; four corners give four edges.
                path.close();
                canvas.drawPath(path, MyDrawingPanel.blueStrokePaint);
            }
        } catch (Exception e) {
            // Logged, not rethrown, so draw returns normally.
            ViewUtils.logException(e);
        }
    }
}
