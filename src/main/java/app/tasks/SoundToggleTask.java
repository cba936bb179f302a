/*
 * Opens or closes a menu panel over the particle test activity. Mode 0 pauses the activity, shows
 * the given view, draws both sound icons and the "Sound is On/Off" label from the SoundOn
 * preference, and binds their click actions. Any other mode hides the view and unpauses.
 */
package app.tasks;

import android.view.View;
import android.widget.TextView;

import animation.Action;
import animation.ViewUtils;
import app.board.Prefs;

import com.torletor.bubbleshooterpro.ActivityTestingParticleSystem;
import com.torletor.bubbleshooterpro.R;

public final class SoundToggleTask
        implements
        Action {

    public final int mode;

    public final ActivityTestingParticleSystem system;

    public final View view;

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                final ActivityTestingParticleSystem system = this.system;
                final View view = this.view;

                system.paused = true;

                ViewUtils.setVisible(view);

                // SoundOn defaults to true, so sound counts as on until the preference is written.
                system.updateSoundIcon(R.id.imageMenuSound,
                        Prefs.getBoolean("SoundOn", true),
                        false);
                system.updateSoundIcon(R.id.imageSound,
                        Prefs.getBoolean("SoundOn", true),
                        false);

                final boolean soundOn = Prefs.getBoolean("SoundOn", true);

                ((TextView) system.findViewById(R.id.textSound))
                        .setText(new StringBuilder("Sound is ")
                                .append(soundOn ? "On" : "Off").toString());

                // Icon taps run MenuActionTask mode 7 and label taps run ScreenSetupTask mode 5.
                // These bindings are set again each time the panel opens.
                ViewUtils.setOnClickAction(
                        system.findViewById(R.id.imageMenuSound),
                        new MenuActionTask(system, 7));

                ViewUtils.setOnClickAction(
                        system.findViewById(R.id.textSound),
                        new ScreenSetupTask(system, 5));

                break;
            }
            default: {
                final ActivityTestingParticleSystem system = this.system;
                final View view = this.view;

                // Closing mirrors opening: the view is hidden first and then the activity is
                // unpaused.
                ViewUtils.setGone(view);

                system.paused = false;

                break;
            }
        }
    }

    public SoundToggleTask(final ActivityTestingParticleSystem system,
                           final View view,
                           final int mode) {
        super();
        this.mode = mode;
        this.system = system;
        this.view = view;
    }
}
