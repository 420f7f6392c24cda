/*
 * Compiles shader sources read from raw resources with GLES20 and links them through
 * ShaderProgram, so each call needs the GL context current on the calling thread. Programs are
 * kept until replaced under the same name or dropped by unload, which deletes every one.
 */
package valrarix._engine30;

import android.content.Context;
import android.opengl.GLES20;

import java.io.IOException;
import java.util.HashMap;

/**
 * Builds programs from GLSL sources in raw resources, by name, and keeps them by program name.
 */
public class ShaderManager {
	private final Context context;
	private final HashMap<String, ShaderProgram> programs = new HashMap<String, ShaderProgram>();

	public ShaderManager(Context context) {
		this.context = context;
	}

	/**
	 * Links raw/<vertexName> and raw/<pixelName> into the program `name`, replacing one of that name.
	 */
	public ShaderProgram createProgram(String name, String vertexName, String pixelName) {
		ShaderProgram program = new ShaderProgram(compile(GLES20.GL_VERTEX_SHADER, vertexName),
				compile(GLES20.GL_FRAGMENT_SHADER, pixelName));
		// put hands back the program previously stored under the name, whose GL program is then
		// deleted.
		ShaderProgram old = programs.put(name, program);
		if (old != null) {
			GLES20.glDeleteProgram(old.getID());
		}
		return program;
	}

	/**
	 * The GL20 argument is ignored.
	 */
	public ShaderProgram createProgram(GL20 gl, String name, String vertexName, String pixelName) {
		return createProgram(name, vertexName, pixelName);
	}

	public ShaderProgram getProgram(String name) {
		return programs.get(name);
	}

	public void unload() {
		for (ShaderProgram program : programs.values()) {
			GLES20.glDeleteProgram(program.getID());
		}
		programs.clear();
	}

	public void unload(GL20 gl) {
		unload();
	}

	private int compile(int type, String sourceName) {
		int shader = GLES20.glCreateShader(type);
		// A failed read is only logged; the shader is still compiled and returned.
		try {
			GLES20.glShaderSource(shader, new String(Utility.readResourceRaw(context, sourceName), "UTF-8"));
		} catch (IOException e) {
			SysLog.writeD("ERROR: can't read shader " + sourceName + ": " + e);
		}
		GLES20.glCompileShader(shader);
		int[] status = new int[1];
		GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
		// A status of 0 means the compile failed; the shader id is returned anyway, so the link in
		// ShaderProgram logs its failure as well.
		if (status[0] == 0) {
			SysLog.writeD("ERROR: shader " + sourceName + ": " + GLES20.glGetShaderInfoLog(shader));
		}
		return shader;
	}
}
