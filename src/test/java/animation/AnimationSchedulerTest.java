package animation;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import app.bubbles.TargetRef;

import com.torletor.bubbleshooterpro.ActivityTesting4;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnimationSchedulerTest {

    /** One frame of the scheduler, ms after the last. */
    static void tick(long ms) {
        // Setting lastTime back by ms is how the test picks the frame's length, instead of waiting
        // for the wall clock.
        AnimationScheduler.clock.lastTime = System.currentTimeMillis() - ms;
        AnimationScheduler.tick();
    }

    /** A sprite on a layer, as the screens place them, so its animations run. */
    static SpriteNode spriteOnLayer() {
        SpriteNode layer = new SpriteNode(), sprite = new SpriteNode();
        layer.addChild(sprite);
        return sprite;
    }

    static AnimationScheduler.SequenceAnimation repeating(AnimationScheduler.Animation child) {
        // A count of -1 keeps the sequence repeating, so the 100 ms turn starts again once it
        // ends; the other tests pass 1 to run once.
        AnimationScheduler.SequenceAnimation loop = new AnimationScheduler.SequenceAnimation(-1);
        loop.addChild(child);
        return loop;
    }

    @Test
    public void relativeTurnsEndWhereTheirFramesLeadOnEveryRepeat() {
        // Clearing matters because the list is static and may still hold entries from another
        // test.
        AnimationScheduler.clear();
        SpriteNode cw = spriteOnLayer(), ccw = spriteOnLayer();
        cw.transform.rotation = ccw.transform.rotation = 10;
        // Both sprites turn 90 degrees over 100 ms from their current angle; the last argument
        // makes cw turn forward and ccw turn backward.
        AnimationScheduler.add(repeating(new AnimationScheduler.RotateAnimation(new TargetRef(cw), 100, 90, true, true)));
        AnimationScheduler.add(repeating(new AnimationScheduler.RotateAnimation(new TargetRef(ccw), 100, 90, true, false)));

        tick(50);
        // Halfway through, ccw has turned 45 degrees back from 10, and the raw angle is -35, not
        // wrapped into 0 to 360.
        assertEquals(-35, ccw.transform.rotation, 0.01f);
        tick(100);   // the last frame of the first turn
        // At 150 ms elapsed the first turn is held at its end: 10 + 90 = 100 for cw, and 10 - 90 =
        // -80 for ccw, which normalizes to 280.
        assertEquals(100, ViewUtils.normalizeAngle(cw.transform.rotation), 0.01f);
        assertEquals(280, ViewUtils.normalizeAngle(ccw.transform.rotation), 0.01f);
        tick(150);   // the repeat, from where the first turn ended
        // The repeat starts from where the last turn ended, not from 10: cw goes from 100 to 190,
        // and ccw from 280 to 190.
        assertEquals(190, ViewUtils.normalizeAngle(cw.transform.rotation), 0.01f);
        assertEquals(190, ViewUtils.normalizeAngle(ccw.transform.rotation), 0.01f);
    }

    @Test
    public void aStepSequenceDoneBeforeItsParallelSiblingWaitsForIt() {
        AnimationScheduler.clear();
        SpriteNode sprite = spriteOnLayer();
        // steps holds one 100 ms move to (300, 200); together runs steps and a 300 ms delay side
        // by side, because sequential is false.
        AnimationScheduler.SequenceAnimation steps = new AnimationScheduler.SequenceAnimation(1);
        steps.addChild(AnimationScheduler.createMove(sprite, new Vector2(300, 200), 100, false, 0));
        AnimationScheduler.SequenceAnimation together = new AnimationScheduler.SequenceAnimation(1);
        together.sequential = false;
        together.addChild(steps);
        together.addChild(new AnimationScheduler.DelayAnimation(300));
        AnimationScheduler.add(together);

        // At 250 ms the move is long done but the delay is not, so the group is still the one
        // entry in the list.
        tick(150);
        tick(100);
        assertEquals(1, AnimationScheduler.animations.size());
        // At 350 ms the delay ends too, the group leaves the list, and the sprite rests on the
        // move's target.
        tick(100);
        assertTrue(AnimationScheduler.animations.isEmpty());
        assertEquals(300, sprite.getCenterX(), 0.01f);
        assertEquals(200, sprite.getCenter().posY, 0.01f);
    }

    @Test
    public void aPropertyAnimationMovesAViewWithoutASprite() {
        AnimationScheduler.clear();
        // The target has no sprite, only a View, so the animation has to write to target.view.
        TargetRef target = new TargetRef((SpriteNode) null);
        target.view = new View(RuntimeEnvironment.getApplication());
        // The View starts at x 0 and both values here are 100, so after 50 ms it should be
        // halfway, at 50.
        AnimationScheduler.add(new AnimationScheduler.PropertyAnimation(target, "X", 100, 100));

        tick(50);
        assertEquals(50, target.view.getX(), 0.01f);
        // 110 ms in all is past the end: X is held at 100 and the finished animation leaves the
        // list.
        tick(60);
        assertEquals(100, target.view.getX(), 0.01f);
        assertTrue(AnimationScheduler.animations.isEmpty());
    }

    @Test
    public void theFlyerFollowsItsCurvedPathAndStopsOnItsLastPoint() {
        AnimationScheduler.clear();
        Robolectric.setupActivity(ActivityTesting4.class);
        shadowOf(Looper.getMainLooper()).idle();   // the screen's setup, before its first 20 ms tick
        // The screen's setup has put the flight first in the list, and its first child is a move
        // along a path.
        AnimationScheduler.SequenceAnimation flight = (AnimationScheduler.SequenceAnimation) AnimationScheduler.animations.get(0);
        AnimationScheduler.MoveAnimation first = (AnimationScheduler.MoveAnimation) flight.children.get(0);
        SpriteNode flyer = first.target.sprite;
        Vector2 start = new Vector2(flyer.getCenter());
        PathMotion path = first.pathAnimation.path;

        tick(500);
        // The path is moved to the same share of its length as the move's elapsed time out of 1000
        // ms, and the flyer's centre must lie within half a pixel of that point.
        path.seek(path.totalLength() * (first.pathAnimation.elapsed - first.pathAnimation.startTime) / 1000f);
        assertEquals(0, flyer.getCenter().distanceTo((Vector2) path.cursor.position), 0.5f);
        assertTrue(flyer.getCenter().distanceTo(start) > 100);

        // 1100 ms in all is past the 1000 ms used above, so the flyer must rest on the path's last
        // point, (700, 50).
        tick(600);
        assertEquals(700, flyer.getCenterX(), 0.01f);
        assertEquals(50, flyer.getCenter().posY, 0.01f);
    }
}
