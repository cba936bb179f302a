package com.torletor.bubbleshooterpro;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import animation.Vector2;
import animation.ViewUtils;

import app.board.Prefs;
import app.bubbles.Bubble;
import app.bubbles.BubbleBoard;
import app.bubbles.LevelMap;

/** Plays the bubble shooter as a user: launch, Play, touches on the touch pad, time passing. */
final class ShooterPlay {
    final ActivityController<ActivityBubbleShooter> controller;
    final ActivityBubbleShooter shooter;
    private long downTime;

    private ShooterPlay(ActivityController<ActivityBubbleShooter> controller) {
        this.controller = controller;
        this.shooter = controller.get();
    }

    /** The app as installed, with the given level and settings saved (key, value, ...), on the title screen. */
    static ShooterPlay launch(int level, String... settings) {
        ShadowChoreographer.setPaused(true); // animations take the looper's time, as on a device
        ViewUtils.baseDir = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        Prefs.resetAll();
        Prefs.putInt(level, "CurrentLevel");
        for (int i = 0; i < settings.length; i += 2) Prefs.getStore().putString(settings[i], settings[i + 1]);
        return new ShooterPlay(Robolectric.buildActivity(ActivityBubbleShooter.class).setup());
    }

    /** Launches, waits for the Play button, taps it and waits until the level can be played. */
    static ShooterPlay play(int level, String... settings) {
        ShooterPlay play = launch(level, settings);
        // the progress bar gives way to the Play button once it is full
        View progress = play.shooter.findViewById(R.id.progressBar);
        assertTrue(play.until(() -> progress.getVisibility() == View.INVISIBLE, 6000));
        play.tap(R.id.layoutPlayButton);
        play.untilReady();
        return play;
    }

    /** Runs the main looper for ms, frame by frame (the window and the GL surface draw every 16 ms). */
    void frames(long ms) {
        for (long t = 0; t < ms; t += 16) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }

    boolean until(BooleanSupplier done, long maxMs) {
        for (long t = 0; t < maxMs && !done.getAsBoolean(); t += 16) frames(16);
        return done.getAsBoolean();
    }

    /** Waiting for the shooter (3) or aiming (5), with the switcher filled (a win show takes ~10 s). */
    void untilReady() {
        assertTrue("state " + shooter.gameState, until(() -> shooter.gameState == 3 || shooter.gameState == 5, 15000));
        frames(100);
    }

    /** A touch at (x, y) of the screen (the touch pad and the GL surface start at its top left). */
    private void touch(int action, float x, float y, long time) {
        int[] origin = new int[2];
        shooter.touchPad.getLocationInWindow(origin);
        MotionEvent e = MotionEvent.obtain(downTime, time, action, x + origin[0], y + origin[1], 0);
        shooter.getWindow().getDecorView().dispatchTouchEvent(e);
        e.recycle();
    }

    /** Puts a finger down below (x, y) and drags it up to (x, y): the aim follows it. */
    void aim(float x, float y) {
        downTime = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, x, y + 100, downTime);
        touch(MotionEvent.ACTION_MOVE, x, y + 50, downTime + 10);
        touch(MotionEvent.ACTION_MOVE, x, y, downTime + 20);
        frames(100);
    }

    /** Flicks the finger that is down upwards and lifts it: the shot is fired. */
    void fling(float x, float y) {
        long t = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_MOVE, x, y - 20, t + 10);
        touch(MotionEvent.ACTION_MOVE, x, y - 40, t + 20);
        touch(MotionEvent.ACTION_UP, x, y - 60, t + 25);
    }

    /** Aims at (x, y), fires and waits until the turn is over. */
    void shoot(float x, float y) {
        aim(x, y);
        fling(x, y);
        frames(100);
        assertTrue("state " + shooter.gameState, until(() -> shooter.gameState != 6 && shooter.gameState != 7, 10000));
    }

    void tap(float x, float y) {
        downTime = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, x, y, downTime);
        touch(MotionEvent.ACTION_UP, x, y, downTime + 50);
        frames(50);
    }

    /** Taps a view at (x, y) of its own. */
    void tap(View v, float x, float y) {
        int[] at = new int[2], origin = new int[2];
        v.getLocationInWindow(at);
        shooter.touchPad.getLocationInWindow(origin);
        tap(at[0] - origin[0] + x, at[1] - origin[1] + y);
    }

    /** Taps the middle of a view. */
    void tap(View v) {
        tap(v, v.getWidth() / 2f, v.getHeight() / 2f);
    }

    void tap(int viewId) {
        tap(shooter.findViewById(viewId));
    }

    /** The cells that hold a bubble (kind types 1, 2, 5 and 6). */
    int settledCount() {
        int n = 0;
        for (Bubble[] row : shooter.gameBoard.grid) for (Bubble b : row) if (b != null && b.isSettled()) n++;
        return n;
    }

    /** Opens the level map with a tap on the level number. */
    LevelMap openMap() {
        tap(R.id.layoutLevelNumber);
        frames(200);
        return shooter.levelSelectMap;
    }

    /** Taps a level's bubble on the map's page that shows it. */
    void tapLevel(int level) {
        LevelMap map = shooter.levelSelectMap;
        ViewGroup table = shooter.findViewById(R.id.tableLevelsUI);
        for (int i = 0; i < table.getChildCount(); i++) {
            View page = table.getChildAt(i).findViewById(R.id.imageFullPageBitmap);
            int first = (Integer) page.getTag();
            if (level >= first && level < first + 10) {
                Vector2 at = map.pageBubblePositions.get(first + 9 - level);
                tap(page, at.posX + map.bubbleSize / 2, at.posY + map.bubbleSize / 2);
                return;
            }
        }
        fail("no page shows level " + level);
    }

    /** The bubbles joined, bubble to bubble, to one in the top row. */
    HashSet<Bubble> joinedToTheTop() {
        BubbleBoard board = shooter.gameBoard;
        HashSet<Bubble> joined = new HashSet<>();
        ArrayDeque<Bubble> next = new ArrayDeque<>();
        for (Bubble b : board.grid[0]) if (b != null && b.isSettled() && joined.add(b)) next.add(b);
        while (!next.isEmpty()) {
            for (Bubble n : board.getNeighbors(next.poll(), false, true, null)) if (joined.add(n)) next.add(n);
        }
        return joined;
    }

    /** Whether every bubble left hangs from the top row. */
    boolean nothingFloats() {
        return joinedToTheTop().size() == settledCount();
    }

    /** The kinds in the switcher's slots. */
    String slots() {
        StringBuilder sb = new StringBuilder();
        for (ActivityBubbleShooter.BubbleSlot slot : shooter.switcher.slots) sb.append(slot.bubble.id).append(',');
        return sb.toString();
    }

    /** The board as text: one char a cell, by kind id ('.' empty, 'o' attachable). */
    String board() {
        StringBuilder sb = new StringBuilder();
        for (Bubble[] row : shooter.gameBoard.grid) {
            for (Bubble b : row) {
                sb.append(b == null ? ' ' : b.info.type == 4 ? '.' : b.info.type == 3 ? 'o' : (char) ('A' + b.info.id));
            }
            sb.append('\n');
        }
        return sb.toString();
    }
}
