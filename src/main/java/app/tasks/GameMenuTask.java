/*
 * Menu-related actions for ActivityGame, chosen by caseId. Case 0 opens the ball menu popup and
 * posts its content setup. Case 1 adds one star and shows the new total. Any other value opens the
 * contact email. UiActionTask case 4 wires the menu's contact button back here with caseId 2.
 */
package app.tasks;

import androidx.constraintlayout.widget.ConstraintLayout;

import animation.Action;
import animation.GameHud;
import animation.ViewUtils;

import app.board.BallMenu;
import app.board.Prefs;

import com.torletor.bubbleshooterpro.ActivityGame;
import com.torletor.bubbleshooterpro.R;

public final class GameMenuTask
		implements Action {

	public final ActivityGame game;
	public final int caseId;

	public GameMenuTask(ActivityGame game,int caseId) {
		this.caseId   = caseId;
		this.game     = game;
	}

	@Override public final void run() {
		switch (caseId) {
			case 0:
				ActivityGame game = this.game;
				BallMenu menu = new BallMenu();
				menu.game = game;
				// The timer is paused while the menu is open.
				game.timerText.dirty = false;
				ViewUtils.setVisible(menu.layout = (ConstraintLayout) game.findViewById(R.id.layoutMenuPopup));
				// Posted after layout is set, since case 4 of UiActionTask reads menu.layout.
				ViewUtils.runOnUiThread(game,new UiActionTask(menu,4,game));
				break;
			case 1:
				GameHud hud = this.game.hud;
				// putInt takes the value first and the key second. For example, 7 stored stars
				// become 8. The text is read back from Prefs, so it shows the stored value.
				Prefs.putInt(Prefs.getStars() + 1,"Stars");
				hud.starsText.setText("" + Prefs.getStars());
				break;
			default:
				ViewUtils.sendContactEmail(this.game);
				break;
		}
	}
}
