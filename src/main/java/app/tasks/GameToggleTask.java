/*
 * Small ActivityGame actions chosen by caseId: restart the level, flip the sound setting, or share
 * the app.
 */
package app.tasks;

import animation.Action;
import animation.ViewUtils;

import app.board.Prefs;

import com.torletor.bubbleshooterpro.ActivityGame;

public final class GameToggleTask
		implements Action {

	public final ActivityGame game;
	public final int caseId;

	public GameToggleTask(ActivityGame game,int caseId) {
		this.caseId   = caseId;
		this.game     = game;
	}

	@Override public final void run() {
		switch (caseId) {
			case 0:
				this.game.startLevel();
				break;
			case 1:
				// soundOn is flipped in place by ^= true. The new value is saved under "Audio" and
				// then shown by updateSoundIcons.
				Prefs.putBoolean("Audio",this.game.soundOn ^= true);
				this.game.updateSoundIcons();
				break;
			default:
				ViewUtils.shareApp(this.game);
				break;
		}
	}
}
