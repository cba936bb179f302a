/*
 * Every kind works on the ShooterScene given at construction. The bomb and the homing bullet both
 * need an enemy from findVisibleEnemy and do nothing without one. Each is a copy of one of the
 * scene's template nodes, given a PathGroup trail and a start rotation. Scheduled animations then
 * drive it, and their onEnd task detaches it.
 */
package app.flyer;

import animation.Action;
import animation.AnimationScheduler;
import animation.PathGroup;
import animation.SpriteNode;
import animation.Vector2;
import animation.ViewUtils;

import app.bubbles.TargetRef;

import com.torletor.bubbleshooterpro.R;
import com.torletor.bubbleshooterpro.Share.MyDrawingView;

/**
 * Runs one action chosen by actionKind. 0 drops a bomb from an enemy, 1 fires a homing bullet from
 * the ship, 2 starts the level, and any other value lowers fireLevelIndex.
 */
public final class ShooterActionTask implements Action
{
    // INSTANCE FIELDS
    public final ShooterScene owner;
    public final int actionKind;

    // INIT
    public ShooterActionTask(ShooterScene owner, int actionKind) {
        this.actionKind = actionKind;
        this.owner = owner;
    }
    // RUN
    @Override
    public final void run() {
        switch(actionKind) {
            case 0:
            {
                ShooterScene owner = this.owner;
                SpriteNode enemy = owner.findVisibleEnemy();

                if (enemy != null) {
                    Vector2 enemyCenter = enemy.getCenter();
                    final SpriteNode enemyBomb = owner.bombs.duplicate();

                    enemyBomb.setSize(75.0F, 45.0F);
                    enemyBomb.setPosition(enemyCenter.posX, enemyCenter.posY);
                    enemyBomb.setDrawableResource(R.drawable.bomb02);

                    // The bomb gets a PathGroup trail of 20 with the red paint and starts at
                    // rotation 90.
                    enemyBomb.trail = new PathGroup(20, MyDrawingView.redPaint);
                    enemyBomb.transform.rotation = 90;
                    enemyBomb.name = "FlyerBomb";

                    // A random coin flip decides whether the bomb chases the ship or falls
                    // straight down.
                    if (ViewUtils.randomBoolean()) {
                        SpriteNode ship = owner.shipController.shipLayer;

                        AnimationScheduler.AngleFollowAnimation aniA = new AnimationScheduler.AngleFollowAnimation(new TargetRef(enemyBomb),
                                new TargetRef(ship), 4000);
                        // For 4000 the bomb turns toward the ship with gain 7 and maxStep 7, then
                        // SpriteDetachTask kind 0 detaches it. Chasing bombs are renamed
                        // FlyerBombChase.
                        aniA.gain = 7.0F;
                        aniA.maxStep = 7.0F;
                        aniA.onEnd = new SpriteDetachTask(0, enemyBomb);

                        enemyBomb.name = "FlyerBombChase";

                        AnimationScheduler.add(aniA);
                    } else {
                        // Falling bombs aim 50 below the bottom of the screen, take 5000, keep the
                        // name FlyerBomb and are detached by SpriteRemoveTask kind 0.
                        Vector2 fallTarget = new Vector2(enemyBomb.getCenterX(),
                                owner.screenHeight + 50);

                        AnimationScheduler.Animation aniA = AnimationScheduler.createMove(enemyBomb, fallTarget, 5000, false, 0);
                        aniA.onEnd = new SpriteRemoveTask(0, enemyBomb);

                        AnimationScheduler.add(aniA);
                    }
                }
            } break;

            case 1:
            {
                ShooterScene owner = this.owner;
                SpriteNode enemy = owner.findVisibleEnemy();

                if (enemy != null) {
                    ShipController shipController = owner.shipController;
                    SpriteNode smartBullet = shipController.gameScene.bullets.duplicate();

                    // HitTag kind 3 carries the chosen enemy along with the bullet.
                    smartBullet.tag = new ShooterScene.HitTag(3, enemy);
                    smartBullet.setSize(100.0F, 33.0F);
                    smartBullet.setDrawableResource(R.drawable.bullet01_zero_degree);
                    smartBullet.name = "SmartTrailedBullet";

                    SpriteNode shipLayer = shipController.shipLayer;
                    // Starts 10% of the ship width left of the ship position. A 200-wide ship gives
                    // shipPosition.posX − 20.
                    smartBullet.setPosition(shipController.shipPosition.posX + ((-1 * shipLayer.width * 0.5f) * 0.2f),
                            shipLayer.getCenter().posY);

                    smartBullet.trail = new PathGroup(50, MyDrawingView.yellowPaint);
                    smartBullet.transform.rotation = 150.0F;
                    // This replaces the name set above, so the bullet ends up named SmartTrail.
                    smartBullet.name = "SmartTrail";

                    // The bullet follows the enemy with gain 25 and maxStep 10, higher than a
                    // chasing bomb's 7 and 7. SpriteRemoveTask kind 1 detaches it after 4000.
                    AnimationScheduler.AngleFollowAnimation aniA = new AnimationScheduler.AngleFollowAnimation(new TargetRef(smartBullet), new TargetRef(enemy), 4000);
                    aniA.gain = 25.0F;
                    aniA.maxStep = 10.0F;
                    aniA.onEnd = new SpriteRemoveTask(1, smartBullet);

                    AnimationScheduler.add(aniA);

                    // spawnTarget receives the same enemy once the bullet is scheduled.
                    shipController.spawnTarget(enemy);
                }
            } break;

            case 2:
            {
                ShooterScene.startLevel(owner);
            } break;

            default:
            {
                ShipController controller = this.owner.shipController;
                // Example: 3 becomes 2, while 1 becomes 0 and is set back to 1.
                controller.fireLevelIndex--;
                // fireLevelIndex never drops below 1.
                if (controller.fireLevelIndex < 1)
                    controller.fireLevelIndex = 1;
            } break;
        }
    }
}
