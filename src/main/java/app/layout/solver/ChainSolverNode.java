package app.layout.solver;

import bodies.Fixture;

import collision.Contact;
import collision.ContactId;
import collision.Solution;

import geometry.Rotation;
import geometry.Transform;
import geometry.Vec2;

import shapes.CircleShape;

import support.SolverContext;

/**
 * Circle-to-circle pair that yields at most one contact.
 */
public final class ChainSolverNode extends SolverNode
{
    public ChainSolverNode(SolverContext solverContext)
    {
        super(solverContext);
    }

    @Override
    public final void solve(Solution solution, Transform transformA, Transform transformB)
    {
        CircleShape circleA = (CircleShape) source.shape;
        CircleShape circleB = (CircleShape) target.shape;
        // Cleared first, so a separated pair reports no contacts.
        solution.count = 0;
        Vec2 centerA = circleA.center;
        Vec2 centerB = circleB.center;
        // Circle centres in world coordinates
        Rotation rotationA = transformA.rotation;
        float ax = rotationA.cos * centerA.x - rotationA.sin * centerA.y + transformA.position.x;
        float ay = rotationA.cos * centerA.y + rotationA.sin * centerA.x + transformA.position.y;
        Rotation rotationB = transformB.rotation;
        float bx = rotationB.cos * centerB.x - rotationB.sin * centerB.y + transformB.position.x;
        float by = rotationB.cos * centerB.y + rotationB.sin * centerB.x + transformB.position.y;
        float dx = bx - ax;
        float dy = by - ay;
        // Squared distances are compared, so no square root is needed. Touching includes equality:
        // radii 1 and 2 with centres 3 apart give 9 <= 9, a contact.
        float radius = circleA.radius + circleB.radius;
        if (!(dy * dy + dx * dx > radius * radius)) {
            solution.state = 1;
            Vec2 point = solution.point;
            // Local centres are stored, not the world positions above. A single contact gets an
            // all-zero id.
            point.x = centerA.x;
            point.y = centerA.y;
            solution.buffer.clear();
            solution.count = 1;
            Vec2 contactPoint = solution.contacts[0].point;
            contactPoint.x = centerB.x;
            contactPoint.y = centerB.y;
            ContactId id = solution.contacts[0].id;
            id.indexA = 0;
            id.indexB = 0;
            id.typeA = 0;
            id.typeB = 0;
        }
    }
}
