/*
 * Draws a textured ball that the user spins with horizontal drags and that coasts to rest inside a
 * fixed angle window. Each touch move calls onSwipeLeft or onSwipeRight, which turn the drag
 * distance into a speed change and recompute the deceleration so the predicted stopping angle
 * lands between 23.5 and 113.5 degrees. update then advances the angle, decays the speed and
 * applies the rotation about z. render draws the opaque ball, a darkening drop shadow, and an
 * extra light-spinner pass while the renderer's light display is active.
 */
package syvavo.adidas.stadium;

import android.view.MotionEvent;

import syvavo.adidas.IsolatedRenderer;

import com.google.android.gms.analytics.Tracker;

import valrarix._syvavo.tracking.Tracking;
import valrarix._engine30.GL20;
import valrarix._engine30.Matrix4;
import valrarix._engine20.RenderManager;
import valrarix._engine30.ShaderProgram;
import valrarix._engine30.Thing;
import valrarix._engine30.Vector3;

public class ThingSpinningBall extends Thing {

	/**
	 * Drag distances are clamped to 50..250 and mapped linearly onto spin speeds of 100..600
	 * degrees per time unit.
	 */
	private static final float MAX_SWIPE_AMOUNT = 250.0f;
	private static final float MIN_SWIPE_AMOUNT = 50.0f;
	private static final float MAX_SPIN_SPEED = 600.0f;
	private static final float MIN_SPIN_SPEED = 100.0f;
	private static final float SPIN_DECCEL = 100.0f;
	
	
	private final IsolatedRenderer renderer;
	protected final Tracker tracker;
	public ThingSpinningBall(final IsolatedRenderer renderer, final Tracker tracker) {
		this.renderer = renderer;
		this.tracker = tracker;
		
		shaderName = "ball";
		targetName = "spinningball";
		meshName = "spinning_brazucaball";
		texName = "brazucaball";

		touch_isTouchable = true;
		touch_touchOffset = new Vector3(0.0f, 0.0f, 1.15645f);
		touch_radius = 0.35f;		
		
		renderAdditions = new Thing.RenderAdditions() {

			// Reused across calls so no vector is allocated per draw.
			private Vector3 scratchLight = new Vector3();
			
			@Override
			public void renderAdditions(final RenderManager rm, final ShaderProgram sp) {
				sp.setSample(0x0f, 0 /*texOffset*/);
				rm.texManager.bindTextureID(texName);

				GL20.gl.glEnable(GL20.GL_BLEND);
				GL20.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

				// The inverse model matrix carries the world-space direction from the ball origin
				// to the light into the ball's own frame, so the lighting stays fixed while the
				// mesh rotates.
				final Matrix4 mat = rm.getModelInverse();
				scratchLight.set(renderer.ballLightPos.x, renderer.ballLightPos.y, 25);
				scratchLight.subtract(origin);
				mat.vectorMultiply(scratchLight, scratchLight);
				scratchLight.normalize();
				sp.setUniform(0x30, scratchLight);
				
				// The second light sits at half the x/y offset of the first, at the same height.
				scratchLight.set(renderer.ballLightPos.x * 0.5f, renderer.ballLightPos.y * 0.5f, 25);
				scratchLight.subtract(origin);
				mat.vectorMultiply(scratchLight, scratchLight);
				scratchLight.normalize();
				sp.setUniform(0x20, scratchLight);
				
				sp.setUniform(0x2a, renderer.todColorFinal);
			}
		};
	}
	
	@Override
	public void onDelete() {
		super.onDelete();
	}
	
	private float lastTouchTime = 0.0f;
	private float lastDownTouchX = 0.0f;
	private float ballAngle = -90;
	private float ballSpeed = 0.0f;
	private float ballDeccel = SPIN_DECCEL;

	@Override
	public void update(float timeDelta) {
		// Java's % keeps the sign, so the angle stays within -360..360; negative values are only
		// normalised inside the stop-angle calculation.
		ballAngle += ballSpeed * timeDelta;
		ballAngle %= 360.0f;
		
		if(ballSpeed < -MAX_SPIN_SPEED) { ballSpeed = -MAX_SPIN_SPEED; } else if(ballSpeed > MAX_SPIN_SPEED) { ballSpeed = MAX_SPIN_SPEED; }
		// Speed decays toward zero from either direction and is clamped so it never crosses zero.
		if(ballSpeed < 0) {
			ballSpeed += ballDeccel * timeDelta;
			if(ballSpeed > 0) { ballSpeed = 0.0f; }
		} else if(ballSpeed > 0) {
			ballSpeed -= ballDeccel * timeDelta;
			if(ballSpeed < 0) { ballSpeed = 0.0f; }
		}
		angles.set(0, 0, 1, ballAngle);
		
		super.update(timeDelta);
	}
	
	@Override
	public void render(RenderManager rm) {
		// The opaque pass writes depth; the later overlay passes turn depth writes off so they
		// don't occlude each other.
		GL20.gl.glDepthMask(true);
		GL20.gl.glDisable(GL20.GL_BLEND);
		super.render(rm);
		
		GL20.gl.glDepthMask(false);
		GL20.gl.glEnable(GL20.GL_BLEND);
		// The result is dst*(1-src), so brighter shadow texels darken the scene more.
		GL20.gl.glBlendFunc(GL20.GL_ZERO, GL20.GL_ONE_MINUS_SRC_COLOR);		
		renderDropShadow(rm, 0.25f, 0.25f);
		
		if(renderer.isLightDisplayActive()) {
			GL20.gl.glDepthMask(false);
			GL20.gl.glEnable(GL20.GL_BLEND);
			// The result is dst*src + dst, which only ever brightens the ball.
			GL20.gl.glBlendFunc(GL20.GL_DST_COLOR, GL20.GL_ONE);
			renderMesh(rm, meshName, renderer.getLightDisplayTexture(), "lightspinner", null, lightSpinnerRenderAdditions);
		}
	}
	
	private final RenderAdditions lightSpinnerRenderAdditions = new RenderAdditions() {
		@Override
		public void renderAdditions(final RenderManager rm, final ShaderProgram sp) {
			final float intensity = renderer.getLightDisplayIntensity();
			sp.setUniform(0x23, renderer.getLightDisplayAngle());
			sp.setUniform(0x2a, intensity, intensity, intensity, 1.0f);
			sp.setUniform(0x25, 8.125f);
		}
	};
	
	//
	// Actions
	//
	
	public void setGmailTimer(float seconds) {
		// Any reverse spin also passes this check. Each call adds 600, capped at 600, so even from
		// -600 the three calls leave the ball at full forward speed.
		if(ballSpeed < 0.1f) {
			onSwipeLeft(250.0f); 
			onSwipeLeft(250.0f);
			onSwipeLeft(250.0f);			
		}
	}
	
	public void setSmsTimer(float seconds) {
		if(ballSpeed < 0.1f) {
			onSwipeRight(250.0f);
			onSwipeRight(250.0f);
			onSwipeRight(250.0f);			
		}
	}
	
	private void renderDropShadow(final RenderManager rm, final float xOffset, final float yOffset) {
		final ShaderProgram sp = rm.shaderManager.getProgram("simple");
		rm.bind(sp);
		// Only the ball rotation is applied, not its origin, so the shadow turns with the ball but
		// is not translated.
		rm.matModelIdentity();
		rm.matModelRotate(ballAngle, 0, 0, 1);

		sp.setSample(0x0f, 0 /*texOffset*/);
		rm.texManager.bindTextureID("dropshadow");
		rm.render(rm.meshManager.getMeshByName("stadium_ball_dropshadow"));
	}	
	
	@Override
	protected void onTouch(float xPos, float yPos, float touchAmount, int actionType) {
		if(actionType == MotionEvent.ACTION_DOWN) {
			lastDownTouchX = xPos;
			// Two downs less than 0.25 apart on the sTimeElapsed clock count as a double tap.
			if(sTimeElapsed - lastTouchTime < 0.25f) {
				renderer.onDoubleTap();
			}
			lastTouchTime = sTimeElapsed;
		}
		if(actionType == MotionEvent.ACTION_UP) {
			lastDownTouchX = xPos;
		}
		if(actionType == MotionEvent.ACTION_MOVE) {
			float upTouchX = xPos;
			// Positive when the finger moved toward smaller x, which spins the ball forward.
			float deltaX = lastDownTouchX - upTouchX;
			if(deltaX < 0) {
				onSwipeRight(deltaX);
			} else if(deltaX > 0) {
				onSwipeLeft(deltaX);
			}
			// Resetting the baseline makes each move event apply only its own increment. Because
			// any non-zero increment is raised to 50, every move event adds at least 100 speed.
			lastDownTouchX = xPos;
			
			// Logged once per move event, not once per gesture.
			if(renderer.prefAllowDataTracking){
				Tracking.trackEvent(
						tracker, 
						"LWP_INTERACTION",
						"Click",
						"Click Touch Effect (Spinning Ball) Clicked",
						0L);	
			}			
		}		
	}

	public void onSwipeRight(float swipeAmount) {
		ballSpeed -= getSpeedFromSwipeAmount(swipeAmount);
		if(ballSpeed < -MAX_SPIN_SPEED) { ballSpeed = -MAX_SPIN_SPEED; }
		ballDeccel = getDeccelForCurrentAngleAndSpeed();
	}
	
	public void onSwipeLeft(float swipeAmount) {
		ballSpeed += getSpeedFromSwipeAmount(swipeAmount);
		if(ballSpeed > MAX_SPIN_SPEED) { ballSpeed = MAX_SPIN_SPEED; }
		ballDeccel = getDeccelForCurrentAngleAndSpeed();
	}
	
	/**
	 * Example: a swipe of 150 gives (150-50)/200 = 0.5, so 100 + 500*0.5 = 350.
	 */
	private float getSpeedFromSwipeAmount(final float swipeAmount) {
		float absSwipeAmount = Math.abs(swipeAmount);
		if(absSwipeAmount > MAX_SWIPE_AMOUNT) { absSwipeAmount = MAX_SWIPE_AMOUNT; }
		if(absSwipeAmount < MIN_SWIPE_AMOUNT) { absSwipeAmount = MIN_SWIPE_AMOUNT; }
		final float percentage = (absSwipeAmount - MIN_SWIPE_AMOUNT) / (MAX_SWIPE_AMOUNT - MIN_SWIPE_AMOUNT); // percentage in the span between 0 and 1
		return MIN_SPIN_SPEED + (MAX_SPIN_SPEED - MIN_SPIN_SPEED) * percentage;
	}
	
	/**
	 * Example: angle -90 and speed 600 give d = 1800 and a stop at 1710, which is 270 after the
	 * wrap. Moving forward to 23.5 adds 113.5, so d = 1913.5 and the deceleration becomes
	 * 360000/3827 ≈ 94.1.
	 */
	private float getDeccelForCurrentAngleAndSpeed() {
		float newDeccel = SPIN_DECCEL;
		
		// calculate the decceleration needed to stop the ball at an optimal angle
		float extraDistance = (ballSpeed * -1 * ballSpeed) / 2.0f / (newDeccel * -1);
		float stopAngle = ballSpeed < 0 ? ballAngle - extraDistance : ballAngle + extraDistance;
		stopAngle %= 360.0f;
		if(stopAngle < 0) { stopAngle += 360.0f; }
		// Outside the window, the travel is changed so the ball stops exactly on 23.5 (from below
		// it, or from 270 and above, wrapping through 360) or on 113.5 (from between). The sign of
		// each adjustment flips for reverse spin.
		if(! (stopAngle >= 23.5f && stopAngle <= 113.5f)) {
			if(stopAngle < 23.5f) {
				extraDistance = ballSpeed < 0 ? extraDistance - (23.5f - stopAngle) : extraDistance + (23.5f - stopAngle);
			} else if(stopAngle >= 270.0f) {
				extraDistance = ballSpeed < 0 ? extraDistance - ((360 - stopAngle) + 23.5f) : extraDistance + ((360 - stopAngle) + 23.5f);
			} else {
				extraDistance = ballSpeed < 0 ? extraDistance + (stopAngle - 113.5f) : extraDistance - (stopAngle - 113.5f);
			}
			newDeccel = (ballSpeed * -1 * ballSpeed) / 2.0f / extraDistance;
			// A travel that is not positive makes the quotient non-negative; in that case the
			// default deceleration is used.
			if(newDeccel >= 0) { newDeccel = -SPIN_DECCEL; }
			newDeccel = newDeccel * -1;
		}
		return newDeccel;
	}
}
