package animation;

import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;

/**
 * Collision shape for one view: a fixed base outline, a world outline rebuilt from it with the
 * view's scale, rotation and center, and a bounds quad used as a quick first test.
 */
public final class ViewCollider {

    // The view which this ViewCollider tracks.
    public View view;

    // The outline of this ViewCollider in world space.
    public Vector2[] worldOutline;

    // The initial outline of the view which
    // this ViewCollider tracks. Changes to that
    // view are tracked via a transform applied
    // to this fixed initial outline, which gives
    // the vertices of worldOutline.
    public Vector2[] baseOutline;

    // This ViewCollider's bounding box in
    // world space.
    public Quad bounds;

    // This ViewCollider's base bounding box,
    // sized like its view.
    public Quad baseBounds;

    public float angularVelocity;
    public Vector2 displacement;

    public Vector2 impulse;

    public float restitution;
    public float density;

    // Position, rotation and scale of the tracked view.
    public Transform transform;

    // Set when the view's tag contains "use_gravity=true".
    public boolean useGravity;

    public boolean fixed;

    // Whether this ViewCollider is circular.
    public boolean isCircle;

    // Whether this ViewCollider is convex.
    public boolean convex;

    // Whether this ViewCollider is a blocker.
    public boolean blocker;

    public boolean dirty;

    // Name used by toString for views which
    // do not have ids.
    public String tag = "";

    public Vector2 vertexCache;

    /**
     * Center of the view, refreshed by syncTransform and then copied into transform.position.
     */
    public Vector2 position;
    /**
     * Scale factors of the view, refreshed by syncTransform and then copied into transform.scale.
     */
    public Vector2 scale;

    /**
     * Reads flags from the view's tag text: "blocker=false", "use_gravity=true", and
     * "shape=circle" or "shape=bitmap" to choose the outline. Any other tag gives the four-corner
     * rectangle.
     */
    public ViewCollider(View view) {
        vertexCache = new Vector2();
        displacement = new Vector2();
        impulse = new Vector2();

        angularVelocity = 0;

        restitution = 0;
        density = 0;
        fixed = false;
        transform = new Transform();
        bounds = new Quad();
        useGravity = false;

        baseBounds = new Quad();

        isCircle = false;

        // compute initial collider properties
        position = new Vector2();
        scale = new Vector2();

        this.view = view;

        // Blocker defaults to true. Only the tag text "blocker=false" turns it off.
        blocker = !ViewUtils.getTagString(this.view).contains("blocker=false");
        useGravity = ViewUtils.getTagString(this.view).contains("use_gravity=true");
        // Must run before updateBounds and updateOutline below, because both read transform.
        syncTransform();

        baseBounds = new Quad(ViewUtils.getViewWidth(view), ViewUtils.getViewHeight(view));
        updateBounds();

        /**
         * Adds four rect-bounding vertices by default.
         */

        Quad rect = new Quad(ViewUtils.getViewWidth(view), ViewUtils.getViewHeight(view));

        // get the vertices of this view.
        if (ViewUtils.getTagString(view).contains("shape=circle")) {
            // A circle is approximated by an octagon. The four axis points sit on the rect edges,
            // and the four diagonal points are offset 0.75 of the half-height on both axes. For a
            // view 80 high, that gives diagonal offsets of 30.
            isCircle = true;
            // Vertices go around the rim in order, so consecutive entries form the octagon's
            // edges.
            Vector2[] octagonVertices = new Vector2[8];
            for (int a = 0; a < 8; a++) {
                octagonVertices[a] = new Vector2();
            }

            // offset of the diagonal vertices from the center.
            float diagonalOffset = 0.75f * (rect.maxY - rect.centerY);

            octagonVertices[0].posX = rect.centerX;
            octagonVertices[0].posY = rect.maxY;

            octagonVertices[1].posX = rect.centerX + diagonalOffset;
            octagonVertices[1].posY = rect.centerY + diagonalOffset;

            // right
            octagonVertices[2].posX = rect.maxX;
            octagonVertices[2].posY = rect.centerY;

            octagonVertices[3].posX = rect.centerX + diagonalOffset;
            octagonVertices[3].posY = rect.centerY - diagonalOffset;

            // bottom
            octagonVertices[4].posX = rect.centerX;
            octagonVertices[4].posY = rect.minY;

            octagonVertices[5].posX = rect.centerX - diagonalOffset;
            octagonVertices[5].posY = rect.centerY - diagonalOffset;

            // left
            octagonVertices[6].posX = rect.minX;
            octagonVertices[6].posY = rect.centerY;

            octagonVertices[7].posX = rect.centerX - diagonalOffset;
            octagonVertices[7].posY = rect.centerY + diagonalOffset;

            baseOutline = octagonVertices;
        }
        else {
            if (ViewUtils.getTagString(view).contains("shape=bitmap")) {
                OutlineTracer tracer = new OutlineTracer();
                // The cast throws ClassCastException if a view tagged "shape=bitmap" is not an
                // ImageView.
                baseOutline = tracer.traceOutline((ImageView) view);
            }
            else {
                // generate local vertices in clockwise order.
                baseOutline = new Vector2[] {
                        rect.topLeft, rect.topRight,
                        rect.bottomRight, rect.bottomLeft,
                };
            }
        }

        // create a separate list of vertices
        // for the world-coordinates.

        Vector2[] worldVertices = new Vector2[baseOutline.length];
        // These are new Vector2 objects, so updateOutline can overwrite them without altering
        // baseOutline.
        for (int a = 0; a < baseOutline.length; a++) {
            worldVertices[a] = new Vector2(baseOutline[a]);
        }
        worldOutline = worldVertices;

        // update current outline based on transform properties.
        updateOutline();

        // Check if the polygon is convex: the third vertex after each
        // edge must always lie on the same side of that edge.
        // Outlines with fewer than three vertices count as not convex.
        boolean isConvex = false;
        if (worldOutline.length >= 3) {
            isConvex = true;
            // Sign taken from the first edge. Every later edge must not show the opposite sign.
            int firstSide = 0;
            for (int c = 0; c < worldOutline.length; c++) {
                Vector2 P1 = worldOutline[c];
                Vector2 P2 = worldOutline[(c + 1) % worldOutline.length];

                Vector2 E1 = GeometryUtils.tmpPoint;
                float edgeX = P2.posX - P1.posX;
                E1.posX = edgeX;
                float edgeY = P2.posY - P1.posY;
                E1.posY = edgeY;

                // Pick a third point P on this polygon that is not on this edge.
                Vector2 P3 = worldOutline[(c + 2) % worldOutline.length];

                if (c == 0) {
                    float cross = P3.posX * edgeY - P3.posY * edgeX;
                    // This equals minus the cross product of the edge with (P3 - P1). For edge
                    // (10, 0) and P3 - P1 = (0, 5), it is -50. The int cast turns values between
                    // -1 and 1 into 0, which never counts as a sign change.
                    firstSide = (int) (edgeX * P1.posY + cross - edgeY * P1.posX);
                }
                else {
                    float cross = P3.posX * edgeY - P3.posY * edgeX;
                    int edgeSide = (int) (edgeX * P1.posY + cross - edgeY * P1.posX);
                    if ((edgeSide > 0 && firstSide < 0) || (edgeSide < 0 && firstSide > 0)) {
                        // concave
                        isConvex = false;
                        break;
                    }
                }
            }
        }
        // Decided once, at construction. Later scaling, rotation and translation do not change it.
        convex = isConvex;
    }

    /**
     * position is the view's center, rotation is the view's rotation in degrees, and scale holds
     * the view's scale factors.
     */
    public final class Transform {
        public Vector2 position;
        public float rotation;
        public Vector2 scale;

        public Transform() {
            position = new Vector2();
            rotation = 0;
            scale = new Vector2();
        }
    }

    //region Geometry

    public final void syncTransform() {
        Transform transform = this.transform;
        View view = this.view;

        Vector2 pos = this.position;
        ViewUtils.fillCenterPoint(view, pos);

        float rotation = view.getRotation();

        Vector2 scale = this.scale;
        scale.posX = view.getScaleX();
        scale.posY = view.getScaleY();

        Vector2 position = transform.position;
        position.posX = pos.posX;
        position.posY = pos.posY;
        transform.rotation = rotation;
        Vector2 transformScale = transform.scale;
        transformScale.posX = scale.posX;
        transformScale.posY = scale.posY;
    }

    /**
     * Writes a separation vector into result and returns true, or returns false when there is
     * nothing to separate. The result is left untouched when false.
     */
    public final boolean computeSeparation(ViewCollider other, Vector2 result) {
        if (isCircle && other.isCircle) {
            final float R = ViewUtils.pointDistance(bounds.center(),
                    other.bounds.center());
            final float r1 = 0.5f * (bounds.maxX - bounds.minX);
            final float r2 = 0.5f * (other.bounds.maxX - other.bounds.minX);

            // Half the overlap depth. Radii 30 and 20 with centers 40 apart give 0.5 * (50 - 40) =
            // 5.
            final float MTV = 0.5f * (r1 + r2 - R);
            if (MTV <= 0) return false;

            // Direction runs from this center toward the other's center.
            Vector2 otherCenter = other.bounds.center();
            result.posX = otherCenter.posX;
            result.posY = otherCenter.posY;
            result.subtract(bounds.center());
            result.normalize();
            result.scale(MTV);
            return true;
        } else if (convex) {
            Vector2[] pathsA = worldOutline;
            Vector2[] pathsB = other.worldOutline;

            GeometryUtils.PointPathBuffer savedOutlineA = GeometryUtils.savedPathA;
            GeometryUtils.PointPathBuffer savedOutlineB = GeometryUtils.savedPathB;

            // Saved here and restored after the search, so this branch hands back the outlines as
            // they were saved.
            savedOutlineA.save(pathsA);
            savedOutlineB.save(pathsB);

            float theta = 0;

            // Compute the angle for which we need to translate the convex hull to make
            // the convex hulls touch with the smallest amount of distance, and
            // note the translation amount.
            float thetaForMinDistance = 0;
            float shortestDistance = Float.POSITIVE_INFINITY;
            for (int i = 0; i < pathsA.length; i++) {
                Vector2 p1 = pathsA[i];
                Vector2 p2 = pathsA[(i + 1) % pathsA.length];

                // get the shortest distance between the two convex hulls.
                // do this by "cutting along" the convex hull's line,
                // and getting the closest separated point along the line
                // on each of the hulls. The distance between these
                // is the shortest distance.
                {
                    Vector2 lineSegmentPoint1 = GeometryUtils.tmpVectorB;
                    lineSegmentPoint1.set(p1);

                    float theta0 = Vector2.angleBetween(p1, p2);

                    float distance = GeometryUtils.polygonGap(pathsA, pathsB, lineSegmentPoint1, -theta0);
                    // polygonGap leaves both outlines turned, so theta0 is this edge's angle from the
                    // previous edge and the running sum is this edge's own angle: a box's edges give
                    // theta0 0, 90, 90, 90 and theta 0, 90, 180, 270.
                    theta = theta + theta0;
                    theta %= 360;

                    if (distance < shortestDistance) {
                        shortestDistance = distance;
                        thetaForMinDistance = theta;
                    }
                }
            }

            savedOutlineA.restore(pathsA);
            savedOutlineB.restore(pathsB);

            // A gap that is never found, or is exactly zero, reports no separation.
            if (shortestDistance == Float.POSITIVE_INFINITY || shortestDistance == 0) {
                return false;
            }

            // A vector of length shortestDistance along -Y, such as (0, -4) for a gap of 4, turned
            // to the chosen angle.
            result.posX = 0;
            result.posY = -shortestDistance;
            result.rotate(thetaForMinDistance);
            return true;
        } else {
            // Only edge pairs that cross are considered. Each one is measured using the single
            // edge of this outline against the whole other outline.
            Vector2[] pathsA = worldOutline;
            Vector2[] pathsB = other.worldOutline;

            GeometryUtils.PointPathBuffer savedOutlineA = GeometryUtils.savedPathA;
            GeometryUtils.PointPathBuffer savedOutlineB = GeometryUtils.savedPathB;
            savedOutlineA.save(pathsA);
            savedOutlineB.save(pathsB);

            float thetaForMinDistance = 0;
            float shortestDistance = Float.POSITIVE_INFINITY;

            // Compute the angle for which we need to translate the convex hull to make
            // the convex hulls touch with the smallest amount of distance, and
            // note the translation amount.
            for (int i = 0; i < pathsA.length; i++) {
                // Restored at the start of every edge, so each search starts from the saved
                // outlines.
                savedOutlineA.restore(pathsA);
                savedOutlineB.restore(pathsB);

                Vector2 p1 = pathsA[i];
                Vector2 p2 = pathsA[(i + 1) % pathsA.length];

                for (int i0 = 0; i0 < pathsB.length; i0++) {
                    Vector2 p3 = pathsB[i0];
                    Vector2 p4 = pathsB[(i0 + 1) % pathsB.length];

                    float thetaToPerpendicularToIntersectionLine = 0;

                    boolean isIntersecting = GeometryUtils.segmentsIntersect(
                            p1, p2, p3, p4);
                    if (isIntersecting) {
                        // get the shortest distance between the two hulls.
                        // do this by "cutting along" the intersecting edge,
                        // and getting the closest separated point along the line
                        // on each of the hulls. The distance between these
                        // is the shortest distance.
                        {
                            Vector2 lineSegmentPoint1 = GeometryUtils.tmpVectorB;
                            lineSegmentPoint1.posX = p1.posX;
                            lineSegmentPoint1.posY = p1.posY;

                            float theta = Vector2.angleBetween(p1, p2);
                            // Here the angle is the edge's own angle, not a running sum.
                            thetaToPerpendicularToIntersectionLine = theta;

                            // Only the first two entries are filled: the edge p1-p2.
                            Vector2[] bothPolygons = GeometryUtils.tmpPoints;
                            bothPolygons[0].posX = p1.posX;
                            bothPolygons[0].posY = p1.posY;
                            bothPolygons[1].posX = p2.posX;
                            bothPolygons[1].posY = p2.posY;

                            float distance = GeometryUtils.polygonGap(
                                    bothPolygons, pathsB, lineSegmentPoint1, -theta);

                            if (distance < shortestDistance) {
                                shortestDistance = distance;
                                thetaForMinDistance = thetaToPerpendicularToIntersectionLine;
                            }
                        }
                        savedOutlineB.restore(pathsB);
                    }
                }
            }

            savedOutlineA.restore(pathsA);
            savedOutlineB.restore(pathsB);

            if (shortestDistance == Float.POSITIVE_INFINITY || shortestDistance == 0) {
                return false;
            }

            result.posX = 0;
            result.posY = -shortestDistance;
            result.rotate(thetaForMinDistance);
            return true;
        }
    }

    public final boolean isActive() {
        return blocker || fixed;
    }

    /**
     * Transforms the ViewCollider based on its transform's current values.
     */

    public final void updateOutline() {
        // get base vertex values
        Vector2[] localOutline = baseOutline;
        Vector2[] outline = worldOutline;
        Vector2 outlineOrigin = Vector2.ZERO;

        // make world outline from local outline to preserve data integrity
        // before updating world outline with transforms.
        if (localOutline.length == outline.length) {
            for (int a = 0; a < localOutline.length; a++) {
                Vector2 outlineVertex = outline[a];
                Vector2 localOutlineVertex = localOutline[a];
                outlineVertex.set(localOutlineVertex);
            }
        }

        // apply scale
        {
            Vector2[] shapes1 = GeometryUtils.pathsA;

            Vector2 scaleVector = transform.scale;
            Vector2 scalePoint = outlineOrigin;

            // scale shapes
            for (Vector2 v : outline) {
                v.scaleRelativeTo(scaleVector, scalePoint);
            }
        }

        // apply rotation
        {
            Vector2[] shapes1 = outline;

            float rotation = transform.rotation;
            Vector2 origin = outlineOrigin;

            Vector2.rotatePoints(origin, rotation, shapes1);
        }

        // apply translation
        {
            Vector2[] shapes1 = outline;

            Vector2 translateVector = transform.position;
            float translationAmountX = translateVector.posX;
            float translationAmountY = translateVector.posY;

            for (Vector2 v : shapes1) {
                v.translate(translationAmountX, translationAmountY);
            }
        }
    }

    /**
     * Recomputes the world-space bounds from the base bounds
     * and the transform's current values.
     */

    public final void updateBounds() {
        // initialize bounds in local coordinates
        Quad r = bounds;
        Quad rt = baseBounds;

        // Every field is copied, so nothing from the previous call carries over.
        r.topLeft.set(rt.topLeft);
        r.topRight.set(rt.topRight);
        r.bottomRight.set(rt.bottomRight);
        r.bottomLeft.set(rt.bottomLeft);
        r.minX = rt.minX;
        r.maxY = rt.maxY;
        r.maxX = rt.maxX;
        r.minY = rt.minY;
        r.centerX = rt.centerX;
        r.centerY = rt.centerY;

        // apply rotation
        {
            Quad rotatedBounds = r;
            float rotation = transform.rotation;

            // rotate around the center of the bounds.
            Vector2 boundsCenter = r.center();

            rotatedBounds.transform(rotation, boundsCenter);
        }

        // apply scale
        {
            Vector2 scaleVector = transform.scale;

            Vector2 scalePoint = r.center();

            // scale shapes
            r.topLeft.scaleRelativeTo(scaleVector, scalePoint);
            r.topRight.scaleRelativeTo(scaleVector, scalePoint);
            r.bottomRight.scaleRelativeTo(scaleVector, scalePoint);
            r.bottomLeft.scaleRelativeTo(scaleVector, scalePoint);

            r.updateBounds();
        }

        // apply translation
        {
            Vector2 translateVector = transform.position;
            float translationAmountX = translateVector.posX;
            float translationAmountY = translateVector.posY;

            r.topLeft.translate(translationAmountX, translationAmountY);
            r.topRight.translate(translationAmountX, translationAmountY);
            r.bottomRight.translate(translationAmountX, translationAmountY);
            r.bottomLeft.translate(translationAmountX, translationAmountY);

            r.updateBounds();
        }
    }

    //endregion

    public final boolean overlaps(ViewCollider other) {
        // A view never overlaps itself. Two distinct views are tested even when both have no id.
        if (view == other.view) {
            return false;
        }

        // No overlap if the bounds tracking rectangles don't intersect.

        if (bounds.maxX < other.bounds.minX ||
                other.bounds.maxX < bounds.minX ||
                bounds.maxY < other.bounds.minY ||
                other.bounds.maxY < bounds.minY) {
            return false;
        }

        // Shared scratch arrays, filled with references to the bounds corners. They need at least
        // four slots.
        Vector2[] shapes1 = GeometryUtils.pathsA;
        shapes1[0] = bounds.topLeft;
        shapes1[1] = bounds.topRight;
        shapes1[2] = bounds.bottomRight;
        shapes1[3] = bounds.bottomLeft;
        Vector2[] shapes2 = GeometryUtils.pathsB;
        shapes2[0] = other.bounds.topLeft;
        shapes2[1] = other.bounds.topRight;
        shapes2[2] = other.bounds.bottomRight;
        shapes2[3] = other.bounds.bottomLeft;

        if (GeometryUtils.separatingAxisFound(shapes1, shapes2)) {
            return false;
        }

        if (GeometryUtils.separatingAxisFound(shapes2, shapes1)) {
            return false;
        }

        if (isCircle && other.isCircle) {
            // Uses a strict comparison, so circles that only touch do not overlap.
            return ViewUtils.pointDistance(bounds.center(), other.bounds.center()) <
                    (bounds.maxX - bounds.minX) * 0.5f + (other.bounds.maxX - other.bounds.minX) * 0.5f;
        } else if (convex && other.convex) {
            Vector2[] polygonA = worldOutline;
            Vector2[] polygonB = other.worldOutline;

            // apply SAT to current collider...
            if (GeometryUtils.separatingAxisFound(polygonA, polygonB)) {
                return false;
            }

            // ...and also the same for the other collider.
            if (GeometryUtils.separatingAxisFound(polygonB, polygonA)) {
                return false;
            }

            return true;
        } else {
            // Compute using a slow pairwise edge intersection test
            Vector2[] pathsA = worldOutline;
            Vector2[] pathsB = other.worldOutline;

            for (int i = 0; i < pathsA.length; i++) {
                Vector2 p1 = pathsA[i];
                Vector2 p2 = pathsA[(i + 1) % pathsA.length];

                for (int i0 = 0; i0 < pathsB.length; i0++) {
                    Vector2 p3 = pathsB[i0];
                    Vector2 p4 = pathsB[(i0 + 1) % pathsB.length];

                    if (GeometryUtils.segmentsIntersect(p1, p2, p3, p4)) {
                        return true;
                    }
                }
            }

            return false;
        }
    }

    /**
     * Returns some string which the user can use to identify
     * and distinguish this object's view from other ones..
     */
    @Override
    public final String toString() {
        // show center of bounds for reasons of uniqueness.
        String info = " " + bounds.center().toString();

        // Views without an id use the tag, or "no-id".
        if (view.getId() == View.NO_ID) {
            if (tag.length() != 0) {
                return tag + info;
            }
            return "no-id" + info;
        }

        // find the system-level unique identifier for this view.
        try {
            int id = view.getId();
            String ids = view.getResources().getResourceName(id);
            // Keeps the entry name after the last "/", so "pkg:id/start" gives "start".
            return ids.substring(ids.lastIndexOf("/") + 1) + info;
        } catch (Resources.NotFoundException e) {
            ViewUtils.logMessage("something");

            if (tag.length() != 0) {
                return tag + info;
            }
            return "no-id" + info;
        }
    }
}
