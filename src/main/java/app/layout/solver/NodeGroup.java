/*
 * Pairs a stack of solver nodes with a changed flag.
 */
package app.layout.solver;

import org.jbox2d.pooling.IDynamicStack;

public final class NodeGroup
{
    public IDynamicStack<SolverNode> nodes;
    public boolean changed;
}
