package valrarix._engine30;

import android.opengl.Matrix;

/**
 * A 4x4 matrix in OpenGL's column-major order (_m[column * 4 + row]), as the shaders take it.
 * translate moves in world space (T * M); scale and rotate act in model space (M * S, M * R), so
 * createRotation, translate and scale in that order give the model matrix T * R * S.
 */
public class Matrix4 {
	public final float[] _m = new float[16];
	private final float[] temp = new float[16];

	public Matrix4() {
		setIdentity();
	}

	public void set(Matrix4 other) {
		System.arraycopy(other._m, 0, _m, 0, 16);
	}

	public void setIdentity() {
		Matrix.setIdentityM(_m, 0);
	}

	public void translate(float x, float y, float z) {
		for (int column = 0; column < 16; column += 4) {
			float w = _m[column + 3];
			_m[column] += x * w;
			_m[column + 1] += y * w;
			_m[column + 2] += z * w;
		}
	}

	public void scale(float x, float y, float z) {
		Matrix.scaleM(_m, 0, x, y, z);
	}

	public void scale(float f) {
		scale(f, f, f);
	}

	public void rotate(float angleDegrees, float x, float y, float z) {
		Matrix.rotateM(_m, 0, angleDegrees, x, y, z);
	}

	/**
	 * Replaces the matrix with a rotation about the axis (x, y, z).
	 */
	public void createRotation(float angleDegrees, float x, float y, float z) {
		Matrix.setRotateM(_m, 0, angleDegrees, x, y, z);
	}

	public void createRotation(Vector4 axisAngle) {
		createRotation(axisAngle.a, axisAngle.x, axisAngle.y, axisAngle.z);
	}

	public void createRotation(float angleDegrees, Vector3 axis) {
		createRotation(angleDegrees, axis.x, axis.y, axis.z);
	}

	/**
	 * Multiplies the matrix by a camera at eye looking at center, with the given up direction.
	 */
	public void lookAt(float eyeX, float eyeY, float eyeZ, float centerX, float centerY, float centerZ,
			float upX, float upY, float upZ) {
		Matrix4 view = new Matrix4();
		Matrix.setLookAtM(view._m, 0, eyeX, eyeY, eyeZ, centerX, centerY, centerZ, upX, upY, upZ);
		matrixMultiply(this, this, view);
	}

	/**
	 * Replaces the matrix with a perspective projection: vertical field of view in degrees, aspect
	 * ratio width / height, near and far planes.
	 */
	public void matrixPerspective(float fovDegrees, float aspect, float near, float far) {
		Matrix.perspectiveM(_m, 0, fovDegrees, aspect, near, far);
	}

	/**
	 * out = the 3x3 part of this matrix times in: a direction is turned, not moved. out may be in.
	 */
	public void vectorMultiply(Vector3 out, Vector3 in) {
		float x = in.x, y = in.y, z = in.z;
		out.set(_m[0] * x + _m[4] * y + _m[8] * z,
				_m[1] * x + _m[5] * y + _m[9] * z,
				_m[2] * x + _m[6] * y + _m[10] * z);
	}

	/**
	 * out = this matrix times (in.x, in.y, in.z, in.a). out may be in.
	 */
	public void vec4Multiply(Vector4 out, Vector4 in) {
		float x = in.x, y = in.y, z = in.z, w = in.a;
		out.set(_m[0] * x + _m[4] * y + _m[8] * z + _m[12] * w,
				_m[1] * x + _m[5] * y + _m[9] * z + _m[13] * w,
				_m[2] * x + _m[6] * y + _m[10] * z + _m[14] * w,
				_m[3] * x + _m[7] * y + _m[11] * z + _m[15] * w);
	}

	/**
	 * out = the inverse of in; a matrix with no inverse leaves out as it was. out may be in.
	 */
	public static boolean invert(Matrix4 out, Matrix4 in) {
		return Matrix.invertM(out._m, 0, in._m, 0);
	}

	/**
	 * out = a * b. out may be a or b.
	 */
	public static void matrixMultiply(Matrix4 out, Matrix4 a, Matrix4 b) {
		Matrix.multiplyMM(out.temp, 0, a._m, 0, b._m, 0);
		System.arraycopy(out.temp, 0, out._m, 0, 16);
	}

	public static void transposeM(float[] out, int outOffset, float[] in, int inOffset) {
		Matrix.transposeM(out, outOffset, in, inOffset);
	}
}
