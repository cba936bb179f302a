/*
 * Tracks a deadline duration milliseconds of wall-clock time after construction; restart begins a
 * new period only once the current one has expired, and it reports whether it did.
 */
package animation;

public final class CountdownTimer {

	public long start;
	public long end;
	public long duration;

	public CountdownTimer(long duration) {

		this.duration = duration;
		this.start = System.currentTimeMillis();
		this.end = this.start + duration;
	}
	
	public final boolean restart() {
		
		if(isExpired()) {
			
			start = System.currentTimeMillis();
			end = start + duration;
			
			return true;
		}
		
		return false;
	}
	
	public final boolean isExpired() {
		
		return System.currentTimeMillis() >= end;
	}
}
