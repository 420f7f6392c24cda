package valrarix._engine30;

import android.opengl.GLES20;

/**
 * An offscreen render target: a framebuffer whose colour goes into a texture of the given target
 * and format (e.g. GL_TEXTURE_2D, GL_RGBA), with a 16-bit depth buffer. It is made in the current GL
 * context; RenderManager.bindFrameBuffer draws into it, bindColorTexture reads what was drawn.
 */
public class FrameBuffer {
	private final int framebufferID;
	private final int colorTextureID;
	private final int target;
	private final int width;
	private final int height;

	public FrameBuffer(int width, int height, int target, int format) {
		this.width = width;
		this.height = height;
		this.target = target;
		int[] ids = new int[1];
		GLES20.glGenTextures(1, ids, 0);
		colorTextureID = ids[0];
		GLES20.glBindTexture(target, colorTextureID);
		GLES20.glTexImage2D(target, 0, format, width, height, 0, format, GLES20.GL_UNSIGNED_BYTE, null);
		setColorTextureParams(GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glGenRenderbuffers(1, ids, 0);
		int depthID = ids[0];
		GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, depthID);
		GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, GLES20.GL_DEPTH_COMPONENT16, width, height);
		GLES20.glGenFramebuffers(1, ids, 0);
		framebufferID = ids[0];
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferID);
		GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, target, colorTextureID, 0);
		GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT, GLES20.GL_RENDERBUFFER, depthID);
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
	}

	public void bind() {
		bind(GL20.gl);
	}

	public void bind(GL20 gl) {
		gl.glBindFramebuffer(GL20.GL_FRAMEBUFFER, framebufferID);
	}

	/** Binds the colour texture to the active texture unit. */
	public void bindColorTexture() {
		GLES20.glBindTexture(target, colorTextureID);
	}

	/** Filtering (e.g. GL_LINEAR) and wrapping (e.g. GL_REPEAT) of the colour texture. */
	public void setColorTextureParams(int filter, int wrap) {
		GLES20.glBindTexture(target, colorTextureID);
		GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, filter);
		GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, filter);
		GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, wrap);
		GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, wrap);
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
