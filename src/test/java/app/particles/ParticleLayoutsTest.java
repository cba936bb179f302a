/*
 * Checks two edge cases in how particle presets build their emitters. Each test gets a new
 * ParticleWorld installed as ParticlePresets.sharedGroup, so whatever a preset creates can be
 * counted there. The static is cleared after each test.
 */
package app.particles;

import static org.junit.Assert.*;

import com.torletor.bubbleshooterpro.ActivityTestingParticleSystem;
import com.torletor.bubbleshooterpro.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParticleLayoutsTest {

    ActivityTestingParticleSystem activity = Robolectric.setupActivity(ActivityTestingParticleSystem.class);
    /**
     * JUnit makes a new instance for each test, so each test gets its own world in the shared
     * static.
     */
    ParticleWorld group = ParticlePresets.sharedGroup = new ParticleWorld(null, null);

    @After
    public void unshare() {
        // Leaving the static set would carry this world into any later test that uses presets.
        ParticlePresets.sharedGroup = null;
    }

    @Test
    public void aClippedGridNarrowerThanOneCellTakesOneColumn() {
        ParticleLayer grid = new ParticleLayer(activity);
        grid.evenLayout = true;
        // With a scale from 10 to 1000 the clipped grid is narrower than one cell, and one update
        // must still give all four burst particles.
        grid.startScale = 10;
        grid.endScale = 1000;
        FrameAnimation item = grid.createItem();
        item.addFrame(R.drawable.circle_white);
        item.startBurstCount = 4;
        ParticlePresets.createGroup(grid);
        group.update(33);
        assertEquals(4, group.countParticles());
    }

    @Test
    public void theFullWidthImagePresetBuildsWithoutABitmap() {
        // a preset not yet registered has decoded no image
        ParticlePresets.PresetInfo info = new ParticlePresets.PresetInfo(0, "image", null, null, -1, 1, 1);
        new StarEffectFactory(activity.getPresets().engine, 4).create(info);
        // The factory must add exactly one emitter system to the shared group, even with no
        // decoded image.
        assertEquals(1, group.emitterSystems.size);
    }
}
