/*
 * Mutable holder of solver values. Its vectors are allocated once, so callers write into them
 * instead of replacing them.
 */
package app.layout.solver;

import org.jbox2d.common.Vec2;

public final class SolverState
{
    public int flags;
    public float bias2;
    public float dimension;
    public int ratioType;
    public Vec2[] points = new Vec2[2];
    public int startType;
    public final Vec2 start = new Vec2();
    public int endType;
    public final Vec2 end = new Vec2();
    public float dimensionRatio;
    public final Vec2 left = new Vec2();
    public float bias;
    public float weightStart;
    public float weightEnd;
    public final Vec2 right = new Vec2();

    /**
     * points starts as two null slots; each slot gets its own Vec2.
     */
    public SolverState()
    {
        for (int i = 0; i < points.length; i++) {
            points[i] = new Vec2();
        }
    }
}
