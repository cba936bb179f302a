package physics;

import animation.Action;

/**
 * Removes an entry from its world: the body, the view and the id.
 */
public final class RemoveBodyTask implements Action
{
    public final PhysicsWorld physicsWorld;
    public final BodyEntry entry;

    public RemoveBodyTask(PhysicsWorld physicsWorld, BodyEntry entry)
    {
        this.physicsWorld = physicsWorld;
        this.entry = entry;
    }

    @Override
    public final void run()
    {
        entry.destroy(true);
    }
}
