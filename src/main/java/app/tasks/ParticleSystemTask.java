/*
 * Handles two steps of the particle test activity, chosen by mode. After a win, mode 0 hides the
 * winning panel, advances the level and shows an interstitial ad whose outcomes all lead to one
 * MissileSetupTask. Any other mode moves the dragged particle system to the sprite at the stored
 * index.
 */
package app.tasks;

import animation.Action;
import animation.UnityAdsManager;
import animation.ViewUtils;
import app.board.Prefs;

import com.torletor.bubbleshooterpro.ActivityTestingParticleSystem;
import com.torletor.bubbleshooterpro.R;

public final class ParticleSystemTask
        implements
        Action {

    public final int mode;

    public final ActivityTestingParticleSystem system;

    /**
     * In the default mode this selects the sprite; in mode 0 it is passed on to the
     * MissileSetupTask.
     */
    public final int index;

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                final ActivityTestingParticleSystem system = this.system;
                final int index = this.index;

                ViewUtils.setGone(system
                        .findViewById(R.id.layoutWinning));

                // The level is advanced and sound streams are trimmed before the ad opens, so the
                // spawn step after it runs with the level already advanced.
                Prefs.nextLevel();
                ActivityTestingParticleSystem.engine.sounds.trimStreams(0x00);

                system.hintShown = true;

                final ActivityTestingParticleSystem.BubbleSpawner spawner =
                        new ActivityTestingParticleSystem.BubbleSpawner(system);
                final UnityAdsManager adsManager = spawner.owner.unityAds;
                // The same callback handles every outcome.
                final MissileSetupTask callback = new MissileSetupTask(index, 0, spawner);
                // One MissileSetupTask is passed for all three outcomes, so every path through the
                // ad ends in the same spawn step.
                adsManager.showInterstitial(callback, callback, callback);

                break;
            }
            default: {
                final ActivityTestingParticleSystem system = this.system;
                final int index = this.index;

                // The sprite's float coordinates are truncated to int before the dragged system is
                // moved there.
                system.draggedSystem.setPosition((int) system.sprites.get(index).posX,
                        (int) system.sprites.get(index).posY);
                break;
            }
        }
    }

    public ParticleSystemTask(final ActivityTestingParticleSystem system,
                              final int index,
                              final int mode) {
        super();
        this.mode = mode;
        this.system = system;
        this.index = index;
    }
}
