/*
 * Tests that PhysicsWorld turns a view's tag, semicolon-separated key=value pairs, into a JBox2D
 * body and that stepping the world moves the views. The add helper gives each view an id, bounds
 * and tag inside one root layout. The first test reads every property back from the body and
 * fixture; the second lets attachTo collect the root's tagged children and runs time to see a body
 * come to rest on a shelf and another drop past it.
 */
package physics;

import static com.torletor.bubbleshooterpro.ActivityGameTest.idle;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.FrameLayout;

import animation.ViewUtils;

import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.BodyType;
import org.jbox2d.dynamics.Fixture;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhysicsWorldTest {
    /**
     * JUnit builds a new instance for each test, so each test starts with an empty root.
     */
    final FrameLayout root = new FrameLayout(RuntimeEnvironment.getApplication());

    View add(String tag, float x, float y, int width, int height) {
        View view = new View(root.getContext());
        // The id is set here because the world keys bodies and fixture user data by it.
        ViewUtils.addViewWithId(root, view);
        ViewUtils.setBounds(view, x, y, width, height);
        view.setTag(tag);
        return view;
    }

    @Test
    public void aViewsTagStringBecomesItsBody() {
        PhysicsWorld physicsWorld = new PhysicsWorld(root, null, null);
        View view = add("bodyType=dynamic;shape=circle;restitution=0.3;friction=0.2;density=4;linearDumping=2;"
                + "gravityScale=0.5;massData=7;groupIndex=-3;velocity=1,2;label=star", 100, 200, 50, 50);
        BodyEntry entry = physicsWorld.register(view);
        Body body = entry.body;
        Fixture fixture = body.getFixtureList();
        assertSame(entry, physicsWorld.getBody(view.getId()));
        assertEquals(view.getId(), fixture.getUserData());
        assertEquals(BodyType.DYNAMIC, body.getType());
        // The view spans 100..150 by 200..250 px, centre (125,225), which at 100 px a unit is
        // (1.25,2.25).
        assertEquals(new Vec2(1.25f, 2.25f), body.getPosition());   // the view's centre, 100 px a unit
        // A 50 px wide circle has a 25 px radius, 0.25 units.
        assertEquals(0.25f, fixture.getShape().m_radius, 1e-6);
        assertEquals(0.3f, fixture.getRestitution(), 1e-6);
        assertEquals(0.2f, fixture.getFriction(), 1e-6);
        assertEquals(4f, fixture.getDensity(), 1e-6);
        assertEquals(2f, body.getLinearDamping(), 1e-6);
        assertEquals(0.5f, body.getGravityScale(), 1e-6);
        // Density 4 on a 0.25 radius circle would give about 0.785, so the 7 comes from massData.
        assertEquals(7f, body.getMass(), 1e-6);
        assertEquals(-3, fixture.getFilterData().groupIndex);
        assertEquals(new Vec2(1, 2), body.getLinearVelocity());
        assertEquals("star", entry.type);
    }

    @Test
    public void aShelfHoldsAnItemWhileABallFallsThroughIt() {
        PhysicsWorld physicsWorld = new PhysicsWorld(root, null, null);
        add("bodyType=kinematic;shape=rectangle;category=shelfs", 0, 500, 400, 20);
        View match = add("bodyType=dynamic;shape=rectangle;density=2;category=matches", 50, 420, 20, 70);
        View ball = add("bodyType=dynamic;shape=circle;density=5;category=ball", 250, 440, 50, 50);
        // An empty tag makes no body, which is why three bodies are counted below.
        add("", 0, 0, 10, 10);   // no tag string, no body
        physicsWorld.attachTo(root);
        assertEquals(3, physicsWorld.bodies.size());
        idle(1000);
        // The match's bottom starts at 490; resting on the shelf top at 500 puts its top at 430.
        assertEquals(430, match.getY(), 2);
        // The ball starts at 440 and must end below the shelf's bottom at 520.
        assertTrue(ball.getY() > 600);
    }
}
