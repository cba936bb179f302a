/*
 * Runs one visual effect on a visible enemy, chosen by effectKind, and does nothing when
 * findVisibleEnemy returns null. Kind 0 drops a spinning circle from the enemy's center and
 * detaches it once it has fallen past the bottom of the screen. Any other kind fires three pairs
 * of bullets from the ship at the enemy and then calls spawnTarget on it.
 */
package app.flyer;

import animation.Action;
import animation.AnimationScheduler;
import animation.SpriteNode;
import animation.Vector2;

import app.bubbles.TargetRef;

import com.torletor.bubbleshooterpro.R;

public final class EffectTask implements Action
{
    // INSTANCE FIELDS
    public final ShooterScene owner;
    public final int effectKind;

    // INIT
    public EffectTask(ShooterScene owner, int effectKind) {
        this.effectKind = effectKind;
        this.owner = owner;
    }
    // RUN
    @Override
    public final void run() {
        switch(effectKind) {
            case 0:
            {
                ShooterScene owner = this.owner;
                SpriteNode target = owner.findVisibleEnemy();

                if (target != null) {
                    SpriteNode effectSprite = owner.powerUps.duplicate();

                    effectSprite.setSize(120.0F, 120.0F);

                    Vector2 center = target.getCenter();
                    effectSprite.setPosition(center.posX, center.posY);
                    effectSprite.setDrawableResource(R.drawable.circle_spinning);
                    effectSprite.name = "CircleSpinning";

                    // The spin of 359.9 degrees per 3000 and the fall below are added to the
                    // scheduler as separate entries.
                    AnimationScheduler.Animation aniA = new AnimationScheduler.RotateAnimation(new TargetRef(effectSprite),
                            3000, 359.9F,
                            true, true);

                    AnimationScheduler.SequenceAnimation aniSequence = new AnimationScheduler.SequenceAnimation(-1);
                    aniSequence.addChild(aniA);

                    AnimationScheduler.add(aniSequence);

                    center = new Vector2(effectSprite.getCenterX(),
                            owner.screenHeight + 50);

                    // The duration is five times the distance to fall: starting at y 200 on a
                    // 1000-high screen, the target is 1050 and the move lasts 4250.
                    aniA = AnimationScheduler.createMove(effectSprite, center,
                            (long)((center.posY - effectSprite.transform.position.posY) * 5.0F),
                            false, 0);
                    // ViewAnimTask kind 0 detaches the circle when the fall ends.
                    aniA.onEnd = new ViewAnimTask(0, effectSprite);
                    AnimationScheduler.add(aniA);
                }
            } break;

            default:
            {
                ShooterScene owner = this.owner;
                SpriteNode target = owner.findVisibleEnemy();

                if (target != null) {
                    ShipController controller = owner.shipController;
                    SpriteNode shipLayer = controller.shipLayer;

                    float spacing;
                    float yJump;

                    // fire three pairs of bullets, stepping up the ship and narrowing the spread
                    spacing = (
                            (((shipLayer.height * 0.5f) + shipLayer.transform.position.posY)
                            -
                            ((shipLayer.height * 0.1f) + shipLayer.transform.position.posY))

                            / 2.0f
                    );

                    // spacing works out to 0.2 times the ship height, since the ship's y cancels
                    // out. With height 100 the rows start at the ship's y plus 50, 30 and 10,
                    // while the last argument steps 30, 0 and −30 by yJump 30.
                    yJump = 60.0F / 2.0F;
                    for (int i = 0; i < 3; i++) {
                        float row = i;
                        // Each row fires once with true and once with false, using the same start
                        // y and the same last argument.
                        controller.fireBullet(target, true,
                                ((shipLayer.height * 0.5F) + shipLayer.transform.position.posY) - (row * spacing),
                                30 - (row * yJump));

                        controller.fireBullet(target, false,
                                ((shipLayer.height * 0.5F) + shipLayer.transform.position.posY) - (row * spacing),
                                30 - (row * yJump));
                    }
                    // spawnTarget runs once, after all six bullets.
                    controller.spawnTarget(target);
                }
            } break;
        }
    }
}
