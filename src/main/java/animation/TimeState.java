package animation;

/**
 * Shared clock state. startTime is set once at construction; total counts the milliseconds the
 * clock was advanced, and TaskWindow measures window ends from it.
 */
public final class TimeState {

	public long startTime;
	public long lastTime = -1;
	public long total = 0;
	public long delta;

	public TimeState() {

		this.startTime = System.currentTimeMillis();
	}
}
