/*
 * Runs the game screen and watches its SoundPool through Robolectric's shadow. Spawning a star
 * plays star_adding. After the sounds toggle is tapped and enabled is set to false, neither a
 * spawn nor a direct playDefault call plays it.
 */
package animation;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.torletor.bubbleshooterpro.ActivityGame;
import com.torletor.bubbleshooterpro.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
public class SoundManagerTest {

    @Test
    public void theGamePlaysItsSoundsUntilSoundIsTurnedOff() {
        ActivityGame game = Robolectric.setupActivity(ActivityGame.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The shadow remembers which resources were played, so the test can clear it and check it
        // between steps.
        ShadowSoundPool pool = shadowOf(game.soundPlayer.soundPool);
        game.spawnStar(new Vector2(100, 100));
        assertTrue(pool.wasResourcePlayed(R.raw.star_adding));

        pool.clearPlayed();
        game.findViewById(R.id.layoutSounds).performClick();
        game.spawnStar(new Vector2(100, 100));
        game.soundPlayer.enabled = false;
        // playDefault is also called directly with star_adding's id from soundIds, so enabled is
        // checked even without spawnStar.
        game.soundPlayer.playDefault(game.soundPlayer.soundIds.get(game.soundStarAdding));
        assertFalse(pool.wasResourcePlayed(R.raw.star_adding));
    }
}
