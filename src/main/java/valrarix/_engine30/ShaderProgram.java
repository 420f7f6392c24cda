package valrarix._engine30;

import android.opengl.GLES20;

/**
 * A linked GL program. Its arguments are addressed by fixed slot numbers, each bound to one GLSL name
 * (SLOT_NAMES): attributes below FIRST_UNIFORM, uniforms from there on. A shader declares the names
 * of the slots it uses.
 */
public class ShaderProgram {
	public static final int FIRST_UNIFORM = 12;
	static final String[] SLOT_NAMES = new String[64];
	static {
		SLOT_NAMES[0] = "a_position";
		SLOT_NAMES[1] = "a_normal";
		SLOT_NAMES[4] = "a_texcoord";
		SLOT_NAMES[12] = "u_texture0";
		SLOT_NAMES[17] = "u_texture1";
		SLOT_NAMES[20] = "u_matCamera";
		SLOT_NAMES[21] = "u_matModelView";
		SLOT_NAMES[22] = "u_matProject";
		SLOT_NAMES[23] = "u_matModelViewProj";
		SLOT_NAMES[24] = "u_matModelInverse";
		SLOT_NAMES[25] = "u_matModelViewInverse";
		SLOT_NAMES[26] = "u_blend";
		SLOT_NAMES[27] = "u_vector0";
		SLOT_NAMES[28] = "u_vector1";
		SLOT_NAMES[29] = "u_vector2";
		SLOT_NAMES[37] = "u_tint";
		SLOT_NAMES[42] = "u_light0";
	}

	private final int id;
	private final int[] locations = new int[SLOT_NAMES.length];

	public ShaderProgram(int vertexShader, int pixelShader) {
		id = GLES20.glCreateProgram();
		GLES20.glAttachShader(id, vertexShader);
		GLES20.glAttachShader(id, pixelShader);
		for (int slot = 0; slot < FIRST_UNIFORM; slot++) {
			if (SLOT_NAMES[slot] != null) {
				GLES20.glBindAttribLocation(id, slot, SLOT_NAMES[slot]);
			}
		}
		GLES20.glLinkProgram(id);
		int[] status = new int[1];
		GLES20.glGetProgramiv(id, GLES20.GL_LINK_STATUS, status, 0);
		if (status[0] == 0) {
			SysLog.writeD("ERROR: program link: " + GLES20.glGetProgramInfoLog(id));
		}
		for (int slot = 0; slot < SLOT_NAMES.length; slot++) {
			String name = SLOT_NAMES[slot];
			locations[slot] = (name == null) ? -1
					: (slot < FIRST_UNIFORM) ? GLES20.glGetAttribLocation(id, name) : GLES20.glGetUniformLocation(id, name);
		}
	}

	public int getID() {
		return id;
	}

	/**
	 * True when the program's shaders use the slot.
	 */
	public boolean hasArgument(int slot) {
		return locations[slot] >= 0;
	}

	/**
	 * Meshes disable their attribute arrays after each draw, so there is nothing left to unbind.
	 */
	public void unbind(GL20 gl) {
	}

	public void setUniform(int slot, Matrix4 m) {
		GLES20.glUniformMatrix4fv(locations[slot], 1, false, m._m, 0);
	}

	public void setUniform(int slot, float f) {
		GLES20.glUniform1f(locations[slot], f);
	}

	public void setUniform(int slot, float x, float y, float z) {
		GLES20.glUniform3f(locations[slot], x, y, z);
	}

	public void setUniform(int slot, float x, float y, float z, float w) {
		GLES20.glUniform4f(locations[slot], x, y, z, w);
	}

	public void setUniform(int slot, Vector3 v) {
		setUniform(slot, v.x, v.y, v.z);
	}

	public void setUniform(int slot, Vector4 v) {
		setUniform(slot, v.x, v.y, v.z, v.a);
	}

	/**
	 * Points the sampler slot at texture unit `unit` and makes that unit active, so the next bound
	 * texture lands there.
	 */
	public void setSample(int slot, int unit) {
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
		GLES20.glUniform1i(locations[slot], unit);
	}

	public void setUniform(GL20 gl, int slot, Matrix4 m) { setUniform(slot, m); }
	public void setUniform(GL20 gl, int slot, float f) { setUniform(slot, f); }
	public void setUniform(GL20 gl, int slot, float x, float y, float z) { setUniform(slot, x, y, z); }
	public void setUniform(GL20 gl, int slot, float x, float y, float z, float w) { setUniform(slot, x, y, z, w); }
	public void setUniform(GL20 gl, int slot, Vector3 v) { setUniform(slot, v); }
	public void setUniform(GL20 gl, int slot, Vector4 v) { setUniform(slot, v); }
	public void setSample(GL20 gl, int slot, int unit) { setSample(slot, unit); }
}
