/*
 * Runs one of several small jobs chosen by the kind given at construction, casting the untyped
 * target to the type that kind expects, so a mismatched pair throws ClassCastException. Most kinds
 * write into fields of the activity or object they receive rather than returning anything. Kind 1
 * is the per-step rod update for the sling screen and cooperates with BallDragListener through
 * dragArmed and slingRod. Kind 5 reads the physics world's last contact and queues follow-up tasks
 * instead of acting at once. Kinds 3 and 4 size their views and buffers from values measured at
 * run time.
 */
package app.tasks;

import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import animation.Action;
import animation.AnimationScheduler;
import animation.GlRenderer;
import animation.ViewUtils;

import app.board.GameBoard;
import app.board.Prefs;
import org.jbox2d.dynamics.contacts.Contact;
import app.particles.ForceField;

import com.torletor.bubbleshooterpro.ActivityTesting3;
import com.torletor.bubbleshooterpro.ActivityTesting4;
import com.torletor.bubbleshooterpro.ActivityTestingParticleSystem;
import com.torletor.bubbleshooterpro.ActivityTestingRendering;
import com.torletor.bubbleshooterpro.R;

import physics.BodyEntry;
import physics.RemoveBodyTask;
import physics.PhysicsWorld;

public final class DispatchRunnable implements Action {
    public final Object target;
    public final int kind;

    public DispatchRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        // Any kind other than 0 to 5 falls to default, which expects a ForceField target.
        switch (this.kind) {
            case 0: {
                TextView textView = (TextView) this.target;
                // Fades the text from transparent to opaque over one second, using the view's
                // "alpha" property.
                ObjectAnimator animator = ObjectAnimator.ofFloat(textView, "alpha", new float[]{0.0F, 1.0F});
                animator.setDuration(1000L);
                animator.start();
                break;
            }
            case 1: {
                ActivityTesting3 activity = (ActivityTesting3) this.target;
                // Acts only while dragArmed is set, which BallDragListener sets on press and clears on
                // a launching fling. The first pass creates the rod at 80% of slingBall's width.
                // Later passes only move it between the centres of slingBall and slingHandle.
                if (activity.dragArmed) {
                    ImageView rod = activity.slingRod;
                    if (rod == null) {
                        // The rod is as thick as 80% of the ball's width, so a 100 px ball gives
                        // an 80 px rod, running from ball centre to handle centre.
                        activity.slingRod = ViewUtils.createTriangle(
                                activity.layoutRoot,
                                ViewUtils.getViewWidth(activity.slingBall) * 0.8F,
                                ViewUtils.getCenterX(activity.slingBall), ViewUtils.getCenterY(activity.slingBall),
                                ViewUtils.getCenterX(activity.slingHandle), ViewUtils.getCenterY(activity.slingHandle)
                        );
                        // Negative elevation keeps the rod below siblings at the default
                        // elevation, so it does not cover the ball or handle.
                        activity.slingRod.setElevation(-1.0F);
                        ViewUtils.applyBlueTint(activity.slingRod);
                    } else {
                        ViewUtils.placeLine(rod,
                                ViewUtils.getCenterX(activity.slingBall), ViewUtils.getCenterY(activity.slingBall),
                                ViewUtils.getCenterX(activity.slingHandle), ViewUtils.getCenterY(activity.slingHandle)
                        );
                    }
                    // The handle is shown on each armed pass; BallDragListener hides it again when
                    // the fling ends.
                    ViewUtils.setVisible(activity.slingHandle);
                }
                break;
            }
            case 2: {
                ActivityTesting4 activity = (ActivityTesting4) this.target;
                activity.getClass();
                // Advances the shared AnimationScheduler by one tick; the activity is only cast,
                // not otherwise used.
                AnimationScheduler.tick();
                break;
            }
            case 3: {
                ActivityTestingParticleSystem.BubbleSpawner spawner = (ActivityTestingParticleSystem.BubbleSpawner) this.target;
                ViewGroup overlay = (ViewGroup) spawner.owner.findViewById(R.id.layoutWinning);
                ViewUtils.setVisible(overlay);
                // The win overlay is resized to the GL surface's size so it covers the rendered
                // area.
                int height = GlRenderer.surfaceHeight;
                ViewGroup.LayoutParams params = overlay.getLayoutParams();
                params.height = height;
                overlay.setLayoutParams(params);
                ViewUtils.setWidth(overlay, GlRenderer.surfaceWidth);
                // WinScreenTask kind 0 is posted on the overlay itself once it is visible and
                // sized.
                ViewUtils.postRunnable(overlay, new WinScreenTask(spawner, overlay, 0));
                String level = "LEVEL " + Prefs.getLevel();
                StringBuilder builder = new StringBuilder(level + "\n\n");
                String[] messages = new String[]{"You did very well!", "This was really quick!", "You are amazing", "Fantastic speed", "You are a champion!", "Great result!", "Amazing score!"};
                // The bounds 0 and 6 are tied to the seven messages, so changing the list length
                // means changing them too.
                String randomMessage = messages[ViewUtils.randomIntRange(0, 6)];
                builder.append(randomMessage);
                ((TextView) spawner.owner.findViewById(R.id.textWinningLevel)).setText(builder.toString());
                break;
            }
            case 4: {
                ActivityTestingRendering activity = (ActivityTestingRendering) this.target;
                activity.frameWidth = ViewUtils.getViewWidth(activity.drawingPanel);
                activity.frameHeight = ViewUtils.getViewHeight(activity.drawingPanel);
                // Both int buffers hold one entry per frame pixel, so a 1080 by 1920 panel gives
                // 2,073,600 ints each.
                activity.frameBitmap = Bitmap.createBitmap(activity.frameWidth, activity.frameHeight, Bitmap.Config.ARGB_8888);
                int area = activity.frameWidth * activity.frameHeight;
                activity.pixelBuffer = new int[area];
                activity.backgroundPixels = new int[area];
                // If the drawable yields no bitmap, the buffers still exist but no particles are
                // added.
                Bitmap source = ViewUtils.drawableToBitmap(activity, R.drawable.bubbles5_red);
                if (source != null) {
                    int w = source.getWidth();
                    int h = source.getHeight();
                    int[] pixels;
                    int[] pixels2 = pixels = new int[w * h];
                    source.getPixels(pixels, 0, w, 0, 0, w, h);
                    int i = 0;
                    // All spawnRate particles share the one pixel array, so a change to it shows
                    // on every particle.
                    for (; i < activity.spawnRate; i++) {
                        ActivityTestingRendering.Particle particle = new ActivityTestingRendering.Particle();
                        particle.width = w;
                        particle.height = h;
                        // Keeps at least 100 px from each edge: a 1080 px frame and 64 px particle
                        // give x from 100 up to 916.
                        particle.x = ViewUtils.randomIntRange(100, activity.frameWidth - particle.width - 100);
                        particle.y = ViewUtils.randomIntRange(100, activity.frameHeight - particle.height - 100);
                        particle.scaleX = 1.0F;
                        particle.scaleY = 1.0F;
                        particle.rotation = 45.0F;
                        particle.pixels = pixels2;
                        activity.particles.add(particle);
                    }
                }
                break;
            }
            case 5: {
                GameBoard board = (GameBoard) this.target;
                PhysicsWorld source = board.world;
                Contact activeContact = source.lastContact;
                if (activeContact != null) {
                    // Both ends of the contact must resolve to world items, otherwise nothing
                    // happens.
                    BodyEntry first = source.getBody((Integer) activeContact.getFixtureA().getUserData());
                    if (first != null) {
                        BodyEntry second = board.world.getBody((Integer) activeContact.getFixtureB().getUserData());
                        if (second != null) {
                            // Only the fixture A entry's type picks the branch, so a pair with
                            // "ground" on fixture B does nothing here.
                            String type = first.type.toLowerCase();
                            type.getClass();
                            // A "picture_cell" source has its running animator cancelled, removed
                            // and marked cancelled before TargetDispatchTask kind 7 is queued. A
                            // "ground" source only matters when the other end is a block, match or
                            // diamond, and that item's task starts after 1000 ms.
                            if (!type.equals("ground")) {
                                if (type.equals("picture_cell")) {
                                    ObjectAnimator animator = (ObjectAnimator) first.extras.get("animator");
                                    if (animator != null) {
                                        animator.cancel();
                                        first.extras.remove("animator");
                                        first.animationCancelled = true;
                                    }
                                    ViewUtils.runDelayed(0, new TargetDispatchTask(7, first));
                                }
                            } else if (second.type.toLowerCase().matches("block|match|diamond")) {
                                // The block, match or diamond is removed through RemoveBodyTask
                                // one second after the contact is seen.
                                ViewUtils.runDelayed(1000, new RemoveBodyTask(source, second));
                            }
                        }
                    }
                }
                break;
            }
            default: {
                ForceField field = (ForceField) this.target;
                // Default kind triggers one ripple on the ForceField.
                field.ripple();
                break;
            }
        }
    }
}
