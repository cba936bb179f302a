/*
 * Runs one of four actions on the particle-testing screen, chosen by kind: sending a contact
 * email, hiding the privacy policy panel, showing the menu image, or by default advancing one
 * frame. The frame step first clears a shown hint, then draws either a plain frame or a
 * preset-driven frame, counting pendingIndex down after each successful draw.
 */
package app.tasks;

import animation.Action;
import animation.ViewUtils;

import com.torletor.bubbleshooterpro.ActivityTestingParticleSystem;
import com.torletor.bubbleshooterpro.R;

public final class ParticleActionTask implements Action {
    public final int kind;
    public final ActivityTestingParticleSystem system;

    public ParticleActionTask(ActivityTestingParticleSystem system, int kind) {
        this.kind = kind;
        this.system = system;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0 -> ViewUtils.sendContactEmail(system.activity);
            case 1 -> ViewUtils.setGone(system.findViewById(R.id.layoutPrivacyPolicyContent));
            case 2 -> ViewUtils.setVisible(system.menuImage);
            default -> {
                // Any exception from the frame step is logged and not rethrown.
                try {
                    ActivityTestingParticleSystem s = system;
                    if (s.hintShown) {
                        if (ActivityTestingParticleSystem.engine != null) ActivityTestingParticleSystem.engine.clear(true);
                        s.hintShown = false;
                    }
                    // pendingIndex 0 or a paused screen draws with false; e.g. pendingIndex 3
                    // allows three successful true draws (3, 2, 1, 0) before this branch takes
                    // over.
                    if (s.pendingIndex == 0 || s.paused) {
                        s.drawFrame(null, false);
                    } else {
                        if (s.presetPos != -1) s.selectPreset();
                        if (s.drawFrame(null, true)) {
                            if (s.pendingIndex > 0) s.pendingIndex--;
                        }
                    }
                } catch (Exception e) {
                    ViewUtils.logException(e);
                }
            }
        }
    }
}
