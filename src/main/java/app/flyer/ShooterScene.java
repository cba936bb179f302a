/*
 * Holds the shooter screen's shared state and advances it one step per update() call: animations
 * tick, timed tasks run on a clock that ignores long gaps, and sprite overlaps raise the ship's
 * fire level, damage or explode enemies and remove spent bullets. The ship controller, glow
 * spawner and the power-up, bullet and enemy nodes are public fields that update() uses directly,
 * so they must be assigned before the first update(). startLevel() creates enemies only for an
 * empty scene and then schedules a FireTask.
 */
package app.flyer;

import android.view.View;

import animation.Action;
import animation.AnimationScheduler;
import animation.ViewUtils;
import animation.SpriteNode;
import animation.TimerScheduler;
import animation.TimeState;
import animation.CountdownTimer;
import animation.Vector2;
import animation.ShotSpawner;
import animation.SpawnContext;

import com.torletor.bubbleshooterpro.ActivityTestingGalaxyShooter;
import com.torletor.bubbleshooterpro.R;

import java.util.Locale;

/**
 * Scene state for the shooter screen. update() runs the timed tasks, then resolves ship–power-up,
 * bullet–enemy and off-screen bullet cases in that order.
 */
public final class ShooterScene {

    /* ===============================
       State
       =============================== */

    public final ActivityTestingGalaxyShooter activity;

    public float screenWidth;
    public float screenHeight;

    public SpriteNode rootLayer;

    public ShipController shipController;

    public GlowSpawner glowEffect;

    /**
     * ShipController copies this reference as its shipPosition, so assigning a new vector here
     * after the controller exists does not move the controller's position.
     */
    public Vector2 center = new Vector2(500, 500);

    public SpriteNode powerUps;
    public SpriteNode bombs;
    public SpriteNode bullets;
    public SpriteNode enemies;

    /**
     * update() runs this scheduler's tasks only while its running flag is true.
     */
    public TimerScheduler scheduler = new TimerScheduler();

    public ShotSpawner sparkEmitter;
    public ShotSpawner explosionEmitter;

    public CountdownTimer frameLimiter = new CountdownTimer(10 + 10);
    public float touchOffsetX;
    public float touchOffsetY;

    /* ===============================
       Init
       =============================== */

    public ShooterScene(ActivityTestingGalaxyShooter activity) {
        // Only the activity is set here; the nodes and controllers start null, and the screen size
        // starts at 0, which makes isOnScreen false for every enemy until it is set.
        this.activity = activity;
    }

    public final <T extends View> T findView(int id) {
        return this.activity.findViewById(id);
    }

    /**
     * Returns the random pick when it is on screen, else the first on-screen enemy in child order,
     * else null, which is also the result when there are no enemies.
     */
    public final SpriteNode findVisibleEnemy() {

        SpriteNode enemy;

        if (this.enemies.getChildCount() == 0) {
            return null;
        }

        int idx = ViewUtils.randomIntRange(0, this.enemies.getChildCount() - 1);
        enemy = this.enemies.getChild(idx);

        if (isOnScreen(enemy)) {
            return enemy;
        }

        for (int i = 0; i < this.enemies.getChildCount(); i++) {

            enemy = this.enemies.getChild(i);

            if (isOnScreen(enemy)) {
                return enemy;
            }
        }
        return null;
    }

    /**
     * Reads position, not transform.position, and tests half-open ranges, so x equal to
     * screenWidth counts as off screen.
     */
    public final boolean isOnScreen(SpriteNode enemy) {
        float x = enemy.position.posX;
        float y = enemy.position.posY;
        return 0 <= x && x < this.screenWidth
                && 0 <= y && y < this.screenHeight;
    }

    /**
     * Enemy tag; every hit from a bullet of any kind lowers hits before the kind is checked, so a
     * fresh enemy explodes on its sixth ordinary hit.
     */
    public static final class HitCounter {
        public long hits = 6;
    }

    public final SpawnContext createSprite(int count, String spriteSheet) {

        // Matching is case-insensitive through Locale.ROOT lowercasing; unknown names return null,
        // and a null name throws NullPointerException.
        switch (spriteSheet.toLowerCase(Locale.ROOT)) {

            case "sprite_sheet_jetfire01":
                return new SpawnContext(
                        this.activity,
                        R.drawable.sprite_sheet_jetfire01,
                        count
                );

            case "sprite_sheet_jetfire02":
                return new SpawnContext(
                        this.activity,
                        R.drawable.sprite_sheet_jetfire02,
                        count
                );

            case "sprite_sheet_properlor01":
                return new SpawnContext(
                        this.activity,
                        R.drawable.sprite_sheet_properlor01,
                        count
                );

            case "sprite_sheet_properlor02electricity":
                return new SpawnContext(
                        this.activity,
                        R.drawable.sprite_sheet_properlor02electricity,
                        count
                );

            default:
                return null;
        }
    }

    /**
     * Bullet tag. A null target lets the bullet hit any enemy, otherwise it hits only its target.
     * Kinds 2 and 3 explode an enemy at once, and kind 2 also survives the hit.
     */
    public static final class HitTag {

        public SpriteNode target = null;

        public HitTag(int kind) {
            this.kind = kind;
        }

        public HitTag(int kind, SpriteNode target) {
            this.kind = kind;
            this.target = target;
        }

        public int kind;
    }

    /* ===============================
       Update
       =============================== */

    public final void update() {
        // When restart() returns false nothing happens in this frame, not even
        // AnimationScheduler.tick().
        if (frameLimiter.restart() == false) {
            return;
        }

        AnimationScheduler.tick();

        if (this.scheduler.running) {
            // The clock is a static on TimerScheduler and so is shared by every scheduler
            // instance, while the tasks belong to this scheduler.
            TimeState clock = TimerScheduler.clock;
            long now = System.currentTimeMillis();
            // lastTime moves to now even for a long gap, so after a 1500 ms pause total stays put
            // for that frame and the next frame measures from now.
            long delta = now - clock.lastTime;
            clock.delta = delta;
            clock.lastTime = now;
            // Gaps longer than a second do not advance the clock.
            boolean advanced;
            if (delta > 1000L) {
                advanced = false;
            } else {
                clock.total += delta;
                advanced = true;
            }
            if (advanced) {
                for (int i = 0; i < this.scheduler.tasks.size(); ++i) {
                    TimerScheduler.Task task = this.scheduler.tasks.get(i);
                    TimerScheduler.TaskWindow window = task.window;
                    long lastElapsed = task.lastElapsed;
                    long elapsed = TimerScheduler.clock.total;
                    // Run interval window.
                    boolean needsToRun;
                    // A due task schedules its next run from the current total: with interval 300
                    // and total 1050, nextTime becomes 1350; once lastElapsed is positive it
                    // replaces the interval, so 200 gives nextTime 1250.
                    if (elapsed < window.nextTime) {
                        needsToRun = false;
                    } else {
                        if (lastElapsed > 0L) {
                            window.interval = lastElapsed;
                            window.nextTime = elapsed + lastElapsed;
                        } else {
                            window.nextTime = elapsed + window.interval;
                        }
                        needsToRun = true;
                    }
                    boolean shouldRemove = false;
                    if (needsToRun) {
                        try {
                            Action runnable = task.callback;
                            // If the callback throws, the repeat count is not decremented and the
                            // task stays, running again at the nextTime already set above.
                            runnable.run();
                            {
                                // -1 repeats forever.
                                if (task.repeatCount == -1) {
                                    task.lastElapsed = task.elapsed();
                                } else {
                                    --task.repeatCount;
                                    if (task.repeatCount == 0) {
                                        shouldRemove = true;
                                    } else {
                                        task.lastElapsed = task.elapsed();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            ViewUtils.logException(e);
                        }
                    }
                    // Stepping i back keeps the task that shifted into this slot from being
                    // skipped.
                    if (shouldRemove) {
                        this.scheduler.tasks.remove(i);
                        --i;
                    }
                }
            }
        }
        {
            // Pickups are tested against the userShipCollider child of shipLayer, not the whole
            // ship layer.
            SpriteNode userShipCollider =
                    this.shipController.shipLayer
                            .findById(R.id.userShipCollider);

            // Handles at most one power-up per frame. The break also avoids reading indices that
            // shifted after the removal.
            for (int i = 0; i < this.powerUps.getChildCount(); ++i) {
                SpriteNode child = this.powerUps.getChild(i);
                if (ViewUtils.rectsOverlap(
                        userShipCollider, child)) {
                    // The pre-increment raises the level before comparing, so level 8 becomes 9
                    // and is set back to 8.
                    boolean maxLimitReached =
                            ++this.shipController.fireLevelIndex > 8;
                    if (maxLimitReached) {
                        this.shipController.fireLevelIndex = 8;
                    }
                    // One-shot task after 5 seconds.
                    TimerScheduler.Task task = new TimerScheduler.Task(
                            5000L, 0L, 0L, 1,
                            new ShooterActionTask(this, 3));
                    this.scheduler.tasks.add(task);
                    child.detach(true);
                    break;
                }
            }
        }
        {
            // For each enemy only the first eligible overlapping bullet counts, so an enemy takes
            // at most one hit per frame, while a kind 2 bullet stays and can hit several enemies
            // in one frame.
            for (int i = 0; i < this.enemies.getChildCount(); ++i) {
                SpriteNode enemy = this.enemies.getChild(i);
                // Enemies without a HitCounter tag are never hit.
                HitCounter hitCounter = (HitCounter) enemy.tag;
                if (hitCounter == null) {
                    continue;
                }

                SpriteNode bullet = null;
                {

                    for (int j = 0; j < this.bullets.getChildCount(); ++j) {

                        SpriteNode candidate = this.bullets.getChild(j);

                        // Bullets with neither a drawable nor an animation take no part in
                        // collisions.
                        boolean canCollide = (candidate.drawable != null || candidate.animation != null);

                        if (canCollide == false) {
                            continue;
                        }

                        // A bullet needs a HitTag to collide at all.
                        HitTag tag = (HitTag) candidate.tag;
                        if (tag == null) {
                            continue;
                        }
                        if (tag.target == null || tag.target == enemy) {
                            SpriteNode node = null;
                            // The hitbox is the first child of the enemy's first child; an enemy
                            // without children, or whose first child has none, cannot be hit.
                            if (enemy.getChildCount() != 0) {
                                node = enemy.getChild(0);
                                if (node.getChildCount() != 0) {
                                    node = node.getChild(0);
                                }
                                else {
                                    node = null;
                                }
                            }
                            if (node != null) {
                                if (ViewUtils.rectsOverlap(node, candidate)) {
                                    // Collision detected.
                                    bullet = candidate;
                                    break;
                                }
                            }
                        }
                    }
                }
                if (bullet == null) {
                    // No collision detected.
                    continue;
                }

                HitTag hitTag = (HitTag) bullet.tag;

                if (hitTag == null) {
                    // No hit tag specified.
                    continue;
                }

                // The decrement runs first on every hit, and short-circuiting skips the kind test
                // once hits reaches zero; kinds 2 and 3 explode the enemy whatever hits remain.
                if (--hitCounter.hits == 0
                    || bullet.tag != null
                       && (((HitTag) bullet.tag).kind == 2
                     || ((HitTag) bullet.tag).kind == 3)) {

                    // Explode the enemy.
                    {
                        Vector2 explodePosition = null;
                        {
                            // The explosion is placed at the centre of the enemy's bounds, read
                            // before the enemy is detached.
                            Vector2 v = enemy.bounds.center();
                            explodePosition = v;
                        }

                        if (this.explosionEmitter == null) {

                            // Created on the first explosion and reused for every later one,
                            // drawing into the root layer's explosions node.
                            this.explosionEmitter = new ShotSpawner(
                                    this.activity,
                                    this.rootLayer.findById(R.id.explosions),
                                    R.drawable.sprite_sheet_explosion,
                                    7,
                                    100,
                                    1.5f,
                                    true);
                        }
                        this.explosionEmitter.spawnShot(explodePosition);
                    }
                    // Remove the enemy.
                    enemy.detach(true);
                    // Undoes the coming increment because detaching shifts the next enemy into
                    // slot i.
                    --i;

                } else {
                    HitTag obj =
                            (HitTag)bullet.tag;
                    // Only kinds other than 2 and 3 spark. The hitbox check above guarantees that
                    // getChild(0) exists here.
                    if (!(obj !=null && (
                            obj.kind == 2
                         || obj.kind == 3))) {
                        Vector2 sparkPosition = null;
                        {
                            // Sparks come from the centre of the sparks node inside the enemy's
                            // first child, not from the enemy's bounds.
                            SpriteNode sparkAnchor =
                                    enemy.getChild(0).findById(R.id.sparks);
                            Vector2 v = sparkAnchor.bounds.center();
                            sparkPosition = v;
                        }
                        if (this.sparkEmitter == null) {
                            // Created on the first spark and reused, drawing into the root layer's
                            // sparks node.
                            this.sparkEmitter = new ShotSpawner(this.activity,
                                    this.rootLayer.findById(R.id.sparks),
                                    R.drawable.sprite_sheet_sparks,
                                    6,
                                    20,
                                    1.0f,
                                    false);
                        }
                        this.sparkEmitter.spawnShot(
                                sparkPosition);
                    }
                }
                // Every colliding bullet except kind 2 is detached, whether the enemy exploded or
                // only sparked.
                if (!(bullet.tag != null && (
                        ((HitTag)bullet.tag).kind
                                == 2))) {
                    // Remove collided bullet.
                    bullet.detach(true);
                }
            }
        }
        {

            // Only bullets with a drawable or animation are checked, and a transform y of 100 or
            // less, such as exactly 100, removes the bullet.
            for (int i = 0; i < this.bullets.getChildCount(); ++i) {
                SpriteNode bullet = this.bullets.getChild(i);
                boolean hasCollider =
                        (bullet.drawable != null
                        || bullet.animation != null);
                if (hasCollider) {

                    boolean leftWorld =
                            !(bullet.transform.position.posY > 100);
                    if (leftWorld) {
                        // Remove bullets that reached the top edge.
                        bullet.detach(true);
                        // Same step-back as in the task loop, so the next bullet is not skipped.
                        --i;
                    }
                }
            }
        }
    }

    public static void startLevel(ShooterScene scene) {
        // Enemies are created only when the enemies node is empty, so a call with enemies left
        // keeps them; the FireTask for the scene is scheduled 1000 ms later either way.
        int count = scene.enemies.getChildCount();
        boolean buildLevel = (count == 0);
        if (buildLevel) {
            LevelBuilder builder = new LevelBuilder(scene.activity);
            builder.buildLevel();
        }

        ViewUtils.runDelayed(
                1_000,
                new FireTask(scene, 2));
    }

}
