package valrarix._engine30;

/**
 * An offscreen render target for RenderManager.bindFrameBuffer. Only what RenderManager calls is
 * here; creating one, with its colour texture, comes with the stadium, its one user.
 */
public class FrameBuffer {
	private int framebufferID;
	private int width;
	private int height;

	public void bind(GL20 gl) {
		gl.glBindFramebuffer(GL20.GL_FRAMEBUFFER, framebufferID);
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
