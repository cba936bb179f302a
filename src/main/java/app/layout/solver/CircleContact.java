/*
 * Tests two circle fixtures for overlap. evaluate moves both local centres into world space with
 * each body's transform and compares the squared distance with the squared radius sum. On overlap
 * it writes a one-point CIRCLES manifold in local coordinates; otherwise the manifold keeps zero
 * points.
 */
package app.layout.solver;

import org.jbox2d.collision.ContactID;
import org.jbox2d.collision.Manifold;

import org.jbox2d.collision.shapes.CircleShape;

import org.jbox2d.common.Rot;
import org.jbox2d.common.Transform;
import org.jbox2d.common.Vec2;

import org.jbox2d.pooling.IWorldPool;

public final class CircleContact extends SolverNode
{
    public CircleContact(IWorldPool solverContext)
    {
        super(solverContext);
    }

    @Override
    public final void evaluate(Manifold solution, Transform transformA, Transform transformB)
    {
        CircleShape circleA = (CircleShape) source.m_shape;
        CircleShape circleB = (CircleShape) target.m_shape;
        // Cleared first, so a separated pair leaves an empty manifold.
        solution.pointCount = 0;
        Vec2 centerA = circleA.m_p;
        Vec2 centerB = circleB.m_p;
        // Circle centres in world coordinates
        Rot rotationA = transformA.q;
        // Each centre is rotated by the cosine/sine pair, then translated: a local (1,0) under a
        // 90° rotation at (2,3) lands at (2,4).
        float ax = rotationA.c * centerA.x - rotationA.s * centerA.y + transformA.p.x;
        float ay = rotationA.c * centerA.y + rotationA.s * centerA.x + transformA.p.y;
        Rot rotationB = transformB.q;
        float bx = rotationB.c * centerB.x - rotationB.s * centerB.y + transformB.p.x;
        float by = rotationB.c * centerB.y + rotationB.s * centerB.x + transformB.p.y;
        float dx = bx - ax;
        float dy = by - ay;
        float radius = circleA.m_radius + circleB.m_radius;
        // Comparing squares avoids a square root, and exact touching counts as contact: radii 1
        // and 2 with centres 3 apart give 9 > 9, which is false, so a point is written.
        if (!(dy * dy + dx * dx > radius * radius)) {
            solution.type = Manifold.ManifoldType.CIRCLES;
            Vec2 point = solution.localPoint;
            point.x = centerA.x;
            point.y = centerA.y;
            solution.localNormal.setZero();
            solution.pointCount = 1;
            Vec2 contactPoint = solution.points[0].localPoint;
            contactPoint.x = centerB.x;
            contactPoint.y = centerB.y;
            ContactID id = solution.points[0].id;
            id.indexA = 0;
            id.indexB = 0;
            id.typeA = 0;
            id.typeB = 0;
        }
    }
}
