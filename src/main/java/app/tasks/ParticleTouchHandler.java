/*
 * Routes gestures on the particle test screen to the activity's particle systems. A press on a
 * system selects it and starts a new recording, drags move it while recording each position with
 * its time, and a double tap replays that recording with the original spacing through
 * ParticleSystemTask. Single taps do nothing; tap-up and the end of a fling toggle the side menu,
 * and the fling end also stops recording and resets the selected system.
 */
package app.tasks;

import animation.GestureHandler;
import animation.LinkedQueue;
import animation.Vector2;
import animation.ViewUtils;

import app.particles.ParticleSystem;

import com.torletor.bubbleshooterpro.ActivityTestingParticleSystem;

public final class ParticleTouchHandler implements GestureHandler.Callbacks
{
    public final ActivityTestingParticleSystem activity;


    public ParticleTouchHandler(ActivityTestingParticleSystem a)
    {
        this.activity = a;
    }


    @Override
    public final void onDoubleTapped()
    {
        final ActivityTestingParticleSystem activity = this.activity;

        // With one recorded point there is nothing to replay; with none the loop below does not
        // run.
        if (activity.sprites.size() == 1)
        {
        }
        else
        {
            // Replays the recorded positions with their original timing
            for (int i = 0; i < activity.sprites.size(); ++i)
            {
                // Delays are relative to the first sample: times 1000, 1040 and 1100 ms schedule
                // replays at 0, 40 and 100 ms.
                final long dist = activity.eventTimes.get(i) - activity.eventTimes.get(0);

                ViewUtils.runDelayed((int)dist, new ParticleSystemTask(activity, i, 1));
            }
        }
    }

    @Override
    public final void onTapUp(int x, int y)
    {
        activity.toggleSideMenu();
    }

    @Override
    public final void onSingleTap(int x, int y)
    {
    }

    @Override
    public final void onPress(int x, int y)
    {
        final ActivityTestingParticleSystem activity = this.activity;
        boolean hit = false;

        // Picks the first particle system within 60 pixels of the touch
        for (LinkedQueue.Node l = ActivityTestingParticleSystem.engine.emitterSystems.head; l != null; l = l.next)
        {
            final ParticleSystem e = (ParticleSystem)l.value;
            final float left = e.position.posX - 0.5f * e.baseWidth;
            final float right = e.position.posX + 0.5f * e.baseWidth;
            final float top = e.position.posY - 0.5f * e.baseHeight;
            final float bottom = e.position.posY + 0.5f * e.baseHeight;
            // Margin in pixels added to the hit box on every side.
            final int delta = 60;

            // The hit box is baseWidth by baseHeight centered on the system's position.
            if (left - delta <= x && x <= right + delta && top - delta <= y && y <= bottom + delta)
            {
                hit = true;
                activity.draggedSystem = e;
                break;
            }
        }

        if (hit)
        {
            // Recording restarts only on a hit. A miss leaves busy and draggedSystem as they were.
            activity.busy = true;
            activity.sprites.clear();
            activity.eventTimes.clear();
        }
    }

    @Override
    public final void onDrag(int x, int y)
    {
        final ActivityTestingParticleSystem activity = this.activity;

        // Moves count only after a press that hit a system, which also makes draggedSystem
        // non-null here.
        if (!activity.busy)
        {
        }
        else
        {
            activity.draggedSystem.setPosition(x, y);
            // sprites and eventTimes grow together, so index i in one matches index i in the other
            // during replay.
            activity.sprites.add(new Vector2(x, y));
            activity.eventTimes.add(System.currentTimeMillis());
        }
    }

    @Override
    public final void onFlingEnd(float velocity, int x, int y)
    {
        final ActivityTestingParticleSystem activity = this.activity;

        activity.toggleSideMenu();
        activity.busy = false;

        // The null check covers a fling before any system has ever been pressed.
        if (activity.draggedSystem != null)
        {
            activity.draggedSystem.reset();
        }
    }
}
