/*
 * Runs the real game screen with 1000 stars, opens the ball menu and taps a locked ball to bring
 * up the unlock box. It checks the box's text and buttons, that Back neither closes the box nor
 * finishes the activity, and that Yes pays 400 stars, unlocks ball 7 and removes both the box and
 * its back callback.
 */
package animation;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.board.BallMenu;
import app.board.Prefs;

import com.torletor.bubbleshooterpro.ActivityGame;
import com.torletor.bubbleshooterpro.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageBoxTest {

    @Test
    public void theUnlockPromptShowsItsTextAndButtonsAndRunsTheChosenAction() {
        ActivityGame game = Robolectric.setupActivity(ActivityGame.class);
        // Half a second of looper time lets the game's startup work run before any tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The stars are set before the menu opens, so the 400-star ball is affordable.
        Prefs.putInt(1000, "Stars");
        game.findViewById(R.id.imageMenu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup balls = game.findViewById(R.id.layoutMenuBalls);
        ((ViewGroup) balls.getChildAt(7)).getChildAt(0).performClick();   // a locked ball, 400 stars

        TextView text = game.findViewById(R.id.textNoScrolled);
        View yes = game.findViewById(R.id.textPositive);
        assertTrue(text.getText().toString().endsWith("Unlock Ball by using 400 Stars?"));
        assertEquals(View.VISIBLE, text.getVisibility());
        assertTrue(yes.isShown() && game.findViewById(R.id.textNegative).isShown());

        // Back is swallowed while the box is up: the box stays and the game goes on
        game.onBackPressed();
        // Back is sent both ways, through the activity and straight to the dispatcher, and neither
        // may close the box.
        game.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(yes.isShown());
        assertFalse(game.isFinishing());

        yes.performClick();
        // 1000 - 400 = 600.
        assertEquals(600, Prefs.getStars());
        assertTrue(BallMenu.isBallEnabled(7));
        assertNull(game.findViewById(R.id.textPositive));
        // Once the box is gone, no enabled back callback is left, so Back reaches the activity
        // again.
        assertFalse(game.getOnBackPressedDispatcher().hasEnabledCallbacks());
    }
}
