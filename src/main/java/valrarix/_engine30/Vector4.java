package valrarix._engine30;

/**
 * A 4-component vector (x, y, z, a): a colour (r, g, b, alpha) or an axis-angle rotation (axis x, y,
 * z and angle a in degrees).
 */
public class Vector4 {
	public float x;
	public float y;
	public float z;
	public float a;

	public Vector4() {
	}

	public Vector4(float x, float y, float z, float a) {
		set(x, y, z, a);
	}

	/** A colour from 0-255 components, as 0-1 floats. */
	public static Vector4 fromRGB255(int r, int g, int b, int a) {
		return new Vector4(r / 255f, g / 255f, b / 255f, a / 255f);
	}

	public void set(float x, float y, float z, float a) {
		this.x = x;
		this.y = y;
		this.z = z;
		this.a = a;
	}

	public void set(Vector4 v) {
		set(v.x, v.y, v.z, v.a);
	}

	/**
	 * Sets the colour 0xAARRGGBB as 0-1 floats.
	 */
	public void set(int argb) {
		set(((argb >> 16) & 0xff) / 255f, ((argb >> 8) & 0xff) / 255f, (argb & 0xff) / 255f, (argb >>> 24) / 255f);
	}

	public void divide(float f) {
		set(x / f, y / f, z / f, a / f);
	}

	/**
	 * out = a + (b - a) * t: a at t = 0, b at t = 1.
	 */
	public static void mix(Vector4 out, Vector4 a, Vector4 b, float t) {
		out.set(a.x + (b.x - a.x) * t, a.y + (b.y - a.y) * t, a.z + (b.z - a.z) * t, a.a + (b.a - a.a) * t);
	}

	/**
	 * out = a * t + b * (1 - t), as Vector3.lerp.
	 */
	public static void lerp(Vector4 out, Vector4 a, Vector4 b, float t) {
		mix(out, b, a, t);
	}

	/**
	 * Sets the axis-angle form of the unit quaternion (w, x, y, z), angle in degrees. With no
	 * rotation the axis is x.
	 */
	public void setFromQuaternion(float qw, float qx, float qy, float qz) {
		float w = Math.max(-1f, Math.min(1f, qw));
		float s = (float) Math.sqrt(1f - w * w);
		float angle = (float) Math.toDegrees(2.0 * Math.acos(w));
		if (s < 0.0001f) {
			set(1f, 0f, 0f, angle);
		} else {
			set(qx / s, qy / s, qz / s, angle);
		}
	}

	@Override
	public String toString() {
		return String.format(java.util.Locale.US, "(%.3f, %.3f, %.3f, %.3f)", x, y, z, a);
	}
}
