/*
 * Mutable holder of horizontal and vertical layout values. Its vectors, matrices and both anchor
 * boxes are allocated up front, so callers fill them in place.
 */
package app.layout.solver;

import org.jbox2d.common.Mat22;
import org.jbox2d.common.Vec2;

public final class SolverWidget
{
    public final Vec2 position = new Vec2();
    public SolverBox[] anchors = new SolverBox[2];
    public float horizontalWeight;
    public int verticalAnchor;
    public float verticalWeight;
    public int horizontalType;
    public int verticalType;
    public int horizontalAnchor;
    public float horizontalOffset;
    public float verticalOffset;
    public float horizontalBias;
    public float verticalBias;
    public final Mat22 horizontalRect = new Mat22();
    public final Mat22 verticalRect = new Mat22();

    public SolverWidget()
    {
        // Without this loop, anchors would hold two nulls.
        for (int i = 0; i < anchors.length; i++) {
            anchors[i] = new SolverBox();
        }
    }

    /**
     * Per-anchor record of edge values and a weight, with final start and end vectors created once
     * per box.
     */
    static public final class SolverBox
    {
        public float top;
        public final Vec2 start = new Vec2();
        public final Vec2 end = new Vec2();
        public float weight;
        public float left;
        public float right;
        public float bottom;
    }
}
