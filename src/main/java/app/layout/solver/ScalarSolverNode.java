package app.layout.solver;

import bodies.Fixture;

import collision.Solution;

import geometry.Transform;

import shapes.EdgeShape;
import shapes.PolygonShape;
import shapes.Shape;

import support.SolverContext;

import system.LinearSystem;

/**
 * Pairs one edge of the source shape, picked by sourceIndex, with a polygon target.
 */
public final class ScalarSolverNode extends SolverNode
{
    public final EdgeShape edge = new EdgeShape();

    public ScalarSolverNode(SolverContext solverContext)
    {
        super(solverContext);
    }

    @Override
    public final void reset(Fixture fixtureA, int indexA, Fixture fixtureB, int indexB)
    {
        super.reset(fixtureA, indexA, fixtureB, indexB);
    }

    /**
     * The edge is rebuilt into the reused field on every solve. The target shape must be a
     * PolygonShape or the cast fails.
     */
    @Override
    public final void solve(Solution solution, Transform transformA, Transform transformB)
    {
        ((Shape) source.shape).computeEdge(edge, sourceIndex);
        ((LinearSystem) system).solver.addEdgePolygon(
                solution,
                edge,
                transformA,
                (PolygonShape) target.shape,
                transformB);
    }
}
