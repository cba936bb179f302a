/*
 * Runs queued Actions during drawing. A View added to the activity's content root empties the
 * queue in each onDraw, holding the same monitor that enqueue locks.
 */
package animation;

import android.app.Activity;
import android.graphics.Canvas;
import android.view.View;

public final class RedrawQueue {

	public LinkedQueue<Action> queue = new LinkedQueue<Action>();
	public View view;

	public RedrawQueue(final Activity activity) {
		view = new View(activity) {
			@Override
	        public final void onDraw(Canvas canvas) {
				super.onDraw(canvas);

				synchronized (RedrawQueue.this) {

					try {
						while (queue.size > 0) {
							Action action = queue.removeHead();
							// A null entry ends draining for this frame.
							if (action != null)
								action.run();
							else
								break;
						}
					} catch (Exception e) {
						ViewUtils.logException(e);
					}
				}
				// Requests another draw, so actions queued later are run on the next frame.
				invalidate();
			}
		};
		ViewUtils.addViewWithId(ViewUtils.getContentRoot(activity), view);
	}

	public final synchronized void enqueue(final Action action) {
		this.queue.add(action);
	}
}
