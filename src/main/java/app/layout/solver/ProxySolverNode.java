package app.layout.solver;

import bodies.Fixture;

import collision.Solution;

import geometry.Transform;

import shapes.EdgeShape;
import shapes.PolygonShape;

import support.SolverContext;

import system.LinearSystem;

/**
 * The source shape itself must be an EdgeShape and the target a PolygonShape. No edge is
 * extracted, so sourceIndex is not used here.
 */
public final class ProxySolverNode extends SolverNode
{

    public ProxySolverNode(SolverContext solverContext)
    {
        super(solverContext);
    }

    @Override
    public final void reset(Fixture fixtureA, int indexA, Fixture fixtureB, int indexB)
    {
        super.reset(fixtureA, indexA, fixtureB, indexB);
    }

    @Override
    public final void solve(Solution solution, Transform transformA, Transform transformB)
    {
        ((LinearSystem) system).solver.addEdgePolygon(
                solution,
                (EdgeShape) source.shape,
                transformA,
                (PolygonShape) target.shape,
                transformB);
    }
}
