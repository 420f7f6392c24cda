package valrarix._engine30;

/**
 * A camera for RenderManager's camera path: its view and projection matrices and their product.
 * rmNeedsUpdate tells RenderManager to recompute what it derived from them. Only what RenderManager
 * reads is here; the camera's lens and placement come with the stadium, its one user.
 */
public class Camera {
	public boolean rmNeedsUpdate = true;
	private final Matrix4 matCamera = new Matrix4();
	private final Matrix4 matProjection = new Matrix4();
	private final Matrix4 matProjCamera = new Matrix4();

	public Matrix4 getMatCamera() {
		return matCamera;
	}

	public Matrix4 getMatProjection() {
		return matProjection;
	}

	public Matrix4 getMatProjCamera() {
		Matrix4.matrixMultiply(matProjCamera, matProjection, matCamera);
		return matProjCamera;
	}
}
