/*
 * Spawns one decorative glow per spawn() call: a copy of the layer sprite with a white glow
 * drawable and random size, squash and alpha, moved from just above the layer straight down to
 * just below it over 8 to 16 seconds. While stopped is false, each call also schedules a
 * TargetDispatchTask holding this spawner after 600 ms; stopped starts true.
 */
package app.flyer;

import android.app.Activity;

import animation.ViewUtils;
import animation.SpriteNode;
import animation.Vector2;
import animation.AnimationScheduler;
import animation.AnimationScheduler.Animation;

import com.torletor.bubbleshooterpro.ActivityTestingGalaxyShooter;
import com.torletor.bubbleshooterpro.R;

import app.tasks.TargetDispatchTask;

public final class GlowSpawner {

    public SpriteNode layer;
    public Activity activity;
    public boolean stopped = true;
    public float maxX;
    public float endY;

    public GlowSpawner(final ActivityTestingGalaxyShooter activity, SpriteNode layer) {
        this.layer = layer;
        this.activity = activity;
        // Keeps glows 100 px inside each side edge and lets them finish 100 px below the bottom; a
        // 1080×1920 layer gives maxX 980 and endY 2020.
        this.maxX = (layer.width
                - 100);
        this.endY = (layer.height
                + 100);
    }

    public final void spawn() {
        SpriteNode sprite = layer.duplicate();
        sprite.setDrawableResource(R.drawable.circle_white_glow);
        float px = ViewUtils.randomFloatRange(100, this.maxX);
        int size = ViewUtils.randomIntRange(20, 90);
        sprite.setSize(size, size);
        sprite.transform.position.posX =
                px;
        sprite.setY(-100);
        // Only x is scaled, by 0.1 to 0.17, so each glow becomes a thin vertical streak.
        sprite.setScale(
                ViewUtils.randomFloatRange(0.1f, 0.17f),
                1f);
        sprite.alpha = ViewUtils.randomFloatRange(0.4f, 0.7f);

        {
            long duration = ViewUtils.randomIntRange(8_000, 16_000);
            Animation animation = AnimationScheduler.createMove(
                    sprite,
                    new Vector2(
                            px,
                            this.endY),
                    duration,
                    false,
                    0f);
            animation.onEnd = new SpriteDetachTask(1, sprite);
            AnimationScheduler.add(animation);
        }

        // A follow-up TargetDispatchTask is scheduled 600 ms later only when stopped is false.
        if (this.stopped == false) {
            ViewUtils.runDelayed(600,
                    new TargetDispatchTask(5, this));
        }
    }
}
