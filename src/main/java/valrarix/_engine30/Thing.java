package valrarix._engine30;

import valrarix._engine20.RenderManager;

/**
 * An object of the scene: a mesh drawn with a texture and a shader (by name) at origin, turned by
 * angles (axis-angle, degrees) and sized by scale. A touchable thing is found by ThingManager.checkTouch
 * within touch_radius (in normalized screen units, -1..1 across) of its point touch_touchOffset, which
 * render projects to the screen.
 */
public class Thing {
	public String shaderName = "simple";
	public String targetName = "";
	public String meshName = "";
	public String texName = "";
	public boolean touch_isTouchable = false;
	public float touch_radius = 0.3f;
	public final Vector3 touch_touchOffset = new Vector3();
	public final Vector3 origin = new Vector3();
	public final Vector3 scale = new Vector3(1f, 1f, 1f);
	public final Vector4 angles = new Vector4(0f, 0f, 1f, 0f);
	public float sTimeElapsed = 0f;

	/**
	 * Sets a shader's arguments before a thing's draw, in place of the renderAdditions method.
	 */
	public interface RenderAdditions {
		void renderAdditions(RenderManager rm, ShaderProgram sp);
	}

	public RenderAdditions renderAdditions = null;

	/** Where the touch point was drawn last, in normalized screen coordinates (y up). */
	final Vector4 touch_screenPos = new Vector4();

	public void update(float timeDelta) {
		sTimeElapsed += timeDelta;
	}

	/**
	 * Draws the mesh with model matrix T * R * S, after the renderAdditions object (or else method)
	 * has set the rest.
	 */
	public void render(RenderManager rm) {
		ShaderProgram sp = rm.shaderManager.getProgram(shaderName);
		rm.bind(sp);
		rm.matModelCreateRotation(angles.a, angles.x, angles.y, angles.z);
		rm.matModelTranslate(origin.x, origin.y, origin.z);
		rm.matModelScale(scale.x, scale.y, scale.z);
		if (renderAdditions != null) {
			renderAdditions.renderAdditions(rm, sp);
		} else {
			renderAdditions(rm, sp);
		}
		rm.render(rm.meshManager.getMeshByName(rm.gl, meshName));

		touch_screenPos.set(touch_touchOffset.x, touch_touchOffset.y, touch_touchOffset.z, 1f);
		rm.transformVec4(touch_screenPos, touch_screenPos);
		touch_screenPos.set(touch_screenPos.x / touch_screenPos.a, touch_screenPos.y / touch_screenPos.a, 0f, 1f);
	}

	/**
	 * Sets the shader's arguments before the draw: by default the texture on sampler slot 12.
	 */
	protected void renderAdditions(RenderManager rm, ShaderProgram sp) {
		sp.setSample(rm.gl, 12, 0);
		rm.texManager.bindTextureID(rm.gl, texName);
	}

	/**
	 * Called when ThingManager removes the thing.
	 */
	public void onDelete() {
	}

	/**
	 * A touch: the offset from the touch to the thing's touch point (normalized screen units, y up),
	 * touchAmount 1 at that point down to 0 at touch_radius, and the MotionEvent action.
	 */
	protected void onTouch(float screenOffsetX, float screenOffsetY, float touchAmount, int actionType) {
	}
}
