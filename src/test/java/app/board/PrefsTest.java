/*
 * Checks how Prefs keeps settings between app runs. Each run is started with Robolectric's
 * MainActivity, and newRun swaps in a fresh static store so the next read must come from disk. The
 * tests cover reading after a restart, falling back to a backup when the main file can't be read,
 * defaults when nothing can be read, the level and highest-level counters that save moves, and the
 * session count that holds back interstitial ads.
 */
package app.board;

import static org.junit.Assert.*;

import animation.SettingsStore;
import animation.UnityAdsManager;
import animation.ViewUtils;

import com.torletor.bubbleshooterpro.MainActivity;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrefsTest {

    /** A new run of the app: its static settings are gone and the file is read again. */
    @Before
    public void newRun() {
        // Both static fields point at one new, empty store, so no value cached by an earlier run
        // or test is left and every getter has to load the file again.
        Prefs.store = Prefs.settings = new SettingsStore();
    }

    @Test
    public void settingsSavedInOneRunAreReadInTheNext() {
        Robolectric.setupActivity(MainActivity.class);
        // save moves the current level on by one, as the last test shows, so level 1 becomes 2
        // here before the run ends.
        Prefs.save();
        Prefs.putBoolean("SoundOn", false);
        newRun();
        Robolectric.setupActivity(MainActivity.class);
        // Each MainActivity setup counted one session, so two launches read back 2.
        assertEquals(2, Prefs.getSessionCount());
        assertEquals(2, Prefs.getLevel());
        assertFalse(Prefs.getBoolean("SoundOn", true));
    }

    @Test
    public void anUnreadableSettingsFileFallsBackToItsBackup() {
        Robolectric.setupActivity(MainActivity.class);
        Prefs.putInt(7, "Stars");
        File main = new File(ViewUtils.baseDir, "app_settings.ini");
        // Both steps must succeed, or the fallback would never be exercised; putInt has to have
        // written the backup already, since that is all the next read has.
        assertTrue(main.delete() && main.mkdir());   // still there, but no longer readable as a file
        newRun();
        // No activity is set up: the getter itself reloads the fresh store from disk.
        assertEquals(7, Prefs.getStars());
    }

    @Test
    public void settingsThatCannotBeReadAtAllReadAsDefaults() {
        ViewUtils.baseDir = null;   // no data folder yet: reading fails and is logged, without end before
        // With nothing readable the level reads as its default of 1 rather than failing.
        assertEquals(1, Prefs.getLevel());
    }

    @Test
    public void winningAReplayedLevelAdvancesItButNeverLowersTheHighestSeen() {
        Robolectric.setupActivity(MainActivity.class);
        Prefs.putInt(9, "MaxLevelSeen");
        Prefs.putInt(3, "CurrentLevel");
        Prefs.save();
        // Trace: replaying level 3 with 9 as the highest gives current 4 and leaves 9 untouched;
        // winning level 9 gives current 10, and only then does the highest move to 10.
        assertEquals(4, Prefs.getLevel());
        assertEquals(9, Prefs.getInt(1, "MaxLevelSeen"));
        Prefs.putInt(9, "CurrentLevel");
        Prefs.save();
        assertEquals(10, Prefs.getInt(1, "MaxLevelSeen"));
    }

    @Test
    public void interstitialsWaitForTheFifthStartFromTheLauncher() {
        MainActivity activity = null;
        for (int i = 0; i < 4; i++)
            activity = Robolectric.setupActivity(MainActivity.class);
        // -1 stands for never shown, so any change to it means showInterstitial got as far as
        // showing one.
        UnityAdsManager.lastShownTime = -1;
        UnityAdsManager ads = new UnityAdsManager(activity, "game");
        ads.showInterstitial(null, null, null);
        // After four launcher starts the call returns without showing; one more start lets the
        // same call through.
        assertEquals(-1, UnityAdsManager.lastShownTime);
        Robolectric.setupActivity(MainActivity.class);
        ads.showInterstitial(null, null, null);
        assertNotEquals(-1, UnityAdsManager.lastShownTime);
    }
}
