package syvavo.adidas;

import android.content.Context;
import android.view.MotionEvent;

import syvavo.adidas.data.AdidasBillboard;

import com.bulletphysics.collision.broadphase.DbvtBroadphase;
import com.bulletphysics.collision.dispatch.CollisionDispatcher;
import com.bulletphysics.collision.dispatch.CollisionObject;
import com.bulletphysics.collision.dispatch.DefaultCollisionConfiguration;
import com.bulletphysics.collision.shapes.SphereShape;
import com.bulletphysics.dynamics.DiscreteDynamicsWorld;
import com.bulletphysics.dynamics.RigidBody;
import com.bulletphysics.dynamics.RigidBodyConstructionInfo;
import com.bulletphysics.dynamics.constraintsolver.SequentialImpulseConstraintSolver;
import com.bulletphysics.linearmath.DefaultMotionState;
import com.bulletphysics.linearmath.Transform;
import com.google.android.gms.analytics.Tracker;

import valrarix._engine30.AppContext;
import valrarix._engine30.Camera;
import valrarix._engine30.GL20;
import valrarix._engine30.Thing;

import javax.vecmath.Vector3f;

/**
 * The kick-ups game, played in the stadium (its billboards and ticker included). Bullet drops the
 * ball; a tap on the screen (or a shake of the phone) kicks it up again while it falls within reach,
 * sideways by where the tap lands beside it, and the phone's tilt pushes it sideways. Each kick
 * scores a point. A ball that reaches the ground costs one of the chances, shown as a penalty card,
 * and is served again; the last chance ends the game, and the best final score is kept as the high
 * score. The HUD follows through the activity's updateHud, on the UI thread.
 */
public class Renderer extends IsolatedRenderer {
	static final int CHANCES = 3;
	static final float BALL_RADIUS = 0.11f;
	static final float SERVE_HEIGHT = 1.5f;
	/** The ball can be kicked while it falls below this height. */
	static final float KICK_REACH = 1.0f;
	static final float KICK_SPEED = 5.0f;
	/** Sideways speed per normalized screen unit between the tap and the ball. */
	static final float KICK_SIDE_SPEED = 1.5f;
	/** The share of the accelerometer's sideways reading that pushes the ball (m/s² per m/s²). */
	static final float TILT_ACCELERATION = 0.15f;
	private static final float BALL_MASS = 0.43f;
	private static final String PREF_HIGH_SCORE = "kickups_high_score";

	enum State { IDLE, PLAYING, OVER }

	State state = State.IDLE;
	int score = 0;
	int penalties = 0;
	int highScore;
	private boolean newHighScore = false;
	private boolean ready = false;
	private boolean hudChanged = true;
	private float tiltX = 0.0f;

	private KickUpsActivity activity = null;
	private RenderListener renderListener = null;
	private boolean launchedFromWallpaper = false;

	private final DiscreteDynamicsWorld world;
	private final RigidBody body;
	private final Vector3f scratch = new Vector3f();
	private final Transform scratchTransform = new Transform();

	/** The ball as drawn; touches reach it through the renderer's things (IsolatedRenderer.onTouch). */
	final Thing ball = new Thing() {
		@Override
		protected void onTouch(float screenOffsetX, float screenOffsetY, float touchAmount, int actionType) {
			if (actionType == MotionEvent.ACTION_DOWN) {
				kick(screenOffsetX * KICK_SIDE_SPEED);
			}
		}
	};

	public Renderer(Context context, Tracker tracker) {
		super(context, tracker);
		cameraScene = new StadiumCamera();
		cameraScene.setDestPosition(0.0f, -3.5f, 1.0f);
		cameraScene.setDestTarget(0.0f, 0.0f, 0.9f);
		cameraScene.setDestUp(0.0f, 0.0f, 1.0f);

		DefaultCollisionConfiguration configuration = new DefaultCollisionConfiguration();
		world = new DiscreteDynamicsWorld(new CollisionDispatcher(configuration), new DbvtBroadphase(),
				new SequentialImpulseConstraintSolver(), configuration);
		world.setGravity(new Vector3f(0.0f, 0.0f, -9.81f));
		SphereShape shape = new SphereShape(BALL_RADIUS);
		Vector3f inertia = new Vector3f();
		shape.calculateLocalInertia(BALL_MASS, inertia);
		scratchTransform.setIdentity();
		body = new RigidBody(new RigidBodyConstructionInfo(BALL_MASS, new DefaultMotionState(scratchTransform), shape, inertia));
		body.setActivationState(CollisionObject.DISABLE_DEACTIVATION);
		world.addRigidBody(body);
		placeBall(BALL_RADIUS);

		ball.meshName = "soccerball";
		ball.texName = "white";
		ball.touch_isTouchable = true;
		_thingManager.add(ball);
		highScore = context.getSharedPreferences("WallpaperPrefs", VersionDefinition.SHARED_PREFS_MODE).getInt(PREF_HIGH_SCORE, 0);
	}

	public void setActivity(KickUpsActivity activity) { this.activity = activity; }

	public void setRenderListener(RenderListener listener) { renderListener = listener; }

	public void setLaunchedFromWallpaper(boolean fromWallpaper) { launchedFromWallpaper = fromWallpaper; }

	/** A new game: the score and penalties start again and the ball is served. */
	public synchronized void startGame() {
		score = 0;
		penalties = 0;
		newHighScore = false;
		state = State.PLAYING;
		placeBall(SERVE_HEIGHT);
		hudChanged = true;
	}

	/** Back to the start: no game runs, the ball lies on the ground. */
	public synchronized void quitGame() {
		score = 0;
		penalties = 0;
		state = State.IDLE;
		placeBall(BALL_RADIUS);
		hudChanged = true;
	}

	/** The phone's acceleration, turned to the display; its sideways part pushes the ball. */
	public synchronized void onAccelerometer(float x, float y, float z) {
		tiltX = x;
	}

	/** A shake kicks the ball straight up. */
	public void onShake() {
		kick(0.0f);
	}

	/** The activity is going: the HUD is no longer updated. */
	public synchronized void release() {
		activity = null;
		renderListener = null;
	}

	/** Kicks the ball up while a game runs and the ball falls within reach; each kick scores. */
	synchronized void kick(float sideSpeed) {
		body.getCenterOfMassPosition(scratch);
		float height = scratch.z;
		body.getLinearVelocity(scratch);
		if (state == State.PLAYING && height < KICK_REACH && scratch.z < 0.0f) {
			scratch.set(sideSpeed, 0.0f, KICK_SPEED);
			body.setLinearVelocity(scratch);
			score++;
			hudChanged = true;
		}
	}

	private void placeBall(float height) {
		scratchTransform.setIdentity();
		scratchTransform.origin.set(0.0f, 0.0f, height);
		body.setWorldTransform(scratchTransform);
		body.getMotionState().setWorldTransform(scratchTransform);
		scratch.set(0.0f, 0.0f, 0.0f);
		body.setLinearVelocity(scratch);
		body.setAngularVelocity(scratch);
		ball.origin.set(0.0f, 0.0f, height);
	}

	/** Steps the ball while a game runs: one reaching the ground is a miss, the last one ends the game. */
	private synchronized void updateGame(float timeDelta) {
		if (state == State.PLAYING) {
			scratch.set(tiltX * TILT_ACCELERATION * BALL_MASS, 0.0f, 0.0f);
			body.applyCentralForce(scratch);
			world.stepSimulation(timeDelta, 5);
			body.getCenterOfMassPosition(scratch);
			ball.origin.set(scratch.x, scratch.y, scratch.z);
			if (scratch.z <= BALL_RADIUS) {
				penalties++;
				hudChanged = true;
				if (penalties < CHANCES) {
					placeBall(SERVE_HEIGHT);
				} else {
					state = State.OVER;
					placeBall(BALL_RADIUS);
					if (score > highScore) {
						highScore = score;
						newHighScore = true;
						context.getSharedPreferences("WallpaperPrefs", VersionDefinition.SHARED_PREFS_MODE).edit()
								.putInt(PREF_HIGH_SCORE, highScore).commit();
					}
				}
			}
		}
		if (hudChanged && ready && activity != null) {
			hudChanged = false;
			final KickUpsActivity hud = activity;
			final int hudScore = score, hudHighScore = highScore, hudPenalties = penalties;
			final boolean hudNewHighScore = newHighScore, gameOver = state == State.OVER;
			hud.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					hud.updateHud(hudScore, String.valueOf(CHANCES - hudPenalties), hudScore, hudHighScore,
							hudNewHighScore, gameOver, true, hudPenalties);
				}
			});
		}
	}

	@Override
	public void onContextChanged() {
		super.onContextChanged();
		rm.meshManager.createMeshFromFile(ball.meshName);
	}

	/**
	 * A frame of the stadium as its own renderer draws it (without rain, snow and the opening zoom),
	 * seen from beside the ball, with the ball in it. The first frame makes the game ready to start.
	 */
	@Override
	public void onDrawFrame() {
		time.updateTime();
		float sTimeDelta = time.sTimeDelta;
		checkAssetReload();
		stadium.updateCrowdRTT(rm, sTimeDelta);
		if (tickerManager != null) {
			tickerManager.onUpdate(rm, sTimeDelta);
		}
		if (billboardManager != null) {
			billboardManager.onUpdate(sTimeDelta);
		}
		if (!ready) {
			ready = true;
			if (renderListener != null) {
				renderListener.onReady();
			}
		}
		updateGame(sTimeDelta);

		float fov = Camera.fovCircularToVertical(65.0f, surfaceAspectRatio());
		cameraScene.setStartFOV(fov);
		cameraScene.setDestFOV(fov);
		cameraScene.update(sTimeDelta);
		cameraScene.setAspectRatio(surfaceAspectRatio());
		rm.setCamera(cameraScene);

		GL20.gl.glClearColor(0.5f, 0.5f, 0.0f, 1.0f);
		rm.bindFrameBuffer(null, GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT, true);
		GL20.gl.glDepthFunc(GL20.GL_LEQUAL);
		GL20.gl.glEnable(GL20.GL_CULL_FACE);
		GL20.gl.glCullFace(GL20.GL_BACK);
		GL20.gl.glEnable(GL20.GL_DEPTH_TEST);
		stadium.update(sTimeDelta, AppContext.getContext(), time, billboardManager != null
				? billboardManager.getCurrentAdidasBillboardType() : AdidasBillboard.AdidasBillboardType.None);
		stadium.render(rm);
		GL20.gl.glDisable(GL20.GL_BLEND);
		GL20.gl.glBlendFunc(GL20.GL_ONE, GL20.GL_ONE_MINUS_SRC_ALPHA);
		if (tickerManager != null) {
			tickerManager.onRender(rm, sTimeDelta);
		}
		if (billboardManager != null) {
			billboardManager.onRender(rm);
		}
		GL20.gl.glEnable(GL20.GL_BLEND);
		stadium.drawCrowd(rm);
		GL20.gl.glDisable(GL20.GL_BLEND);
		_thingManager.render(rm);
	}
}
