/*
 * Turns board gestures into shooter actions on a GameBoard. A press resets the shooter at the
 * touch, launches each ball with a follow-up MissileSetupTask, then lays the shooter out at the
 * point 300 from the green ball toward the touch; drags re-aim the same way and record the touch.
 * A fling marks every ball active, and a double tap resets prefs and restarts the level in debug
 * builds only.
 */
package app.board;

import animation.GestureHandler;
import animation.Vector2;
import animation.ViewUtils;

import app.tasks.MissileSetupTask;

/**
 * Handles gestures on the board.
 */
public final class BoardTouchListener implements GestureHandler.Callbacks
{
    public final GameBoard board;

    public BoardTouchListener(GameBoard board)
    {
        this.board = board;
    }

    // ------------------------------------------------------------------
    // Callbacks
    // ------------------------------------------------------------------
    @Override
    public void onPress(int x, int y)
    {
        // Presses and drags are ignored while the board is locked or before createBallMachine has
        // built a shooter; a fling needs only the shooter.
        if (board.locked || board.shooter == null) return;

        board.shooter.clearAll();
        board.shooter.layout(x, y, false);

        for (ShotBall b : board.shooter.balls)
        {
            b.active = false;
            b.removeViews();

            if (b.active) continue;

            b.launch();
            ViewUtils.runDelayed(70, new MissileSetupTask(70, 2, b));
        }

        // getAimPoint measures from selectedBody's centre, so GameBoard.spawnGreenBall must have
        // run first.
        Vector2 aim = board.getAimPoint(x, y, 300f);
        board.shooter.layout(aim.posX, aim.posY, true);
    }

    @Override
    public void onDrag(int x, int y)
    {
        if (board.locked || board.shooter == null) return;
        Vector2 aim = board.getAimPoint(x, y, 300f);
        board.shooter.layout(aim.posX, aim.posY, true);
        // These fields are written only on drag, not on press.
        board.lastTouchX = x;
        board.lastTouchY = y;
    }

    @Override
    public void onFlingEnd(float speed, int dx, int dy)
    {
        if (board.shooter == null) return;
        for (ShotBall b : board.shooter.balls) b.active = true;
    }

    @Override
    public void onTapUp(int x, int y) { }

    @Override
    public void onSingleTap(int x, int y) { }

    @Override
    public void onDoubleTapped()
    {
        if (!ViewUtils.isDebug()) return;

        Prefs.resetAll();
        board.game.updateLevelText();
        board.game.startLevel();
    }
}
