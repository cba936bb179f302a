package app.layout.solver;

import org.jbox2d.dynamics.Fixture;

import org.jbox2d.collision.Manifold;

import org.jbox2d.common.Transform;

import org.jbox2d.collision.shapes.CircleShape;
import org.jbox2d.collision.shapes.EdgeShape;
import org.jbox2d.collision.shapes.ChainShape;

import org.jbox2d.pooling.IWorldPool;

/**
 * Pairs one edge of the source shape, picked by sourceIndex, with a circle target.
 */
public final class ChainAndCircleContact extends SolverNode
{
    public final EdgeShape edge = new EdgeShape();

    public ChainAndCircleContact(IWorldPool solverContext)
    {
        super(solverContext);
    }

    @Override
    public final void reset(Fixture fixtureA, int indexA, Fixture fixtureB, int indexB)
    {
        super.reset(fixtureA, indexA, fixtureB, indexB);
    }

    /**
     * The edge is rebuilt into the reused field on every evaluate call. The target shape must
     * be a CircleShape or the cast fails.
     */
    @Override
    public final void evaluate(Manifold solution, Transform transformA, Transform transformB)
    {
        ((ChainShape) source.m_shape).getChildEdge(edge, sourceIndex);
        system.getCollision().collideEdgeAndCircle(
                solution,
                edge,
                transformA,
                (CircleShape) target.m_shape,
                transformB);
    }
}
