/*
 * Holds a list of tasks, each with a window measured against a single static clock that every
 * scheduler shares. schedule appends a task whose duration is exactly the given delay and whose
 * repeat count is -1.
 */
package animation;

import java.util.ArrayList;

public final class TimerScheduler {

	public static TimeState clock = new TimeState();
	public boolean running;
	public ArrayList<Task> tasks;

	public TimerScheduler() {

		this.tasks = new ArrayList<Task>();
		this.running = true;
	}

	public final Task schedule(long delay, Action action) {

		// Start and end both equal delay, so the duration is fixed. With delay 500 and a clock
		// total of 1200, the window's nextTime is 1700.
		Task t = new Task(0, delay, delay, -1, action);
		tasks.add(t);

		return t;
	}

	public static final class Task {

		public long startTime;
		public long endTime;
		public int repeatCount;
		public Action callback;
		public long lastElapsed;
		public TaskWindow window;

		public Task(long initialDelay, long startTime, long endTime, int repeatCount, Action callback) {

			this.startTime = startTime;
			this.endTime = endTime;
			this.repeatCount = repeatCount;
			this.callback = callback;
			this.lastElapsed = this.elapsed();
			// A positive initialDelay sets the window length. Otherwise the drawn duration does,
			// and the window ends that long after the clock's current total.
			this.window = new TaskWindow(initialDelay > 0 ? initialDelay : this.lastElapsed);
			// When start and end differ, this second call draws a new random value, so lastElapsed
			// can differ from the window's interval.
			this.lastElapsed = this.elapsed();
		}

		public final long elapsed() {

			// When the bounds differ, a random value between them is drawn and truncated to a
			// long; otherwise start is returned.
			long i = startTime != endTime ? (long) ViewUtils.randomFloatRange(startTime, endTime) : startTime;

			return i;
		}
	}

	public static final class TaskWindow {

		public long interval;
		public long nextTime;

		public TaskWindow(long duration) {

			this.interval = duration;
			// The window end is measured from the clock's accumulated total, not from wall-clock
			// time.
			this.nextTime = clock.total + this.interval;
		}
	}
}
