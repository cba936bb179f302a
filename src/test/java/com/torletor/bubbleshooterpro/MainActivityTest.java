/*
 * Checks MainActivity's launch: it sets ViewUtils.baseDir, flags a start from the launcher and
 * starts ActivityBubbleShooter. A second launcher start adds one to the saved session count, while
 * a start whose intent carries data "AppRestarting" clears the flag and leaves the count
 * unchanged.
 */
package com.torletor.bubbleshooterpro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import animation.ViewUtils;

import app.board.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launchSetsTheDataFolderCountsTheSessionAndOpensTheShooter() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertNotNull(ViewUtils.baseDir);
        assertTrue(activity.fromLauncher);
        // Robolectric records the intent passed to startActivity, so the next screen is checked
        // without running it.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityBubbleShooter.class.getName(), next.getComponent().getClassName());

        // a launcher start counts a session, the app's own restart does not
        int sessions = Prefs.getSessionCount();
        Robolectric.setupActivity(MainActivity.class);
        assertEquals(sessions + 1, Prefs.getSessionCount());
        Intent restart = new Intent(activity, MainActivity.class).putExtra("data", "AppRestarting");
        assertFalse(Robolectric.buildActivity(MainActivity.class, restart).setup().get().fromLauncher);
        assertEquals(sessions + 1, Prefs.getSessionCount());
    }
}
