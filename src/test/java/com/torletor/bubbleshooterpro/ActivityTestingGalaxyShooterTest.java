/*
 * Tests the galaxy shooter scene on a 1080 × 1920 screen. open builds the activity, runs 50 ms of
 * looper time and keeps the ShooterScene. frame advances the wall clock and the looper by 25 ms
 * each and draws the panel onto a full-screen canvas, and framesUntil repeats frame until a
 * condition holds. touch sends gestures to touchPad under one down time, countTag counts bullets
 * by HitTag kind, and entering reads the static animation schedule. The tests cover the opening
 * screen, removal of draw items, dragging and clamping the ship, firing, the power-up and its
 * five-second limit, and a new wave with pause.
 */
package com.torletor.bubbleshooterpro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import animation.AnimationScheduler;
import animation.SpriteNode;
import animation.TimerScheduler;
import animation.Vector2;

import app.flyer.ShooterScene;

import com.torletor.bubbleshooterpro.Share.MyDrawingPanel;
import com.torletor.bubbleshooterpro.Share.MyDrawingView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1080dp-h1920dp")
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class ActivityTestingGalaxyShooterTest {

    /**
     * Kept so a test can pause and resume the activity.
     */
    ActivityController<ActivityTestingGalaxyShooter> controller;
    ActivityTestingGalaxyShooter activity;
    ShooterScene scene;
    Canvas canvas = new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));
    /**
     * Down time of the current gesture, set on ACTION_DOWN and reused by every later event until
     * the next press.
     */
    long down;

    void open() {
        controller = Robolectric.buildActivity(ActivityTestingGalaxyShooter.class).setup();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        scene = activity.galaxyGame;
    }

    // The scene runs on the wall clock, so each frame waits for it as well as for the looper.
    void frame() throws InterruptedException {
        Thread.sleep(25);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        ((MyDrawingPanel) activity.findViewById(R.id.drawingPanel)).draw(canvas);
    }

    float newestPowerUpX() {
        // The newest power-up is the last child; callers check first that the layer has children.
        return scene.powerUps.getChild(scene.powerUps.getChildCount() - 1).getCenter().posX;
    }

    /**
     * Stops as soon as done holds and returns the final check, so framesUntil(40, …) waits at most
     * 40 frames, 1 s on each clock.
     */
    boolean framesUntil(int maxFrames, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < maxFrames && !done.getAsBoolean(); i++)
            frame();
        return done.getAsBoolean();
    }

    void touch(int action, float x, float y) {
        if (action == MotionEvent.ACTION_DOWN) down = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        activity.findViewById(R.id.touchPad).dispatchTouchEvent(event);
        event.recycle();
    }

    int countTag(SpriteNode layer, int kind) {
        int count = 0;
        for (int i = 0; i < layer.getChildCount(); i++) {
            Object tag = layer.getChild(i).tag;
            // Children whose tag is not a HitTag are skipped; the firing test counts kind 0 for
            // the main gun's beams and kind 2 for the laser.
            if (tag instanceof ShooterScene.HitTag && ((ShooterScene.HitTag) tag).kind == kind) count++;
        }
        return count;
    }

    boolean entering() {
        // AnimationScheduler.animations is static, so this sees every scheduled animation; a
        // pending DelayAnimation is read as a wave still entering.
        return AnimationScheduler.animations.stream().anyMatch(a -> a instanceof AnimationScheduler.DelayAnimation);
    }

    @Test
    public void theScreenOpensWithTheShipTheBackgroundAndAWave() throws Exception {
        open();
        SpriteNode ship = scene.shipController.shipLayer;
        assertNotNull(ship.findById(R.id.userShip01).drawable);
        assertNotNull(ship.findById(R.id.jetFire1).animation);
        assertNotNull(ship.findById(R.id.jetFire2).animation);
        SpriteNode background = scene.rootLayer.findById(R.id.backgroundRollingImage);
        float backgroundY = background.transform.position.posY;
        // Up to 40 frames for the first two flyers to arrive.
        assertTrue(framesUntil(40, () -> scene.enemies.getChildCount() >= 2));
        SpriteNode flyer = scene.enemies.getChild(0);
        Vector2 at = new Vector2(flyer.getCenter());
        frame();
        frame();
        // Two frames must move the first flyer and scroll the background.
        assertFalse(at.isSame(flyer.getCenter()));
        assertNotEquals(backgroundY, background.transform.position.posY, 0.01F);
        int shipIndex = scene.shipController.shipIndex;
        // 1500 ms of looper time alone moves shipIndex on by exactly one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(shipIndex + 1, scene.shipController.shipIndex);
    }

    @Test
    public void anItemMarkedForRemovalBetweenFramesIsDroppedAtTheNextFrame() {
        open();
        // The MyDrawingView is looked up among the panel's siblings; the last match wins, and no
        // match leaves view null.
        ViewGroup root = (ViewGroup) activity.findViewById(R.id.drawingPanel).getParent();
        MyDrawingView view = null;
        for (int i = 0; i < root.getChildCount(); i++)
            if (root.getChildAt(i) instanceof MyDrawingView) view = (MyDrawingView) root.getChildAt(i);
        // An empty item under id 7, marked for removal before any draw.
        view.items.put(7, new MyDrawingView.DrawItem() {});
        view.removedIds.add(7);
        view.draw(canvas);
        assertFalse(view.items.containsKey(7));
        assertTrue(view.removedIds.isEmpty());
    }

    @Test
    public void draggingTheTouchPadMovesTheShipWithinTheScreen() throws Exception {
        open();
        Vector2 ship = scene.shipController.shipPosition;
        float x = ship.posX, y = ship.posY;
        // the first move past the touch slop presses, the next ones drag
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_MOVE, x + 30, y - 30);
        touch(MotionEvent.ACTION_MOVE, x + 130, y - 80);
        // The ship follows the finger within 1 px: a drag to (x + 130, y - 80) puts shipPosition
        // there.
        assertEquals(x + 130, ship.posX, 1);
        assertEquals(y - 80, ship.posY, 1);
        assertEquals(ship.posX, scene.shipController.shipLayer.getCenterX(), 0.01F);
        touch(MotionEvent.ACTION_MOVE, x + 5000, y + 5000);
        // A drag far off screen clamps x to 0.95 of the 1080 width, 1026, and y to 1920 minus 0.7
        // of the ship's height.
        assertEquals(1080 * 0.95F, ship.posX, 0.01F);
        assertEquals(1920 - scene.shipController.shipLayer.height * 0.7F, ship.posY, 0.01F);
        touch(MotionEvent.ACTION_UP, x + 5000, y + 5000);
    }

    @Test
    public void theGunsFireAndFlyersExplodeWhileBombsFall() throws Exception {
        open();
        // the main gun fires one beam a volley at fire level 1
        assertTrue(framesUntil(20, () -> countTag(scene.bullets, 0) > 0));
        assertEquals(1, scene.shipController.fireLevelIndex);
        // At fire level 1 the firing node is 17.5 + 50 = 67.5 wide; the power-up test expects 17.5
        // + 100 at level 2.
        assertEquals(17.5F + 50, scene.shipController.shipLayer.findById(R.id.firing).width, 0.01F);
        assertTrue(framesUntil(200, () -> countTag(scene.bullets, 2) > 0));   // the laser, at 2 s
        // Both emitters exist once a flyer has exploded.
        assertTrue(framesUntil(300, () -> scene.explosionEmitter != null && scene.sparkEmitter != null));
        assertTrue(framesUntil(200, () -> scene.bombs.getChildCount() > 0));
    }

    @Test
    public void catchingThePowerUpRaisesTheFireLevelForFiveSeconds() throws Exception {
        open();
        // one that falls on screen: an enemy that has just come in may not have been placed yet
        assertTrue(framesUntil(400, () -> scene.powerUps.getChildCount() > 0 && newestPowerUpX() >= 0 && newestPowerUpX() < scene.screenWidth));
        SpriteNode goodie = scene.powerUps.getChild(scene.powerUps.getChildCount() - 1);
        Vector2 ship = scene.shipController.shipPosition;
        float x = ship.posX, y = ship.posY;
        touch(MotionEvent.ACTION_DOWN, x, y);
        // This move passes the touch slop, so the next move drags.
        touch(MotionEvent.ACTION_MOVE, x + 20, y + 20);
        // the collider is the top half of the ship, whose top edge is at shipPosition.posY
        Vector2 target = new Vector2(goodie.getCenter());
        // Touch y sets the ship's top edge, so aiming a quarter ship height above the goodie
        // centres the top-half collider on it. With a height of 200, the top lands 50 above the
        // goodie and the collider spans from 50 above to 50 below.
        touch(MotionEvent.ACTION_MOVE, target.posX, target.posY - scene.shipController.shipLayer.height * 0.25F);
        // The catch must happen within 3 frames; the goodie then has no parent.
        assertTrue(framesUntil(3, () -> goodie.parent == null));
        long caught = TimerScheduler.clock.total;   // the scene's clock, which times the 5 s
        assertEquals(2, scene.shipController.fireLevelIndex);
        assertTrue(framesUntil(10, () -> scene.shipController.shipLayer.findById(R.id.firing).width == 17.5F + 100));
        touch(MotionEvent.ACTION_MOVE, 0, 5000);   // out of the way of the next power-ups
        // Up to 400 frames, 10 s, for the level to drop back to 1.
        assertTrue(framesUntil(400, () -> scene.shipController.fireLevelIndex == 1));
        long lasted = TimerScheduler.clock.total - caught;
        System.out.println("power-up lasted " + lasted + " ms of the scene's clock");
        // At least 4900 ms of the scene's clock, which allows 100 ms under the five seconds.
        assertTrue(lasted >= 4900);
    }

    @Test
    public void aNewWaveComesAndPauseStopsTheGlowRain() throws Exception {
        open();
        // the first two rows of the wave enter one flyer every 300 ms; the other two wait 8 s
        assertTrue(framesUntil(200, () -> scene.enemies.getChildCount() > 0 && !entering()));
        // detach(true) takes the first flyer off in turn until the layer is empty, clearing the
        // wave.
        while (scene.enemies.getChildCount() > 0)
            scene.enemies.getChild(0).detach(true);
        // the level check runs at 3 s and then every second
        assertTrue(framesUntil(200, () -> entering()));
        assertTrue(framesUntil(100, () -> scene.enemies.getChildCount() > 0));

        int glows = scene.glowEffect.layer.getChildCount();
        assertTrue(glows > 0);
        controller.pause();
        // Pausing the controller pauses the static scheduler.
        assertTrue(AnimationScheduler.paused);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        // The count is taken only after 2 s paused, and it must then hold for 2 s more.
        glows = scene.glowEffect.layer.getChildCount();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(glows, scene.glowEffect.layer.getChildCount());
        controller.resume();
        assertFalse(AnimationScheduler.paused);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        // After resume, 1300 ms of looper time adds exactly three glows.
        assertEquals(glows + 3, scene.glowEffect.layer.getChildCount());
    }
}
