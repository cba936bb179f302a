/*
 * Fires the ship's weapons or restarts the level, chosen by fireKind. Kind 0 sends a row of
 * straight beams from the ship to the top of the screen, with the count set by fireLevelIndex, and
 * restarts the firing sprite sheet on the ship's firing node. Kind 1 sends one tilted beam that
 * stretches out, fades and is then handed to a later effect task. Any other kind calls
 * ShooterScene.startLevel.
 */
package app.flyer;

import android.widget.ImageView;

import animation.Action;
import animation.AnimationScheduler;
import animation.PathMotion;
import animation.SpawnContext;
import animation.SpriteNode;
import animation.Vector2;
import animation.ViewUtils;

import app.bubbles.TargetRef;

import com.torletor.bubbleshooterpro.R;

import java.util.ArrayList;

public final class FireTask implements Action
{
    // INSTANCE FIELDS
    public final ShooterScene owner;
    public final int fireKind;

    // INIT
    public FireTask(ShooterScene owner, int fireKind) {
        this.fireKind = fireKind;
        this.owner = owner;
    }
    // RUN
    @Override
    public final void run() {
        switch(fireKind) {
            case 0:
            {
                ShipController shipController = this.owner.shipController;
                float shotDistance = 50;

                float k = 0.7f;
                // delta is 35: it is the gap between neighbouring beams and also feeds the firing
                // node width below.
                float delta = k * shotDistance;
                // The beam count follows fireLevelIndex. Offsets run from −(fireLevelIndex − 1) / 2
                // × 35 up to the same positive value in steps of 35. fireLevelIndex 3 gives −35, 0
                // and 35; fireLevelIndex 1 gives a single centered beam.
                float min = -(shipController.fireLevelIndex - 1) / 2.0f * delta;
                float max = -min;

                // The loop includes max, so fireLevelIndex 2 gives the offsets −17.5 and 17.5.
                for (float i = min; i <= max; i += delta) {
                    float beamWidth = 210;
                    Vector2 p1 = new Vector2(shipController.shipPosition.posX + i,
                            (beamWidth * 0.05f) + shipController.shipPosition.posY);

                    ArrayList<Vector2> motions = new ArrayList<>();
                    motions.add(p1);
                    motions.add(new Vector2(p1.posX, 0.0f));

                    PathMotion path = new PathMotion(motions);

                    SpriteNode beam = shipController.gameScene.bullets.duplicate();

                    // Each beam is 50 wide and 210 long, stretched to that box by FIT_XY.
                    beam.setSize(shotDistance, beamWidth);
                    path.applyToTarget(beam, 1.0F, false);
                    beam.scaleType = ImageView.ScaleType.FIT_XY;

                    beam.setDrawableResource(R.drawable.bullet02);

                    // Each beam runs from shipPosition.posY + 10.5 straight to y 0, and the duration is
                    // half the path length. A path length of 1489.5 gives 744.
                    long length = (long)(path.totalLength() / 2.0F);

                    AnimationScheduler.Animation basic = new AnimationScheduler.PathAnimation(path, new TargetRef(beam), false, length);

                    beam.tag = new ShooterScene.HitTag(0);

                    // SpriteDetachTask kind 2 detaches the beam once its path animation ends.
                    basic.onEnd = new SpriteDetachTask(2, beam);

                    AnimationScheduler.add(basic);
                }

                SpawnContext spriteSheet = shipController.fireSprite;

                // The sprite sheet is built on first use and cached on the controller so later
                // shots reuse it. The firing node is likewise looked up by id only once and kept.
                if (spriteSheet == null)
                    spriteSheet = shipController.fireSprite = new SpawnContext(shipController.activity, R.drawable.sprite_sheet_firing02, 4);

                SpriteNode firingNode = shipController.firingNode;

                if (firingNode == null) {
                    firingNode = shipController.shipLayer.findById(R.id.firing);
                    shipController.firingNode = firingNode;
                }
                if (firingNode != null) {
                    // Width grows with fireLevelIndex as 17.5 + 50 per level: 167.5 at level 3.
                    firingNode.setWidth((delta * 0.5f) + shipController.fireLevelIndex * 50);
                    firingNode.scaleType = ImageView.ScaleType.FIT_XY;
                    firingNode.animation = spriteSheet;
                    // Clearing the drawable and resetting frameIndex and startTime start the sheet
                    // over from frame 0, looping with frameDuration 20.
                    firingNode.drawable = null;
                    firingNode.frameIndex = 0;
                    firingNode.startTime = System.currentTimeMillis();
                    firingNode.frameDuration = 20;
                    firingNode.looping = true;
                }
            } break;

            case 1:
            {
                ShipController shipController = this.owner.shipController;
                // The angle is a random value between −110 and −70, which tilts up to 20 either
                // side of −90.
                float angle = ViewUtils.randomIntRange(-110, -70);

                SpriteNode beam = shipController.gameScene.bullets.duplicate();
                beam.setDrawableResource(R.drawable.beam02);

                beam.setSize(300, 150);

                float x1 = shipController.shipLayer.getCenterX();
                float y1 = shipController.shipLayer.getCenter().posY;
                beam.transform.position.posX = x1;
                beam.setY(y1);

                beam.scaleType = ImageView.ScaleType.FIT_XY;

                // Pivoting at the left edge's vertical middle makes both the rotation and the
                // ScaleX stretch grow out from that edge.
                beam.setPivot(0, beam.height * 0.5f);

                beam.transform.rotation = angle;

                beam.tag = new ShooterScene.HitTag(2);

                // The ScaleX target is the screen height over the 300 width: an 1800-high screen
                // gives 6, reached over 150.
                float scale = (shipController.activity.galaxyGame.screenHeight / beam.width) * 1.0F;
                AnimationScheduler.add(new AnimationScheduler.PropertyAnimation(new TargetRef(beam), "ScaleX", scale,
                        150));
                // After 200, ViewAnimTask kind 2 fades the beam out over 2000 and clears its tag.
                // After 2150 the app.tasks EffectTask is run on the beam.
                ViewUtils.runDelayed(200, new ViewAnimTask(2, beam));
                ViewUtils.runDelayed(2150, new app.tasks.EffectTask(beam, false, 1));
            } break;

            default:
            {
                ShooterScene owner = this.owner;
                ShooterScene.startLevel(owner);
            } break;
        }
    }
}
