package physics;

import android.view.View;
import android.view.ViewGroup;

import animation.Action;
import animation.ViewUtils;

import app.tasks.ScreenSetupRunnable;

import org.jbox2d.callbacks.ContactImpulse;
import org.jbox2d.callbacks.ContactListener;
import org.jbox2d.collision.Manifold;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.World;
import org.jbox2d.dynamics.contacts.Contact;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A physics world for the views under root. A view gets its body from its tag string, for example
 * "bodyType=dynamic;shape=circle;restitution=0.5", and bodies are kept by view id. Every delay ms
 * the world takes a step, the views follow their bodies and next runs. A contact that begins is
 * kept in lastContact while contactAction runs.
 */
public final class PhysicsWorld implements ContactListener
{
    /** Milliseconds between steps. */
    public static int delay = 33;

    /** Screen pixels per world unit. */
    public static float pixelsPerUnit = 100f;

    public View root;
    public World world = new World(new Vec2(0f, 10f));
    public HashMap<Integer, BodyEntry> bodies = new HashMap<>();

    public Contact lastContact;
    public Action contactAction;
    public Action next;

    public PhysicsWorld(View root, Action contactAction, Action next)
    {
        this.root = root;
        this.contactAction = contactAction;
        this.next = next;
        world.setContactListener(this);

        // ScreenSetupRunnable 5 steps the world from now on.
        ViewUtils.runDelayed(0, new ScreenSetupRunnable(5, this));
    }

    /** Makes the body of a tagged view. A view without an id gets one. */
    public BodyEntry register(View view)
    {
        if (view.getId() == View.NO_ID)
            view.setId(View.generateViewId());

        BodyEntry entry = new BodyEntry(this, view);
        bodies.put(view.getId(), entry);
        return entry;
    }

    public BodyEntry getBody(int id)
    {
        return bodies.get(id);
    }

    /** Registers every child of the group that carries a tag string. */
    public void attachTo(ViewGroup group)
    {
        for (int i = 0; i < group.getChildCount(); i++)
        {
            View child = group.getChildAt(i);
            if (ViewUtils.getTagString(child).contains("="))
                register(child);
        }
    }

    /** Destroys every body and drops both actions; the views stay where they are. */
    public void stop()
    {
        contactAction = null;
        next = null;
        for (BodyEntry entry : new ArrayList<>(bodies.values()))
            entry.destroy(false);
    }

    @Override
    public void beginContact(Contact contact)
    {
        lastContact = contact;
        if (contactAction != null)
            contactAction.run();
    }

    @Override
    public void endContact(Contact contact) { }

    @Override
    public void preSolve(Contact contact, Manifold oldManifold) { }

    @Override
    public void postSolve(Contact contact, ContactImpulse impulse) { }
}
