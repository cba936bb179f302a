/*
 * Deferred setup step for ActivityGame, selected by caseId. Case 0 builds the ad manager, sprite
 * sheet, HUD and gesture handler, and then refreshes the level text. Any other caseId starts the
 * level.
 */
package app.tasks;

import animation.GameHud;
import animation.GestureHandler;
import animation.SpriteSheet;
import animation.UnityAdsManager;
import animation.Action;
import animation.ViewUtils;

import com.torletor.bubbleshooterpro.ActivityGame;
import com.torletor.bubbleshooterpro.EmptyCallbacks;
import com.torletor.bubbleshooterpro.R;

public final class GameInitTask
		implements Action {

	public final ActivityGame game;
	public final int caseId;

	public GameInitTask(ActivityGame game,int caseId) {
		this.caseId   = caseId;
		this.game     = game;
	}

	@Override public final void run() {
		switch (caseId) {
			case 0:
				ActivityGame game = this.game;
				game.adManager = new UnityAdsManager(game,"YOUR_GAME_ID");
				// The SpriteSheet is not stored by this task, so only the work its constructor
				// does with game has an effect here.
				new SpriteSheet(game,R.drawable.balls_set_01,12);
				game.hud = new GameHud(game,ViewUtils.computeCenterPoint(game.findViewById(R.id.imageTopBarStar)));
				game.updateLevelText();
				// The GestureHandler is attached to gameLayout with empty callbacks and is not
				// kept in a field.
				new GestureHandler(game.gameLayout,new EmptyCallbacks());
				break;
			default:
				this.game.startLevel();
				break;
		}
	}
}
