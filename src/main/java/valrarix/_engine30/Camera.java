package valrarix._engine30;

import android.opengl.Matrix;

/**
 * A camera for RenderManager's camera path: its view and projection matrices and their product.
 * Type 0 has an orthographic (or identity) lens, as for rendering into a texture; type 1 a perspective
 * lens, set by a vertical field of view and the aspect ratio. rmNeedsUpdate tells RenderManager to
 * recompute what it derived from the matrices; every change sets it.
 */
public class Camera {
	public boolean rmNeedsUpdate = true;
	private final Matrix4 matCamera = new Matrix4();
	private final Matrix4 matProjection = new Matrix4();
	private final Matrix4 matProjCamera = new Matrix4();

	private final int type;
	private final float[] position = { 0f, 0f, 0f };
	private final float[] look = { 0f, 0f, -1f };
	private final float[] up = { 0f, 1f, 0f };
	private float fov = 45f, near = 1f, far = 100f, aspectRatio = 1f;

	public Camera(int type) {
		this.type = type;
	}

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

	/**
	 * Identity view and projection: the scene's coordinates are the screen's.
	 */
	public void setIdentity() {
		matCamera.setIdentity();
		matProjection.setIdentity();
		rmNeedsUpdate = true;
	}

	/**
	 * The camera at (px, py, pz), looking at the point (lx, ly, lz), with the up direction (ux, uy, uz).
	 */
	public void setPositionAndLook(float px, float py, float pz, float lx, float ly, float lz, float ux, float uy, float uz) {
		set(position, px, py, pz);
		set(look, lx, ly, lz);
		set(up, ux, uy, uz);
		updateView();
	}

	public void setPosition(float x, float y, float z) {
		set(position, x, y, z);
		updateView();
	}

	/** The point looked at. */
	public void setLook(float x, float y, float z) {
		set(look, x, y, z);
		updateView();
	}

	public void setUp(float x, float y, float z) {
		set(up, x, y, z);
		updateView();
	}

	public void setLensOrtho(float left, float right, float bottom, float top, float near, float far) {
		Matrix.orthoM(matProjection._m, 0, left, right, bottom, top, near, far);
		rmNeedsUpdate = true;
	}

	/**
	 * A perspective lens of the vertical field of view (degrees) at the camera's aspect ratio.
	 */
	public void setLensPerspective(float fov, float near, float far) {
		this.fov = fov;
		this.near = near;
		this.far = far;
		updateProjection();
	}

	/** Width / height of the view. */
	public void setAspectRatio(float aspectRatio) {
		this.aspectRatio = aspectRatio;
		updateProjection();
	}

	/**
	 * The vertical field of view of a lens whose field of view across the screen's diagonal is fov
	 * (degrees), on a screen of that aspect ratio (width / height), so a turned screen sees as much.
	 */
	public static float fovCircularToVertical(float fov, float aspectRatio) {
		double halfDiagonal = Math.tan(Math.toRadians(fov) / 2);
		return (float) Math.toDegrees(2 * Math.atan(halfDiagonal / Math.sqrt(1 + aspectRatio * aspectRatio)));
	}

	private void updateView() {
		Matrix.setLookAtM(matCamera._m, 0, position[0], position[1], position[2], look[0], look[1], look[2], up[0], up[1], up[2]);
		rmNeedsUpdate = true;
	}

	private void updateProjection() {
		if (type == 1) {
			matProjection.matrixPerspective(fov, aspectRatio, near, far);
			rmNeedsUpdate = true;
		}
	}

	private static void set(float[] vector, float x, float y, float z) {
		vector[0] = x;
		vector[1] = y;
		vector[2] = z;
	}
}
