/*
 * Contact node for an edge against a polygon. evaluate casts the source shape to EdgeShape and the
 * target shape to PolygonShape, then hands both, with their transforms, to the pool's collision
 * routine to fill the manifold.
 */
package app.layout.solver;

import org.jbox2d.dynamics.Fixture;

import org.jbox2d.collision.Manifold;

import org.jbox2d.common.Transform;

import org.jbox2d.collision.shapes.EdgeShape;
import org.jbox2d.collision.shapes.PolygonShape;

import org.jbox2d.pooling.IWorldPool;

public final class EdgeAndPolygonContact extends SolverNode
{

    public EdgeAndPolygonContact(IWorldPool solverContext)
    {
        super(solverContext);
    }

    @Override
    public final void reset(Fixture fixtureA, int indexA, Fixture fixtureB, int indexB)
    {
        // Only delegates to SolverNode.reset.
        super.reset(fixtureA, indexA, fixtureB, indexB);
    }

    @Override
    public final void evaluate(Manifold solution, Transform transformA, Transform transformB)
    {
        // A source that is not an edge or a target that is not a polygon throws
        // ClassCastException.
        system.getCollision().collideEdgeAndPolygon(
                solution,
                (EdgeShape) source.m_shape,
                transformA,
                (PolygonShape) target.m_shape,
                transformB);
    }
}
