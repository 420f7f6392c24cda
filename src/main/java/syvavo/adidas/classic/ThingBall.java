/*
 * Draws a ball whose motion comes from a Bullet rigid body that the constructor adds to the shared
 * dynamics world and onDelete removes again. Each update copies the body's position and rotation
 * into the Thing, then nudges the ball with an impulse blended between a fixed impulse and a pull
 * toward the x/y centre. render draws the ball and then a blended drop shadow whose offset, size
 * and darkness depend on height. Touches bounce the ball up or kick it away from the touch point,
 * rate-limited by a countdown, and are reported to analytics when allowed.
 */
package syvavo.adidas.classic;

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
import valrarix._engine30.GL20;
import valrarix._engine30.Matrix4;
import valrarix._engine20.RenderManager;
import valrarix._engine30.ShaderProgram;
import valrarix._engine30.Thing;
import valrarix._engine30.Vector3;

import javax.vecmath.Quat4f;
import javax.vecmath.Vector3f;

public class ThingBall extends Thing{

	private RigidBody _physicsBody = null;
	/**
	 * This countdown is decreased by timeDelta in update, and touches do nothing until it reaches
	 * zero or below. A tap sets it to 0.20, and any other touch event sets it to 0.10.
	 */
	private float _nextTouchTime = 0.0f;

	
	
	//scratch variables
	Vector3 towardsOrigin = new Vector3();
	Vector3 scratchImpulse = new Vector3();
	/**
	 * This vector is shared by update and onTouch. The non-tap branch of onTouch starts from
	 * whatever impulse was last stored here.
	 */
	Vector3f scratchVec3f = new Vector3f();
	Quat4f scratchQuat = new Quat4f();
	Transform scratchTransform = new Transform();	
	/**
	 * With a zero relative position, applyImpulse acts at the centre of mass, so it changes linear
	 * velocity without adding spin.
	 */
	Vector3f zeroVec3f = new Vector3f( 0.0f , 0.0f , 0.0f );
	float kickAmount = 0.0f;
	
	Vector3f currentImpulse = new Vector3f();
	Vector3f touchImpulse = new Vector3f();
	
	private final IsolatedRenderer renderer;
	private final DiscreteDynamicsWorld physicsWorld;
	private final Vector3 physicsImpulse;
	protected final Tracker tracker;
	
	public ThingBall(String targetName, String meshName, String texName, Vector3 spawnPoint , Vector3 impulse , DiscreteDynamicsWorld world
			, IsolatedRenderer renderer, Tracker tracker) {
		super();
		
		this.renderer = renderer;
		this.tracker = tracker;

		shaderName = "ball";
		
		this.targetName = targetName;
		this.meshName = meshName;
		this.texName = texName;
	
		touch_isTouchable = true;
		
		origin.set( spawnPoint );
		scale.set( 1.0f );
		
		float mass = 0.55f;
		Vector3f localInertia = new Vector3f( 0.0f , 0.0f , 0.0f );
		
		
		physicsWorld = world;
		
		
		CollisionShape ballShape = new SphereShape( 0.14f );
		// This fills localInertia from the mass and the sphere radius, so the body can rotate from
		// contacts.
		ballShape.calculateLocalInertia(mass , localInertia );
		
		Transform startTransform = new Transform();
		startTransform.setIdentity();
	
		startTransform.origin.set( new Vector3f( origin.x , origin.y , origin.z ) );
		
		DefaultMotionState myMotionState = new DefaultMotionState(startTransform);

		RigidBodyConstructionInfo rbInfo = new RigidBodyConstructionInfo(mass, myMotionState, ballShape, localInertia);
		// A restitution close to 1 makes bounces nearly elastic.
		rbInfo.restitution = 0.96f;
		rbInfo.friction = 0.5f;
				
		_physicsBody = new RigidBody( rbInfo );
		_physicsBody.setDamping(0.1f, 0.1f);
	
		physicsWorld.addRigidBody(_physicsBody);

		// This keeps Bullet from putting the body to sleep when it slows down, so the small
		// impulses applied in each update keep taking effect.
		_physicsBody.setActivationState( CollisionObject.DISABLE_DEACTIVATION );
		
		// Only the reference is stored, so any later change the caller makes to this Vector3 shows
		// up in every update.
		physicsImpulse = impulse;

		
		renderAdditions = new Thing.RenderAdditions(){
			
			private Vector3 scratchLight = new Vector3();
			
			@Override
			public void renderAdditions(RenderManager rm, ShaderProgram sp) {

				sp.setSample( 15 , 0 );
				rm.texManager.bindTextureID( texName );
				
				GL20.gl.glEnable( GL20.GL_BLEND );
				GL20.gl.glBlendFunc( GL20.GL_SRC_ALPHA , GL20.GL_ONE_MINUS_SRC_ALPHA );
				
				Matrix4 mat = rm.getModelInverse();
			
				// The world light position minus the ball origin, moved into model space by the
				// inverse model matrix and then normalised, gives a per-ball light direction. The
				// same steps are repeated for a second light.
				scratchLight.set( -5.0f , -5.0f , 10.0f  );
				scratchLight.subtract( origin );
				
				mat.vectorMultiply( scratchLight ,scratchLight );
				scratchLight.normalize();
				sp.setUniform( 48 , scratchLight );
	
				scratchLight.set( -2.5f , -2.5f , 10.0f  );
				scratchLight.subtract( origin );
				
				mat.vectorMultiply( scratchLight ,scratchLight );
				scratchLight.normalize();
				sp.setUniform( 32 , scratchLight );
				
				sp.setUniform( 42, 1.0f , 1.0f , 1.0f , 1.0f );
	
				
			}
			
		};
	
	}
	
	@Override
	public void onDelete()
	{
		physicsWorld.removeRigidBody( _physicsBody );
		super.onDelete();
	}
	
	@Override
	public void update( float timeDelta )
	{
		_nextTouchTime -= timeDelta;
		
		// The position and rotation Bullet last wrote are copied into the Thing, so the ball
		// renders where the physics put it.
		_physicsBody.getMotionState().getWorldTransform(scratchTransform);
		Vector3f physicsOrigin = scratchTransform.origin;
		
		origin.set( physicsOrigin.x , physicsOrigin.y , physicsOrigin.z );

		// This vector points from the ball toward the z axis in x and y only, and is clamped to
		// unit length beyond distance 1. At (0.5,0) it is (-0.5,0,0), and at (3,4) it becomes
		// (-0.6,-0.8,0).
		towardsOrigin.set( -origin.x , -origin.y , 0.0f );
		
		if( towardsOrigin.magnitude() > 1.0f )
			towardsOrigin.normalize();
		
		scratchTransform.getRotation(scratchQuat);
		angles.setFromQuaternion( scratchQuat.w , scratchQuat.x , scratchQuat.y , scratchQuat.z );
		
		Vector3.mix(scratchImpulse, physicsImpulse, towardsOrigin, renderer.centerDriftMultiplier);
		
		// The impulse is scaled down, with z weighted four times as much as x and y, and negative
		// z is then dropped so this push never drives the ball downward. For example, (4,-2,-1)
		// becomes (0.1,-0.05,0).
		scratchImpulse.multiply( 0.025f , 0.025f , 0.100f );
		
		if( scratchImpulse.z < 0.0f )
			scratchImpulse.z = 0.0f;
		
		scratchVec3f.set( scratchImpulse.x , scratchImpulse.y , scratchImpulse.z );
		
		_physicsBody.applyImpulse(scratchVec3f, zeroVec3f);
		
		super.update(timeDelta);
			
	}
	
	@Override
	public void render( RenderManager rm )
	{
		//render normal thing
		GL20.gl.glDepthMask(true);
		GL20.gl.glDisable( GL20.GL_BLEND );
		super.render( rm );
		
		//render dropshadow
		GL20.gl.glDepthMask(false);
		GL20.gl.glEnable( GL20.GL_BLEND );
		// A source factor of 0 with ONE_MINUS_SRC_COLOR gives destination times (1 - source), so
		// the shadow only darkens what is behind it. It is drawn with depth writes off.
		GL20.gl.glBlendFunc( 0 , GL20.GL_ONE_MINUS_SRC_COLOR );
		
		renderDropShadow(rm, 0.25f, 0.25f);
	}

	
	private void renderDropShadow( RenderManager rm , float xOffset , float yOffset )
	{
		ShaderProgram sp = rm.shaderManager.getProgram("tint");
		rm.bind(sp);
	
		float zOffset = origin.z;
		
		rm.matModelIdentity();//take ball position out of model matrix
		// The shadow shifts by 0.25 times the height and stretches in z. A ball at (1,2,2) gives a
		// shadow at (1.5,2.5,0) with a z scale of 3.
		rm.matModelTranslate( origin.x + (xOffset * zOffset) ,
				origin.y + (yOffset * zOffset) , 0.0f );
		
		rm.matModelScale( 1.0f, 1.0f , ( 1.0f + zOffset ) );
		
		
		rm.texManager.bindTextureID("dropshadow");
		
		// The tint drops as the ball rises: height 0 gives 1, height 1 gives 0.8, height 5 gives
		// 0, and heights above 5 go negative.
		float c2 = ( (5.0f - zOffset ) ) / 5.0f;
		
		sp.setUniform( 42, c2 , c2 , c2 , 1.0f );
		
		rm.render(rm.meshManager.getMeshByName("dropshadow"));
	}
	
	@Override
	protected void onTouch( float screenOffsetX , float screenOffsetY , float touchAmount , int motionEvent ) {
		
		super.onTouch( screenOffsetX , screenOffsetY ,touchAmount , motionEvent );
		
		if( motionEvent == MotionEvent.ACTION_DOWN ) {
			
			if( _nextTouchTime <= 0.0f ) {
				
				// A tap gives a fixed upward impulse of 1.5 on z.
				_nextTouchTime = 0.20f;

				scratchVec3f.set( 0.0f , 0.0f , 1.5f );
				_physicsBody.applyImpulse(scratchVec3f, zeroVec3f);
				
				// flurryParams is a map owned by the renderer and reused here, so it is cleared
				// before each event.
				if (renderer.prefAllowDataTracking) {
					Tracking.trackEvent(tracker, "LWP_INTERACTION", "Click", "Click + bounce ball", 0L);
				
					renderer.flurryParams.clear();
					renderer.flurryParams.put("Ball Interaction Type", "Bounce");
					FlurryAgent.logEvent("Ball Interactions", renderer.flurryParams);
				}
			}
		}
		else {
			
			if( _nextTouchTime <= 0.0f )
			{
				_nextTouchTime = 0.10f;
				
				// The impulse is (scratchVec3f - touch offset) times -35·touchAmount. With
				// scratchVec3f at (0,0,0.05), an offset of (0.2,-0.1) and a touchAmount of 0.5,
				// this gives (3.5,-1.75,-0.875), which pushes the ball away from the touch.
				kickAmount = -1.0f * (35.0f * touchAmount );
				
				

				currentImpulse.set( scratchVec3f );
				touchImpulse.set( screenOffsetX , screenOffsetY , 0.0f );
				currentImpulse.sub( touchImpulse );
				
				currentImpulse.scale(kickAmount);
				
				scratchVec3f.set(currentImpulse);
				_physicsBody.applyImpulse(scratchVec3f, zeroVec3f);
				
				if (renderer.prefAllowDataTracking) {
					Tracking.trackEvent(tracker, "LWP_INTERACTION", "Click", "Click + kick ball", 0L);
				
					renderer.flurryParams.clear();
					renderer.flurryParams.put("Ball Interaction Type", "Kick");
					FlurryAgent.logEvent("Ball Interactions", renderer.flurryParams);
				}
			}
			
		}
		
	}

}
