package valrarix._engine30;

/**
 * A quadratic Bezier curve from start to end. The control point is given as an offset from start.
 */
public class CurvedPath {
	private final Vector3 start = new Vector3();
	private final Vector3 end = new Vector3();
	private final Vector3 control = new Vector3();

	public CurvedPath(Vector3 start, Vector3 end, Vector3 controlOffset) {
		this.start.set(start);
		this.end.set(end);
		control.set(start);
		control.add(controlOffset);
	}

	/**
	 * The point at t along the curve (t clamped to 0..1) into out.
	 */
	public void solveForOffset(float t, Vector3 out) {
		t = Math.max(0f, Math.min(1f, t));
		float a = (1 - t) * (1 - t), b = 2 * (1 - t) * t, c = t * t;
		out.set(a * start.x + b * control.x + c * end.x, a * start.y + b * control.y + c * end.y,
				a * start.z + b * control.z + c * end.z);
	}
}
