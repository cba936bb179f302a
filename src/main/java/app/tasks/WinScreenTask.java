/*
 * Shows the win screen for the particle test activity in two timed steps. Kind 0 snapshots the
 * container into a bitmap, nearly hides it, hands the bitmap to the WinScreenAndConfetti preset,
 * switches to that preset and plays the win sound, then schedules kind 1 thirty seconds later.
 * Kind 1, like any kind other than 0, runs a ParticleSpawnTask for the container on the UI thread.
 */
package app.tasks;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.ViewGroup;

import animation.Action;
import animation.ViewUtils;

import app.particles.ParticlePresets;

import com.torletor.bubbleshooterpro.ActivityTestingParticleSystem;

public final class WinScreenTask implements animation.Action
{
    public final int kind;

    public final ActivityTestingParticleSystem.BubbleSpawner state;

    public final ViewGroup container;


    public WinScreenTask(ActivityTestingParticleSystem.BubbleSpawner st, final ViewGroup container,
                  int kind)
    {
        this.kind = kind;
        this.state = st;
        this.container = container;
    }


    @Override
    public final void run()
    {
        switch (kind)
        {
            case 0:
            {
                final ActivityTestingParticleSystem.BubbleSpawner state = this.state;
                final ViewGroup container = this.container;

                // The container must already have a non-zero laid-out size, since
                // Bitmap.createBitmap rejects a zero width or height.
                Bitmap bitmap = Bitmap.createBitmap(ViewUtils.getViewWidth(container),
                        ViewUtils.getViewHeight(container), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);

                container.draw(canvas);
                // Alpha 0.001 leaves the container in the layout but practically invisible.
                container.setAlpha(0.001f);

                final ParticlePresets.PresetInfo presetsInfo = state.owner.getPresets().presetsByName.get("WinScreenAndConfetti");
                final int winId = (presetsInfo == null ? -1 : presetsInfo.presetIndex);
                state.owner.getPresets().presetList.get(winId).bitmap = bitmap;
                // Sound streams are trimmed to zero before the level-win sound plays.
                state.owner.getPresets().sounds.trimStreams(0);

                state.owner.hintShown = true;
                state.owner.presetPos = winId;
                state.owner.getPresets().sounds.playDefault(ParticlePresets.levelWinSoundId);
                // The follow-up step reuses the same spawner and container with kind 1.
                animation.ViewUtils.runDelayed(30000, new WinScreenTask(state, container, 1));
            }
            break;

            default:
            {
                final ActivityTestingParticleSystem.BubbleSpawner state = this.state;
                final ViewGroup container = this.container;

                animation.ViewUtils.runOnUiThread(state.owner, new ParticleSpawnTask(state, container, 1));
            }
            break;
        }
    }
}
