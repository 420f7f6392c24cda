/*
 * Models a physics-driven ball. The constructor builds a Bullet sphere body and adds it to the
 * shared world. Each update copies the body's position and rotation back into the Thing, then
 * pushes the body with a blend of the caller's impulse and a pull toward the screen centre.
 * Touches add bounce or kick impulses, throttled by a shared cooldown timer. Rendering draws the
 * ball, then an optional mirrored reflection, then a drop shadow, in that order.
 */
package syvavo.adidas;

import android.view.MotionEvent;

import com.bulletphysics.collision.dispatch.CollisionObject;
import com.bulletphysics.collision.shapes.CollisionShape;
import com.bulletphysics.collision.shapes.SphereShape;
import com.bulletphysics.dynamics.DiscreteDynamicsWorld;
import com.bulletphysics.dynamics.RigidBody;
import com.bulletphysics.dynamics.RigidBodyConstructionInfo;
import com.bulletphysics.linearmath.DefaultMotionState;
import com.bulletphysics.linearmath.Transform;
import com.flurry.android.FlurryAgent;

import valrarix._engine30.Matrix4;
import valrarix._engine20.RenderManager;
import valrarix._engine30.ShaderProgram;
import valrarix._engine30.Thing;
import valrarix._engine30.Vector3;

import javax.microedition.khronos.opengles.GL10;
import javax.vecmath.Quat4f;
import javax.vecmath.Vector3f;

public class ThingBall extends Thing {
	private RigidBody _physicsBody = null;
	/**
	 * Cooldown in seconds, counted down by update; a touch takes effect only once it has reached
	 * zero or below.
	 */
	private float _nextTouchTime = 0.0f;
	private boolean _showReflection = true;
	
	Vector3 towardsOrigin = new Vector3();
	Vector3 scratchImpulse = new Vector3();
	Vector3f scratchVec3f = new Vector3f();
	Quat4f scratchQuat = new Quat4f();
	Transform scratchTransform = new Transform();
	Vector3f zeroVec3f = new Vector3f(0.0f, 0.0f, 0.0f);
	private Vector3 scratchLight = new Vector3();
	
	float kickAmount = 0.0f;
	Vector3f currentImpulse = new Vector3f();
	Vector3f touchImpulse = new Vector3f();
	
	/**
	 * The world is kept so onDelete can remove the same body that the constructor added.
	 */
	private final DiscreteDynamicsWorld physicsWorld;
	/**
	 * Held by reference, not copied, so later changes the caller makes to this vector steer the
	 * ball on every update.
	 */
	private final Vector3 physicsImpulse;
	
	public ThingBall(float aX, float aY, float aZ, Vector3 impulse, DiscreteDynamicsWorld world, boolean showReflection) {
		shaderName = "ball";
		targetName = "ball";
		meshName = "adidas_ball";
		texName = "adidas_ball";
		touch_isTouchable = true;
		_showReflection = showReflection;
		
		// Defaults for a standard size adidas ball.
		origin.set(aX, aY, aZ);
		scale.set(1.f);
		float mass = 0.550f;
		        
		Vector3f localInertia = new Vector3f(0, 0, 0);
		physicsWorld = world;
		        
		// Create the rigid body that represents the ball.
		{
            CollisionShape ballShape = new com.bulletphysics.collision.shapes.SphereShape(0.135f);
            
            // Writes the sphere's inertia for this mass into localInertia, which must be filled
            // before rbInfo is built from it.
            ballShape.calculateLocalInertia(mass, localInertia);
           
            Transform startTransform = new Transform();
            startTransform.setIdentity();
            startTransform.origin.set(new Vector3f(origin.x, origin.y, origin.z));
           
            DefaultMotionState myMotionState = new DefaultMotionState(startTransform);
            
            RigidBodyConstructionInfo rbInfo = new RigidBodyConstructionInfo(mass, myMotionState, ballShape, localInertia);
            // Restitution near 1 keeps bounces almost elastic.
            rbInfo.restitution = 0.96f;
	        rbInfo.friction = 0.5f;
	        _physicsBody = new RigidBody(rbInfo);
	        _physicsBody.setDamping(0.1f, 0.1f);
	        physicsWorld.addRigidBody(_physicsBody);
	        // Keeps Bullet from putting the body to sleep, so the small impulses applied every
	        // frame always move it.
	        _physicsBody.setActivationState(CollisionObject.DISABLE_DEACTIVATION);
		}
		
		physicsImpulse = impulse;
	}
	
	public void onDelete() {
		physicsWorld.removeRigidBody(_physicsBody);
		super.onDelete();
	}
	
	public void update(float timeDelta) {
		// Counts down the touch cooldown; it may go negative, which onTouch treats the same as
		// zero.
		_nextTouchTime -= timeDelta;
		
		// Update our internal origin based on the actual physics results for our rigid body.
		_physicsBody.getMotionState().getWorldTransform(scratchTransform);
		Vector3f physicsOrigin = scratchTransform.origin;
		origin.set(physicsOrigin.x, physicsOrigin.y, physicsOrigin.z);
		
		// Pull towards the center of the screen, at most with unit strength.
		towardsOrigin.set(-origin.x, -origin.y, 0.0f);
		// Only vectors longer than 1 are shortened. For example, origin (3, 4) gives (-3, -4),
		// length 5, normalised to (-0.6, -0.8), while origin (0.3, 0.4) keeps (-0.3, -0.4).
		if (towardsOrigin.magnitude() > 1.0f) {
			towardsOrigin.normalize();
		}
		
		scratchTransform.getRotation(scratchQuat);
		
		angles.setFromQuaternion(scratchQuat.w, scratchQuat.x, scratchQuat.y, scratchQuat.z);
		
		// Blends the external impulse with the centre pull, weighted by the renderer's drift
		// setting; the pull has no z part.
		Vector3.mix(scratchImpulse, physicsImpulse, towardsOrigin, IsolatedRenderer.centerDriftMultiplier);
		scratchImpulse.multiply(0.025f, 0.025f, 0.100f);
		// z is scaled more strongly than x and y, and negative z is clamped to 0, so this
		// per-frame push never drives the ball downward.
		if (scratchImpulse.z < 0) scratchImpulse.z = 0;
		
		scratchVec3f.set(scratchImpulse.x, scratchImpulse.y, scratchImpulse.z);
		// A zero relative position applies the impulse at the centre of mass, so it adds no spin.
		_physicsBody.applyImpulse(scratchVec3f, zeroVec3f);
		
		// Called last so the base update sees the origin and angles just read from physics.
		super.update(timeDelta);
	}
	
	protected void renderAdditions(RenderManager rm, ShaderProgram sp) {
		sp.setSample(rm.gl, 12, 0);
		rm.texManager.bindTextureID(rm.gl, texName);
		rm.gl.glEnable(GL10.GL_BLEND);
		rm.gl.glBlendFunc(GL10.GL_SRC_ALPHA ,  GL10.GL_ONE_MINUS_SRC_ALPHA); 
		
		// Light directions are transformed into the ball's model space.
		Matrix4 mat = rm.getModelInverse(true);
		scratchLight.set(-5, -5, 10);
		// Subtracting the origin gives the direction from the ball to each fixed light point, (-5,
		// -5, 10) here and (-2.5, -2.5, 10) below; the inverse model matrix then moves it into
		// model space.
		scratchLight.subtract(origin);
		mat.vectorMultiply(scratchLight, scratchLight);
		scratchLight.normalize();
		sp.setUniform(rm.gl, 42, scratchLight);
		
		scratchLight.set(-2.5f, -2.5f, 10);
		scratchLight.subtract(origin);
		mat.vectorMultiply(scratchLight, scratchLight);
		scratchLight.normalize();
		sp.setUniform(rm.gl, 27, scratchLight);
	}
	
	public void render(RenderManager rm) {
		// Opaque pass: the ball writes depth with blending off. The reflection and shadow after it
		// turn depth writes off, so they cannot hide anything drawn later.
		rm.gl.glDepthMask(true);
		rm.gl.glDisable(GL10.GL_BLEND);
		super.render(rm);
		
		rm.gl.glDepthMask(false);
		rm.gl.glEnable(GL10.GL_BLEND);
		if (_showReflection) {
			rm.gl.glBlendFunc(GL10.GL_SRC_ALPHA ,  GL10.GL_ONE_MINUS_SRC_ALPHA);
			renderReflection(rm);
		}
		// This blend scales the destination by one minus the source colour, so the shadow only
		// darkens what is behind it.
		rm.gl.glBlendFunc(GL10.GL_ZERO ,  GL10.GL_ONE_MINUS_SRC_COLOR);
		renderDropShadow(rm, 0.25f, 0.25f);
	}
	
	private void renderDropShadow(RenderManager rm, float xOffset, float yOffset) {
		// Draw the "drop shadow".
		ShaderProgram sp = rm.shaderManager.getProgram("tint");
		rm.bind(sp);
		
		// Height sets the shadow's spread. At z = 2 it is shifted by 0.5 in x and y, scaled by 3,
		// and drawn flat at z = 0.
		float zOffset = origin.z;
		rm.matModel.setIdentity();
		rm.matModel.translate(origin.x + xOffset*zOffset, origin.y + yOffset*zOffset, 0);
		rm.matModel.scale(1f+zOffset);
		
		rm.texManager.bindTextureID(rm.gl, "dropshadow");
		
		// Darkness falls linearly with height: shade is 1 at z = 0, 0.5 at z = 1.75, and 0 at z =
		// 3.5.
		float shade = (3.5f-zOffset)/3.5f;
		sp.setUniform(rm.gl, 37, shade, shade, shade, 1f);
		rm.render(rm.meshManager.getMeshByName(rm.gl, "dropshadow"));
	}
	
	private void renderReflection(RenderManager rm) {
		ShaderProgram sp = rm.shaderManager.getProgram("tint");
		rm.bind(sp);
		// Negating the z translation and z scale mirrors the ball across the z = 0 plane; the tint
		// below draws it at 15% alpha.
		rm.matModel.createRotation(angles.a, angles.x, angles.y, angles.z);
		rm.matModel.translate(origin.x, origin.y, -origin.z);
		rm.matModel.scale(scale.x, scale.y, -scale.z);
        sp.setUniform(rm.gl, 37, 1, 1, 1, 0.15f);
        sp.setSample(rm.gl, 12, 0);
        rm.texManager.bindTextureID(rm.gl, texName);
        rm.render(rm.meshManager.getMeshByName(rm.gl, meshName));
	}
	
	/**
	 * Loads the meshes and textures that render looks up by name, so they exist before the first
	 * frame.
	 */
	public static void precache(RenderManager rm) {
		rm.meshManager.createMeshFromFile(rm.gl, "dropshadow");
		rm.meshManager.createMeshFromFile(rm.gl, "adidas_ball");
		rm.texManager.loadTextureFromPath(rm.gl, "dropshadow");
		rm.texManager.loadTextureFromPath(rm.gl, "adidas_ball");
	}
	
	protected void onTouch(float screenOffsetX, float screenOffsetY, float touchAmount, int actionType) {
		super.onTouch(screenOffsetX, screenOffsetY, touchAmount, actionType);
		
		// A press always logs an event, but the upward bounce of 1.5 along z happens only when the
		// cooldown has expired, and it then restarts a 0.2 s cooldown.
		if (actionType == MotionEvent.ACTION_DOWN) {
			FlurryAgent.logEvent("Ball Bounced");
			if (_nextTouchTime <= 0f) {
				_nextTouchTime = 0.20f;
				scratchVec3f.set(0, 0, 1.5f);
				_physicsBody.applyImpulse(scratchVec3f, zeroVec3f);
			}
		} else {
			if (_nextTouchTime <= 0f) {
				FlurryAgent.logEvent("Ball Kicked");
				_nextTouchTime = 0.10f;
				
				// Larger touch amounts give stronger, negated kicks; touchAmount 0.5 gives -17.5.
				kickAmount = -1f * (35f * touchAmount);
				
				// scratchVec3f still holds whichever impulse was applied last, from update's
				// per-frame push or an earlier touch. The touch offset is subtracted from it, and
				// the result is scaled by kickAmount.
				currentImpulse.set(scratchVec3f);
				touchImpulse.set(screenOffsetX, screenOffsetY, 0.0f);
				currentImpulse.sub(touchImpulse);
				currentImpulse.scale(kickAmount);
				scratchVec3f.set(currentImpulse);
				
				_physicsBody.applyImpulse(scratchVec3f, zeroVec3f);
			}
		}
	}
}
