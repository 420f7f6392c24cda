package valrarix._engine30;

import android.os.SystemClock;

/**
 * Frame clock: each updateTime measures the time since the previous one (sTimeDelta, seconds) and
 * since the first one (sTimeElapsed in seconds, msTimeElapsed in milliseconds). The first update
 * gives a zero delta.
 */
public class GlobalTime {
	public float sTimeDelta = 0f;
	public float sTimeElapsed = 0f;
	public long msTimeElapsed = 0;
	private long msStart = -1;
	private long msLast;

	public void updateTime() {
		long now = SystemClock.uptimeMillis();
		if (msStart < 0) {
			msStart = now;
			msLast = now;
		}
		sTimeDelta = (now - msLast) / 1000f;
		msLast = now;
		msTimeElapsed = now - msStart;
		sTimeElapsed = msTimeElapsed / 1000f;
	}
}
