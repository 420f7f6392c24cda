/*
 * Gives engine code one object for its GL ES 2.0 calls and the constants they take. Each constant
 * is copied from GLES20, so its value passes straight to the platform. Each method keeps GLES20's
 * name and arguments, so an implementation can forward one to one.
 */
package valrarix._engine30;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.IntBuffer;

/**
 * The GL ES 2.0 calls that the engine's callers make, behind one object: RenderManager's gl and the
 * static gl of the engine's classes. GL20SDK makes them through android.opengl.GLES20.
 */
public interface GL20 {
	/**
	 * Interface fields are implicitly static and final, so every user gets this same GL20SDK.
	 */
	GL20 gl = new GL20SDK();

	int GL_ZERO = GLES20.GL_ZERO;
	int GL_ONE = GLES20.GL_ONE;
	int GL_SRC_ALPHA = GLES20.GL_SRC_ALPHA;
	int GL_ONE_MINUS_SRC_ALPHA = GLES20.GL_ONE_MINUS_SRC_ALPHA;
	int GL_ONE_MINUS_SRC_COLOR = GLES20.GL_ONE_MINUS_SRC_COLOR;
	int GL_DST_COLOR = GLES20.GL_DST_COLOR;
	int GL_BLEND = GLES20.GL_BLEND;
	int GL_CULL_FACE = GLES20.GL_CULL_FACE;
	int GL_DEPTH_TEST = GLES20.GL_DEPTH_TEST;
	int GL_BACK = GLES20.GL_BACK;
	int GL_CCW = GLES20.GL_CCW;
	int GL_LEQUAL = GLES20.GL_LEQUAL;
	int GL_COLOR_BUFFER_BIT = GLES20.GL_COLOR_BUFFER_BIT;
	int GL_DEPTH_BUFFER_BIT = GLES20.GL_DEPTH_BUFFER_BIT;
	int GL_FRAMEBUFFER = GLES20.GL_FRAMEBUFFER;
	int GL_RENDERER = GLES20.GL_RENDERER;
	int GL_NUM_COMPRESSED_TEXTURE_FORMATS = GLES20.GL_NUM_COMPRESSED_TEXTURE_FORMATS;
	int GL_COMPRESSED_TEXTURE_FORMATS = GLES20.GL_COMPRESSED_TEXTURE_FORMATS;
	int GL_ALPHA = GLES20.GL_ALPHA;
	int GL_LUMINANCE = GLES20.GL_LUMINANCE;
	int GL_LUMINANCE_ALPHA = GLES20.GL_LUMINANCE_ALPHA;
	int GL_RGB = GLES20.GL_RGB;
	int GL_RGBA = GLES20.GL_RGBA;

	void glUseProgram(int program);
	void glBindFramebuffer(int target, int framebuffer);
	void glViewport(int x, int y, int width, int height);
	String glGetString(int name);
	/**
	 * For GL_COMPRESSED_TEXTURE_FORMATS, the buffer must hold as many ints as
	 * GL_NUM_COMPRESSED_TEXTURE_FORMATS reports.
	 */
	void glGetIntegerv(int name, IntBuffer params);
	void glClear(int mask);
	void glClearColor(float red, float green, float blue, float alpha);
	void glDepthMask(boolean flag);
	void glDepthFunc(int func);
	void glEnable(int cap);
	void glDisable(int cap);
	void glCullFace(int mode);
	void glFrontFace(int mode);
	void glBlendFunc(int sfactor, int dfactor);
	void glBindBuffer(int target, int buffer);
	void glGenBuffers(int n, IntBuffer buffers);
	void glBufferData(int target, int size, Buffer data, int usage);
	/**
	 * offset is a byte offset into the bound element array buffer, not a client-side array.
	 */
	void glDrawElements(int mode, int count, int type, int offset);
}
