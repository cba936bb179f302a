/*
 * Tests the ball menu on a fixed 360 by 640 dp screen, each test starting from a new player. With
 * too few stars, a locked ball is unlocked through a rewarded video without spending stars and
 * becomes the current ball. A ball machine bought with stars takes 700 of 1000, is unlocked,
 * stores its gun count, and the shooter is rebuilt with two balls.
 */
package app.board;

import static com.torletor.bubbleshooterpro.ActivityGameTest.idle;
import static org.junit.Assert.*;

import android.view.ViewGroup;

import com.torletor.bubbleshooterpro.ActivityGame;
import com.torletor.bubbleshooterpro.ActivityGameTest;
import com.torletor.bubbleshooterpro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
@Config(qualifiers = "w360dp-h640dp-xxhdpi", instrumentedPackages = {"animation"})
public class BallMenuTest {

    @Before
    public void newPlayer() {
        // Reuses ActivityGameTest's reset so stored values from another test don't leak in.
        new ActivityGameTest().newPlayer();
    }

    /** Opens the menu and returns the item in slot i of the grid. */
    static ViewGroup menuItem(ActivityGame game, int grid, int i) {
        // Each call opens the menu again and waits 100 ms for it to lay out.
        game.findViewById(R.id.imageMenu).performClick();
        idle(100);
        // Slot i of the grid is a wrapper, and the item is the wrapper's first child.
        return (ViewGroup) ((ViewGroup) ((ViewGroup) game.findViewById(grid)).getChildAt(i)).getChildAt(0);
    }

    @Test
    public void withTooFewStarsALockedBallIsUnlockedForFreeByWatchingARewardedAd() {
        // 40 stars is less than ball 3's price of 200, so the item shows its ad badge and a tap
        // falls back to the video.
        Prefs.putInt(40, "Stars");
        ActivityGame game = ActivityGameTest.start();
        ViewGroup ball = menuItem(game, R.id.layoutMenuBalls, 3);   // 200 stars
        assertTrue(ball.findViewById(R.id.layoutMenuItemAd).isShown());
        ball.performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Not enough Stars."));
        idle(500);   // the stand-in loads and plays the video
        assertTrue(BallMenu.isBallEnabled(3));
        assertEquals("3", Prefs.prefs().getString("CurrentBall"));
        // The star count is unchanged, so the unlock was free.
        assertEquals(40, Prefs.getStars());
        assertFalse(ball.findViewById(R.id.imageLockerLarge).isShown());
    }

    @Test
    public void aBallMachineBoughtWithStarsIsPaidForAndBuiltWithItsGuns() {
        Prefs.putInt(1000, "Stars");
        ActivityGame game = ActivityGameTest.start();
        menuItem(game, R.id.layoutMenuBallMachines, 1).performClick();   // two guns, 700 stars
        // The purchase is confirmed through the box's positive button.
        game.findViewById(R.id.textPositive).performClick();
        assertEquals(300, Prefs.getStars());
        assertTrue(BallMenu.isBallMachineEnabled(1));
        assertEquals(2, Prefs.getInt(1, "BallMachineGunsCount"));
        // The shooter holds one ball per gun.
        assertEquals(2, game.levelController.shooter.balls.size());
    }
}
