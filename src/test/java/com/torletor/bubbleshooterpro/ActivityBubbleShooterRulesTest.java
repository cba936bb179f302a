package com.torletor.bubbleshooterpro;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import animation.Vector2;

import app.board.Prefs;
import app.bubbles.Bubble;
import app.bubbles.BubbleBoard;
import app.bubbles.LevelMap;
import app.tasks.BubbleShooterTask;

/** The rules the bubble shooter's jobs rest on, checked in a running game. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi", instrumentedPackages = {"animation"})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivityBubbleShooterRulesTest {

    /** Empties every cell of the board. */
    private static void clear(BubbleBoard board) {
        for (Bubble[] row : board.grid) for (Bubble b : row) if (b != null) b.assignInfo(board.activity.bubbleTypes.glowBubble);
    }

    /** Puts a kind in the given cells of a row. */
    private static void put(BubbleBoard board, ActivityBubbleShooter.Bubble kind, int row, int... cols) {
        for (int col : cols) board.grid[row][col].assignInfo(kind);
    }

    /** The shot's flight ends on a cell: the game lands it there (BubbleShooterTask 4) and plays the turn out. */
    private static Bubble land(ShooterPlay play, ActivityBubbleShooter.Bubble kind, int row, int col) {
        ActivityBubbleShooter shooter = play.shooter;
        shooter.gameBoard.refreshBubbles();
        shooter.switcher.slots[3].setBubble(kind);
        Bubble cell = shooter.gameBoard.grid[row][col];
        shooter.gameBoard.selectedBubble = cell;
        shooter.gameState = 7;
        new BubbleShooterTask(shooter, 4).run();
        assertTrue(play.until(() -> shooter.gameState != 7, 10000));
        return cell;
    }

    @Test
    public void theSameLevelAlwaysBuildsTheSameBoardAndNextBubbles() {
        ShooterPlay play = ShooterPlay.play(7, "MaxLevelSeen", "8");
        String board7 = play.board() + play.slots();
        play.openMap();
        play.tapLevel(8);
        play.untilReady();
        String board8 = play.board() + play.slots();
        play.openMap();
        play.tapLevel(7);
        play.untilReady();
        assertEquals(board7, play.board() + play.slots());
        assertNotEquals(board7, board8);
    }

    @Test
    public void aGroupOfTwoOrMoreWithTheShotPopsAndWhatNoLongerHangsFromTheTopFalls() {
        ShooterPlay play = ShooterPlay.play(7);
        BubbleBoard board = play.shooter.gameBoard;
        ActivityBubbleShooter.Bubble[] basic = play.shooter.bubbleTypes.basicBubbles;
        ActivityBubbleShooter.Bubble blue = basic[0], green = basic[1], red = basic[4], yellow = basic[5];
        clear(board);
        for (int row = 0; row < 8; row++) put(board, yellow, row, 12); // keeps the level going
        put(board, blue, 0, 2, 3, 8);
        put(board, green, 0, 4);
        put(board, blue, 1, 4);
        put(board, red, 2, 4);
        Bubble[] hit = {board.grid[0][2], board.grid[0][3], board.grid[1][4], board.grid[2][4]};

        // the shot and the three blues joined to it pop; the red that hung from them falls
        Bubble shot = land(play, blue, 1, 3);
        assertFalse(shot.isSettled());
        for (Bubble b : hit) assertFalse(b.toString(), b.isSettled());
        assertSame(green, board.grid[0][4].info);
        assertSame(blue, board.grid[0][8].info);

        // a bubble with no neighbour of its colour stays where it lands
        Bubble lone = land(play, green, 1, 9);
        assertSame(green, lone.info);
        // two of a colour are enough; the green then hangs from nothing and falls
        Bubble pair = land(play, blue, 1, 8);
        assertFalse(pair.isSettled());
        assertFalse(board.grid[0][8].isSettled());
        assertFalse(lone.isSettled());
        assertTrue(play.nothingFloats());

        // a lone shot on the last row adds a row below it; elsewhere the grid keeps its size
        int rows = board.rows;
        land(play, red, rows - 1, 12);
        assertEquals(rows + 1, board.rows);
        land(play, red, 0, 0);
        assertEquals(rows + 1, board.rows);
    }

    @Test
    public void aLevelEndsWhenOnlyRocksAreLeftAndOneWithFlyersWhenNoFlyerIsLeft() {
        // level 7: rows 0 to 6 hold only rocks (which never pop), a red hangs below, a blue on top
        ShooterPlay play = ShooterPlay.play(7);
        BubbleBoard board = play.shooter.gameBoard;
        ActivityBubbleShooter.BubbleTypes kinds = play.shooter.bubbleTypes;
        ActivityBubbleShooter.Bubble blue = kinds.basicBubbles[0], red = kinds.basicBubbles[4];
        clear(board);
        for (int row = 0; row < 7; row++) put(board, kinds.rockBubble, row, 12);
        put(board, red, 7, 12);
        put(board, blue, 0, 0);
        land(play, red, 8, 12);
        assertEquals(3, play.shooter.gameState);
        land(play, blue, 0, 1);
        assertTrue(play.shooter.gameState >= 8);

        // level 8 comes next, one with flyers: it lasts while a flyer is on the board
        play.untilReady();
        assertEquals(8, Prefs.getLevel());
        board = play.shooter.gameBoard;
        assertTrue(board.hasFlyers);
        clear(board);
        for (int row = 0; row < 8; row++) put(board, blue, row, 12);
        put(board, red, 0, 1, 2);
        put(board, kinds.randomFlyerBubble, 1, 2);
        land(play, red, 8, 12);
        assertEquals(3, play.shooter.gameState);
        // the reds pop, the flyer they held falls: the level is over
        land(play, red, 0, 3);
        assertTrue(play.shooter.gameState >= 8);
    }

    /** Which cells a special bubble at `from` reaches, on a grid of pitch d. */
    private interface Reach {
        boolean reaches(Vector2 from, Vector2 to, float d);
    }

    /** Fills rows 0 to 9 with red but for (row, col); returns the bubbles. */
    private static ArrayList<Bubble> fill(BubbleBoard board, int row, int col) {
        clear(board);
        ArrayList<Bubble> bubbles = new ArrayList<>();
        for (int r = 0; r < 10; r++) {
            for (Bubble b : board.grid[r]) {
                if (b != null && b != board.grid[row][col]) {
                    b.assignInfo(board.activity.bubbleTypes.basicBubbles[4]);
                    bubbles.add(b);
                }
            }
        }
        return bubbles;
    }

    /**
     * Lands the kind at (row, col) of a full board: what it reaches pops, the rest stays unless
     * it was left hanging from nothing (then none of its neighbours hangs from the top).
     */
    private static void checkReach(ShooterPlay play, ActivityBubbleShooter.Bubble kind, int row, int col, Reach reach) {
        BubbleBoard board = play.shooter.gameBoard;
        ArrayList<Bubble> bubbles = fill(board, row, col);
        Bubble landed = land(play, kind, row, col);
        HashSet<Bubble> joined = play.joinedToTheTop();
        assertTrue(play.nothingFloats());
        for (Bubble b : bubbles) {
            boolean reached = reach == null ? landed.linked.contains(b) : reach.reaches(landed.position, b.position, board.bubbleRadius);
            boolean fell = b.row > 0 && Collections.disjoint(joined, board.getNeighbors(b, false, true, null));
            assertTrue(kind + " on " + b, reached ? !b.isSettled() : b.isSettled() || fell);
        }
    }

    @Test
    public void eachSpecialBubblePopsWhatItReaches() {
        ShooterPlay play = ShooterPlay.play(7);
        BubbleBoard board = play.shooter.gameBoard;
        ActivityBubbleShooter.BubbleTypes kinds = play.shooter.bubbleTypes;
        // bombs: every bubble within two rings, big bombs within four
        checkReach(play, kinds.bombBubble, 10, 6, (p, q, d) -> p.distanceTo(q) < 2.1f * d);
        checkReach(play, kinds.bigBombBubble, 10, 6, (p, q, d) -> p.distanceTo(q) < 4.1f * d);
        // swords: a whole diagonal one way or the other, or their whole row (last: it takes row 9)
        checkReach(play, kinds.longSwordBubble, 10, 6, (p, q, d) -> Math.abs(0.866f * (q.posX - p.posX) + 0.5f * (q.posY - p.posY)) < 0.3f * d);
        checkReach(play, kinds.shortSwordBubble, 10, 6, (p, q, d) -> Math.abs(0.866f * (q.posX - p.posX) - 0.5f * (q.posY - p.posY)) < 0.3f * d);

        // a special on the board goes off when a shot joins it; a rock in its reach stays
        ArrayList<Bubble> bubbles = fill(board, 10, 6);
        Bubble bomb = board.grid[9][6], rock = board.grid[7][6];
        bomb.assignInfo(kinds.bombBubble);
        rock.assignInfo(kinds.rockBubble);
        land(play, kinds.basicBubbles[0], 10, 6);
        for (Bubble b : bubbles) {
            assertEquals(b.toString(), b != rock && bomb.position.distanceTo(b.position) < 2.1f * board.bubbleRadius, !b.isSettled());
        }
        checkReach(play, kinds.swordBubble, 9, 6, (p, q, d) -> Math.abs(q.posY - p.posY) < 0.3f * d);
        // curling: the bubbles it was linked to as it landed
        checkReach(play, kinds.curlingBubble, 8, 6, null);
    }

    @Test
    public void starsComeFromTheShotsAgainstTheRecordAndOnlyABetterResultIsKept() {
        // level 6's record is 5 shots: up to 5 give 3 stars, up to 10 give 2, more give 1
        ShooterPlay play = ShooterPlay.play(6, "UserStarsPerLevel", "5:3,");
        String[] saved = {"5:3,6:1,", "5:3,6:2,", "5:3,6:2,", "5:3,6:3,", "5:3,6:3,"};
        int[] shots = {11, 10, 6, 5, 1};
        for (int i = 0; i < shots.length; i++) {
            // the board resolves to the level's end after that many shots
            play.shooter.moveCount = shots[i];
            play.shooter.gameState = 8;
            play.frames(50);
            assertEquals(shots[i] + " shots", saved[i], Prefs.getStore().getString("UserStarsPerLevel"));
        }
    }

    @Test
    public void theMapUnlocksUpToTheHighestLevelReachedWhichNeverGoesDown() {
        ShooterPlay play = ShooterPlay.play(12, "MaxLevelSeen", "12");
        LevelMap map = play.openMap();
        // page 2 (levels 11 to 20): 12, the current level, is drawn as such; 13 and on are drawn locked
        ImageView page = null;
        for (int i = 0; i < map.levelAdapter.recyclerView.getChildCount(); i++) {
            ImageView image = map.levelAdapter.recyclerView.getChildAt(i).findViewById(R.id.imageFullPageBitmap);
            if ((Integer) image.getTag() == 11) page = image;
        }
        Bitmap drawn = ((BitmapDrawable) page.getDrawable()).getBitmap();
        assertEquals(pixel(map, map.currentBubbleBitmap), pixel(drawn, map, 12));
        assertEquals(pixel(map, map.lockedBubbleBitmap), pixel(drawn, map, 13));
        assertNotEquals(pixel(map, map.lockedBubbleBitmap), pixel(map, map.currentBubbleBitmap));

        play.tapLevel(13);
        assertSame(map, play.shooter.levelSelectMap);
        play.tapLevel(11);
        play.untilReady();
        assertEquals(11, Prefs.getLevel());
        assertEquals(12, Prefs.getInt(1, "MaxLevelSeen"));
        play.openMap();
        play.tapLevel(12);
        play.untilReady();
        assertEquals(12, Prefs.getLevel());
    }

    /** A pixel of a level's ball, left of its number. */
    private static int pixel(LevelMap map, Bitmap ball) {
        return ball.getPixel((int) (map.bubbleSize * 0.25f), (int) (map.bubbleSize * 0.5f));
    }

    private static int pixel(Bitmap page, LevelMap map, int level) {
        Vector2 at = map.pageBubblePositions.get(20 - level);
        return page.getPixel((int) (at.posX + map.bubbleSize * 0.25f), (int) (at.posY + map.bubbleSize * 0.5f));
    }
}
