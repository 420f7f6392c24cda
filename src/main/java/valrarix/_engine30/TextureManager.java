package valrarix._engine30;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.ETC1;
import android.opengl.ETC1Util;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

import valrarix._engine20.RenderManager;

/**
 * Loads textures by name into GL and keeps their ids by that name.
 */
public class TextureManager {
	private final Context context;
	private final HashMap<String, Integer> textures = new HashMap<String, Integer>();

	public TextureManager(Context context) {
		this.context = context;
	}

	public int loadTextureFromPath(String name) {
		return loadTextureFromPath(name, true);
	}

	/**
	 * Loads texture `name` unless it is loaded already: the ETC1 image (PKM file) raw/<name>_etc1
	 * where the GPU takes ETC1 and allowCompressed (ETC1 has no alpha), else the PNG <name> from
	 * drawable or raw, else the image file of that name in the app's files (a downloaded one).
	 * Returns its GL id.
	 */
	public int loadTextureFromPath(String name, boolean allowCompressed) {
		Integer loaded = textures.get(name);
		if (loaded != null) {
			return loaded;
		}
		int[] id = new int[1];
		GLES20.glGenTextures(1, id, 0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, id[0]);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

		Resources res = context.getResources();
		String pkg = context.getPackageName();
		int etc1 = res.getIdentifier(name + "_etc1", "raw", pkg);
		if (etc1 != 0 && allowCompressed && RenderManager.isTextureFormatSupported(ETC1.ETC1_RGB8_OES)) {
			InputStream in = res.openRawResource(etc1);
			try {
				ETC1Util.loadTexture(GLES20.GL_TEXTURE_2D, 0, 0, GLES20.GL_RGB, GLES20.GL_UNSIGNED_SHORT_5_6_5, in);
			} catch (IOException e) {
				SysLog.writeD("ERROR: texture " + name + "_etc1: " + e);
			} finally {
				try {
					in.close();
				} catch (IOException ignored) {
				}
			}
		} else {
			int png = res.getIdentifier(name, "drawable", pkg);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inScaled = false;
			int raw = res.getIdentifier(name, "raw", pkg);
			Bitmap bitmap = (png != 0 || raw != 0) ? BitmapFactory.decodeResource(res, png != 0 ? png : raw, options)
					: decodeFile(new File(context.getFilesDir(), name), options);
			if (bitmap == null) {
				SysLog.writeD("ERROR: no texture " + name);
			} else {
				GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
				bitmap.recycle();
			}
		}
		textures.put(name, id[0]);
		return id[0];
	}

	public int loadTextureFromPath(GL20 gl, String name) {
		return loadTextureFromPath(name);
	}

	/**
	 * Binds the texture to the active unit; an unknown name binds none.
	 */
	public void bindTextureID(String name) {
		Integer id = textures.get(name);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, id == null ? 0 : id);
	}

	public void bindTextureID(GL20 gl, String name) {
		bindTextureID(name);
	}

	/** The image in the file, or null. */
	private static Bitmap decodeFile(File file, BitmapFactory.Options options) {
		try {
			InputStream in = new FileInputStream(file);
			try {
				return BitmapFactory.decodeStream(in, null, options);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}

	/** Drops the one texture. */
	public void unloadTexture(String name) {
		Integer id = textures.remove(name);
		if (id != null) {
			GLES20.glDeleteTextures(1, new int[] { id }, 0);
		}
	}

	public void unload() {
		for (int id : textures.values()) {
			GLES20.glDeleteTextures(1, new int[] { id }, 0);
		}
		textures.clear();
	}

	public void unload(GL20 gl) {
		unload();
	}

	/**
	 * Copies the image file at path into the app's private files under name (the image cache a custom
	 * texture is read from).
	 */
	public static void copyImageToCache(Context context, String path, String name) throws IOException {
		InputStream in = new FileInputStream(path);
		try {
			OutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE);
			try {
				byte[] buffer = new byte[8192];
				for (int count; (count = in.read(buffer)) != -1;) {
					out.write(buffer, 0, count);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}
}
