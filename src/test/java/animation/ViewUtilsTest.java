package animation;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.board.Prefs;

import com.torletor.bubbleshooterpro.ActivityGame;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import physics.PhysicsWorld;

@RunWith(RobolectricTestRunner.class)
public class ViewUtilsTest {

    /** Runs the main looper for ms, a 16 ms frame at a time as a display does. */
    void idle(long ms) {
        for (long t = 0; t < ms; t += 16)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(16, ms - t)));
    }

    @Test
    public void aStarIsCountedOnceAfterItsFlightAndTheWorldStepsOnAndOn() {
        ShadowChoreographer.setPaused(true);   // animations take the looper's time, as on a device
        ActivityGame game = Robolectric.setupActivity(ActivityGame.class);
        idle(500);
        int stars = Prefs.getStars();
        game.spawnStar(new Vector2(100, 100));
        idle(999);
        assertEquals(stars, Prefs.getStars());
        idle(20);   // within the next frame
        assertEquals(stars + 1, Prefs.getStars());
        idle(3000);
        assertEquals(stars + 1, Prefs.getStars());

        // the board's physics loop (runAfterDelay) steps every PhysicsWorld.delay ms
        PhysicsWorld world = game.levelController.world;
        int[] steps = {0};
        Action next = world.next;
        world.next = () -> { steps[0]++; next.run(); };
        idle(PhysicsWorld.delay * 10);
        assertEquals(10, steps[0], 2);
    }
}
