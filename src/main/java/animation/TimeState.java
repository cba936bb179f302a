package animation;

/**
 * Shared clock state. startTime is set once at construction, and TaskWindow measures window ends
 * from it.
 */
public final class TimeState {

	public long startTime;
	public long lastTime = -1;
	public long accumulated = 0;

	public TimeState() {

		this.startTime = System.currentTimeMillis();
	}
}
