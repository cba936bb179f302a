/*
 * Holds the game activity's foreground layout, its star-count text view and a position vector. The
 * text is filled once from the stored stars count, so the activity's layout must already be set
 * when this is built.
 */
package animation;

import android.view.ViewGroup;
import android.widget.TextView;

import app.board.Prefs;
import com.torletor.bubbleshooterpro.ActivityGame;
import com.torletor.bubbleshooterpro.R;

public final class GameHud {

	public Vector2 position;
	public ViewGroup foreground;
	public TextView starsText;
	public ActivityGame activity;

	public GameHud(ActivityGame activity, Vector2 vec2) {

		this.activity = activity;
		this.foreground = activity.findViewById(R.id.layoutForeground);
		this.starsText = activity.findViewById(R.id.textStarsCount);
		this.starsText.setText("" + Prefs.getStarsCount());
		this.position = vec2;
	}
}
