/*
 * Shows a count as formatted time in a text view and, while not finished, re-dispatches itself
 * every second through a TargetDispatchTask.
 */
package animation;

import android.widget.TextView;

import app.tasks.TargetDispatchTask;

public final class CounterLabel {

	public int count = -1;
	public boolean dirty = true;
	public boolean finished = false;
	public TextView label;

	public CounterLabel(TextView label) {

		this.label = label;
	}

	public final void refresh() {

		// A negative count, including the initial -1, is shown as 0.
		if (this.count < 0) {

			this.count = 0;
		}

		this.dirty = true;
		int value1 = this.count;
		this.label.setText(ViewUtils.formatTime(value1));

		// Since dirty was just set true, every refresh while not finished schedules the next one
		// after 1000 ms.
		if (!this.finished) {

			if (!this.dirty)
			{
				this.finished = false;
			}
			else {

				ViewUtils.runDelayed(1000, new TargetDispatchTask(10, this));
			}
		}
	}
}
