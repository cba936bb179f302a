package app.layout.solver;

import support.NodeList;

/**
 * Plain holder: nodes stays null and changed false until set.
 */
public final class NodeGroup
{
    public NodeList<SolverNode> nodes;
    public boolean changed;
}
