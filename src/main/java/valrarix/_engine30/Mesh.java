package valrarix._engine30;

import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.HashMap;

/**
 * Indexed triangles whose vertices hold a position, a texture coordinate and a normal, fed to the
 * program's attribute slots 0, 4 and 1, with named points (tags) placed on the mesh. Meshes here
 * have one frame, so every frame draws it.
 */
public class Mesh {
	public static final int FLOATS_PER_VERTEX = 8;

	private final FloatBuffer vertices;
	private final ShortBuffer indices;
	final HashMap<String, Tag> tags = new HashMap<String, Tag>();

	/**
	 * A mesh's raw data: positions (3 floats a vertex), colours (RGBA bytes a vertex) and the
	 * triangles' vertex indices.
	 */
	public static class Data {
		public float[] positions;
		public byte[] colors;
		public int[] indices;
	}

	/**
	 * A named point of the mesh.
	 */
	public static class Tag {
		private final float x, y, z;

		Tag(float x, float y, float z) {
			this.x = x;
			this.y = y;
			this.z = z;
		}

		/** The point in the given frame, as (x, y, z, 1). */
		public void getPosition(Vector4 out, int frame) {
			out.set(x, y, z, 1f);
		}
	}

	public Mesh(float[] vertexData, short[] indexData) {
		vertices = Utility.newFloatBuffer(vertexData.length);
		vertices.put(vertexData).position(0);
		indices = Utility.newShortBuffer(indexData.length);
		indices.put(indexData).position(0);
	}

	/** The tag of that name, or null. */
	public Tag getTag(String name) {
		return tags.get(name);
	}

	public void render(GL20 gl, ShaderProgram prog) {
		renderFrame_setup(gl, prog, 0, -1, 0f);
		renderFrame_render(gl);
		renderFrame_clear(gl);
	}

	public void renderFrame(GL20 gl, ShaderProgram prog, int frame) {
		render(gl, prog);
	}

	public void renderFrameBlend(GL20 gl, ShaderProgram prog, int frame, int nextFrame, float tween) {
		render(gl, prog);
	}

	/**
	 * Sets the vertex arrays once for any number of renderFrame_render calls, ended by renderFrame_clear.
	 */
	public void renderFrame_setup(GL20 gl, ShaderProgram prog, int frame, int nextFrame, float tween) {
		attribute(0, 3, 0);
		attribute(4, 2, 3);
		attribute(1, 3, 5);
	}

	public void renderFrame_render(GL20 gl) {
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, indices.capacity(), GLES20.GL_UNSIGNED_SHORT, indices);
	}

	public void renderFrame_clear(GL20 gl) {
		GLES20.glDisableVertexAttribArray(0);
		GLES20.glDisableVertexAttribArray(4);
		GLES20.glDisableVertexAttribArray(1);
	}

	private void attribute(int slot, int size, int offset) {
		vertices.position(offset);
		GLES20.glVertexAttribPointer(slot, size, GLES20.GL_FLOAT, false, FLOATS_PER_VERTEX * 4, vertices);
		GLES20.glEnableVertexAttribArray(slot);
	}
}
