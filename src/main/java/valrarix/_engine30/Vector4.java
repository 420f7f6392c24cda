package valrarix._engine30;

import android.graphics.Color;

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

	/** Sets the colour of an ARGB int, as 0-1 floats. */
	public void set(int argb) {
		set(Color.red(argb) / 255f, Color.green(argb) / 255f, Color.blue(argb) / 255f, Color.alpha(argb) / 255f);
	}

	/**
	 * Sets the vector from its text form "x y z a" (as toString writes it), each value clamped to
	 * min..max; values the text leaves out keep their old ones.
	 */
	public void set(String text, float min, float max) {
		String[] parts = text.trim().split("\\s+");
		float[] v = { x, y, z, a };
		for (int i = 0; i < parts.length && i < 4; i++) {
			v[i] = Math.max(min, Math.min(max, Float.parseFloat(parts[i])));
		}
		set(v[0], v[1], v[2], v[3]);
	}

	@Override
	public String toString() {
		return x + " " + y + " " + z + " " + a;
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

	/** The colour as an ARGB int. */
	public int getWebColor() {
		return Color.argb(Math.round(a * 255f), Math.round(x * 255f), Math.round(y * 255f), Math.round(z * 255f));
	}
}
