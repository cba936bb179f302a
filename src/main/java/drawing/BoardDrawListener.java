package drawing;

import android.graphics.Canvas;

import animation.ViewUtils;

import app.board.GameBoard;

import com.torletor.bubbleshooterpro.Share.MyDrawingPanel;

/**
 * Every frame, points the board's aim guide from the selected ball through the last touch to the
 * board edge.
 */
public final class BoardDrawListener implements MyDrawingPanel.DrawListener {
    public final int kind;
    public final GameBoard board;

    public BoardDrawListener(int kind, GameBoard board) {
        this.kind = kind;
        this.board = board;
    }

    @Override
    public final void draw(Canvas canvas) {
        // A failing frame is logged, not thrown into the drawing panel.
        try {
            // nothing to aim before the level's ball exists
            if (board.selectedBody != null)
                board.showDragImage(board.lastTouchX, board.lastTouchY);
        } catch (Exception e) {
            ViewUtils.logException(e);
        }
    }
}
