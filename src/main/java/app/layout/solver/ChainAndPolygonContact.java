package app.layout.solver;

import org.jbox2d.dynamics.Fixture;

import org.jbox2d.collision.Manifold;

import org.jbox2d.common.Transform;

import org.jbox2d.collision.shapes.EdgeShape;
import org.jbox2d.collision.shapes.PolygonShape;
import org.jbox2d.collision.shapes.ChainShape;

import org.jbox2d.pooling.IWorldPool;

/**
 * Pairs one edge of the source shape, picked by sourceIndex, with a polygon target.
 */
public final class ChainAndPolygonContact extends SolverNode
{
    public final EdgeShape edge = new EdgeShape();

    public ChainAndPolygonContact(IWorldPool solverContext)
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
     * be a PolygonShape or the cast fails.
     */
    @Override
    public final void evaluate(Manifold solution, Transform transformA, Transform transformB)
    {
        ((ChainShape) source.m_shape).getChildEdge(edge, sourceIndex);
        system.getCollision().collideEdgeAndPolygon(
                solution,
                edge,
                transformA,
                (PolygonShape) target.m_shape,
                transformB);
    }
}
