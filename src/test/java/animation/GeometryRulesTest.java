/*
 * Checks three geometry rules: turning one direction toward another across the 0/360 seam,
 * intersecting parallel lines, and overlap between two views laid out as 100-pixel boxes.
 */
package animation;

import static org.junit.Assert.*;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GeometryRulesTest {

    /**
     * Each box is a 100 by 100 View placed at (x, y) with no id set, wrapped in a ViewCollider.
     */
    static ViewCollider box(float x, float y) {
        View view = new View(RuntimeEnvironment.getApplication());
        view.setLayoutParams(new ViewGroup.LayoutParams(100, 100));
        view.setX(x);
        view.setY(y);
        return new ViewCollider(view);
    }

    @Test
    public void directionsEitherSideOfZeroDegreesTurnToTheirBisector() {
        // 350 and 10 degrees lie on either side of zero, and their bisector is 0 degrees, so the
        // result must be the unit x axis and not 180 degrees.
        Vector2 from = new Vector2(1, 0), to = new Vector2(1, 0);
        from.rotate(350);
        to.rotate(10);
        Vector2 turned = VectorMath.rotateToward(from, to);
        assertEquals(1, turned.posX, 0.001);
        assertEquals(0, turned.posY, 0.001);
    }

    @Test
    public void parallelLinesHaveNoIntersection() {
        assertNull(new SegmentPair(0, 0, 1, 1).intersect(new Vector2(0, 1), new Vector2(3, 4), false));
    }

    @Test
    public void twoOverlappingViewsWithoutIdsOverlap() {
        // Boxes at y 0 and y 90 share a 10-pixel strip.
        assertTrue(box(0, 0).overlaps(box(0, 90)));
    }
}
