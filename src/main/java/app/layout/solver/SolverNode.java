package app.layout.solver;

import bodies.Body;
import bodies.Fixture;

import callbacks.UpdateListener;

import collision.Contact;
import collision.ContactId;
import collision.Solution;

import geometry.Geometry;
import geometry.Transform;

import pools.Pool;

import support.SolverContext;

/**
 * Base for a fixture pair. update() keeps the previous solution, solves anew, and reports start,
 * end and ongoing contact.
 */
public abstract class SolverNode
{
    public int sourceIndex;
    public int targetIndex;
    public SolverNode leftNode;
    public SolverNode rightNode;
    public final SolverContext system;
    public float ratio;
    public float length;
    public float offset;
    public Fixture target = null;
    public Pool leftPool = null;
    public Pool rightPool = null;
    public int flags;
    public float minDimension;
    public final Solution solution = new Solution();
    public Fixture source = null;
    public final Solution newSolution;

    public SolverNode(SolverContext solverContext)
    {
        leftPool = new Pool(3);
        rightPool = new Pool(3);
        newSolution = new Solution();
        system = solverContext;
    }

    /**
     * Clears flags, links and both pools. Source and target must be non-null, since their weight
     * and dimension are read.
     */
    public void reset(Fixture fixtureA, int indexA, Fixture fixtureB, int indexB)
    {
        flags = 0;
        source = fixtureA;
        target = fixtureB;
        sourceIndex = indexA;
        targetIndex = indexB;
        newSolution.count = 0;
        leftNode = null;
        rightNode = null;
        Pool leftPool = this.leftPool;
        leftPool.head = null;
        leftPool.tail = null;
        leftPool.cursor = null;
        leftPool.data = null;
        Pool rightPool = this.rightPool;
        rightPool.head = null;
        rightPool.tail = null;
        rightPool.cursor = null;
        rightPool.data = null;
        offset = 0.0f;
        float dimensionA;
        float dimensionB;
        float dimension;
        float weight = source.weight * target.weight;
        float[] scratch = Geometry.scratch;
        // Geometric mean of the two weights: 4 and 9 give 6. A negative product gives NaN.
        length = (float) StrictMath.sqrt(weight);
        dimensionA = source.dimension;
        dimensionB = target.dimension;
        // Despite its name, minDimension holds the larger of the two dimensions.
        dimension = dimensionA > dimensionB ? dimensionA: dimensionB;
        minDimension = dimension;
    }

    public final void update(UpdateListener updateListener)
    {
        // newSolution is copied into solution first, so solution holds the previous result while
        // solve() overwrites newSolution.
        Solution solution = this.solution;
        Solution that = newSolution;
        for (int i = 0; i < that.count; i++) {
            Contact contact = solution.contacts[i];
            Contact contact2 = that.contacts[i];
            contact.point.set(contact2.point);
            contact.weightA = contact2.weightA;
            contact.weightB = contact2.weightB;
            contact.id.copyFrom(contact2.id);
        }
        solution.state = that.state;
        solution.buffer.copyFrom(that.buffer);
        solution.point.set(that.point);
        solution.count = that.count;
        // Bit 2 is set while the solution has contacts
        boolean wasTouching = ((flags |= 4) & 2) == 2;
        Body bodyA = source.body;
        Body bodyB = target.body;
        Transform transformA = bodyA.transform;
        Transform transformB = bodyB.transform;
        solve(newSolution, transformA, transformB);
        boolean touching = newSolution.count > 0;
        // Carry the weights of matching contacts over from the previous solution
        for (int i = 0; i < newSolution.count; i++) {
            Contact current = newSolution.contacts[i];
            // Weights start at zero; a contact whose id key matches a previous contact inherits
            // that contact's weights.
            current.weightA = 0.0f;
            current.weightB = 0.0f;
            ContactId id = current.id;
            for (int k = 0; k < solution.count; k++) {
                Contact previous = solution.contacts[k];
                if (previous.id.key() == id.key()) {
                    current.weightA = previous.weightA;
                    current.weightB = previous.weightB;
                    break;
                }
            }
        }
        // Both bodies are woken only when the touching state flips.
        if (touching != wasTouching) {
            bodyA.setAwake(true);
            bodyB.setAwake(true);
        }
        // Flag bit 2 is kept current even when no listener is given.
        if (touching) {
            flags |= 2;
        } else {
            flags &= ~2;
        }
        if (updateListener == null) {
            return;
        }
        // onAdd fires once when contact starts, onRemove once when it ends, onUpdate on every
        // update while touching.
        if (!wasTouching && touching) {
            updateListener.onAdd(this);
        }
        if (wasTouching && !touching) {
            updateListener.onRemove();
        }
        if (touching) {
            updateListener.onUpdate();
        }
    }

    public abstract void solve(Solution solution1, Transform transform1, Transform transform2);
}
