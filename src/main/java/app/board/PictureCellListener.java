/*
 * Reacts to the start of contacts in the board's physics world: it reads fixture A's user data as
 * a body id, and when that entry's type is "picture_cell" it cancels a stored sway animator if
 * there is one and posts a ScreenSetupRunnable for the entry. Fixture B is not examined, and the
 * other callbacks do nothing.
 */
package app.board;

import android.animation.Animator;
import android.animation.ObjectAnimator;

import animation.ViewUtils;

import app.tasks.ScreenSetupRunnable;

import org.jbox2d.callbacks.ContactImpulse;
import org.jbox2d.callbacks.ContactListener;
import org.jbox2d.collision.Manifold;
import org.jbox2d.dynamics.contacts.Contact;

import physics.BodyEntry;
import physics.PhysicsWorld;

public final class PictureCellListener implements ContactListener {

    public final GameBoard board;

    public PictureCellListener(GameBoard board) {
        this.board = board;
    }

    @Override
    public void endContact(Contact contact) { }

    @Override
    public void beginContact(Contact contact) {
        PhysicsWorld world = board.world;

        int bodyId = (Integer) contact.getFixtureA().getUserData();

        BodyEntry entry = world.getBody(bodyId);
        // Ids with no entry, such as bodies already removed, are ignored.
        if (entry == null) return;

        if (entry.type.equals("picture_cell")) {
            Animator anim = (ObjectAnimator) entry.extras.get("animator");
            // Only cells built by explodePicture with dynamic=true carry an "animator". Cancelling
            // it stops the endless x oscillation, and only those entries get animationCancelled.
            if (anim != null){
                anim.cancel();
                entry.extras.remove("animator");
                entry.animationCancelled = true;
            }

            // Posted on every such contact, animator or not, so a cell touched twice gets it
            // twice.
            ViewUtils.runDelayed(0, new ScreenSetupRunnable(7, entry));
        }
    }

    @Override
    public void preSolve(Contact contact, Manifold oldManifold) { }

    @Override
    public void postSolve(Contact contact, ContactImpulse impulse) { }
}
