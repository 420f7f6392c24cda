package valrarix._engine30;

/**
 * The renderer thread under the names the kick-ups view calls: requestExit ends it.
 */
public class RenderThread extends RendererThread {
	public RenderThread(BaseRenderer renderer) {
		super(renderer);
	}

	public void requestExit() {
		finish();
	}
}
