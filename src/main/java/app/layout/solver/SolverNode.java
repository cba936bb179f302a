package app.layout.solver;

import org.jbox2d.callbacks.ContactListener;

import org.jbox2d.collision.ContactID;
import org.jbox2d.collision.Manifold;
import org.jbox2d.collision.ManifoldPoint;

import org.jbox2d.common.Transform;

import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.Fixture;
import org.jbox2d.dynamics.contacts.ContactEdge;

import org.jbox2d.pooling.IWorldPool;

/**
 * Base for a fixture pair. update() keeps the previous solution, solves anew, and reports start,
 * end and ongoing contact.
 */
public abstract class SolverNode extends org.jbox2d.dynamics.contacts.Contact
{
    public int sourceIndex;
    public int targetIndex;
    public SolverNode leftNode;
    public SolverNode rightNode;
    public final IWorldPool system;
    public float ratio;
    public float length;
    public float offset;
    public Fixture target = null;
    public ContactEdge leftPool = null;
    public ContactEdge rightPool = null;
    public int flags;
    public float minDimension;
    public final Manifold solution = new Manifold();
    public Fixture source = null;
    public final Manifold newSolution;

    public SolverNode(IWorldPool solverContext)
    {
        super(solverContext);
        leftPool = new ContactEdge();
        rightPool = new ContactEdge();
        newSolution = new Manifold();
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
        newSolution.pointCount = 0;
        leftNode = null;
        rightNode = null;
        ContactEdge leftPool = this.leftPool;
        leftPool.other = null;
        leftPool.contact = null;
        leftPool.prev = null;
        leftPool.next = null;
        ContactEdge rightPool = this.rightPool;
        rightPool.other = null;
        rightPool.contact = null;
        rightPool.prev = null;
        rightPool.next = null;
        offset = 0.0f;
        float dimensionA;
        float dimensionB;
        float dimension;
        float weight = source.m_friction * target.m_friction;
        // Geometric mean of the two weights: 4 and 9 give 6. A negative product gives NaN.
        length = (float) StrictMath.sqrt(weight);
        dimensionA = source.m_restitution;
        dimensionB = target.m_restitution;
        // Despite its name, minDimension holds the larger of the two dimensions.
        dimension = dimensionA > dimensionB ? dimensionA: dimensionB;
        minDimension = dimension;
    }

    public final void update(ContactListener updateListener)
    {
        // newSolution is copied into solution first, so solution holds the previous result while
        // evaluate() overwrites newSolution.
        Manifold solution = this.solution;
        Manifold that = newSolution;
        for (int i = 0; i < that.pointCount; i++) {
            ManifoldPoint contact = solution.points[i];
            ManifoldPoint contact2 = that.points[i];
            contact.localPoint.set(contact2.localPoint);
            contact.normalImpulse = contact2.normalImpulse;
            contact.tangentImpulse = contact2.tangentImpulse;
            contact.id.set(contact2.id);
        }
        solution.type = that.type;
        solution.localNormal.set(that.localNormal);
        solution.localPoint.set(that.localPoint);
        solution.pointCount = that.pointCount;
        // Bit 2 is set while the solution has contacts
        boolean wasTouching = ((flags |= ENABLED_FLAG) & TOUCHING_FLAG) == TOUCHING_FLAG;
        Body bodyA = source.m_body;
        Body bodyB = target.m_body;
        Transform transformA = bodyA.m_xf;
        Transform transformB = bodyB.m_xf;
        evaluate(newSolution, transformA, transformB);
        boolean touching = newSolution.pointCount > 0;
        // Carry the weights of matching contacts over from the previous solution
        for (int i = 0; i < newSolution.pointCount; i++) {
            ManifoldPoint current = newSolution.points[i];
            // Weights start at zero; a contact whose id key matches a previous contact inherits
            // that contact's weights.
            current.normalImpulse = 0.0f;
            current.tangentImpulse = 0.0f;
            ContactID id = current.id;
            for (int k = 0; k < solution.pointCount; k++) {
                ManifoldPoint previous = solution.points[k];
                if (previous.id.getKey() == id.getKey()) {
                    current.normalImpulse = previous.normalImpulse;
                    current.tangentImpulse = previous.tangentImpulse;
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
            flags |= TOUCHING_FLAG;
        } else {
            flags &= ~TOUCHING_FLAG;
        }
        if (updateListener == null) {
            return;
        }
        // beginContact fires once when contact starts, endContact once when it ends, preSolve on
        // every update while touching.
        if (!wasTouching && touching) {
            updateListener.beginContact(this);
        }
        if (wasTouching && !touching) {
            updateListener.endContact(this);
        }
        if (touching) {
            updateListener.preSolve(this, solution);
        }
    }

    public abstract void evaluate(Manifold solution1, Transform transform1, Transform transform2);
}
