/*
 * Builds a path of straight pieces and rounded corner arcs from a list of points and places a view
 * or sprite at a given distance along it. buildSegments pairs consecutive points and adds each
 * piece through addSegment, which files it in segmentsByLength under the path length already
 * covered. seek finds the piece for a distance with floorEntry, computes the position and facing
 * inside it and writes them into the shared cursor, which applyToView and applyToTarget then read.
 * The cursor holds only the latest successful seek.
 */
package animation;

import android.view.View;

import app.bubbles.TargetRef;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public final class PathMotion {
    public ArrayList<Segment> segments;
    /**
     * Keys are the distance at which each segment starts: lengths 10, 5 and 20 give keys 0, 10 and
     * 15, and a totalLength of 35.
     */
    public TreeMap<Float, Segment> segmentsByLength;
    public boolean looping;
    public TargetRef cursor;

    public PathMotion(final ArrayList<Vector2> list) {
        super();
        this.segments = new ArrayList<Segment>();
        this.segmentsByLength = new TreeMap<Float, Segment>();
        this.looping = true;
        this.cursor = new TargetRef(new Vector2(), 0.0f);
        this.buildSegments(list);
    }

    // the second argument is not used
    public PathMotion(final ArrayList list, final int ignored) {
        super();
        this.segments = new ArrayList<Segment>();
        this.segmentsByLength = new TreeMap<Float, Segment>();
        this.looping = true;
        this.cursor = new TargetRef(new Vector2(), 0.0f);
        this.buildSegments(list);
    }

    /**
     * When seek rejects the distance, the view is left unchanged.
     */
    public final void applyToView(final View view, final float distance, final boolean rotate) {
        if (!this.seek(distance)) {
            return;
        }
        final Vector2 position = this.cursor.position;
        final File baseDir = ViewUtils.baseDir;
        ViewUtils.centerView(view, position.posX, position.posY);
        if (rotate) {
            view.setRotation(this.cursor.rotation);
        }
    }

    public final void applyToTarget(final SpriteNode spriteNode, final float distance, final boolean rotate) {
        if (!this.seek(distance)) {
            return;
        }
        final Vector2 position = this.cursor.position;
        spriteNode.setPosition(position.posX, position.posY);
        if (rotate) {
            spriteNode.transform.rotation = this.cursor.rotation;
        }
    }

    /**
     * Accepts distances in (0, totalLength]; zero, negative and longer distances return false and
     * leave the cursor as it was.
     */
    public final boolean seek(final float distance) {
        if (distance <= 0.0f || distance > this.totalLength()) {
            return false;
        }
        final Map.Entry<Float, Segment> entry = this.segmentsByLength.floorEntry(distance);
        final Segment segment = entry.getValue();
        final float offset = distance - entry.getKey();
        // A distance exactly on a join lands at offset 0 and is rejected too: with keys 0 and 10,
        // distance 10 picks the segment at 10 with offset 0 and returns false.
        if (offset <= 0.0f || offset > segment.length) {
            return false;
        }
        float rotation;
        if (segment.isArc) {
            // Turns the start around the pivot by the fraction of sweep covered. The
            // sign follows clockwise.
            final float angle = offset / segment.length * segment.sweep * (segment.clockwise ? 1 : -1);
            segment.point.set(segment.start);
            segment.point.subtract(segment.pivot);
            segment.point.rotate(angle);
            segment.point.add(segment.pivot);
            segment.tangent.set(segment.point);
            segment.tangent.subtract(segment.pivot);
            final float tangentAngle = segment.tangent.angle();
            int direction;
            if (segment.clockwise) {
                direction = 1;
            }
            else {
                direction = -1;
            }
            // The facing is the angle of the radius through the point, plus 90 when clockwise is
            // true and minus 90 otherwise, so it stands perpendicular to that radius.
            rotation = tangentAngle + direction * 90;
        }
        else {
            segment.point.set(segment.start);
            segment.point.moveTowards(offset, segment.end);
            // A straight piece keeps one facing, the start-to-end angle computed when the segment
            // was built.
            rotation = segment.startAngle;
        }
        this.cursor.position.set(segment.point);
        this.cursor.rotation = rotation;
        return true;
    }

    /**
     * Returns a point distance units from the start towards the end, or from the end towards the
     * start when fromStart is false.
     */
    public static Vector2 pointAlong(final SegmentPair pair, final float distance, final boolean fromStart) {
        if (fromStart) {
            final Vector2 point = new Vector2(pair.startPoint);
            point.moveTowards(distance, pair.endPoint);
            return point;
        }
        final Vector2 point = new Vector2(pair.endPoint);
        point.moveTowards(distance, pair.startPoint);
        return point;
    }

    public final float totalLength() {
        if (this.segmentsByLength.isEmpty()) {
            return 0.0f;
        }
        return this.segmentsByLength.lastKey() + this.segmentsByLength.lastEntry().getValue().length;
    }

    /**
     * The key is taken before the put, so it is the length covered before this segment; a
     * zero-length segment is replaced in the map by the next one, which gets the same key, while
     * segments keeps both.
     */
    public final void addSegment(final Segment segment) {
        this.segments.add(segment);
        this.segmentsByLength.put(this.totalLength(), segment);
    }

    /**
     * Needs at least two points; with fewer, no pairs form and no segments are added. turn
     * compares the next piece's angle with the current piece's angle taken from its end back to
     * its start, and corners where it is near 0 or near 180 are not rounded, nor is the last
     * piece's end.
     */
    public final void buildSegments(final ArrayList list) {
        int i = 0;
        this.looping = true;
        final ArrayList<SegmentPair> pairs = new ArrayList<SegmentPair>();
        while (i < list.size() - 1) {
            pairs.add(new SegmentPair((Vector2) list.get(i), (Vector2) list.get(i + 1)));
            ++i;
        }
        // The cut made at the previous rounded corner, passed to nudge for the start of the next
        // piece and reset to 0 after a piece is added without rounding.
        float radius = 0.0f;
        int index = 0;
        while (index < pairs.size()) {
            final SegmentPair pair = pairs.get(index);
            ++index;
            SegmentPair next;
            float turn;
            if (index < pairs.size()) {
                next = pairs.get(index);
                turn = Vector2.angleBetween(next.startPoint, next.endPoint) - Vector2.angleBetween(pair.endPoint, pair.startPoint);
            }
            else {
                next = null;
                turn = 0.0f;
            }
            if (next == null || ViewUtils.isNearZero(180.0f - Math.abs(turn))
            		|| ViewUtils.isNearZero(turn) || !this.looping) {
                final SegmentPair straight = pair.clone();
                straight.nudge(radius, 0.0f);
                this.addSegment(new Segment(straight));
                radius = 0.0f;
            }
            else {
                // round the corner with an arc between the two segments
                final float cornerRadius = Math.min(450.0f, Math.min(pair.startPoint.distanceTo(pair.endPoint), next.startPoint.distanceTo(next.endPoint)) * 0.5f);
                final SegmentPair shortened = pair.clone();
                shortened.nudge(radius, cornerRadius);
                this.addSegment(new Segment(shortened));
                final Vector2 arcStart = pointAlong(pair, cornerRadius, false);
                final Vector2 arcEnd = pointAlong(next, cornerRadius, true);
                // Each normal is a line through an arc end, turned 90 degrees about that end so it
                // stands perpendicular to its piece there; the point where the two normals cross
                // becomes the arc's pivot.
                final SegmentPair normal = new SegmentPair(pointAlong(pair, cornerRadius, false), pair.endPoint);
                final Vector2 endPoint = normal.endPoint;
                final Vector2 startPoint = normal.startPoint;
                endPoint.subtract(startPoint);
                endPoint.rotate(90.0f);
                endPoint.add(startPoint);
                final SegmentPair nextNormal = new SegmentPair(pointAlong(next, cornerRadius, true), next.startPoint);
                final Vector2 nextEndPoint = nextNormal.endPoint;
                final Vector2 nextStartPoint = nextNormal.startPoint;
                nextEndPoint.subtract(nextStartPoint);
                nextEndPoint.rotate(90.0f);
                nextEndPoint.add(nextStartPoint);
                this.addSegment(new Segment(arcStart, arcEnd, normal.intersect(nextNormal.startPoint, nextNormal.endPoint, false)));
                radius = cornerRadius;
            }
        }
    }

    public final class Segment {
        public boolean isArc;
        public Vector2 start;
        public Vector2 end;
        public Vector2 pivot;
        public boolean clockwise;
        public float sweep;
        public Vector2 point;
        public Vector2 tangent;
        public float length;
        public float startAngle;

        /**
         * Builds an arc from the point from to the point to, turning about pivot (from when null).
         */
        public Segment(final Vector2 from, final Vector2 to, final Vector2 pivot) {
            super();
            this.isArc = false;
            this.start = new Vector2();
            this.end = new Vector2();
            this.pivot = new Vector2();
            this.clockwise = true;
            this.point = new Vector2();
            this.tangent = new Vector2();
            this.start.set(from);
            this.end.set(to);
            this.pivot.set((pivot == null) ? from : pivot);
            this.isArc = true;
            final float startAngle = Vector2.angleBetween(this.pivot, this.start);
            final float endAngle = Vector2.angleBetween(this.pivot, this.end);
            float sweep;
            if (endAngle < startAngle) {
                sweep = endAngle + 360.0f;
            }
            else {
                sweep = endAngle;
            }
            sweep -= startAngle;
            // Example: start angle 350 and end angle 20 give a sweep of 380 - 350 = 30, so
            // clockwise is true and sweep is 30; start 10 and end 300 give 290, so clockwise is
            // false and sweep is 360 - 290 = 70. A sweep of exactly 180 becomes 0.
            this.clockwise = (sweep < 180.0f);
            float shortSweep = sweep;
            if (!this.clockwise) {
                shortSweep = 360.0f - sweep;
            }
            this.sweep = Math.abs(shortSweep) % 180.0f;
            this.updateLength();
        }

        public Segment(final SegmentPair segmentPair) {
            super();
            this.isArc = false;
            this.start = new Vector2();
            this.end = new Vector2();
            this.pivot = new Vector2();
            this.clockwise = true;
            this.point = new Vector2();
            this.tangent = new Vector2();
            this.start.set(segmentPair.startPoint);
            this.end.set(segmentPair.endPoint);
            this.updateLength();
            this.startAngle = Vector2.angleBetween(this.start, this.end);
        }

        /**
         * Arc length is 2πr times the swept fraction of a full turn, with r the pivot-to-start
         * distance: r 100 and sweep 90 give about 157.08.
         */
        public final void updateLength() {
            if (this.isArc) {
                this.length = 2.0f * this.pivot.distanceTo(this.start) * 3.1415927f * (this.sweep / 360.0f);
                return;
            }
            this.length = this.start.distanceTo(this.end);
        }
    }
}
