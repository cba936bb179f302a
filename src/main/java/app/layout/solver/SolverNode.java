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
    public float mixedFriction;
    public float offset;
    public Fixture target = null;
    public ContactEdge edgeA = null;
    public ContactEdge edgeB = null;
    public int flags;
    public float mixedRestitution;
    public final Manifold solution = new Manifold();
    public Fixture source = null;
    public final Manifold newSolution;

    public SolverNode(IWorldPool solverContext)
    {
        super(solverContext);
        edgeA = new ContactEdge();
        edgeB = new ContactEdge();
        newSolution = new Manifold();
        system = solverContext;
    }

    /**
     * Clears flags, links and both edges. Source and target must be non-null, since their friction
     * and restitution are read.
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
        ContactEdge edgeA = this.edgeA;
        edgeA.other = null;
        edgeA.contact = null;
        edgeA.prev = null;
        edgeA.next = null;
        ContactEdge edgeB = this.edgeB;
        edgeB.other = null;
        edgeB.contact = null;
        edgeB.prev = null;
        edgeB.next = null;
        offset = 0.0f;
        float restitutionA;
        float restitutionB;
        float restitution;
        float frictionProduct = source.m_friction * target.m_friction;
        // Geometric mean of the two frictions: 4 and 9 give 6. A negative product gives NaN.
        mixedFriction = (float) StrictMath.sqrt(frictionProduct);
        restitutionA = source.m_restitution;
        restitutionB = target.m_restitution;
        // The larger of the two restitutions.
        restitution = restitutionA > restitutionB ? restitutionA: restitutionB;
        mixedRestitution = restitution;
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
        // Carry the impulses of matching contacts over from the previous solution
        for (int i = 0; i < newSolution.pointCount; i++) {
            ManifoldPoint current = newSolution.points[i];
            // Impulses start at zero; a contact whose id key matches a previous contact inherits
            // that contact's impulses.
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
