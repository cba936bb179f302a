package drawing;

import android.graphics.Canvas;

import animation.SpriteNode;
import animation.ViewUtils;

import com.torletor.bubbleshooterpro.Share.MyDrawingPanel;

/**
 * Draws a sprite tree every frame, in the order SpriteNode asks for. The tree's animations are
 * ticked elsewhere.
 */
public final class PanelDrawListener implements MyDrawingPanel.DrawListener {
    public final int kind;
    public final SpriteNode root;

    public PanelDrawListener(int kind, SpriteNode root) {
        this.kind = kind;
        this.root = root;
    }

    @Override
    public final void draw(Canvas canvas) {
        // A failing frame is logged, not thrown into the drawing panel.
        try {
            root.layout();
            root.applyTransforms();
            root.computeMatrix();
            root.draw(canvas);
        } catch (Exception e) {
            ViewUtils.logException(e);
        }
    }
}
