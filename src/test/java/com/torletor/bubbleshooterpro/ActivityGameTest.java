/*
 * Robolectric tests that play the game activity on a phone-sized screen, driving it only through
 * the main looper's clock and dispatched touch events. Each test starts from newPlayer, which
 * resets the prefs, seeds the shared random source and pauses the choreographer, so the same
 * shelves come up on every run. The helpers build on idle, which advances the looper in 16 ms
 * frames: start opens the activity, fire holds a press and then flings it off, win fires at
 * shelves until the win screen shows, and tap routes a click through the window. Tests read game
 * state straight from fields such as levelController, timerText and Prefs.
 */
package com.torletor.bubbleshooterpro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torletor.bubbleshooterpro.Share.Notifier;
import com.unity3d.services.banners.BannerView;

import java.time.Duration;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

import animation.ViewUtils;

import app.board.BallMenu;
import app.board.BoardCell;
import app.board.GameBoard;
import app.board.Prefs;
import app.board.ShotBall;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
// a phone's pixels (the game sizes its balls in pixels); animation/ follows the looper's clock
@Config(qualifiers = "w360dp-h640dp-xxhdpi", instrumentedPackages = {"animation"})
public class ActivityGameTest {

    /** A new player: default settings, and the same random shelves on every run. */
    @Before
    public void newPlayer() {
        ShadowChoreographer.setPaused(true);   // animations take the looper's time, as on a device
        // ViewUtils.random is a static field, so this seed holds for every draw taken from it
        // during the test, until the next test reseeds it.
        ViewUtils.random = new Random(1);
        ViewUtils.baseDir = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        Prefs.resetAll();
    }

    /** Runs the main looper for ms, a 16 ms frame at a time as a display does. */
    public static void idle(long ms) {
        // The loop rounds ms up to whole frames: idle(500) runs 32 steps, 512 ms; idle(16) runs
        // one; idle(0) runs none.
        for (long t = 0; t < ms; t += 16)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }

    public static ActivityGame start() {
        ActivityGame game = Robolectric.setupActivity(ActivityGame.class);
        // The tests below allow 500 ms, 32 frames, for the opening to settle;
        // aLevelLoadsItsShelvesBallMachineAndHud checks that the splash is hidden by then.
        idle(500);
        return game;
    }

    /** Presses the board at (x, y) for ms, then flings the finger away, which stops the machine. */
    public static void fire(GameBoard board, float x, float y, long ms) {
        // Every event of the gesture shares this down time, so the board sees one press followed
        // by its moves and release.
        long down = SystemClock.uptimeMillis();
        // Sent to boardLayout directly, so x and y are in that layout's own coordinates and the
        // window's routing is bypassed, unlike in tap.
        board.boardLayout.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        idle(ms);
        long now = SystemClock.uptimeMillis();
        // Three events 10 ms apart climb 100 px each: moves to y - 100 and y - 200, then the
        // release at y - 300, which is 300 px upward in 30 ms.
        for (int i = 1; i <= 3; i++)
            board.boardLayout.dispatchTouchEvent(MotionEvent.obtain(down, now + 10 * i,
                    i < 3 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, x, y - 100 * i, 0));
    }

    public static String text(ActivityGame game, int id) {
        return ((TextView) game.findViewById(id)).getText().toString();
    }

    /** Fires at each shelf until the level is won and its win screen shows. */
    static void win(ActivityGame game) {
        GameBoard board = game.levelController;
        View winning = game.findViewById(R.id.layoutWinning);
        // At most 20 rounds. The outer check stops once the win screen shows, so a level that
        // never finishes fails the assert after the loop instead of hanging.
        for (int round = 0; round < 20 && !winning.isShown(); round++)
            for (BoardCell shelf : board.shelves.cells)
                if (!shelf.isComplete() && !board.locked) {
                    // 1500 ms of pressing at the shelf centre, then 1000 ms more before the next
                    // shelf is looked at.
                    fire(board, shelf.bounds.centerX(), shelf.bounds.centerY(), 1500);
                    idle(1000);
                }
        // Extra time for the win screen to appear after the last hit; isShown also needs every
        // ancestor to be visible.
        idle(2500);
        assertTrue(winning.isShown());
    }

    /** A finger on the view's centre, sent through the window. */
    static void tap(ActivityGame game, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Window coordinates of the top-left corner plus half the size give the centre: a 300 ×
        // 120 view at (30, 900) is tapped at (180, 960).
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        // Going through the decor view lets the window's hit testing pick the receiver, so a view
        // lying on top would take the tap instead.
        game.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // A release at the same point 50 ms later completes a tap, which is when click listeners
        // run.
        game.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void aLevelLoadsItsShelvesBallMachineAndHud() {
        ActivityGame game = start();
        GameBoard board = game.levelController;
        // level 1 is "(30;2;40;matches;1;20;0)": one row of two shelves, kept for a retry
        assertEquals(Prefs.levels[1], Prefs.prefs().getString("RecentLevelData"));
        assertEquals(2, board.shelves.cells.size());
        for (BoardCell shelf : board.shelves.cells)
            assertTrue(shelf.view.isShown() && shelf.slotCount > 5);
        ShotBall gun = board.shooter.balls.get(0);
        assertTrue(gun.ballImageView.isShown() && gun.aimLineView.isShown());
        assertEquals("LEVEL 1", text(game, R.id.textLevel));
        assertEquals("0", text(game, R.id.textStarsCount));
        assertFalse(game.findViewById(R.id.layoutSplash).isShown());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // the window draws, and with it the board's aim guide
    public void aLevelStartsWithNoExceptionLogged() {
        start();
        idle(1000);
        // Any MyApp log whose message mentions Exception fails the test, so an exception that is
        // caught and logged still counts.
        assertTrue(ShadowLog.getLogsForTag("MyApp").stream().noneMatch(log -> log.msg.contains("Exception")));
    }

    @Test
    public void aNewPlayersFirstLevelIsUntimedAndFromTheSecondOnTheWinIsScored() {
        ActivityGame game = start();
        win(game);
        // On a new player's first level the timer stays at 0 and the win text carries no score.
        assertEquals(0, game.timerText.count);
        assertEquals("LEVEL 1\n\nWell Done!", text(game, R.id.textWinningLevel));
        // -1 is the fallback passed in, so this holds only while no best score has been stored.
        assertEquals(-1, Prefs.getInt(-1, "BestScore"));

        tap(game, game.findViewById(R.id.layoutNext));
        idle(500);
        assertEquals("LEVEL 2", text(game, R.id.textLevel));
        win(game);
        assertTrue(game.timerText.count > 0);
        String shown = text(game, R.id.textWinningLevel);
        // shown is the assert's message, so a failure prints the actual win text.
        assertTrue(shown, shown.startsWith("LEVEL 2\n\nScore: ") && shown.contains("\nBest: "));
        assertTrue(Prefs.getInt(-1, "BestScore") > 0);
    }

    @Test
    public void pressingFiresBallsThatKnockTheItemsOffAShelfUntilAFling() {
        ActivityGame game = start();
        GameBoard board = game.levelController;
        BoardCell shelf = board.shelves.cells.get(0);
        int items = shelf.slotCount;
        fire(board, shelf.bounds.centerX(), shelf.bounds.centerY(), 2000);
        ShotBall gun = board.shooter.balls.get(0);
        int shots = gun.frameCount;
        // 2000 ms at one shot per 70 ms is about 28 shots, so the bound of 20 leaves room for
        // start-up.
        assertTrue(shots > 20);   // one every 70 ms
        idle(1000);
        // The count is unchanged after another second, which shows that the fling at the end of
        // fire stopped the machine.
        assertEquals(shots, gun.frameCount);
        // At least four items must be gone; the message gives the remaining and starting counts.
        assertTrue(shelf.slotCount + " of " + items, shelf.slotCount < items - 3);
    }

    @Test
    public void clearingEveryShelfWinsTheLevelAndNextStartsTheFollowingOne() {
        Prefs.putInt(3, "CurrentLevel");   // two shelves; the upper one must be cleared twice
        Prefs.putBoolean("FirstLevelSeen0", true);   // the timer runs, so the win gets a score
        ActivityGame game = start();
        GameBoard board = game.levelController;
        View winning = game.findViewById(R.id.layoutWinning);
        win(game);
        assertEquals(2, board.shelves.cells.get(0).hitCount);
        int best = Prefs.getInt(-1, "BestScore");
        assertTrue(best > 0);
        assertTrue(text(game, R.id.textWinningLevel).startsWith("LEVEL 3\n\nScore: "));

        // performClick calls the listener directly, skipping the window routing that tap goes
        // through.
        game.findViewById(R.id.layoutNext).performClick();
        idle(500);
        assertFalse(winning.isShown());
        assertEquals("LEVEL 4", text(game, R.id.textLevel));
        assertEquals(4, board.shelves.cells.size());   // "(30;2;40;matches;2;30;0);(30;2;40;blocks;1;30;0)"
    }

    @Test
    public void theBallMenuShowsTwelveBallsAndThreeMachinesAndUsesTheUnlockedOnePicked() {
        Prefs.putBoolean("BallIsEnabled5", true);
        Prefs.putBoolean("BallMachineIsEnabled2", true);
        ActivityGame game = start();
        game.findViewById(R.id.imageMenu).performClick();
        idle(100);
        ViewGroup balls = game.findViewById(R.id.layoutMenuBalls);
        ViewGroup machines = game.findViewById(R.id.layoutMenuBallMachines);
        assertEquals(12, balls.getChildCount());
        assertEquals(3, machines.getChildCount());

        ((ViewGroup) balls.getChildAt(5)).getChildAt(0).performClick();
        ((ViewGroup) machines.getChildAt(2)).getChildAt(0).performClick();
        // The picks above click the inner first child of ball entry 5 and machine entry 2, the two
        // unlocked by the prefs set at the start.
        game.findViewById(R.id.layoutMenuClose).performClick();
        assertFalse(game.findViewById(R.id.layoutMenuPopup).isShown());
        // The ball choice is stored as the string "5", and machine index 2 as a gun count of 3.
        assertEquals("5", Prefs.prefs().getString("CurrentBall"));
        assertEquals(3, Prefs.getInt(1, "BallMachineGunsCount"));
        assertEquals(3, game.levelController.shooter.balls.size());
        for (ShotBall gun : game.levelController.shooter.balls)
            assertEquals(BallMenu.ballDrawables[5], gun.ballResId);
    }

    @Test
    public void theFifthLevelAsksForAReviewThatFailsHereWhileAdsShowAndSoundIsSaved() {
        Prefs.putInt(4, "CurrentLevel");   // 4 % 5 == 4: a review is asked for; banners from level 4
        ActivityGame game = start();
        // Another 1500 ms for the level's start-up work, including the banner and the rating
        // request, before the logs and layout are read.
        idle(1500);
        // asked through the Play review library, which finds no Play Store here
        assertTrue(ShadowLog.getLogsForTag("PlayCore").stream().anyMatch(log -> log.msg.contains("requestInAppReview")));
        assertTrue(((ViewGroup) game.findViewById(R.id.layoutBannerAd)).getChildAt(0) instanceof BannerView);
        assertEquals(4, game.levelController.shelves.cells.size());   // the game went on

        // The toggle writes Audio as false at once and swaps the on and off icons.
        game.findViewById(R.id.layoutSounds).performClick();
        assertFalse(Prefs.getBoolean("Audio", true));
        assertTrue(game.findViewById(R.id.imageSoundOff).isShown());
        assertFalse(game.findViewById(R.id.imageSoundOn).isShown());
    }

    @Test
    public void theDailyNotificationComesOnlyWhileTheGameIsAwayAndOpensTheApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));
        // buildActivity keeps the controller, so the test can pause and stop the activity itself
        // later.
        ActivityController<ActivityGame> game = Robolectric.buildActivity(ActivityGame.class).setup();
        // The alarm scheduled during setup; its PendingIntent is sent by hand below instead of
        // waiting a day.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        assertEquals(Notifier.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // Sent while the game is still resumed. The 16 ms idle runs the delivery on the looper,
        // and the real 500 ms sleep lets anything posted later show up before the count is
        // checked.
        alarm.operation.send();
        idle(16);
        Thread.sleep(500);
        assertEquals(0, notifications.size());

        // Pausing and stopping moves the game away, the state in which the same alarm must notify.
        game.pause().stop();
        alarm.operation.send();
        idle(16);
        // Polls up to 100 times, 20 ms apart, which is 2 s of wall clock, and stops as soon as a
        // notification is posted.
        for (int i = 0; i < 100 && notifications.size() == 0; i++)
            Thread.sleep(20);
        // get(0) throws if nothing was posted, so the poll's timeout surfaces here.
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals(app.getString(R.string.app_name) + " - Notification",
                notification.extras.getString(Notification.EXTRA_TITLE));
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
    }
}
