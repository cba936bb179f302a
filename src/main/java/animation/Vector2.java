/*
 * Mutable 2D float vector whose operations change the receiver in place; SpriteNode uses it for
 * corners, pivots and positions. Angles are in degrees, taken from atan2 and reported from 0 to
 * 360. The static TEMP vectors are shared scratch space, and moveTowards overwrites TEMP_1, so a
 * caller holding TEMP_1 loses its value.
 */
package animation;

import java.util.ArrayList;

public final class Vector2 {

    public float posX, posY;

    public static Vector2 TEMP_1 = new Vector2();

    public static Vector2
        ZERO = new Vector2(0F, 0F),
        DEFAULT = new Vector2(),

        TEMP_2 = new Vector2(), TEMP_3 = new Vector2(),
        TEMP_4 = new Vector2();

    public static float angleBetween(Vector2 first, Vector2 second) {
        // Angle of the line from first to second: 0,0 to 0,10 gives 90, which on a y-down canvas
        // turns the same way as canvas.rotate.
        return angleOf(second.posX - first.posX, second.posY - first.posY);
    }

    public static ArrayList<Vector2> asList(Vector2... vectors) {
        var list = new ArrayList<Vector2>();
        for (var vector : vectors)
            list.add(vector);
        return list;
    }

    public static ArrayList<Vector2> pointsFrom(double... nums) {
        var list = new ArrayList<Vector2>();
        // Reads coordinates in pairs, so an odd last value is dropped: 1, 2, 3 gives the single
        // point 1,2.
        for (int i = 0; i < nums.length - 1; i += 2)
            list.add(new Vector2((float)nums[i], (float)nums[i + 1]));
        return list;
    }

    public Vector2() {
        this.posX = this.posY = 0F;
    }

    public Vector2(float x, float y) {
        this.posX = x; this.posY = y;
    }

    public Vector2(Vector2 vector) {
        this.posX = vector.posX; this.posY = vector.posY;
    }

    public float angle() {
        return angleOf(this.posX, this.posY);
    }

    @Override
    public Object clone() {
        return new Vector2(this.posX, this.posY);
    }

    public void set(Vector2 vector) {
        this.posX = vector.posX; this.posY = vector.posY;
    }

    public void set(float x, float y) {
        this.posX = x; this.posY = y;
    }

    public float distanceTo(Vector2 vector) {
        float addX = vector.posX - this.posX, addY = vector.posY - this.posY;
        return (float) Math.sqrt((addX * addX) + (addY * addY));
    }

    public boolean isSame(Vector2 vector) {
        // Exact float comparison, so values differing by rounding count as different.
        return this.posX == vector.posX && this.posY == vector.posY;
    }

    /**
     * Steps velocity units toward to: from 0,0 toward 10,0 at velocity 4 gives 4,0. Already at to,
     * normalize yields zero and the vector stays put.
     */
    public void moveTowards(float velocity, Vector2 to) {
        var direction = TEMP_1;
        direction.set(to);
        direction.subtract(this);
        direction.normalize();
        direction.scale(velocity);
        direction.add(this);
        this.set(direction);
    }

    /** Rotates this vector around the origin by the specified degrees.
     * @param degrees Specified angle of rotation.
     */
    public void rotate(float degrees) {

        float x = this.posX;

        // Only exactly 0 and 360 take this shortcut; 720 goes through the trig path.
        if ((x == 0 && this.posY == 0)
            || (degrees == 0 || degrees == 360))
            return;

        // Quarter turn: 1,0 becomes 0,1.
        if (degrees == 90 || degrees == -270) {
            this.posX = -this.posY;
            this.posY = x;
            return;
        }

        if (degrees == 180 || degrees == -180) {
            this.posX = -x;
            this.posY = -this.posY;
            return;
        }

        // Quarter turn the other way: 1,0 becomes 0,-1.
        if (degrees == -90 || degrees == 270) {
            this.posX = this.posY;
            this.posY = -x;
            return;
        }

        // Exact swaps above avoid trig rounding, since cos of 90 degrees in doubles is not exactly
        // 0.
        float sin, cos; // Compute rotation matrix
        sin = (float) Math.sin(Math.toRadians(degrees)); // [ cos, -sin ]
        cos = (float) Math.cos(Math.toRadians(degrees)); // [ sin, cos ]

        // Old values are copied so the new y uses the original x.
        float rx = this.posX, ry = this.posY;
        this.posX = rx * cos - ry * sin;
        this.posY = rx * sin + ry * cos;

    }

    public void scaleRelativeTo(Vector2 scale, Vector2 relTo) {
        // Scales about relTo: 30,10 scaled by 2,2 about 10,10 becomes 50,10.
        this.subtract(relTo);
        this.posX *= scale.posX;
        this.posY *= scale.posY;
        this.add(relTo);
    }

    public String toIntString() {
        // Formats this vector as a integer string.
        return ((int)posX) + "," + ((int)posY);
    }

    @Override
    public String toString() {
        // Formats this vector as a float string.
        return ViewUtils.formatFloat(this.posX) + "," + ViewUtils.formatFloat(this.posY);
    }

    public static float angleOf(float x, float y) {
        if (x == 0 && y == 0)
            return 0;
        float angle = (float) Math.toDegrees(Math.atan2(y, x));
        // Maps atan2's range of -180 to 180 into 0 to 360, so -90 becomes 270.
        if (angle < 0)
            angle += 360;
        return angle;
    }

    public static void rotatePoints(Vector2 origin, float degrees, Vector2[] points) {
        // Shifts the points so origin sits at zero, rotates them and shifts them back, which
        // rotates them around origin.
        for (var point : points)
            point.subtract(origin);
        rotateInPlace(degrees, points);
        for (var point : points)
            point.add(origin);
    }

    public static void rotateInPlace(float degrees, Vector2[] points) {

        // Same exact shortcuts as rotate, applied to every point.
        if (degrees == 0 || degrees == 360) return;

        if (degrees == 90 || degrees == -270) {
            // Quarter turn: (x, y) -> (-y, x)
            for (var point : points) {
                float tx = point.posX;
                point.posX = -point.posY;
                point.posY = tx;
            }
            return;
        }

        if (degrees == -90 || degrees == 270) {
            // Quarter turn: (x, y) -> (y, -x)
            for (var point : points) {
                float ty = point.posY;
                point.posY = -point.posX;
                point.posX = ty;
            }
            return;
        }

        if (degrees == 180 || degrees == -180) {
            for (var point : points) {
                point.posX = -point.posX; point.posY = -point.posY;
            }
            return;
        }

        float sin, cos; // Compute rotation matrix
        sin = (float) Math.sin(Math.toRadians(degrees)); // [ cos, -sin ]
        cos = (float) Math.cos(Math.toRadians(degrees)); // [ sin, cos ]

        for (var point : points) {
            float rx = point.posX, ry = point.posY;
            point.posX = rx * cos - ry * sin;
            point.posY = rx * sin + ry * cos;
        }

    }

    public void translate(float dx, float dy) {
        this.posX += dx; this.posY += dy;
    }

    public void add(Vector2 vector) {
        this.posX += vector.posX; this.posY += vector.posY;
    }

    /** Scales the vector matching the same scale to both x and y known factor.
     * @param factor the float scaling factor.
     */
    public void scale(float factor) {
        this.posX *= factor; this.posY *= factor;
    }

    /** Normalizes the vector to create a unit vector; a zero vector stays zero. */
    public void normalize() {
        float l = (float) Math.sqrt(this.posX * this.posX + this.posY * this.posY);
        // A zero-length vector stays zero instead of dividing by zero into NaN.
        if (l == 0) { this.posX = 0; this.posY = 0; return; }
        this.posX /= l; this.posY /= l;
    }

    /** Subtracts the specified vector from this vector.
     * @param vector Specified vector for subtracting from this one.
     */
    public void subtract(Vector2 vector) {
        this.posX -= vector.posX; this.posY -= vector.posY;
    }

}
