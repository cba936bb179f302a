package animation;

import java.util.ArrayList;

public final class Vector2 {

    public float x, y;

    /**
     * Scratch vector overwritten by moveTowards; its value does not survive that call.
     */
    public static Vector2 TEMP_1 = new Vector2();

    public static Vector2
        ZERO = new Vector2(0F, 0F),
        DEFAULT = new Vector2(),

        TEMP_2 = new Vector2(), TEMP_3 = new Vector2(),
        TEMP_4 = new Vector2();

    public static float angleBetween(Vector2 first, Vector2 second) {
        return angleOf(second.x - first.x, second.y - first.y);
    }

    public static ArrayList<Vector2> asList(Vector2... vectors) {
        var list = new ArrayList<Vector2>();
        for (var vector : vectors)
            list.add(vector);
        return list;
    }

    public static ArrayList<Vector2> pointsFrom(double... nums) {
        var list = new ArrayList<Vector2>();
        // Values are read in pairs, and a trailing odd value is ignored: (1, 2, 3) gives one point
        // (1, 2).
        for (int i = 0; i < nums.length - 1; i += 2)
            list.add(new Vector2((float)nums[i], (float)nums[i + 1]));
        return list;
    }

    public Vector2() {
        this.x = this.y = 0F;
    }

    public Vector2(float x, float y) {
        this.x = x; this.y = y;
    }

    public Vector2(Vector2 vector) {
        this.x = vector.x; this.y = vector.y;
    }

    public float angle() {
        return angleOf(this.x, this.y);
    }

    @Override
    public Object clone() {
        return new Vector2(this.x, this.y);
    }

    public void copy(Vector2 vector) {
        this.x = vector.x; this.y = vector.y;
    }

    public float distanceTo(Vector2 vector) {
        float addX = vector.x - this.x, addY = vector.y - this.y;
        return (float) Math.sqrt((addX * addX) + (addY * addY));
    }

    /**
     * Exact float comparison with no tolerance.
     */
    public boolean isSame(Vector2 vector) {
        return this.x == vector.x && this.y == vector.y;
    }

    /**
     * Moves exactly velocity units toward to, so it can pass it: from (0,0) toward (10,0),
     * velocity 3 gives (3,0) and 12 gives (12,0). At the target it stays put. Must not be called
     * on TEMP_1 itself, since direction and this would be the same object.
     */
    public void moveTowards(float velocity, Vector2 to) {
        var direction = TEMP_1;
        direction.copy(to);
        direction.subtract(this);
        direction.normalize();
        direction.scale(velocity);
        direction.add(this);
        this.copy(direction);
    }

    /** Rotates this vector around the origin by the specified degrees.
     * @param degrees Specified angle of rotation.
     */
    public void rotate(float degrees) {

        // Exact right angles are special-cased so the result carries no sin/cos rounding. Positive
        // degrees turn x toward y: (1,0) by 90 becomes (0,1), which is clockwise on a y-down
        // canvas.
        float x = this.x;

        if ((x == 0 && this.y == 0)
            || (degrees == 0 || degrees == 360))
            return;

        if (degrees == 90 || degrees == -270) {
            this.x = -this.y;
            this.y = x;
            return;
        }

        if (degrees == 180 || degrees == -180) {
            this.x = -x;
            this.y = -this.y;
            return;
        }

        if (degrees == -90 || degrees == 270) {
            this.x = this.y;
            this.y = -x;
            return;
        }

        float sin, cos; // Compute rotation matrix
        sin = (float) Math.sin(Math.toRadians(degrees)); // [ cos, -sin ]
        cos = (float) Math.cos(Math.toRadians(degrees)); // [ sin, cos ]

        float rx = this.x, ry = this.y;
        this.x = rx * cos - ry * sin;
        this.y = rx * sin + ry * cos;

    }

    /**
     * Scales the offset from relTo: point (12,10), relTo (10,10) and scale (2,1) give (14,10).
     */
    public void scaleRelativeTo(Vector2 scale, Vector2 relTo) {
        this.subtract(relTo);
        this.x *= scale.x;
        this.y *= scale.y;
        this.add(relTo);
    }

    public String toIntString() {
        // Formats this vector as a integer string.
        return ((int)x) + "," + ((int)y);
    }

    @Override
    public String toString() {
        // Formats this vector as a float string.
        return ViewUtils.formatFloat(this.x) + "," + ViewUtils.formatFloat(this.y);
    }

    /**
     * Result is in degrees, from 0 up to but not including 360: (0,-1) gives 270. The zero vector
     * gives 0.
     */
    public static float angleOf(float x, float y) {
        if (x == 0 && y == 0)
            return 0;
        float angle = (float) Math.toDegrees(Math.atan2(y, x));
        if (angle < 0)
            angle += 360;
        return angle;
    }

    /**
     * origin must not be one of points, or it moves during the first loop and shifts the rest.
     */
    public static void rotatePoints(Vector2 origin, float degrees, Vector2[] points) {
        for (var point : points)
            point.subtract(origin);
        rotateInPlace(degrees, points);
        for (var point : points)
            point.add(origin);
    }

    /**
     * Same special cases as rotate, applied to every point about (0,0).
     */
    public static void rotateInPlace(float degrees, Vector2[] points) {

        if (degrees == 0 || degrees == 360) return;

        if (degrees == 90 || degrees == -270) {
            // Quarter turn: (x, y) -> (-y, x)
            for (var point : points) {
                float tx = point.x;
                point.x = -point.y;
                point.y = tx;
            }
            return;
        }

        if (degrees == -90 || degrees == 270) {
            // Quarter turn: (x, y) -> (y, -x)
            for (var point : points) {
                float ty = point.y;
                point.y = -point.x;
                point.x = ty;
            }
            return;
        }

        if (degrees == 180 || degrees == -180) {
            for (var point : points) {
                point.x = -point.x; point.y = -point.y;
            }
            return;
        }

        float sin, cos; // Compute rotation matrix
        sin = (float) Math.sin(Math.toRadians(degrees)); // [ cos, -sin ]
        cos = (float) Math.cos(Math.toRadians(degrees)); // [ sin, cos ]

        for (var point : points) {
            float rx = point.x, ry = point.y;
            point.x = rx * cos - ry * sin;
            point.y = rx * sin + ry * cos;
        }

    }

    public void translate(float dx, float dy) {
        this.x += dx; this.y += dy;
    }

    public void add(Vector2 vector) {
        this.x += vector.x; this.y += vector.y;
    }

    /** Scales the vector matching the same scale to both x and y known factor.
     * @param factor the float scaling factor.
     */
    public void scale(float factor) {
        this.x *= factor; this.y *= factor;
    }

    /** Normalizes the vector to create a unit vector; a zero vector stays zero. */
    public void normalize() {
        float l = (float) Math.sqrt(this.x * this.x + this.y * this.y);
        if (l == 0) { this.x = 0; this.y = 0; return; }
        this.x /= l; this.y /= l;
    }

    /** Subtracts the specified vector from this vector.
     * @param vector Specified vector for subtracting from this one.
     */
    public void subtract(Vector2 vector) {
        this.x -= vector.x; this.y -= vector.y;
    }

}
