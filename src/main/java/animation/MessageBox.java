/*
 * Covers the game activity's content root with a full-size message layout and registers a
 * back-press callback while it is shown. dismiss takes both away again.
 */
package animation;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.torletor.bubbleshooterpro.ActivityGame;
import com.torletor.bubbleshooterpro.R;

import java.io.File;

public final class MessageBox {

	public View view;
	public Activity activity;

	public NoOpBackCallback listener = null;

	public MessageBox(ActivityGame activityGame) {

		File file = ViewUtils.baseDir;

		this.activity = activityGame;

		NoOpBackCallback callback = new NoOpBackCallback();
		// The callback is kept in listener so that dismiss can unregister exactly this one.
		activityGame.getOnBackPressedDispatcher().addCallback(callback);
		listener = callback;

		ViewGroup viewGroup = ViewUtils.getContentRoot(activityGame);
		View box = ViewUtils.inflateView(viewGroup, R.layout.layout_msgbox);
		// The box is placed at the root's origin and given the root's width and height, so it
		// covers the whole content area.
		box.setX(0);
		box.setY(0);

		ViewUtils.setSize(box, ViewUtils.getViewWidth(viewGroup), ViewUtils.getViewHeight(viewGroup));

		this.view = box;
	}

	public final void dismiss()
	{
		// dismiss relies on activity and view set by the constructor; it is meant to be called
		// once per box.
		ViewUtils.getContentRoot(activity).removeView(view);

		// Removing the view alone leaves the callback registered, so it is removed as well.
		listener.remove();
	}
}
