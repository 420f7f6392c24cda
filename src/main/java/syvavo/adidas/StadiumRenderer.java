package syvavo.adidas;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import syvavo.adidas.data.AdidasBillboard;
import syvavo.adidas.stadium.ThingShootingBall;

import com.bulletphysics.collision.broadphase.AxisSweep3;
import com.bulletphysics.collision.dispatch.CollisionDispatcher;
import com.bulletphysics.collision.dispatch.DefaultCollisionConfiguration;
import com.bulletphysics.collision.shapes.StaticPlaneShape;
import com.bulletphysics.dynamics.DiscreteDynamicsWorld;
import com.bulletphysics.dynamics.RigidBody;
import com.bulletphysics.dynamics.RigidBodyConstructionInfo;
import com.bulletphysics.dynamics.constraintsolver.SequentialImpulseConstraintSolver;
import com.bulletphysics.linearmath.DefaultMotionState;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.Tracker;

import valrarix._syvavo.data.Billboard;
import valrarix._syvavo.tracking.Tracking;
import valrarix._engine30.AppContext;
import valrarix._engine30.Camera;
import valrarix._engine30.GL20;
import valrarix._engine30.Matrix4;
import valrarix._engine30.Utility;
import valrarix._engine30.Vector3;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import javax.vecmath.Vector3f;

public class StadiumRenderer extends IsolatedRenderer implements SharedPreferences.OnSharedPreferenceChangeListener {

	private HashMap<String, String> flurryParams = new HashMap<String, String>();
	
	private Activity 				parentActivity = null;
	
	private boolean					launchedFromWallpaper = false;
	
	// The shoot game, while a GameActivity shows the stadium: a game lasts GAME_DURATION_S and each
	// goal scores one; the best score is kept in the preferences.
	private static final float		GAME_DURATION_S = 60.0f;
	private static final String		PREF_HIGH_SCORE = "pref_game_high_score";
	private StadiumRendererListener	rendererListener = null;
	private DiscreteDynamicsWorld	gameWorld = null;
	private volatile boolean		gameStartPending = false;
	private boolean					gameStarted = false, gamePlaying = false, gameStartEnabled = false;
	private int						gameScore = 0, gameSecondsShown = -1;
	private float					gameTimeLeft = GAME_DURATION_S;
	
	public StadiumRenderer(Context context, Tracker tracker) {
		super(context, tracker);
		cameraScene = new StadiumCamera3DOF();
		// The camera starts aimed at the last graph position. With one entry, that is (0, 0, 2).
		Vector3 cameraDestVec = StadiumRenderer.graphCameraPos[StadiumRenderer.graphCameraPos.length - 1];
		cameraScene.setDestPosition(cameraDestVec.x, cameraDestVec.y, cameraDestVec.z);
	}

	public void setParentActivity(Activity activity) { parentActivity = activity; }
	
	public void setOrientationSensor(DeviceOrientationSensor sensor){
		// This cast holds only while cameraScene is still the StadiumCamera3DOF set in the
		// constructor.
		StadiumCamera3DOF cam = (StadiumCamera3DOF)cameraScene;
		cam.setOrientationSensor(sensor);
	}

	public void setLaunchedFromWallpaper(boolean fromWallpaper) { launchedFromWallpaper = fromWallpaper; }
	
	public void setRendererListener(StadiumRendererListener listener) { rendererListener = listener; }
	
	/**
	 * Start, on the UI thread: the HUD shows and the first game begins with the next frame.
	 */
	public void startGame() {
		if( !gameStarted ) {
			gameStarted = true;
			((GameActivity)parentActivity).hudLayout.setVisibility(View.VISIBLE);
			gameStartPending = true;
		}
	}
	
	/**
	 * Restart, on the end screen (UI thread): it slides off the screen, to slide back at the next
	 * game's end, and a game begins again with rendering resumed.
	 */
	public void restartGame() {
		GameActivity game = (GameActivity)parentActivity;
		game.endScreen.animate().translationX(((View)game.endScreen.getParent()).getWidth()).alpha(0.0f);
		game.endScreenAnimate = true;
		gameStartPending = true;
		rendererListener.onResumeRequested();
	}
	
	public void quitGame() {
		parentActivity.finish();
	}
	
	@Override
	public void onTouch(float x, float y, int action) {
		float xNormed = Utility.normalizeTouchX(x, surfaceWidth());
		float yNormed = Utility.normalizeTouchY(y, surfaceHeight());
		
		// Touches within 0.25 s of the last handled touch are dropped. lastTouchTime only moves
		// when a billboard takes the touch, so unhandled taps never start this window.
		if( time.sTimeElapsed - lastTouchTime < 0.25f ) {
			// Disallow rapid touching.
			return;
		}
		
		// Only the down event is tested against billboards. Move and up events are ignored.
		if( action == MotionEvent.ACTION_DOWN ) {
			boolean handledTouch = false;
			
			if( billboardManager != null ) {
				if( billboardManager.checkTouch(AppContext.getContext(), xNormed, yNormed, time.sTimeElapsed, surfaceAspectRatio()) )
				{
					handledTouch = true;
				}
			}
			
			if( handledTouch )
			{
				lastTouchTime = time.sTimeElapsed;
				return;
			}
		}
		
		// Touches that no billboard took go to the scene's things: the game's ball shoots.
		super.onTouch(x, y, action);
	}

	@Override
	public void onDrawFrame() {
		
		time.updateTime();
		
		float sTimeDelta = time.sTimeDelta;

		checkAssetReload();

		stadium.updateCrowdRTT(rm, sTimeDelta);
		
		if( tickerManager != null ) {
			tickerManager.onUpdate(rm, sTimeDelta);
		}
		
		if( billboardManager != null ) {
			billboardManager.setLightDisplayActive(stadium.isLightDisplayActive());
			billboardManager.onUpdate(sTimeDelta);
		}
		
		/***** HANDLE LOGIC *****/
		updateCamera(sTimeDelta);
		
		// A goal is faced while the view looks more along the pitch (y) than across it (x).
		Matrix4 view = cameraScene.getMatCamera();
		facingTopGoal = -view._m[6] > Math.abs(view._m[2]);
		facingBottomGoal = view._m[6] > Math.abs(view._m[2]);
		
		if( parentActivity instanceof GameActivity ) {
			updateGame(sTimeDelta);
		}
		
		/***** RENDER TO THE BACK BUFFER ******/
		rm.setCamera(cameraScene);
		
		// Clear the back buffer.
		GL20.gl.glClearColor(0.5f, 0.5f, 0.0f, 1.0f);
		rm.bindFrameBuffer(null, GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT, true);
		
		// Depth test passes on less or equal.
		GL20.gl.glDepthFunc(GL20.GL_LEQUAL);
		
		// Enable culling.
		GL20.gl.glEnable(GL20.GL_CULL_FACE);
		GL20.gl.glFrontFace(GL20.GL_CCW);
		GL20.gl.glEnable(GL20.GL_CULL_FACE);
		GL20.gl.glCullFace(GL20.GL_BACK);
		
		// Enable depth test.
		GL20.gl.glEnable(GL20.GL_DEPTH_TEST);
		
		stadium.update(sTimeDelta, AppContext.getContext(), time, billboardManager != null ? billboardManager.getCurrentAdidasBillboardType() : AdidasBillboard.AdidasBillboardType.None);
		
		// This runs after stadium.update, so a light display toggled this frame is picked up here.
		// On each change, the None class billboards are shown only while the display is off, and
		// all billboards are reloaded.
		if( lastLightDisplayActive != stadium.isLightDisplayActive() ) {
			lastLightDisplayActive = stadium.isLightDisplayActive();
			
			if( billboardManager != null ) {
				billboardManager.setBillboardClassActive(Billboard.Class.None, !lastLightDisplayActive);
				billboardManager.setLightDisplayActive(lastLightDisplayActive);
				billboardManager.reloadBillboards();
			}
		}
		
		// Render the stadium.
		stadium.render(rm);
		
		// Render the game's ball.
		_thingManager.render(rm);
		
		// Render tickers.
		GL20.gl.glDisable(GL20.GL_BLEND);
		// ONE / ONE_MINUS_SRC_ALPHA expects colours premultiplied by alpha.
		GL20.gl.glBlendFunc(GL20.GL_ONE, GL20.GL_ONE_MINUS_SRC_ALPHA);
		if( tickerManager != null ) {
			tickerManager.onRender(rm, sTimeDelta);
		}
		
		// Render billboards.
		if( billboardManager != null ) {
			billboardManager.onRender(rm);
		}
		
		// Render stadium crowd.
		GL20.gl.glEnable(GL20.GL_BLEND);
		GL20.gl.glBlendFunc(GL20.GL_ONE, GL20.GL_ONE_MINUS_SRC_ALPHA);
		// The crowd is drawn after the stadium, tickers and billboards, with blending on.
		stadium.drawCrowd(rm);
		
		// Render rain and snow.
		GL20.gl.glDisable(GL20.GL_DEPTH_TEST);
		
		// Depth testing stays off from here, so rain and snow draw over everything rendered
		// before.
		drawRain(sTimeDelta);
		
		drawSnow(sTimeDelta);
		GL20.gl.glEnable(GL20.GL_BLEND);
		GL20.gl.glBlendFunc(GL20.GL_ONE, GL20.GL_ONE_MINUS_SRC_ALPHA);
		drawZoom(sTimeDelta);
	}

	@Override
	public void onAddDefaultBillboards() {
		// This is read before the base call. The filtering below runs only when the list was null
		// beforehand.
		boolean willDefaultBillboards = defaultAdvertisingBillboards == null;
		
		// Call base method.
		super.onAddDefaultBillboards();
		
		// Finishes the parent activity when clicked.
		Billboard.BillboardClickListener exitBrazucaStadiumListener = new Billboard.BillboardClickListener() {
			@Override
			public boolean onClick(Context context, Billboard b) {
				if( parentActivity != null )
				{
					if( prefAllowDataTracking ) {
						flurryParams.clear();
						flurryParams.put("Billboard Type", String.valueOf(0));
						FlurryAgent.logEvent("Billboard Interaction", flurryParams);
					}
					
					// finish() is posted to the activity's main looper, so it runs on the main
					// thread whichever thread delivers the click.
					Handler h = new Handler(parentActivity.getMainLooper());
					h.post(new Runnable() {
						@Override
						public void run() {
							parentActivity.finish();
						}
					});
				}
				
				// The click counts as consumed even when no activity is set.
				return true;
			}
		};
		
		if( willDefaultBillboards )
		{
			ArrayList<Billboard> removeBillboards = new ArrayList<Billboard>();
			
			for( Billboard b : defaultAdvertisingBillboards )
			{
				if( TextUtils.equals(b.getFilename(), "billboard_common_brazucamode") )
				{
					removeBillboards.add(b);
				}
			}
			
			// Matches are removed in a second pass, because removing inside the for-each would
			// throw ConcurrentModificationException.
			for( Billboard b : removeBillboards )
			{
				defaultAdvertisingBillboards.remove(b);
			}
			
			if( launchedFromWallpaper ) {
				defaultAdvertisingBillboards.add(new Billboard(
						"common",
						Billboard.Type.Left,
						Billboard.Class.Standard,
						"billboard_common_exitbrazucamode",
						exitBrazucaStadiumListener));
				
				defaultAdvertisingBillboards.add(new Billboard(
						"common",
						Billboard.Type.Right,
						Billboard.Class.Standard,
						"billboard_common_exitbrazucamode",
						exitBrazucaStadiumListener));
			}
		}
		
		if( billboardManager != null ) {
			// Default and Standard billboards are cleared and rebuilt, so calling this again does
			// not duplicate them.
			billboardManager.clearBillboards(Billboard.Class.Default);
			billboardManager.clearBillboards(Billboard.Class.Standard);

			// Add back advertising billboards if not in battle mode.
			if( !pref_lightDisplay || !lastLightDisplayActive ) {
				billboardManager.addBillboards(defaultAdvertisingBillboards);
			}
			
			// Add back default billboards.
			billboardManager.addBillboards(defaultBillboards);
			
			// Add back battle mode buttons.
			if( pref_lightDisplay ) {
				billboardManager.addBillboards(defaultBattleModeBillboards);
				
				if( !lastLightDisplayActive ) {
					ArrayList<Billboard> battleModeBillboards = new ArrayList<Billboard>();
					
					Billboard.BillboardClickListener launchBattleModeListener = new Billboard.BillboardClickListener() {
						@Override
						public boolean onClick(Context context, Billboard b) {
							stadium.activateLightDisplay(time.sTimeElapsed);
							
							if( prefAllowDataTracking ) {
								Tracking.trackEvent(tracker, "LWP_INTERACTION", "Click", "launch battle mode clicked", 0L);
								
								flurryParams.clear();
								flurryParams.put("Billboard Type", "launch battle mode");
								FlurryAgent.logEvent("Billboard Interaction", flurryParams);
							}
							
							return true;
						}
					};
					
					// Initialize the battle mode launch buttons.
					for( int i=0;i<8;i++ ) {
						battleModeBillboards.add(
										new Billboard(
												"common",
												Billboard.Type.Left,
												Billboard.Class.Standard,
												"billboard_battlemode_launch",
												launchBattleModeListener));
														
						battleModeBillboards.add(
										new Billboard(
												"common",
												Billboard.Type.Right,
												Billboard.Class.Standard,
												"billboard_battlemode_launch",
												launchBattleModeListener));
					}
					
					// Add back battle mode launch buttons.
					billboardManager.addBillboards(battleModeBillboards);
				} else {
					ArrayList<Billboard> battleModeBillboards = new ArrayList<Billboard>();
					
					Billboard.BillboardClickListener deactivateBattleModeListener = new Billboard.BillboardClickListener() {
						@Override
						public boolean onClick(Context context, Billboard b) {
							stadium.deactivateLightDisplay(time.sTimeElapsed);
							
							if( prefAllowDataTracking ) {
								Tracking.trackEvent(tracker, "LWP_INTERACTION", "Click", "exit battle mode clicked", 0L);
								
								flurryParams.clear();
								flurryParams.put("Billboard Type", "exit battle mode");
								FlurryAgent.logEvent("Billboard Interaction", flurryParams);
							}
							
							return true;
						}
					};
					
					// The exit-to-wallpaper pair is added only when the activity came from the
					// wallpaper, because its listener finishes parentActivity.
					if( launchedFromWallpaper ) {
						battleModeBillboards.add(
								new Billboard(
										"common",
										Billboard.Type.Left,
										Billboard.Class.Standard,
										"billboard_battlemode_exitbrazucamode",
										exitBrazucaStadiumListener));
						
						battleModeBillboards.add(
								new Billboard(
										"common",
										Billboard.Type.Right,
										Billboard.Class.Standard,
										"billboard_battlemode_exitbrazucamode",
										exitBrazucaStadiumListener));
					}
					
					battleModeBillboards.add(
									new Billboard(
											"common",
											Billboard.Type.Left,
											Billboard.Class.Standard,
											"billboard_battlemode_exit",
											deactivateBattleModeListener));
													
					battleModeBillboards.add(
									new Billboard(
											"common",
											Billboard.Type.Right,
											Billboard.Class.Standard,
											"billboard_battlemode_exit",
											deactivateBattleModeListener));
					
					// Add back exit battle mode buttons.
					billboardManager.addBillboards(battleModeBillboards);
				}
			}
		}
	}
	
	/**
	 * A frame of the shoot game. Once the scene is loaded, Start is enabled; a game that begins gets
	 * a new ball and the whole time; then the goals that the ball reports are counted and the time
	 * runs down, each change shown on the HUD. At the end the final and the high score are shown (a
	 * better score is kept) and rendering is asked to pause.
	 */
	private void updateGame(float sTimeDelta) {
		if( gameStartPending ) {
			gameStartPending = false;
			gamePlaying = true;
			gameScore = 0;
			gameTimeLeft = GAME_DURATION_S;
			gameSecondsShown = -1;
			pendingGoal = false;
			if( gameWorld == null ) {
				gameWorld = createGameWorld();
			}
			_thingManager.clearByTargetname("shootingball");
			_thingManager.add(new ThingShootingBall(0.0f, 0.0f, 1.0f, impulseDelta, this, gameWorld, tracker));
			// The time starts with the next frame: this one's delta may span a pause.
			return;
		}
		
		if( gameWorld != null ) {
			gameWorld.stepSimulation(sTimeDelta, 6, 1.0f/120.0f);
		}
		_thingManager.update(sTimeDelta);
		
		if( !gamePlaying ) {
			if( !gameStartEnabled ) {
				gameStartEnabled = true;
				reportHud(0, false, false, true);
			}
			return;
		}
		
		if( pendingGoal ) {
			pendingGoal = false;
			gameScore++;
			billboardManager.setBillboardMode(BillboardManager.GOAL_MODE);
			gameSecondsShown = -1;
		}
		
		gameTimeLeft = Math.max(gameTimeLeft - sTimeDelta, 0.0f);
		if( gameTimeLeft == 0.0f ) {
			gamePlaying = false;
			SharedPreferences prefs = context.getSharedPreferences("WallpaperPrefs", VersionDefinition.SHARED_PREFS_MODE);
			int highScore = prefs.getInt(PREF_HIGH_SCORE, 0);
			boolean isNewHighScore = gameScore > highScore;
			if( isNewHighScore ) {
				highScore = gameScore;
				prefs.edit().putInt(PREF_HIGH_SCORE, highScore).commit();
			}
			reportHud(highScore, isNewHighScore, true, false);
			rendererListener.onPauseRequested();
		} else if( (int)Math.ceil(gameTimeLeft) != gameSecondsShown ) {
			gameSecondsShown = (int)Math.ceil(gameTimeLeft);
			reportHud(0, false, false, false);
		}
	}
	
	/** Hands the score, the time left (m:ss) and the rest to GameActivity.updateHud on the UI thread. */
	private void reportHud(final int highScore, final boolean isNewHighScore, final boolean showEndScreen, final boolean startEnabled) {
		final GameActivity game = (GameActivity)parentActivity;
		final int score = gameScore;
		final int seconds = (int)Math.ceil(gameTimeLeft);
		final String timeText = String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
		game.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				game.updateHud(score, timeText, score, highScore, isNewHighScore, showEndScreen, startEnabled);
			}
		});
	}
	
	/**
	 * The game's physics: the pitch, a floor at z = 0 under the wallpaper's gravity. The ball keeps
	 * to the centre spot by itself.
	 */
	private static DiscreteDynamicsWorld createGameWorld() {
		DefaultCollisionConfiguration configuration = new DefaultCollisionConfiguration();
		DiscreteDynamicsWorld world = new DiscreteDynamicsWorld(new CollisionDispatcher(configuration),
				new AxisSweep3(new Vector3f(-50, -50, -50), new Vector3f(50, 50, 50)), new SequentialImpulseConstraintSolver(), configuration);
		world.setGravity(new Vector3f(0.0f, 0.0f, -6.75f));
		RigidBodyConstructionInfo floor = new RigidBodyConstructionInfo(0.0f, new DefaultMotionState(), new StaticPlaneShape(new Vector3f(0, 0, 1), 0), new Vector3f());
		floor.restitution = 0.65f;
		floor.friction = 1.0f;
		world.addRigidBody(new RigidBody(floor));
		return world;
	}
	
	private void updateCamera(float sTimeDelta) {
		// A 65 degree circular FOV is converted to vertical for the current aspect ratio on every
		// frame, so resizes take effect at once. Start and destination FOV are equal, so the
		// camera never animates its FOV.
		float intermediateFOV = Camera.fovCircularToVertical(65.0f, surfaceAspectRatio());
		
		cameraScene.setStartFOV(intermediateFOV);
		cameraScene.setDestFOV(intermediateFOV);
		cameraScene.update(sTimeDelta);
		cameraScene.setAspectRatio(surfaceAspectRatio());
	}
	
	private static final Vector3 graphCameraPos[] = 
	{
		new Vector3(0.0f, 0.0f, 2.0f),
	};
}
