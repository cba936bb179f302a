/*
 * Plays the bubble shooter through ShooterPlay the way a user would: launching or jumping into a
 * level, running frames, tapping views, aiming and flinging shots. Each test then checks the
 * visible views, shooter.gameState, the board grid, the sounds recorded by the shadowed SoundPool,
 * the saved Prefs and any started intents. The fixed screen qualifiers keep sizes the same from
 * run to run. In these tests gameState reads 3 when waiting for a shot, 4 just after a swap, 5
 * while aiming or sweeping, and 8 or more once a level ends, with 9 after a win.
 */
package com.torletor.bubbleshooterpro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSoundPool;

import animation.GlRenderer;
import animation.UnityAdsManager;
import animation.ViewUtils;

import app.board.Prefs;
import app.bubbles.Bubble;
import app.bubbles.FloatingBubblesView;
import app.bubbles.LevelMap;

/** The bubble shooter's jobs, each played as a user would (ShooterPlay). */
@RunWith(RobolectricTestRunner.class)
// animation/ is instrumented so that its clock (System.currentTimeMillis) follows the looper's
@Config(qualifiers = "w360dp-h640dp-xxhdpi", instrumentedPackages = {"animation"})
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the window is drawn each frame (host.WindowShadow)
public class ActivityBubbleShooterTest {

    // The cast fails if the id belongs to a view that is not a TextView.
    private static String text(ActivityBubbleShooter shooter, int id) {
        return ((TextView) shooter.findViewById(id)).getText().toString();
    }

    // The shadow records every raw resource played through the game's SoundPool, so tests can ask
    // whether a sound played; clearPlayed forgets what was recorded.
    private static ShadowSoundPool sounds(ActivityBubbleShooter shooter) {
        return shadowOf(shooter.effects.sounds.soundPool);
    }

    @Test
    public void titleScreenFillsTheProgressBarThenPlayOpensTheGame() {
        ShooterPlay play = ShooterPlay.launch(1);
        ActivityBubbleShooter shooter = play.shooter;
        // After 16 frames the title screen is up, but Play is still not shown.
        play.frames(16);
        assertFalse(shooter.findViewById(R.id.layoutPlayButton).isShown());   // Play is not wired yet
        play.frames(2500);
        ViewGroup floating = shooter.findViewById(R.id.layoutFloatingBubblesParent);
        assertTrue(floating.getChildAt(floating.getChildCount() - 1) instanceof FloatingBubblesView);
        ProgressBar progress = shooter.findViewById(R.id.progressBar);
        // After 2500 ms the bar is partly filled: strictly above 10 and below 99.
        assertTrue(progress.getProgress() > 10 && progress.getProgress() < 99);
        View playButton = shooter.findViewById(R.id.layoutPlayButton);
        assertEquals(View.INVISIBLE, playButton.getVisibility());

        play.frames(2000);
        // Filling stops at 99, not 100; then the bar hides and Play appears.
        assertEquals(99, progress.getProgress());
        assertEquals(View.INVISIBLE, progress.getVisibility());
        assertEquals(View.VISIBLE, playButton.getVisibility());
        play.tap(playButton);
        play.untilReady();

        assertEquals(View.GONE, shooter.findViewById(R.id.layoutFirstAppScreen).getVisibility());
        assertFalse(floating.getChildAt(floating.getChildCount() - 1) instanceof FloatingBubblesView);
        View glParent = shooter.findViewById(R.id.layoutGLParent);
        // The game area gets 0.8 of the screen height rounded down to a multiple of ten: if that
        // came to 1536, the layout would be given 1530.
        int height = (int) (0.8f * ViewUtils.getScreenHeight());
        assertEquals(height - height % 10, glParent.getLayoutParams().height);
        assertEquals(glParent.getLayoutParams().height, shooter.glRenderer.surfaceView.getHeight());
        assertEquals(View.VISIBLE, shooter.buttonsLayout.getVisibility());
        assertEquals(View.VISIBLE, shooter.imageSettings.getVisibility());
        assertEquals("LEVEL 1", text(shooter, R.id.textViewLevelNumber));
        // level 1 sweeps the aim by itself until the player touches the board
        assertEquals(5, shooter.gameState);
        // The sweep has to move aimX within 200 frames with no touch from the player.
        float sweep = shooter.aimX;
        play.frames(200);
        assertNotEquals(sweep, shooter.aimX, 0f);
    }

    @Test
    public void closingTheGameOnTheTitleScreenBeforeItsRendererIsMadeDestroysIt() {
        ShooterPlay play = ShooterPlay.launch(1);
        // Only launched, never played, so the renderer and effects manager were never made;
        // destroying must still drop the scheduler.
        assertNull(play.shooter.glRenderer);
        assertNull(play.shooter.effectsManager);
        play.controller.pause().stop().destroy();
        assertNull(play.shooter.scheduler);
    }

    @Test
    public void theButtonsBarShowsTheSoundIconLevelNumberAndSettingsWholeInTheHeightItIsGiven() {
        ActivityBubbleShooter shooter = ShooterPlay.play(1).shooter;
        ViewGroup bar = shooter.buttonsLayout;
        // The bar's bottom edge meets the bottom of the window within one pixel.
        assertEquals(shooter.getWindow().getDecorView().getHeight(), bar.getY() + bar.getHeight(), 1f);
        for (int id : new int[] {R.id.imageSoundButton, R.id.layoutLevelNumber, R.id.imageSettings}) {
            View view = shooter.findViewById(id);
            // Each of the three views is shown, has some height, and lies fully inside the bar's
            // bounds.
            assertTrue(view.isShown() && view.getHeight() > 0 && view.getTop() >= 0 && view.getBottom() <= bar.getHeight());
        }
    }

    @Test
    public void aLevelStartsWithItsBoardTheNextBubblesAndTheShotsHint() {
        ActivityBubbleShooter shooter = ShooterPlay.play(6).shooter;

        assertEquals("LEVEL 6", text(shooter, R.id.textViewLevelNumber));
        // level 6: 13 columns, 20 rows; 6 % 5 == 1 mixes special bubbles (type 2) into the board
        assertEquals(13, shooter.gameBoard.columns);
        assertEquals(20, shooter.gameBoard.rows);
        boolean special = false;
        // Scans every cell, skipping nulls, for at least one bubble of type 2.
        for (Bubble[] row : shooter.gameBoard.grid) for (Bubble b : row) special |= b != null && b.info.type == 2;
        assertTrue(special);
        assertEquals(View.VISIBLE, shooter.switcher.switchLayout.getVisibility());
        for (ActivityBubbleShooter.BubbleSlot slot : shooter.switcher.slots) {
            assertNotNull(slot.image.getDrawable());
            assertEquals(View.VISIBLE, slot.image.getVisibility());
        }
        // LevelRecords holds 5 shots for level 6
        assertEquals(View.VISIBLE, shooter.levelHintLayout.getVisibility());
        assertEquals("5", text(shooter, R.id.textLevelHintPart2));
        assertEquals("Shots", text(shooter, R.id.textLevelHintPart3));
        // The shot counter stays empty until the first shot.
        assertEquals("", text(shooter, R.id.textShotsNumber));
    }

    @Test
    public void aSideSlotSwapsAndTheAimBouncesOffTheWallsToTheCellTheShotLandsIn() {
        ShooterPlay play = ShooterPlay.play(6);
        ActivityBubbleShooter shooter = play.shooter;
        ActivityBubbleShooter.BubbleSlot[] slots = shooter.switcher.slots;
        ActivityBubbleShooter.Bubble side = slots[1].bubble, shooting = slots[3].bubble;

        // Tapping side slot 1 swaps it with the shooting slot 3 and plays the swoosh.
        play.tap(slots[1].image);
        assertEquals(4, shooter.gameState);
        assertSame(side, slots[3].bubble);
        assertSame(shooting, slots[1].bubble);
        assertTrue(sounds(shooter).wasResourcePlayed(R.raw.swoosh04));
        play.frames(400);
        // Once the swap animation has run for 400 frames, the game waits for a shot again.
        assertEquals(3, shooter.gameState);

        // a steep aim to the left: off the left wall, then the right one, then onto the board
        play.aim(GlRenderer.surfaceWidth * 0.05f, GlRenderer.surfaceHeight * 0.9f);
        assertEquals(5, shooter.gameState);
        ActivityBubbleShooter.Route route = shooter.route;
        // The route meets each wall 0.58 of a bubble radius inside the edge: with a radius of 40
        // that is 23.2 px.
        float inset = shooter.gameBoard.bubbleRadius * 0.58f;
        // Four points: the start, the left wall, the right wall and the end on the board.
        assertEquals(4, route.count);
        assertEquals(inset, route.points[1].posX, 0.5f);
        assertEquals(GlRenderer.surfaceWidth - inset, route.points[2].posX, 0.5f);
        // the cell the route ends at shows the bubble about to be fired
        Bubble target = shooter.gameBoard.selectedBubble;
        assertSame(side, target.info);
        // The route's last point lies within one radius of the target cell's centre.
        assertEquals(target.position.posX, route.points[3].posX, shooter.gameBoard.bubbleRadius);

        int rows = shooter.gameBoard.rows;
        // A fling at the same spot fires along the route just checked, so the shot lands in the
        // target cell.
        play.fling(GlRenderer.surfaceWidth * 0.05f, GlRenderer.surfaceHeight * 0.9f);
        play.frames(100);
        play.untilReady();
        assertSame(side, shooter.gameBoard.grid[target.row][target.col].info);
        assertEquals("1", text(shooter, R.id.textShotsNumber));
        // it landed alone on the last row, so the grid grew a row
        assertEquals(rows - 1, target.row);
        assertEquals(rows + 1, shooter.gameBoard.rows);
    }

    @Test
    public void aShotPopsItsSameColourGroupAndWhatHungFromItFalls() {
        ShooterPlay play = ShooterPlay.play(5);
        ActivityBubbleShooter shooter = play.shooter;
        // This spot on level 5's board aims at a group of the shot's colour.
        float x = GlRenderer.surfaceWidth * 0.1167f, y = GlRenderer.surfaceHeight * 0.5f;
        play.aim(x, y);
        // the group that would pop is highlighted
        int highlighted = 0;
        // Counts the cells flagged as selected, which is the group that would pop.
        for (Bubble[] row : shooter.gameBoard.grid) for (Bubble b : row) if (b != null && b.selected) highlighted++;
        assertTrue(highlighted > 1);
        Bubble target = shooter.gameBoard.selectedBubble;
        int before = play.settledCount(), rows = shooter.gameBoard.rows;

        play.fling(x, y);
        play.frames(100);
        play.untilReady();
        assertTrue(sounds(shooter).wasResourcePlayed(R.raw.ball_selected));
        assertFalse(target.isSettled());
        // more went than the group: the bubbles below it, no longer joined to the top, fell
        assertTrue(play.settledCount() < before + 1 - highlighted);
        assertTrue(play.nothingFloats());
        // and the emptied rows at the bottom are gone
        assertTrue(shooter.gameBoard.rows < rows);
    }

    @Test
    public void clearingALevelGivesStarsShowsTheWinThenStartsTheNextLevel() {
        ShooterPlay play = ShooterPlay.play(5);
        ActivityBubbleShooter shooter = play.shooter;
        // These two shots clear level 5.
        play.shoot(GlRenderer.surfaceWidth * 0.1167f, GlRenderer.surfaceHeight * 0.5f);
        play.shoot(GlRenderer.surfaceWidth * 0.05f, GlRenderer.surfaceHeight * 0.5f);

        // two shots, as LevelRecords' best for level 5: three stars, saved
        assertEquals(9, shooter.gameState);
        assertEquals("5:3,", Prefs.getStore().getString("UserStarsPerLevel"));
        assertTrue(sounds(shooter).wasResourcePlayed(R.raw.levelwin01));
        // the win show: the banner's swoosh and the star bursts' sound
        assertTrue(play.until(() -> sounds(shooter).wasResourcePlayed(R.raw.swoosh05), 3000));
        assertTrue(play.until(() -> sounds(shooter).wasResourcePlayed(R.raw.sword02), 5000));
        // During the win show the saved level is still 5; it moves on only when the next level is
        // ready.
        assertEquals(5, Prefs.getLevel());

        play.untilReady();
        assertEquals(6, Prefs.getLevel());
        assertEquals(6, Prefs.getInt(1, "MaxLevelSeen"));
        assertEquals("LEVEL 6", text(shooter, R.id.textViewLevelNumber));
        // The next level's board is built with its full 20 rows.
        assertEquals(20, shooter.gameBoard.rows);
    }

    @Test
    public void theLevelMapShowsStarsAndLocksAndStartsTheLevelChosen() {
        // Seeds the highest level seen as 4, with 3 stars for level 1 and 1 star for level 2, in
        // the "level:stars," form.
        ShooterPlay play = ShooterPlay.play(3, "MaxLevelSeen", "4", "UserStarsPerLevel", "1:3,2:1,");
        ActivityBubbleShooter shooter = play.shooter;
        LevelMap map = play.openMap();
        assertEquals(View.VISIBLE, shooter.findViewById(R.id.layoutLevelsUI).getVisibility());
        assertTrue(shooter.paused);
        // pages of ten levels from the first; page 1 drawn with 3 stars, 1 star, the current
        // level, one not played yet and locked ones
        assertEquals("1 - 10", map.levels.get(0).toString());
        assertNotNull(map.bubbleBitmap3);
        assertNotNull(map.bubbleBitmap1);
        // No level holds 2 stars, so that ball is never drawn.
        assertNull(map.bubbleBitmap2);
        assertNotNull(map.currentBubbleBitmap);
        assertNotNull(map.bubbleBitmap0);
        assertNotNull(map.lockedBubbleBitmap);

        // level 5 is locked: nothing happens; the back arrow closes the map
        play.tapLevel(5);
        assertSame(map, shooter.levelSelectMap);
        play.tap(R.id.imageBackButton);
        assertEquals(View.GONE, shooter.findViewById(R.id.layoutLevelsUI).getVisibility());
        assertNull(shooter.levelSelectMap);
        assertFalse(shooter.paused);
        // Closing the map leaves the current level as it was.
        assertEquals(3, Prefs.getLevel());

        play.openMap();
        play.tapLevel(2);
        assertEquals(View.GONE, shooter.findViewById(R.id.layoutLevelsUI).getVisibility());
        play.untilReady();
        assertEquals("LEVEL 2", text(shooter, R.id.textViewLevelNumber));
        // Choosing an earlier level does not lower the highest one seen.
        assertEquals(4, Prefs.getInt(1, "MaxLevelSeen"));
    }

    @Test
    public void theSettingsWindowSwitchesSoundSharesContactsShowsTextsAndResumes() {
        ShooterPlay play = ShooterPlay.play(6);
        ActivityBubbleShooter shooter = play.shooter;
        play.tap(shooter.imageSettings);
        View window = shooter.findViewById(R.id.settingsWindow);
        assertEquals(View.VISIBLE, window.getVisibility());
        assertTrue(shooter.paused);
        assertEquals("Sound is On", text(shooter, R.id.textSound));

        play.tap(R.id.imageMenuSound);
        assertEquals("Sound is Off", text(shooter, R.id.textSound));
        assertFalse(Prefs.getBoolean("SoundOn", true));
        // The menu icon and the bar's sound button both switch to the off image.
        assertEquals(R.drawable.sound_off, shadowOf(((ImageView) shooter.findViewById(R.id.imageMenuSound)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.sound_off, shadowOf(shooter.soundButton.getDrawable()).getCreatedFromResId());

        play.tap(R.id.layoutShare);
        Intent share = shadowOf(shooter).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        // The chooser wraps a send intent whose text ends with a store query for this app's
        // package.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + shooter.getPackageName()));
        play.tap(R.id.layoutContactUs);
        assertEquals("mailto", shadowOf(shooter).getNextStartedActivity().getData().getScheme());
        play.tap(R.id.layoutPrivacyPolicy);
        assertEquals(View.VISIBLE, shooter.findViewById(R.id.layoutPrivacyPolicyContent).getVisibility());
        play.tap(R.id.imageClosePrivacyPolicy);
        assertEquals(View.GONE, shooter.findViewById(R.id.layoutPrivacyPolicyContent).getVisibility());
        play.tap(R.id.layoutAbout);
        assertEquals(View.VISIBLE, shooter.findViewById(R.id.layoutAboutContent).getVisibility());
        play.tap(R.id.imageCloseAbout);
        assertEquals(View.GONE, shooter.findViewById(R.id.layoutAboutContent).getVisibility());

        play.tap(R.id.imageMenuClose);
        assertEquals(View.GONE, window.getVisibility());
        assertFalse(shooter.paused);
        // the game goes on, silent now: a swap makes no sound
        sounds(shooter).clearPlayed();
        play.tap(shooter.switcher.slots[1].image);
        assertEquals(4, shooter.gameState);
        assertFalse(sounds(shooter).wasResourcePlayed(R.raw.swoosh04));
    }

    @Test
    public void anInterstitialComesBeforeTheLevelAndBackClosesTheMapThenLeaves() {
        // the fifth start from the launcher, two minutes on the clock: an interstitial is due
        SystemClock.setCurrentTimeMillis(120_000);
        ShooterPlay play = ShooterPlay.play(6, "SessionCount", "5");
        ActivityBubbleShooter shooter = play.shooter;
        // Starting the level showed an ad first: lastShownTime moved off -1 and the ads code
        // logged a completed show under the MyApp tag.
        assertNotEquals(-1, UnityAdsManager.lastShownTime);
        boolean shown = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MyApp")) shown |= item.msg.startsWith("onUnityAdsShowComplete");
        assertTrue(shown);
        assertEquals("LEVEL 6", text(shooter, R.id.textViewLevelNumber));

        // System.exit is caught here, not run
        int[] exit = {-1};
        // checkPermission allows everything, so only exit is stopped: checkExit records the status
        // and throws, which stops the test JVM from exiting.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                exit[0] = status;
                throw new SecurityException("exit");
            }
        });
        // The finally block puts back the default security manager even if an assertion fails, so
        // later tests can exit normally.
        try {
            // back with the level map open closes the map
            play.tap(R.id.layoutLevelNumber);
            assertEquals(View.VISIBLE, shooter.findViewById(R.id.layoutLevelsUI).getVisibility());
            shooter.getOnBackPressedDispatcher().onBackPressed();
            assertEquals(View.GONE, shooter.findViewById(R.id.layoutLevelsUI).getVisibility());
            assertNull(shooter.levelSelectMap);
            // The first back press only closed the map: no exit was attempted and the activity is
            // not finishing.
            assertEquals(-1, exit[0]);
            assertFalse(shooter.isFinishing());
            // without the map, back leaves the app: finishAffinity, then System.exit(0)
            shooter.getOnBackPressedDispatcher().onBackPressed();
        } finally {
            System.setSecurityManager(null);
        }
        // The second back press tried to exit with status 0 after finishing the activity.
        assertEquals(0, exit[0]);
        assertTrue(shooter.isFinishing());
    }
}
