package valrarix._engine30;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.opengl.GLES20;
import android.provider.AlarmClock;
import android.view.Display;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

/**
 * Small helpers of the engine: direct buffers for GL, the display rotation, raw resources, the log.
 */
public class Utility {

	/**
	 * The display's rotation as Surface.ROTATION_0..270, that is 0..3.
	 */
	public static int getDisplayRotation(Display display) {
		return display.getRotation();
	}

	public static void logD(String message) {
		SysLog.writeD(message);
	}

	public static ByteBuffer newByteBuffer(int size) {
		return ByteBuffer.allocateDirect(size).order(ByteOrder.nativeOrder());
	}

	public static IntBuffer newIntBuffer(int count) {
		return newByteBuffer(count * 4).asIntBuffer();
	}

	public static FloatBuffer newFloatBuffer(int count) {
		return newByteBuffer(count * 4).asFloatBuffer();
	}

	public static ShortBuffer newShortBuffer(int count) {
		return newByteBuffer(count * 2).asShortBuffer();
	}

	/**
	 * Reads the raw resource of that name whole.
	 */
	public static byte[] readResourceRaw(Context context, String name) throws IOException {
		InputStream in = context.getResources().openRawResource(
				context.getResources().getIdentifier(name, "raw", context.getPackageName()));
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096];
			for (int n; (n = in.read(chunk)) > 0;) {
				out.write(chunk, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	/**
	 * Reads the rectangle from the current GL framebuffer into a bitmap (GL's rows run bottom up).
	 */
	public static Bitmap glScreenshot(int x, int y, int width, int height) {
		IntBuffer pixels = newIntBuffer(width * height);
		GLES20.glReadPixels(x, y, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
		int[] argb = new int[width * height];
		for (int row = 0; row < height; row++) {
			for (int column = 0; column < width; column++) {
				int rgba = pixels.get(row * width + column);
				// Memory holds R, G, B, A; read as a little-endian int that is 0xAABBGGRR.
				argb[(height - 1 - row) * width + column] = (rgba & 0xff00ff00) | ((rgba & 0xff) << 16) | ((rgba >> 16) & 0xff);
			}
		}
		return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
	}

	/**
	 * Pixel x on a screen `width` wide as -1 (left edge) to 1 (right edge).
	 */
	public static float normalizeTouchX(float x, int width) {
		return 2f * x / width - 1f;
	}

	/**
	 * Pixel y (down) on a screen `height` tall as 1 (top edge) to -1 (bottom edge).
	 */
	public static float normalizeTouchY(float y, int height) {
		return 1f - 2f * y / height;
	}

	public static void putArrayToBuffer(float[] array, int offset, FloatBuffer buffer, int count) {
		buffer.put(array, offset, count);
	}

	public static void putArrayToBuffer(short[] array, int offset, ShortBuffer buffer, int count) {
		buffer.put(array, offset, count);
	}

	/**
	 * a * t + b * (1 - t): b at t = 0, a at t = 1.
	 */
	public static float lerp(float a, float b, float t) {
		return b + (a - b) * t;
	}

	/**
	 * t from 0 to 1 eased in and out (smoothstep).
	 */
	public static float lerpSmooth(float t) {
		return t * t * (3f - 2f * t);
	}

	/**
	 * The value at t (0 to 1) of a graph whose points are spread evenly over 0..1, linear between
	 * them; t outside 0..1 is clamped, or wraps round without clamp.
	 */
	public static float floatFromGraph(float t, float[] graph, boolean clamp) {
		float position = graphPosition(t, graph.length, clamp);
		int index = (int) position;
		int next = Math.min(index + 1, graph.length - 1);
		return graph[index] + (graph[next] - graph[index]) * (position - index);
	}

	/**
	 * As floatFromGraph, for a graph of points in space.
	 */
	public static void vec3FromGraph(Vector3 out, float t, Vector3[] graph, boolean clamp) {
		float position = graphPosition(t, graph.length, clamp);
		int index = (int) position;
		Vector3.mix(out, graph[index], graph[Math.min(index + 1, graph.length - 1)], position - index);
	}

	private static float graphPosition(float t, int points, boolean clamp) {
		t = clamp ? Math.max(0f, Math.min(1f, t)) : t - (float) Math.floor(t);
		return t * (points - 1);
	}

	/**
	 * { latitude, longitude } of the newest last known location of any provider; { 0, 0 } when there
	 * is none or location may not be read.
	 */
	public static double[] getLastGPS(Context context) {
		double[] position = { 0.0, 0.0 };
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location newest = null;
		try {
			for (String provider : locationManager.getProviders(false)) {
				Location location = locationManager.getLastKnownLocation(provider);
				if (location != null && (newest == null || location.getTime() > newest.getTime())) {
					newest = location;
				}
			}
		} catch (SecurityException e) {
			SysLog.writeD("no location: " + e);
		}
		if (newest != null) {
			position[0] = newest.getLatitude();
			position[1] = newest.getLongitude();
		}
		return position;
	}

	/**
	 * An intent that shows the alarms of the device's clock app, or null when no app handles it.
	 */
	public static Intent getAlarmClockLaunchIntent(Context context) {
		Intent intent = new Intent(AlarmClock.ACTION_SHOW_ALARMS);
		return intent.resolveActivity(context.getPackageManager()) != null ? intent : null;
	}
}
