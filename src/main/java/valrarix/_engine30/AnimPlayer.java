package valrarix._engine30;

/**
 * Plays the frames first..last of an animation at speed frames a second, looping or stopping on
 * the last.
 */
public class AnimPlayer {
	private final int firstFrame;
	private final int lastFrame;
	private final float speed;
	private final boolean loop;
	private float time = 0f;

	public AnimPlayer(int firstFrame, int lastFrame, float speed, boolean loop) {
		this.firstFrame = firstFrame;
		this.lastFrame = lastFrame;
		this.speed = speed;
		this.loop = loop;
	}

	public void update(float timeDelta) {
		time += timeDelta * speed;
		int frames = lastFrame - firstFrame + 1;
		if (loop) {
			time %= frames;
		} else {
			time = Math.min(time, frames - 1);
		}
	}

	public int getCurrentFrame() {
		return firstFrame + (int) time;
	}
}
