/*
 * Tests the board's rules on a fixed 360 by 640 dp screen, each from a new player. The tests cover
 * levels built from the stored level strings, a generated level kept for replay, shelves that
 * refill until done and then the win, star and candy items, the aim guide and drag lock, a picture
 * breaking into physics cells, and the win screen's score. knockOff and win are shortcuts: one
 * marks items removed, the other runs the win task directly. idle then lets the board's delayed
 * work run before each check.
 */
package app.board;

import static com.torletor.bubbleshooterpro.ActivityGameTest.idle;
import static com.torletor.bubbleshooterpro.ActivityGameTest.text;
import static org.junit.Assert.*;

import android.view.View;

import animation.SignatureParser;
import animation.ViewUtils;

import com.torletor.bubbleshooterpro.ActivityGame;
import com.torletor.bubbleshooterpro.ActivityGameTest;
import com.torletor.bubbleshooterpro.R;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import physics.BodyEntry;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
@Config(qualifiers = "w360dp-h640dp-xxhdpi", instrumentedPackages = {"animation"})
public class BoardRulesTest {

    @Before
    public void newPlayer() {
        new ActivityGameTest().newPlayer();
    }

    /** Takes every item standing on the shelf off the board, as if knocked away. */
    static void knockOff(GameBoard board, BoardCell shelf) {
        // Only ids in removedIds are looked at, and a missing body is skipped.
        for (int id : board.removedIds) {
            BodyEntry item = board.world.getBody(id);
            // Only items whose centre lies on this shelf are marked; the board reacts during the
            // idle that follows each call.
            if (item != null && shelf.containsPoint(ViewUtils.getCenterX(item.view), ViewUtils.getCenterY(item.view), 0))
                item.setRemoved(true);
        }
    }

    @Test
    public void everyFixedLevelBuildsAllItsShelvesAndALaterOneIsGeneratedAndKeptForAReplay() {
        ActivityGame game = ActivityGameTest.start();
        GameBoard board = game.levelController;
        // For levels 0 to 10, the integer at index 1 of each group in the level string is that
        // group's shelf count, and the sum must match the shelves built.
        for (int level = 0; level <= 10; level++) {
            Prefs.putInt(level, "CurrentLevel");
            game.startLevel();
            idle(100);
            int shelves = 0;
            for (Object group : new SignatureParser().parse(Prefs.levels[level]))
                shelves += BoardLayout.parseIntAt(1, (ArrayList) group);
            assertEquals("level " + level, shelves, board.shelves.cells.size());
            // Each shelf gets an index above zero.
            for (BoardCell shelf : board.shelves.cells)
                assertTrue("level " + level, shelf.index > 0);
        }
        // Level 11 comes from a generated string, stored in RecentLevelData and starting with "(".
        Prefs.putInt(11, "CurrentLevel");
        game.startLevel();
        idle(100);
        String generated = Prefs.prefs().getString("RecentLevelData");
        assertTrue(generated, generated.startsWith("(") && board.shelves.cells.size() >= 2);
        // Replay must build the stored level again rather than generate a new one.
        game.findViewById(R.id.imageReplay).performClick();
        idle(100);
        assertEquals(generated, Prefs.prefs().getString("RecentLevelData"));
        // Starting the level after a save, instead of through Replay, generates a different
        // string.
        Prefs.save();
        game.startLevel();
        idle(100);
        assertNotEquals(generated, Prefs.prefs().getString("RecentLevelData"));
    }

    @Test
    public void aShelfRunningLowRefillsAfterItsCountdownAndTheLevelIsWonWhenEveryShelfIsDone() {
        Prefs.putInt(3, "CurrentLevel");   // (30;1;50;matches;2;30;0);(30;1;50;blocks;1;30;0)
        ActivityGame game = ActivityGameTest.start();
        GameBoard board = game.levelController;
        // Cells 0 and 1 match the level's two groups and are named for how many clearings each
        // needs before it is done.
        BoardCell twice = board.shelves.cells.get(0), once = board.shelves.cells.get(1);
        assertNull(twice.completion);   // full shelves count nothing down
        knockOff(board, twice);
        idle(200);
        // After the first clearing, twice is refilled with at least five slots and is not done
        // yet.
        assertEquals(2, twice.hitCount);
        assertTrue(twice.slotCount >= 5);
        assertFalse(twice.isComplete());

        knockOff(board, once);
        idle(200);
        assertTrue(once.isComplete());
        assertEquals(1, once.hitCount);
        // One finished shelf out of two does not lock the board.
        assertFalse(board.locked);

        knockOff(board, twice);
        idle(200);
        // The last shelf done locks the board, but the winning layout shows only after a further
        // delay, reached within 2 s here.
        assertTrue(twice.isComplete() && board.locked);
        View winning = game.findViewById(R.id.layoutWinning);
        assertFalse(winning.isShown());
        idle(2000);
        assertTrue(winning.isShown());
    }

    @Test
    public void aStarKnockedAwayFliesToTheHudAndACandyBurstsIntoBallsForASecond() {
        ActivityGame game = ActivityGameTest.start();
        GameBoard board = game.levelController;
        // Every item is made a match first, so only the two chosen items act as star and candy.
        for (int id : board.removedIds)
            board.world.getBody(id).type = "match";
        BodyEntry star = board.world.getBody(board.removedIds.get(0));
        BodyEntry candy = board.world.getBody(board.removedIds.get(board.removedIds.size() - 1));
        star.type = "star";
        candy.type = "candy";
        int bodies = board.world.bodies.size();
        // Moving each 51 px away from its start position counts as knocked away on the next
        // frames.
        star.view.setX(star.startX + 51);
        candy.view.setX(candy.startX - 51);
        idle(40);
        assertFalse(board.world.bodies.containsValue(star) || board.world.bodies.containsValue(candy));
        // Star and candy are gone, and the candy has burst into 9 new bodies: bodies - 2 + 9.
        assertEquals(bodies - 2 + 9, board.world.bodies.size());
        idle(1100);
        // After 1.1 s more, the star has reached the HUD and the count reads 1, and the candy's 9
        // balls are gone again.
        assertEquals(1, Prefs.getStars());
        assertEquals("1", text(game, R.id.textStarsCount));
        assertEquals(bodies - 2, board.world.bodies.size());
    }

    @Test
    public void theAimGuideReachesTheBottomEdgeAndDragsWaitForAnUnlockedBallMachine() {
        ActivityGame game = ActivityGameTest.start();
        GameBoard board = game.levelController;
        float x = ViewUtils.getCenterX(board.selectedBody.view), y = ViewUtils.getCenterY(board.selectedBody.view);
        // Aiming down and to the right, the guide reaches the board's bottom edge; aiming 100 px
        // to the left, it stops at x = 0.
        assertEquals(board.boardHeight, board.getAimPoint(x + 10, y + 50, -1).posY, 1);
        assertEquals(0, board.getAimPoint(x - 100, y, -1).posX, 1);

        ShotBall gun = board.shooter.balls.get(0);
        float aimX = gun.aimPointX;
        // While the board is locked, a drag leaves the aim point where it was.
        board.locked = true;   // as when the last shelf is done
        ActivityGameTest.fire(board, x - 300, y, 0);
        assertEquals(aimX, gun.aimPointX, 0);
        // Next and Replay start a level; its ball machine is built on the next frame
        game.startLevel();
        // This drag comes right after startLevel, before the new ball machine exists; 100 ms later
        // a shooter is there.
        ActivityGameTest.fire(board, x - 300, y, 0);
        idle(100);
        assertNotNull(board.shooter);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // the picture's pixels
    public void aPictureBreaksIntoCellsThatKeepTheirGroupAndMass() {
        ActivityGame game = ActivityGameTest.start();
        GameBoard board = game.levelController;
        int bodies = board.world.bodies.size();
        board.explodePicture(game.findViewById(R.id.imageShape), false);
        assertTrue(board.world.bodies.size() > bodies + 100);
        for (BodyEntry cell : board.world.bodies.values())
            if (cell.type.equals("picture_cell")) {
                // A negative group index of -8 keeps cells of the picture from colliding with each
                // other, and each cell's mass is 3.
                assertEquals(-8, cell.body.getFixtureList().getFilterData().groupIndex);
                assertEquals(3, cell.body.getMass(), 0.001);
            }
    }

    // Sets the shot count and the timer's seconds, runs SceneTask kind 1 directly as the win step,
    // and returns the winning text after 50 ms.
    static String win(ActivityGame game, int shelvesTimesRows, int seconds) {
        game.levelController.shotCount = shelvesTimesRows;
        game.timerText.count = seconds;
        new SceneTask(game.levelController, 1).run();
        idle(50);
        return text(game, R.id.textWinningLevel);
    }

    @Test
    public void aWinScoresTheItemsAgainstTheTimeAndKeepsTheBestScore() {
        ActivityGame game = ActivityGameTest.start();
        View record = game.findViewById(R.id.imageNewRecord);
        assertEquals("LEVEL 1\n\nScore: 5,000\nBest: 5,000", win(game, 20, 40));   // 20 * 10000 / 40
        assertTrue(record.isShown());
        assertEquals(5000, Prefs.getInt(-1, "BestScore"));
        // 10 * 10000 / 40 = 2,500 is below the best of 5,000, so the record badge stays hidden.
        assertEquals("LEVEL 1\n\nScore: 2,500\nBest: 5,000", win(game, 10, 40));
        assertFalse(record.isShown());
        assertEquals("LEVEL 1\n\nWell Done!", win(game, 10, 0));   // the timer never ran
        assertEquals(5000, Prefs.getInt(-1, "BestScore"));

        // past level 2, a first score is kept as the best without being a record
        Prefs.putInt(3, "CurrentLevel");
        // An empty BestScore stands for no score yet.
        Prefs.prefs().putString("BestScore", "");
        assertEquals("LEVEL 3\n\nScore: 2,500\nBest: 2,500", win(game, 10, 40));
        assertFalse(record.isShown());
        assertEquals(2500, Prefs.getInt(-1, "BestScore"));
    }
}
