package animation;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.torletor.bubbleshooterpro.ActivityTesting4;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnimationSchedulerTest {

    /** One frame of the scheduler, ms after the last. */
    static void tick(long ms) {
        AnimationScheduler.clock.lastTime = System.currentTimeMillis() - ms;
        AnimationScheduler.tick();
    }

    @Test
    public void theFlyerFollowsItsCurvedPathAndStopsOnItsLastPoint() {
        AnimationScheduler.clear();
        Robolectric.setupActivity(ActivityTesting4.class);
        shadowOf(Looper.getMainLooper()).idle();   // the screen's setup, before its first 20 ms tick
        AnimationScheduler.SequenceAnimation flight = (AnimationScheduler.SequenceAnimation) AnimationScheduler.animations.get(0);
        AnimationScheduler.MoveAnimation first = (AnimationScheduler.MoveAnimation) flight.children.get(0);
        SpriteNode flyer = first.target.sprite;
        Vector2 start = new Vector2(flyer.getCenter());
        PathMotion path = first.pathAnimation.path;

        tick(500);
        path.seek(path.totalLength() * (first.pathAnimation.elapsed - first.pathAnimation.startTime) / 1000f);
        assertEquals(0, flyer.getCenter().distanceTo((Vector2) path.cursor.position), 0.5f);
        assertTrue(flyer.getCenter().distanceTo(start) > 100);

        tick(600);
        assertEquals(700, flyer.getCenterX(), 0.01f);
        assertEquals(50, flyer.getCenter().posY, 0.01f);
    }
}
