/*
 * Implements each GL20 method by calling the GLES20 method of the same name with its arguments
 * unchanged. It adds no checks or state, and it must run on a thread with a current GL context.
 */
package valrarix._engine30;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.IntBuffer;

/**
 * GL20 through the SDK's android.opengl.GLES20 (Android 2.3, API 9, and later).
 */
public class GL20SDK implements GL20 {
	public void glUseProgram(int program) { GLES20.glUseProgram(program); }
	public void glBindFramebuffer(int target, int framebuffer) { GLES20.glBindFramebuffer(target, framebuffer); }
	public void glViewport(int x, int y, int width, int height) { GLES20.glViewport(x, y, width, height); }
	public String glGetString(int name) { return GLES20.glGetString(name); }
	/**
	 * GLES20 writes the result into params from its current position.
	 */
	public void glGetIntegerv(int name, IntBuffer params) { GLES20.glGetIntegerv(name, params); }
	public void glClear(int mask) { GLES20.glClear(mask); }
	public void glClearColor(float red, float green, float blue, float alpha) { GLES20.glClearColor(red, green, blue, alpha); }
	public void glDepthMask(boolean flag) { GLES20.glDepthMask(flag); }
	public void glDepthFunc(int func) { GLES20.glDepthFunc(func); }
	public void glEnable(int cap) { GLES20.glEnable(cap); }
	public void glDisable(int cap) { GLES20.glDisable(cap); }
	public void glCullFace(int mode) { GLES20.glCullFace(mode); }
	public void glFrontFace(int mode) { GLES20.glFrontFace(mode); }
	public void glBlendFunc(int sfactor, int dfactor) { GLES20.glBlendFunc(sfactor, dfactor); }
	public void glBindBuffer(int target, int buffer) { GLES20.glBindBuffer(target, buffer); }
	/**
	 * Writes n new buffer names into buffers.
	 */
	public void glGenBuffers(int n, IntBuffer buffers) { GLES20.glGenBuffers(n, buffers); }
	/**
	 * size is in bytes; a null data reserves the storage without filling it.
	 */
	public void glBufferData(int target, int size, Buffer data, int usage) { GLES20.glBufferData(target, size, data, usage); }
	/**
	 * Without an element array buffer bound, this int-offset form has no index data to read.
	 */
	public void glDrawElements(int mode, int count, int type, int offset) { GLES20.glDrawElements(mode, count, type, offset); }
}
