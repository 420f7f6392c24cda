package valrarix._engine30;

import android.opengl.GLES20;

/**
 * A linked GL program. Its arguments are addressed by fixed slot numbers, each bound to GLSL names
 * (SLOT_NAMES): attributes below FIRST_UNIFORM, uniforms from there on; a slot takes the first of its
 * names that the program declares. Samplers have slots of their own (SAMPLER_NAMES), which setSample
 * addresses: the two generations of the engine use 20 and 42 for different things (20 is a matrix or
 * the second texture, 42 a light or a colour), and each shader declares the names of its own.
 */
public class ShaderProgram {
	public static final int FIRST_UNIFORM = 12;
	static final String[][] SLOT_NAMES = new String[64][];
	static final String[][] SAMPLER_NAMES = new String[64][];
	static {
		SLOT_NAMES[0] = new String[] { "a_position" };
		SLOT_NAMES[1] = new String[] { "a_normal" };
		SLOT_NAMES[2] = new String[] { "a_color" };
		SLOT_NAMES[4] = new String[] { "a_texcoord" };
		SLOT_NAMES[20] = new String[] { "u_matCamera" };
		SLOT_NAMES[21] = new String[] { "u_matModelView" };
		SLOT_NAMES[22] = new String[] { "u_matProject" };
		SLOT_NAMES[23] = new String[] { "u_matModelViewProj" };
		SLOT_NAMES[24] = new String[] { "u_matModelInverse" };
		SLOT_NAMES[25] = new String[] { "u_matModelViewInverse" };
		SLOT_NAMES[26] = new String[] { "u_blend" };
		SLOT_NAMES[27] = new String[] { "u_vector0" };
		SLOT_NAMES[28] = new String[] { "u_vector1" };
		SLOT_NAMES[29] = new String[] { "u_vector2" };
		SLOT_NAMES[31] = new String[] { "u_blend" };
		SLOT_NAMES[32] = new String[] { "u_vector3" };
		SLOT_NAMES[35] = new String[] { "u_value0" };
		SLOT_NAMES[37] = new String[] { "u_value1", "u_tint" };
		SLOT_NAMES[42] = new String[] { "u_light0", "u_tint" };
		SLOT_NAMES[43] = new String[] { "u_color1" };
		SLOT_NAMES[44] = new String[] { "u_color2" };
		SLOT_NAMES[45] = new String[] { "u_color3" };
		SLOT_NAMES[48] = new String[] { "u_vector4" };
		SAMPLER_NAMES[12] = new String[] { "u_texture0" };
		SAMPLER_NAMES[15] = new String[] { "u_texture0" };
		SAMPLER_NAMES[17] = new String[] { "u_texture1" };
		SAMPLER_NAMES[20] = new String[] { "u_texture1" };
	}

	private final int id;
	private final int[] locations = new int[SLOT_NAMES.length];
	private final int[] samplerLocations = new int[SAMPLER_NAMES.length];

	public ShaderProgram(int vertexShader, int pixelShader) {
		id = GLES20.glCreateProgram();
		GLES20.glAttachShader(id, vertexShader);
		GLES20.glAttachShader(id, pixelShader);
		for (int slot = 0; slot < FIRST_UNIFORM; slot++) {
			if (SLOT_NAMES[slot] != null) {
				GLES20.glBindAttribLocation(id, slot, SLOT_NAMES[slot][0]);
			}
		}
		GLES20.glLinkProgram(id);
		int[] status = new int[1];
		GLES20.glGetProgramiv(id, GLES20.GL_LINK_STATUS, status, 0);
		if (status[0] == 0) {
			SysLog.writeD("ERROR: program link: " + GLES20.glGetProgramInfoLog(id));
		}
		for (int slot = 0; slot < SLOT_NAMES.length; slot++) {
			locations[slot] = location(SLOT_NAMES[slot], slot < FIRST_UNIFORM);
			samplerLocations[slot] = location(SAMPLER_NAMES[slot], false);
		}
	}

	private int location(String[] names, boolean attribute) {
		for (int i = 0; names != null && i < names.length; i++) {
			int location = attribute ? GLES20.glGetAttribLocation(id, names[i]) : GLES20.glGetUniformLocation(id, names[i]);
			if (location >= 0) {
				return location;
			}
		}
		return -1;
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
		GLES20.glUniform1i(samplerLocations[slot], unit);
	}

	/**
	 * Feeds the attribute slot from the vertex buffer object vbo: components of the GL type (e.g.
	 * GL_FLOAT), stride and offset in bytes. Its size is the attribute's: 3 for positions, 4 for
	 * colours, 2 for texture coordinates.
	 */
	public void setAttribute(int slot, int vbo, int type, boolean normalized, int stride, int offset) {
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vbo);
		GLES20.glVertexAttribPointer(slot, slot == 0 || slot == 1 ? 3 : slot == 4 ? 2 : 4, type, normalized, stride, offset);
		GLES20.glEnableVertexAttribArray(slot);
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
	}

	public void setUniform(GL20 gl, int slot, Matrix4 m) { setUniform(slot, m); }
	public void setUniform(GL20 gl, int slot, float f) { setUniform(slot, f); }
	public void setUniform(GL20 gl, int slot, float x, float y, float z) { setUniform(slot, x, y, z); }
	public void setUniform(GL20 gl, int slot, float x, float y, float z, float w) { setUniform(slot, x, y, z, w); }
	public void setUniform(GL20 gl, int slot, Vector3 v) { setUniform(slot, v); }
	public void setUniform(GL20 gl, int slot, Vector4 v) { setUniform(slot, v); }
	public void setSample(GL20 gl, int slot, int unit) { setSample(slot, unit); }
}
