package valrarix._engine30;

/**
 * A 3D vector (x, y, z). The instance operations change this vector in place; the static ones write
 * into an out vector, which may be one of the inputs.
 */
public class Vector3 {
	public float x;
	public float y;
	public float z;

	public Vector3() {
	}

	public Vector3(float x, float y, float z) {
		set(x, y, z);
	}

	public void set(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public void set(Vector3 v) {
		set(v.x, v.y, v.z);
	}

	/**
	 * Sets all three components to the same value, as for a uniform scale.
	 */
	public void set(float value) {
		set(value, value, value);
	}

	public void add(float x, float y, float z) {
		set(this.x + x, this.y + y, this.z + z);
	}

	public void add(Vector3 v) {
		add(v.x, v.y, v.z);
	}

	public void subtract(Vector3 v) {
		set(x - v.x, y - v.y, z - v.z);
	}

	public void multiply(float f) {
		multiply(f, f, f);
	}

	public void multiply(float x, float y, float z) {
		set(this.x * x, this.y * y, this.z * z);
	}

	public void divide(float f) {
		set(x / f, y / f, z / f);
	}

	public float magnitude() {
		return (float) Math.sqrt(x * x + y * y + z * z);
	}

	/**
	 * A zero vector stays zero.
	 */
	public void normalize() {
		float length = magnitude();
		if (length > 0f) {
			divide(length);
		}
	}

	public float dotProduct(Vector3 v) {
		return x * v.x + y * v.y + z * v.z;
	}

	/**
	 * Turns the vector about the z axis by the angle (degrees, counter-clockwise seen from +z).
	 */
	public void rotateAroundZ(float angleDegrees) {
		double angle = Math.toRadians(angleDegrees);
		float cos = (float) Math.cos(angle), sin = (float) Math.sin(angle);
		set(x * cos - y * sin, x * sin + y * cos, z);
	}

	public static void subtract(Vector3 out, Vector3 a, Vector3 b) {
		out.set(a.x - b.x, a.y - b.y, a.z - b.z);
	}

	public static void crossProduct(Vector3 out, Vector3 a, Vector3 b) {
		out.set(a.y * b.z - a.z * b.y, a.z * b.x - a.x * b.z, a.x * b.y - a.y * b.x);
	}

	/**
	 * out = a + (b - a) * t: a at t = 0, b at t = 1.
	 */
	public static void mix(Vector3 out, Vector3 a, Vector3 b, float t) {
		out.set(a.x + (b.x - a.x) * t, a.y + (b.y - a.y) * t, a.z + (b.z - a.z) * t);
	}

	/**
	 * out = a * t + b * (1 - t): b at t = 0, a at t = 1 (the camera weights its destination, the first
	 * argument, by its influence t).
	 */
	public static void lerp(Vector3 out, Vector3 a, Vector3 b, float t) {
		mix(out, b, a, t);
	}

	public static float distanceBetween(Vector3 a, Vector3 b) {
		float dx = a.x - b.x, dy = a.y - b.y, dz = a.z - b.z;
		return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
	}

	@Override
	public String toString() {
		return String.format(java.util.Locale.US, "(%.3f, %.3f, %.3f)", x, y, z);
	}
}
