/*
 * Robolectric tests, run with native graphics so drawn pixels are real, checking that
 * ActivityTesting traces a picture's outline onto its MyDrawingTesting board and that its path
 * helpers thin point lists. The first test launches the screen, lets queued main-looper work
 * finish, then checks the traced points and their colours and renders the board to a bitmap to
 * find its fill colour. The second calls the static helpers directly on hand-made lines, with no
 * activity.
 */
package com.torletor.bubbleshooterpro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;

import animation.Vector2;

import com.torletor.bubbleshooterpro.Share.MyDrawingTesting;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivityTestingTest {

    @Test
    public void tracesTheOutlineOfThePictureOntoTheBoard() {
        ActivityTesting activity = Robolectric.setupActivity(ActivityTesting.class);
        // Runs every task queued on the main looper, so work posted during setup has finished
        // before the board is read.
        shadowOf(Looper.getMainLooper()).idle();
        MyDrawingTesting board = activity.board;
        assertTrue(board.points.size() > 2);
        // points and colorIds are parallel lists, one colour for each traced point.
        assertEquals(board.points.size(), board.colorIds.size());
        // points are scaled from bitmap pixels onto the board, and each traced pixel is opaque
        for (int i = 0; i < board.points.size(); i++) {
            Vector2 p = board.points.get(i);
            assertTrue(p.posX >= 0 && p.posX <= board.getWidth() && p.posY >= 0 && p.posY <= board.getHeight());
            assertNotEquals(0, android.graphics.Color.alpha(board.colorIds.get(i)));
        }
        // the board shows them: its drawing holds the points' fill colour
        Bitmap shown = Bitmap.createBitmap(board.getWidth(), board.getHeight(), Bitmap.Config.ARGB_8888);
        board.draw(new Canvas(shown));
        int[] pixels = new int[board.getWidth() * board.getHeight()];
        shown.getPixels(pixels, 0, board.getWidth(), 0, 0, board.getWidth(), board.getHeight());
        // The match is on the exact ARGB value, so at least one pixel must carry the resource
        // colour unblended.
        assertTrue(Arrays.stream(pixels).anyMatch(c -> c == activity.getColor(R.color.green2)));
    }

    @Test
    public void simplifiesPathsAsDocumented() {
        // Four points on the x axis, (0,0) (2,0) (4,0) (8,0); only the two ends survive, the last
        // still at x 8.
        ArrayList<Vector2> line = Vector2.pointsFrom(0, 0, 2, 0, 4, 0, 8, 0);
        ArrayList<Vector2> thin = ActivityTesting.simplifyPath(line);
        assertEquals(2, thin.size());
        assertEquals(8, thin.get(1).posX, 0);
        // (0,0), (1,1) and (2,2) lie on one line and (3,5) bends away, so (1,1) is dropped and
        // (2,2) becomes the middle point.
        ArrayList<Vector2> bent = ActivityTesting.removeCollinear(Vector2.pointsFrom(0, 0, 1, 1, 2, 2, 3, 5));
        assertEquals(3, bent.size());
        assertEquals(2, bent.get(1).posX, 0);
        assertEquals(5, bent.get(2).posY, 0);
    }
}
