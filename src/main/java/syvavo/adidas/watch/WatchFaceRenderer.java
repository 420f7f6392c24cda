/*
 * Draws the watch face on a bitmap the size of the surface, uploads it as one texture and draws
 * that on a plane that fills the surface. setWeather, onSizeChanged and a change in the formatted
 * time each redraw the bitmap and set faceChanged, so onDrawFrame uploads the texture again only
 * after a change. Nothing is drawn until onSizeChanged has made the bitmap. onContextChanged
 * builds the mesh, shader and texture again and marks the face for upload, because a new GL
 * context has none of them.
 */
package syvavo.adidas.watch;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.text.format.DateFormat;

import java.util.Date;
import java.util.Locale;

import valrarix._engine30.BaseRenderer;
import valrarix._engine30.ShaderProgram;
import valrarix._syvavo.data.Weather;

/**
 * Draws the watch face: the time and, once WearableService has stored some, the weather: its
 * condition's icon and the temperature, in °F where the country is the United States, else in °C.
 * The face is drawn on a bitmap whenever it changes and shown on the surface as one texture.
 */
public class WatchFaceRenderer extends BaseRenderer {
	protected String condition = null;
	protected int temperatureF = 0;
	protected int temperatureC = 0;
	protected Bitmap face = null;
	protected String time = "";
	protected String temperature = "";
	/**
	 * Set by drawFace and by a new context, and cleared once texImage2D has copied the bitmap into
	 * the texture.
	 */
	private boolean faceChanged = true;
	private int faceTexture = 0;

	public void setWeather(String condition, int temperatureF, int temperatureC) {
		this.condition = condition;
		this.temperatureF = temperatureF;
		this.temperatureC = temperatureC;
		drawFace();
	}

	@Override
	protected void onSizeChanged() {
		face = Bitmap.createBitmap(surfaceWidth(), surfaceHeight(), Bitmap.Config.ARGB_8888);
		drawFace();
	}

	@Override
	public void onContextChanged() {
		rm.meshManager.createMeshFromFile(rm.gl, "plane_rendertarget");
		rm.shaderManager.createProgram(rm.gl, "simple", "simple_vs", "simple_ps");
		int[] id = new int[1];
		GLES20.glGenTextures(1, id, 0);
		faceTexture = id[0];
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, faceTexture);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		faceChanged = true;
	}

	@Override
	public void onDrawFrame() {
		if (face == null) {
			return;
		}
		// The time is compared as formatted text, so the face is redrawn only when that text
		// changes, for example from 10:41 to 10:42.
		if (!time.equals(DateFormat.getTimeFormat(context).format(new Date()))) {
			drawFace();
		}
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, faceTexture);
		if (faceChanged) {
			GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, face, 0);
			faceChanged = false;
		}
		// The plane covers the surface.
		rm.matModel.setIdentity();
		rm.matCamera.setIdentity();
		rm.matProject.setIdentity();
		ShaderProgram program = rm.shaderManager.getProgram("simple");
		rm.bind(program);
		program.setSample(rm.gl, 12, 0);
		rm.render(rm.meshManager.getMeshByName(rm.gl, "plane_rendertarget"));
	}

	@Override
	public Bitmap getScreenshot() {
		return face;
	}

	protected void drawFace() {
		if (face == null) {
			return;
		}
		float width = face.getWidth();
		float height = face.getHeight();
		Canvas canvas = new Canvas(face);
		canvas.drawColor(Color.BLACK);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(height / 5);
		time = DateFormat.getTimeFormat(context).format(new Date());
		canvas.drawText(time, width / 2, height * 0.45f, paint);
		if (condition != null) {
			// The icon is a square whose side is a fifth of the height. It ends at the centre line
			// and starts 58% of the way down. For a 320×320 face: size 64, icon at x 96–160 and y
			// 185–249, temperature text at x 176 with its baseline at 233.6.
			int size = (int) (height / 5);
			Drawable icon = context.getResources().getDrawable(Weather.getResIDForWeatherCondition(context, condition, false));
			icon.setBounds((int) (width / 2) - size, (int) (height * 0.58f), (int) (width / 2), (int) (height * 0.58f) + size);
			icon.draw(canvas);
			// Fahrenheit is used only when the default locale's country matches the US locale's
			// country.
			boolean fahrenheit = Locale.US.getCountry().equals(Locale.getDefault().getCountry());
			temperature = fahrenheit ? temperatureF + "°F" : temperatureC + "°C";
			paint.setTextSize(height / 8);
			paint.setTextAlign(Paint.Align.LEFT);
			canvas.drawText(temperature, width / 2 + size / 4, height * 0.58f + size * 0.75f, paint);
		}
		faceChanged = true;
	}
}
