package valrarix._engine30;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The matrix work the wallpaper's camera and balls rest on.
 */
public class Matrix4Test {

	private static Vector4 transform(Matrix4 m, float x, float y, float z) {
		Vector4 v = new Vector4(x, y, z, 1f);
		m.vec4Multiply(v, v);
		return v;
	}

	@Test
	public void topDownCameraMapsThePitchOntoTheScreenAndInvertsBack() {
		// The wallpaper's camera: 2 up, panned to x = 0.5, looking straight down, 55 degrees high.
		Matrix4 viewProj = new Matrix4();
		viewProj.lookAt(0.5f, 0f, 2f, 0.5f, 0f, 0f, 0f, 1f, 0f);
		Matrix4 project = new Matrix4();
		project.matrixPerspective(55f, 0.5f, 0.25f, 50f);
		Matrix4.matrixMultiply(viewProj, project, viewProj);

		Vector4 center = transform(viewProj, 0.5f, 0f, 0f);
		assertEquals(0f, center.x / center.a, 1e-5f);
		assertEquals(0f, center.y / center.a, 1e-5f);
		float halfHeight = 2f * (float) Math.tan(Math.toRadians(27.5));
		Vector4 corner = transform(viewProj, 0.5f + halfHeight * 0.5f, halfHeight, 0f);
		assertEquals(1f, corner.x / corner.a, 1e-4f);
		assertEquals(1f, corner.y / corner.a, 1e-4f);

		Matrix4 inverse = new Matrix4();
		Matrix4.invert(inverse, viewProj);
		Matrix4.matrixMultiply(inverse, inverse, viewProj);
		for (int i = 0; i < 16; i++) {
			assertEquals(i % 5 == 0 ? 1f : 0f, inverse._m[i], 1e-4f);
		}
	}

	@Test
	public void modelIsTranslatedRotatedAndScaledFromThePhysicsRotation() {
		Vector4 angles = new Vector4();
		float half = (float) Math.sqrt(0.5); // 90 degrees about z
		angles.setFromQuaternion(half, 0f, 0f, half);
		assertEquals(90f, angles.a, 1e-3f);
		assertEquals(1f, angles.z, 1e-5f);

		// As a ball's reflection is drawn: the translation is not turned, the scale is the mesh's own.
		Matrix4 model = new Matrix4();
		model.createRotation(angles);
		model.translate(1f, 2f, -3f);
		model.scale(2f, 2f, -2f);
		Vector4 p = transform(model, 1f, 0f, 1f);
		assertEquals(1f, p.x, 1e-5f);
		assertEquals(4f, p.y, 1e-5f);
		assertEquals(-5f, p.z, 1e-5f);

		// A light direction into model space: the inverse turns it back, origin ignored.
		Matrix4.invert(model, model);
		Vector3 light = new Vector3(0f, 1f, 0f);
		model.vectorMultiply(light, light);
		light.normalize();
		assertEquals(1f, light.x, 1e-5f);
		assertEquals(0f, light.y, 1e-5f);
	}
}
