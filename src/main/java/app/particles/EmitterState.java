/*
 * Holds mutable layout state for one emitter, such as counters, texture size, ring bookkeeping and
 * a list of coloured points, plus a helper that sums a step series.
 */
package app.particles;

import java.util.ArrayList;

public final class EmitterState {
    public ParticleSystem owner;
    public EmitterConfig emitter;
    public float spacing;
    public int ringEnd;
    public int count;
    public int currentRing;
    public int columns;
    public int textureWidth;
    public int textureHeight;
    public int plannedRings;
    public int ringPoints;

    public ArrayList<Point> points = new ArrayList<>();

    public static final class Point {
        public int color;
        public float y;
        public float x;
    }

    /**
     * Starts at 2 and adds an increment that grows by 5 each extra step, so steps 3 gives 2 + 7 +
     * 12 = 21; steps of 1 or less returns 2.
     */
    public static int sumSteps(int steps) {
        int result = 2;
        int increment = 2;

        for (int i = 1; i < steps; i++) {
            increment += 5;
            result += increment;
        }

        return result;
    }
}
