/*
 * Moves a touchable ball that is backed by a JBullet rigid body in a shared dynamics world. Each
 * update copies the body's position and rotation into the Thing and nudges the body with a blended
 * drift impulse. While a shot is active, update also moves the ball along a curved path. A touch
 * is accepted only after two timers run out and while the renderer faces a goal; it picks a goal
 * target and builds that path. When the path finishes, the code reports a goal or plays a post
 * sound, then moves the body to the end point. Rendering draws a drop shadow, then the ball, then
 * an optional light overlay.
 */
package syvavo.adidas.stadium;

import android.view.MotionEvent;

import syvavo.adidas.IsolatedRenderer;

import com.bulletphysics.collision.dispatch.CollisionObject;
import com.bulletphysics.collision.shapes.CollisionShape;
import com.bulletphysics.collision.shapes.SphereShape;
import com.bulletphysics.dynamics.DiscreteDynamicsWorld;
import com.bulletphysics.dynamics.RigidBody;
import com.bulletphysics.dynamics.RigidBodyConstructionInfo;
import com.bulletphysics.linearmath.DefaultMotionState;
import com.bulletphysics.linearmath.Transform;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.Tracker;

import valrarix._syvavo.tracking.Tracking;
import valrarix._engine30.CurvedPath;
import valrarix._engine30.GL20;
import valrarix._syvavo.GlobalRand;
import valrarix._engine30.Matrix4;
import valrarix._engine20.RenderManager;
import valrarix._engine30.ShaderProgram;
import valrarix._engine30.Thing;
import valrarix._engine30.Vector3;

import javax.vecmath.Quat4f;
import javax.vecmath.Vector3f;

public class ThingShootingBall extends Thing {
	
	protected final Tracker tracker;
	
	private final IsolatedRenderer renderer;
	private final DiscreteDynamicsWorld physicsWorld;
	private final Vector3 physicsImpulse;
	private RigidBody _physicsBody = null;
	/**
	 * Touch cooldown in seconds, set to 3 by each accepted touch.
	 */
	private float _nextTouchTime = 0f;
	/**
	 * Touches are ignored while this is above zero; it is set to 2.5 at construction and by every
	 * setPosition.
	 */
	private float spawnShootTimer = 0f;
	/**
	 * Path progress per second, so 1.5 finishes a shot in about 0.67 s and 0.75 in about 1.33 s.
	 */
	float SPEED = 1.5f;
	private float shotProgress = 0f;
	
	/** Passes the light display angle and intensity to the "lightspinner" shader. */
	private final RenderAdditions lightSpinnerRenderAdditions = new RenderAdditions() { 
		public void renderAdditions(RenderManager aRenderManager, ShaderProgram aProgram) {
			float lightIntensity = renderer.getLightDisplayIntensity();
			aProgram.setUniform(35, renderer.getLightDisplayAngle());
			aProgram.setUniform(42, lightIntensity, lightIntensity, lightIntensity, 1f);
			aProgram.setUniform(37, 8.125f); 

		}
	};
	
	public ThingShootingBall(float aX, float aY, float aZ, Vector3 aImpulse, IsolatedRenderer aStadium, DiscreteDynamicsWorld aPhysicsWorld, Tracker aTracker) {

		this.shaderName = "ball";
		this.targetName = "shootingball";
		this.meshName = "brazucaball";
		this.texName = "brazucaball";
		this.touch_isTouchable = true;
		
		this.renderer = aStadium;
		this.tracker = aTracker;
		
		this.origin.set(aX, aY, aZ);
		this.scale.set(1f);
		
		spawnShootTimer = 2.5f;
		
		float physicsMass = 0.55f;
        Vector3f physicsInertia = new Vector3f(0f, 0f, 0f);
        float physicsRadius = 0.47f;
        float physicsDamping = 0.10f;
        
        physicsWorld = aPhysicsWorld;
        
        CollisionShape _physicsShape = new SphereShape(physicsRadius);
        	        
        // Fills physicsInertia from the mass and radius before the construction info copies it, so
        // the sphere can rotate.
        _physicsShape.calculateLocalInertia(physicsMass, physicsInertia);

        Transform startTransform = new Transform();
        startTransform.setIdentity();
        startTransform.origin.set(new Vector3f(origin.x,origin.y,origin.z));
        DefaultMotionState myMotionState = new DefaultMotionState(startTransform);
        
        RigidBodyConstructionInfo rbInfo = new RigidBodyConstructionInfo(physicsMass, myMotionState, _physicsShape, physicsInertia);

        float bounce = 0.65f;
        rbInfo.restitution = bounce;
        // The same 0.65 is used for both bounciness and friction.
        rbInfo.friction = bounce;
        
        _physicsBody = new RigidBody(rbInfo);
        
        _physicsBody.setDamping(physicsDamping, physicsDamping);

        physicsWorld.addRigidBody(_physicsBody);

        // Keeps Bullet from deactivating the body when it comes to rest, so the impulses applied
        // every frame keep moving it.
        _physicsBody.setActivationState(CollisionObject.DISABLE_DEACTIVATION);
       
		this.physicsImpulse = aImpulse;
		
		// Binds the ball texture with alpha blending and passes two light directions and the
		// time-of-day colour to the ball shader.
		this.renderAdditions = new RenderAdditions() {
			private Vector3 scratchLight = new Vector3();
			
			public void renderAdditions(RenderManager aRenderManager, ShaderProgram aProgram) {
				aProgram.setSample(15, 0);
				aRenderManager.texManager.bindTextureID(texName);
				GL20.gl.glEnable(GL20.GL_BLEND);
				GL20.gl.glBlendFunc(GL20.GL_SRC_ALPHA,GL20.GL_ONE_MINUS_SRC_ALPHA);
				
				Matrix4 invMat = aRenderManager.getModelInverse();
				// The light point at height 25 minus the ball's origin gives a direction, which is
				// moved into model space by the inverse model matrix and normalised; the second
				// light uses half the x and y.
				scratchLight.set(renderer.ballLightPos.x, renderer.ballLightPos.y, 25f);
				scratchLight.subtract(origin);
				invMat.vectorMultiply(scratchLight, scratchLight);
				scratchLight.normalize();				
				aProgram.setUniform(48, scratchLight);
				
				scratchLight.set(renderer.ballLightPos.x * 0.5f, renderer.ballLightPos.y * 0.5f, 25f);
				scratchLight.subtract(origin);
				invMat.vectorMultiply(scratchLight, scratchLight);
				scratchLight.normalize();					
				aProgram.setUniform(32, scratchLight);
				
				aProgram.setUniform(42, renderer.todColorFinal);
			}
		};

	}

	@Override
	public void onDelete() {
		// The body leaves the shared world before base cleanup, so the world no longer steps it.
		physicsWorld.removeRigidBody(_physicsBody);
		super.onDelete();
	}

	/**
	 * Scratch objects are reused every frame to avoid allocating during update.
	 */
	Vector3 towardsOrigin = new Vector3();
	Vector3 scratchImpulse = new Vector3();
	Vector3f scratchVec3f = new Vector3f();
	Quat4f scratchQuat = new Quat4f();
	Transform scratchTransform = new Transform();
	Vector3f zeroVec3f = new Vector3f(0, 0, 0);
	float goalMadeTimer = 0f;
	
	@Override
	public void update(float aDelta) {
		
		spawnShootTimer -= aDelta;
		_nextTouchTime -= aDelta;
		
		if (goalMadeTimer > 0f) { 
			goalMadeTimer -= aDelta;
		}
		
        _physicsBody.getMotionState().getWorldTransform(scratchTransform);
		Vector3f physicsOrigin = scratchTransform.origin;	
		origin.set(physicsOrigin.x, physicsOrigin.y, physicsOrigin.z);
		
		towardsOrigin.set(-origin.x, -origin.y, -origin.z);
		// Within 5 units of the world origin there is no pull; farther out there is a fixed pull
		// of length 1.5, e.g. a ball at (6, 8, 0) gets (-0.9, -1.2, 0).
		if (towardsOrigin.magnitude() < 5f){
			towardsOrigin.set(0f, 0f, 0f);
		}
		else {
			towardsOrigin.normalize();
			towardsOrigin.multiply(1.5f);
		}
		
		scratchTransform.getRotation(scratchQuat);
		angles.setFromQuaternion(scratchQuat.w, scratchQuat.x, scratchQuat.y, scratchQuat.z);
				
		// While a shot is active, the path is solved at the current progress into origin; this
		// runs after the physics copy, so the path position wins for this frame.
		if (shotPath != null) {
			shotProgress+=SPEED*aDelta;
			shotPath.solveForOffset(shotProgress, origin);
			checkMadeGoal(shotProgress);
		}

		
		// Blends the stored impulse with the pull by the renderer's centerDriftMultiplier, then
		// damps x and y to 0.09 and z to 0.35. A zero relative position applies the impulse
		// through the centre of mass, so it adds no spin.
		Vector3.mix(scratchImpulse, physicsImpulse, towardsOrigin, renderer.centerDriftMultiplier);
		scratchImpulse.multiply(0.09f, 0.09f, 0.35f);
		scratchVec3f.set(scratchImpulse.x, scratchImpulse.y, scratchImpulse.z);
		_physicsBody.applyImpulse(scratchVec3f, zeroVec3f);
		
		
		
        super.update(aDelta);
	}
	
	private void checkMadeGoal(float pathprogress){
		// After a goal, completion checks pause for 3.5 seconds.
		if (goalMadeTimer > 0f) return;
		
		if (pathprogress > 1f) { pathprogress = 1f;	} 
		
		if (pathprogress >= 1f) {

			
			// madeShot was fixed when the path was built, from whether a post destination was
			// chosen.
			if (madeShot) {
				goalMadeTimer = 3.5f;
				renderer.setPendingGoal();
			} else {
				renderer.playSound("sound_post");
			}
			madeShot = false;
			shotPath = null;
			shotProgress = 0f;
			// Moves the body to where the path left the ball, so physics resumes from the goal
			// mouth; this also restarts the 2.5-second touch block.
			setPosition(this.origin, true);
		}						
	}

	public void setPosition(Vector3 aPosition, boolean recalculatePhysics) {
		// Clears accumulated forces so they do not act on the body after it is moved.
		_physicsBody.clearForces();
		_physicsBody.getWorldTransform(scratchTransform);
		scratchTransform.origin.set(aPosition.x, aPosition.y, aPosition.z);
		_physicsBody.setWorldTransform(scratchTransform);
		
		if (recalculatePhysics) {
			_physicsBody.setActivationState(CollisionObject.ACTIVE_TAG);
			// Wakes the body and steps the whole shared world once, which moves every body in it,
			// not just the ball.
			physicsWorld.stepSimulation(10f);
		}

		spawnShootTimer = 2.5f;
	}
	
	@Override
	public void render(RenderManager aRenderManager) {
			
		// The shadow is drawn without depth writes, and its blend multiplies the destination by
		// one minus the shadow colour, which darkens what lies beneath.
		GL20.gl.glDepthMask(false);
		GL20.gl.glEnable(GL20.GL_BLEND);
		GL20.gl.glBlendFunc(GL20.GL_ZERO,GL20.GL_ONE_MINUS_SRC_COLOR);
		renderDropShadow(aRenderManager, 0.1f, 0.1f);
		GL20.gl.glDepthMask(true);
		GL20.gl.glDisable(GL20.GL_BLEND);
	
		renderMesh(aRenderManager, meshName, texName, shaderName, null, renderAdditions);
		
		// The overlay blend adds source times destination to the destination, which brightens the
		// lit ball.
		if (renderer.isLightDisplayActive()) {
			GL20.gl.glDepthMask(false);
			GL20.gl.glEnable(GL20.GL_BLEND);
			GL20.gl.glBlendFunc(GL20.GL_DST_COLOR, GL20.GL_ONE);
			renderMesh(aRenderManager, meshName, renderer.getLightDisplayTexture(), "lightspinner", null, lightSpinnerRenderAdditions);
			GL20.gl.glDepthMask(true);
			GL20.gl.glDisable(GL20.GL_BLEND);
		}
	}
	
	// Drop shadow under the ball, offset and faded by the ball's height
	private void renderDropShadow(RenderManager aRenderManager, float x, float y) {
		ShaderProgram prog = aRenderManager.shaderManager.getProgram("tint");
		aRenderManager.bind(prog);
		
		float ballHeight = origin.z;
		
		aRenderManager.matModelIdentity();
		// The offset and vertical scale grow with height; at height 5 with factors of 0.1 the
		// shadow shifts 0.5 in x and y, and z scales by 6.
		float offsetX = (ballHeight * x);
		float offsetY = (ballHeight * y);
		aRenderManager.matModelTranslate(origin.x+offsetX, origin.y+offsetY, 0.01f);
		aRenderManager.matModelScale(1.15f, 1.25f, 1f+ballHeight);
		aRenderManager.texManager.bindTextureID("dropshadow");
		// Fade is 1 on the ground and 0 at CLIP_HEIGHT, e.g. 0.5 at half that height; above the
		// clip height it goes negative.
		float fade = (renderer.CLIP_HEIGHT - ballHeight) / renderer.CLIP_HEIGHT;
		prog.setUniform(42, fade, fade, fade, 1f);
		aRenderManager.render(aRenderManager.meshManager.getMeshByName("stadium_shootingball_dropshadow"));
	}

	@Override
	protected void onTouch(float aX, float aY, float aZ, int aTouchEvent) {
		if (spawnShootTimer > 0f) {
			return;
		}
		
		// A touch is rejected during the cooldown, or when the renderer faces neither goal.
		if (_nextTouchTime > 0f || (!renderer.facingTopGoal && !renderer.facingBottomGoal)) return;

		_nextTouchTime = 3f;
		
		setShotPath(this.origin, aTouchEvent);
		
		renderer.playSound("sound_kick");
		
		if(renderer.prefAllowDataTracking) {
			Tracking.trackEvent(tracker, "LWP_INTERACTION", "Click", "Shoot Ball Clicked", 0);			
		}
		
	}
	
	private CurvedPath shotPath;
	private float shotDepth = 33f;
	private float shotWidth = 3f;
	/**
	 * Filled once when the ball is created, so these random targets stay fixed for its life.
	 * Entries 0 to 5 lie within ±3 of centre at y = 33; entries 6 and 7 sit at x = ±4.1.
	 */
	private Vector3[] shotDestTopGoal = {
			new Vector3(GlobalRand.floatRange(-shotWidth, shotWidth),				shotDepth,			GlobalRand.floatRange(0.5f, 2.8f)),
			new Vector3(GlobalRand.floatRange(-shotWidth, shotWidth),				shotDepth,			GlobalRand.floatRange(0.5f, 2.8f)),
			new Vector3(GlobalRand.floatRange(-shotWidth, shotWidth),				shotDepth,			GlobalRand.floatRange(0.5f, 2.8f)),
			new Vector3(GlobalRand.floatRange(-shotWidth, shotWidth),				shotDepth,			GlobalRand.floatRange(0.5f, 2.8f)),
			new Vector3(GlobalRand.floatRange(-shotWidth, shotWidth),				shotDepth,			GlobalRand.floatRange(0.5f, 2.8f)),
			new Vector3(GlobalRand.floatRange(-shotWidth, shotWidth),				shotDepth,			GlobalRand.floatRange(0.5f, 2.8f)),
			
			new Vector3(-4.1f,								shotDepth,		GlobalRand.floatRange(0.75f, 2.8f)),
			new Vector3(4.1f,								shotDepth,		GlobalRand.floatRange(0.75f, 2.8f)),
	};
	private Vector3[] shotDestBottomGoal = {
			new Vector3(GlobalRand.floatRange(-shotWidth, shotWidth),			-shotDepth,		GlobalRand.floatRange(0.5f, 2.8f)),
			new Vector3(GlobalRand.floatRange(-shotWidth, shotWidth),			-shotDepth,		GlobalRand.floatRange(0.5f, 2.8f)),
			new Vector3(GlobalRand.floatRange(-shotWidth, shotWidth),			-shotDepth,		GlobalRand.floatRange(0.5f, 2.8f)),
			new Vector3(GlobalRand.floatRange(-shotWidth, shotWidth),			-shotDepth,		GlobalRand.floatRange(0.5f, 2.8f)),
			new Vector3(GlobalRand.floatRange(-shotWidth, shotWidth),			-shotDepth,		GlobalRand.floatRange(0.5f, 2.8f)),
			new Vector3(GlobalRand.floatRange(-shotWidth, shotWidth),			-shotDepth,		GlobalRand.floatRange(0.5f, 2.8f)),
			
			new Vector3(4.1f,								-shotDepth,		GlobalRand.floatRange(0.75f, 2.8f)),
			new Vector3(-4.1f,							-shotDepth,		GlobalRand.floatRange(0.75f, 2.8f)),	
	};
	private boolean madeShot = false;
	private void setShotPath(Vector3 origin, int mEventCode) {
		// Puts the body to sleep while the path drives the ball; setPosition sets it active again
		// when the path ends.
		_physicsBody.setActivationState(CollisionObject.ISLAND_SLEEPING);

		// If neither goal is faced, dest stays 0; onTouch already requires one of them.
		int dest = 0;
		if (renderer.facingTopGoal) {				
			dest = GlobalRand.intRange(0, shotDestTopGoal.length);
		}
		else
		if (renderer.facingBottomGoal) {				
			dest = GlobalRand.intRange(0, shotDestBottomGoal.length);
		}
		
		// The last two destinations hit the posts
		if (dest > 5) {
			madeShot = false;
		}
		else {
			madeShot = true;
		}
		
		// Control point is derived from the offset to the destination, with a random height.
		Vector3 controlPoint = new Vector3();
		if (renderer.facingTopGoal) {
			controlPoint.set(shotDestTopGoal[dest]); 
		}
		else if (renderer.facingBottomGoal) {
			controlPoint.set(shotDestBottomGoal[dest]); 
		}
		// The control point starts as the offset from the ball to the target, not as an absolute
		// position.
		controlPoint.subtract(origin);

		
		
		// Low, fast shot
		if (mEventCode == MotionEvent.ACTION_MOVE) {

			// z is set before the halving below, so a low shot's control height ends up between
			// 0.25 and 1.4.
			controlPoint.z = GlobalRand.floatRange(0.5f, 2.8f);
			SPEED = 1.5f;
			
			if(renderer.prefAllowDataTracking) {
				renderer.flurryParams.clear();
				renderer.flurryParams.put("Ball Interaction Type", "Shoot");
				FlurryAgent.logEvent("Ball Interactions", renderer.flurryParams);
			}
			
		}
		
		// Halving also halves x and y, e.g. a ball at the origin aiming at (2, 33, 1) gets x = 1
		// and y = 16.5.
		controlPoint.divide(2f);
		
		// High, slow shot
		if (mEventCode == MotionEvent.ACTION_DOWN) {
			
			// z is set after the halving, so a high shot keeps 2.8 to 3.5. Any other event code
			// keeps half the offset's z and the previous SPEED.
			controlPoint.z = GlobalRand.floatRange(2.8f, 3.5f);
			SPEED = 0.75f;
			if(renderer.prefAllowDataTracking) {
				renderer.flurryParams.clear();
				renderer.flurryParams.put("Ball Interaction Type", "Shoot");
				FlurryAgent.logEvent("Ball Interactions", renderer.flurryParams);
			}
		}
		
		// The path runs from the current origin to the chosen target, bent by the control point.
		if (renderer.facingTopGoal) {
			shotPath = new CurvedPath(origin, shotDestTopGoal[dest], controlPoint);	
		}
		else if (renderer.facingBottomGoal) {
			shotPath = new CurvedPath(origin, shotDestBottomGoal[dest], controlPoint);	
		}
	}
	
	
}
