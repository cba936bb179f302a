package physics;

import animation.Action;

/**
 * Removes an entry from its world: the body, the view and the id.
 */
public final class RemoveBodyTask implements Action
{
    public final Throttle throttle;
    public final BodyEntry entry;

    public RemoveBodyTask(Throttle throttle, BodyEntry entry)
    {
        this.throttle = throttle;
        this.entry = entry;
    }

    @Override
    public final void run()
    {
        entry.destroy(true);
    }
}
