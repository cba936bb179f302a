/*
 * Holds the four corners of a quadrilateral together with the axis-aligned box around them and
 * that box's centre. updateBounds recomputes minX, minY, maxX, maxY, centerX and centerY from the
 * corners; every constructor, setRect and transform call it, but moving a corner through its
 * public field leaves the box stale until updateBounds runs again. intersect and center work from
 * that box, not from the corners.
 */
package animation;

public final class Quad {
    public float centerX;
    public float centerY;
    public Vector2 topLeft;
    public Vector2 topRight;
    public Vector2 bottomLeft;
    public Vector2 bottomRight;
    public float minX;
    public float minY;
    public float maxX;
    public float maxY;
    /**
     * Shared by every Quad; transform loads it with this quad's corners before handing it to
     * rotatePoints.
     */
    public static Vector2[] scratch;
    public Vector2 centerPoint;

    static {
        new Vector2();
        Quad.scratch = new Vector2[4];
        new Quad();
        new Quad();
    }

    public Quad() {
        super();
        new Vector2();
        this.centerPoint = new Vector2();
        this.topLeft = new Vector2();
        this.topRight = new Vector2();
        this.bottomRight = new Vector2();
        this.bottomLeft = new Vector2();
        this.updateBounds();
    }

    /**
     * Stores the given vectors themselves, so later changes to them move this quad's corners,
     * though not its box until updateBounds runs.
     */
    public Quad(Vector2 topLeft, Vector2 topRight, Vector2 bottomRight, Vector2 bottomLeft) {
        super();
        new Vector2();
        this.centerPoint = new Vector2();
        this.topLeft = topLeft;
        this.topRight = topRight;
        this.bottomRight = bottomRight;
        this.bottomLeft = bottomLeft;
        this.updateBounds();
    }

    /**
     * Centres a frame on the origin: 100 by 40 gives corners at x ±50 and y ±20.
     */
    public Quad(final float frameWidth, final float frameHeight) {
        super();
        new Vector2();
        this.centerPoint = new Vector2();
        this.topLeft = new Vector2(-frameWidth * 0.5f, -frameHeight * 0.5f);
        this.topRight = new Vector2(frameWidth * 0.5f, -frameHeight * 0.5f);
        this.bottomRight = new Vector2(frameWidth * 0.5f, frameHeight * 0.5f);
        this.bottomLeft = new Vector2(-frameWidth * 0.5f, frameHeight * 0.5f);
        this.updateBounds();
    }

    /**
     * Returns the same centerPoint object every time, refilled from centerX and centerY on each
     * call.
     */
    public final Vector2 center() {
        this.centerPoint.posX = this.centerX;
        this.centerPoint.posY = this.centerY;
        return this.centerPoint;
    }

    /**
     * Hands the four corner vectors, in order top-left, top-right, bottom-right, bottom-left, to
     * Vector2.rotatePoints with offset and rotation, then rebuilds the box from them.
     */
    public final void transform(final float rotation, final Vector2 offset) {
        Quad.scratch[0] = this.topLeft;
        Quad.scratch[1] = this.topRight;
        Quad.scratch[2] = this.bottomRight;
        Quad.scratch[3] = this.bottomLeft;
        Vector2.rotatePoints(offset, rotation, Quad.scratch);
        this.updateBounds();
    }

    /**
     * Replaces all four corner objects, breaking any link to vectors passed to the four-argument
     * constructor. Example: (10, 20, 30, 40) gives corners (10,20), (40,20), (40,60), (10,60) and
     * centre (25,40).
     */
    public final void setRect(final float x, final float y, final float width, final float height) {
        this.topLeft = new Vector2(x, y);
        this.topRight = new Vector2(x + width, y);
        this.bottomRight = new Vector2(x + width, y + height);
        this.bottomLeft = new Vector2(x, y + height);
        this.updateBounds();
    }

    @Override
    public final Object clone() {
        return new Quad(new Vector2(this.topLeft), new Vector2(this.topRight), new Vector2(this.bottomRight), new Vector2(this.bottomLeft));
    }

    public final void updateBounds() {
        // Starting from the infinities lets the first corner set all four limits.
        this.minX = Float.POSITIVE_INFINITY;
        this.minY = Float.POSITIVE_INFINITY;
        this.maxX = Float.NEGATIVE_INFINITY;
        this.maxY = Float.NEGATIVE_INFINITY;
        this.expandBounds(this.topLeft);
        this.expandBounds(this.topRight);
        this.expandBounds(this.bottomRight);
        this.expandBounds(this.bottomLeft);
        this.centerX = (this.maxX + this.minX) * 0.5f;
        this.centerY = (this.maxY + this.minY) * 0.5f;
    }

    public final void expandBounds(final Vector2 point) {
        if (point.posX < this.minX) {
            this.minX = point.posX;
        }
        if (point.posX > this.maxX) {
            this.maxX = point.posX;
        }
        if (point.posY < this.minY) {
            this.minY = point.posY;
        }
        if (point.posY > this.maxY) {
            this.maxY = point.posY;
        }
    }

    /**
     * Compares only the axis-aligned boxes; boxes that merely touch do not intersect.
     */
    public final boolean intersect(final Quad quad) {
        return this.minX < quad.maxX && quad.minX < this.maxX && this.minY < quad.maxY && quad.minY < this.maxY;
    }

    @Override
    public final String toString() {
        return this.topLeft.toIntString() + " " + this.topRight.toIntString() + " " + this.bottomRight.toIntString() + " " + this.bottomLeft.toIntString();
    }
}
