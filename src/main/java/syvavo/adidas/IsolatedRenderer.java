/*
 * Runs a wallpaper scene in two forms: on its own it draws a textured field, optional country
 * lines and balls bouncing in a closed Bullet physics box, and with a tracker it also owns a
 * Stadium whose assets are loaded in place of the field's. The constructors build the physics box
 * and read every preference once; afterwards the preference listener only updates cached values
 * and raises reloadAssets or prefNumBallsChanged. onDrawFrame consumes those flags on the GL
 * thread before drawing: it reloads assets, eases the camera toward the launcher offset, rebuilds
 * the balls, steps physics, advances the field crossfade, then draws field, lines and balls.
 * Accelerometer readings land in impulseDelta, which each ball receives when built.
 */
package syvavo.adidas;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;

import com.bulletphysics.collision.broadphase.AxisSweep3;
import com.bulletphysics.collision.dispatch.CollisionDispatcher;
import com.bulletphysics.collision.dispatch.DefaultCollisionConfiguration;
import com.bulletphysics.collision.shapes.CollisionShape;
import com.bulletphysics.collision.shapes.StaticPlaneShape;
import com.bulletphysics.dynamics.DiscreteDynamicsWorld;
import com.bulletphysics.dynamics.RigidBody;
import com.bulletphysics.dynamics.RigidBodyConstructionInfo;
import com.bulletphysics.dynamics.constraintsolver.SequentialImpulseConstraintSolver;
import com.bulletphysics.linearmath.DefaultMotionState;
import com.bulletphysics.linearmath.Transform;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.Tracker;

import syvavo.adidas.stadium.ParticleRain;
import syvavo.adidas.stadium.ParticleSnow;

import valrarix._syvavo.data.Billboard;
import valrarix._engine30.AppContext;
import valrarix._engine30.BaseRenderer;
import valrarix._engine30.Camera;
import valrarix._engine30.GlobalTime;
import valrarix._engine30.ParticleSystem;
import valrarix._engine30.ShaderProgram;
import valrarix._engine30.ThingManager;
import valrarix._engine30.Vector3;
import valrarix._engine30.Vector4;

import java.util.ArrayList;
import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;
import javax.vecmath.Vector3f;

/**
 * Draws a field that crossfades between backgrounds, optional country lines, and balls moving in a
 * Bullet physics world. Preference changes only set fields and flags, and the GL loading they call
 * for runs later, from onDrawFrame.
 *
 * Made with a tracker it is the base of the stadium's renderers: it builds the Stadium, loads its
 * assets, keeps the camera, the ticker and billboard managers (it is the billboards' task listener:
 * their defaults and textures), the light display, and the rain and snow drawn over the scene.
 */
public class IsolatedRenderer extends BaseRenderer 
    implements SharedPreferences.OnSharedPreferenceChangeListener, valrarix._syvavo.BillboardManager.BillboardTaskListener
{
    // Pack up a constants
    static final float WALL_X = 1.1f;
    /**
     * Half-sizes of the physics box: walls stand at x = ±WALL_X (±1.1) and y = ±WALL_Y (±1.0), the
     * floor is z = 0 and the ceiling z = CEILING_Z (3.5).
     */
    static final float WALL_Y = 1.0f;
    static final float CEILING_Z = 3.5f;
    
    /**
     * Pan ranges of the top-down camera: updateCamera maps an offset of 0..1 to camX = -range +
     * offset·2·range, so portrait pans -0.5..0.5 and landscape -1..1, both from height 2.
     */
    private static final float CAMERA_X_RANGE = 0.5f;
    private static final float CAMERA_Y_POS = 0.0f;
    private static final float CAMERA_Z_POS = 2.0f;
    private static final float LAND_CAMERA_X_RANGE = 1.0f;
    private static final float LAND_CAMERA_Z_POS = 2.0f;
    
    /**
     * Preference keys read by teamFromPrefs, ballFromPrefs and fieldLinesFromPrefs.
     */
    private final String PREF_TEAM = "pref_team";
    private final String PREF_NUMBALLS = "pref_numballs";
    private final String PREF_LINES = "pref_field_lines";
    
    // Other member vars
    private boolean isPaused = false;
    /**
     * Seconds since the last crossfade began; once it passes timeBetweenResets (pref_field_fade,
     * default 30 s) onDrawFrame starts a new fade and zeroes it.
     */
    private float timeSinceLastReset = 0.0f;
    private float timeBetweenResets = 0.0f;
    /**
     * Crossfade weight from the current to the next field texture; it grows by 1.25 per second, so
     * a fade lasts about 0.8 s before the swap resets it to 0.
     */
    private float blend_amount = 0.0f;
    /**
     * When true, updateCamera swaps the top-down view for a low side view with the eye at y = -3,
     * z = 0.5.
     */
    private boolean physicsCheck = false;

    protected final GlobalTime time = new GlobalTime();
    
    /**
     * cameraOffsetDesired holds the launcher's x offset and cameraOffset chases it each frame;
     * both start at 0.5, which gives camX = -0.5 + 0.5·0.5·2 = 0, a centred camera.
     */
    private float cameraOffsetDesired = CAMERA_X_RANGE;
    private float cameraOffset = cameraOffsetDesired;
        
    // Physics/bullet vars
    private DiscreteDynamicsWorld dynamicWorld;
    /**
     * Static, so one value is shared by every instance; setImpulseVector keeps it within 0..1.
     */
    public static float centerDriftMultiplier = 0.0f;
    /**
     * Last accepted accelerometer reading, changed in place with set, so any ball keeping this
     * reference sees later readings without being rebuilt.
     */
    final Vector3 impulseDelta = new Vector3();
    
    // Field variations
    private String prefTeam = "nobody";
    /**
     * Starts at "1" with the changed flag already true, so the first frame builds the balls even
     * when the stored count is also 1.
     */
    private String prefNumBalls = "1";
    private boolean prefNumBallsChanged = true;
    
    /**
     * Matches fieldLinesFromPrefs's default, so with no stored value the flags keep their initial
     * normal-lines state.
     */
    private String prefLines = "normal";
    boolean useNormalLines = true;
    boolean usePolandLines = false;
    boolean useUkraineLines = false;
    private boolean fade_fields = false;
    /**
     * The two field textures being crossfaded; both stay empty until teamFromPrefs sets them to
     * the team background and the first fixed background.
     */
    private String currentFieldTexture = "";
    private String nextFieldTexture = "";

    /**
     * Handed to each ThingBall constructor, so only balls built after a change receive a new
     * value.
     */
    boolean _showReflection = false;
    /**
     * Starts true so the first frame loads every asset; onContextChanged and team changes raise it
     * again.
     */
    private boolean reloadAssets = true;

    /**
     * Holds the balls, which loadNumBallsFromPrefs removes by the targetname "ball"; it is updated
     * and drawn after the field each frame.
     */
    ThingManager _thingManager = new ThingManager();
    
    // Stadium
    private static final float RAIN_HEIGHT = 80.0f;
    /**
     * RAIN_HEIGHT and SNOW_HEIGHT are the origin heights of the rain and snow systems;
     * ZOOM_DURATION_S is how many seconds drawZoom's veil takes to clear.
     */
    private static final float SNOW_HEIGHT = 45.0f;
    private static final float ZOOM_DURATION_S = 1.0f;
    /**
     * Loaded by precacheStadiumAssets after each full texture unload, so a stadium texture that is
     * neither listed here nor loaded by the stadium, ticker or billboard managers is not restored
     * by a reload.
     */
    private static final String[] STADIUM_TEXTURES = {
        "maracana_shell", "maracana_ceiling", "maracana_stands", "maracana_stands_bw", "maracana_stands_bw_messi",
        "maracana_doors", "maracana_doors_bw", "maracana_doors_bw_messi", "maracana_fieldskirt", "maracana_field",
        "maracana_field_bw", "maracana_field_spotlights", "maracana_girder", "maracana_lightbase_on", "maracana_soccernet",
        "maracana_light_11pro", "maracana_light_adizero_f50", "maracana_light_adizero_f50_messi",
        "maracana_light_nitrocharge", "maracana_light_predator", "stadiumlogo_detail", "white", "sky_cloudy",
        "crowd_mask", "raindrop", "flakes_tex",
        // The billboards that the billboard manager shows of its own
        "billboard_common_goal", "billboard_battlemode_goal", "billboard_battlemode_launch", "billboard_battlemode_exit",
        "billboard_battlemode_brazucamode", "billboard_common_brazucamode", "billboard_common_exitbrazucamode",
        "billboard_battlemode_exitbrazucamode", "billboard_common_not_email", "billboard_common_not_text",
        "billboard_common_not_call",
        // The shoot game's ball
        "brazucaball", "dropshadow" };
    /**
     * Meshes created after the textures in the same reload; plane_rendertarget is also the surface
     * drawZoom draws its veil on.
     */
    private static final String[] STADIUM_MESHES = {
        "maracana_shell", "maracana_ceiling", "maracana_stands", "maracana_doors", "maracana_fieldskirt", "maracana_field",
        "maracana_girder", "maracana_girder2", "maracana_upperlight", "maracana_innerlight", "maracana_upperlight_on",
        "maracana_innerlight_on", "maracana_soccernet", "stadium_logo", "stadium_goal", "sky_inner", "crowd_guy_00",
        "crowd_guy_01", "crowd_guy_02", "crowd_guy_03", "crowd_guy_04", "crowd_guy_05", "crowd_guy_06", "crowd_guy_07",
        "rain", "rain_side", "flakes_side", "flakes_top", "plane_rendertarget",
        // The shoot game's ball
        "brazucaball", "stadium_shootingball_dropshadow" };
    
    protected Tracker tracker = null;
    protected StadiumCamera cameraScene = null;
    /**
     * Set only by the tracker constructor; it decides whether checkAssetReload loads stadium or
     * field assets and whether the stadium team is read, and the light-display methods call it
     * directly, so they need it set.
     */
    protected Stadium stadium = null;
    protected BillboardManager billboardManager = null;
    protected TickerManager tickerManager = null;
    /** The stadium's time-of-day colour: the Stadium's own vector, which it updates. */
    public Vector4 todColorFinal = null;
    /**
     * Re-read on every preference change, defaulting to a boolean resource.
     */
    public boolean prefAllowDataTracking = false;
    public HashMap<String, String> flurryParams = new HashMap<String, String>();
    protected float lastTouchTime = 0.0f;
    /**
     * Together with pref_lightDisplay, decides in onAddDefaultBillboards whether the advertising
     * billboards appear: they are left out only when both are true.
     */
    protected boolean lastLightDisplayActive = false;
    protected boolean pref_lightDisplay = true;
    /**
     * Built on the first onAddDefaultBillboards call and reused by every later one.
     */
    protected ArrayList<Billboard> defaultAdvertisingBillboards = null;
    protected ArrayList<Billboard> defaultBillboards = null;
    protected ArrayList<Billboard> defaultBattleModeBillboards = null;
    /**
     * Team whose logo texture "stadiumlogo_" + team is loaded; a change raises reloadAssets so
     * that texture loads on the next frame.
     */
    private String stadiumTeam = "adidas";
    /**
     * Created on the first drawRain or drawSnow call and kept after that.
     */
    ParticleSystem rain, rainSide, snow, snowTop;
    /**
     * A separate camera used only while the zoom veil is drawn.
     */
    private final Camera zoomCamera = new Camera(0);
    /**
     * Seconds drawZoom has accumulated; the veil is drawn only while this is below
     * ZOOM_DURATION_S.
     */
    private float zoomTime = 0.0f;

    // The shoot game's balls (stadium/ThingShootingBall, ThingSpinningBall) use these.
    /** Where the balls' light stands over the pitch (x and y; the balls put it 25 up). */
    public final Vector3 ballLightPos = new Vector3(-20.0f, 20.0f, 0.0f);
    /** The height at which a ball's shadow has faded out. */
    public final float CLIP_HEIGHT = CEILING_Z;
    /** Whether the camera looks toward the goal at +y (top) or at -y (bottom); StadiumRenderer sets them. */
    public boolean facingTopGoal = false, facingBottomGoal = false;
    /** Set when a shot went in; the game counts it with its next frame. */
    protected volatile boolean pendingGoal = false;
    /**
     * Created by the first playSound; sounds maps a raw resource name to its sound ID, and both
     * are touched only inside the synchronized playSound and destroy.
     */
    private SoundPool soundPool = null;
    private final HashMap<String, Integer> sounds = new HashMap<String, Integer>();
    
    /**
     * Builds the physics box, then registers for preference changes and calls the listener once
     * with a null key to read every current value; the listener never looks at the key, so null is
     * accepted.
     */
    public IsolatedRenderer(Context context) {
        super(context);
        
        setUpPhysicsWorld();
        
        SharedPreferences prefs = context.getSharedPreferences("WallpaperPrefs", Context.MODE_PRIVATE);
        prefs.registerOnSharedPreferenceChangeListener(this);
        onSharedPreferenceChanged(prefs, null);
    }

    /**
     * The stadium's renderer: the Stadium for the team in pref_team_stadium, its light display
     * allowed as pref_lightDisplay says.
     */
    public IsolatedRenderer(Context context, Tracker tracker) {
        this(context);
        this.tracker = tracker;
        stadium = new Stadium();
        todColorFinal = stadium.getTodColorFinal();
        stadium.setShowShell(true);
        stadium.setLightDisplayAllowed(pref_lightDisplay);
        // this(context) read the preferences before stadium existed, which skipped the stadium
        // branch; reading them again now applies the stored stadium team and calls setCountry.
        onSharedPreferenceChanged(context.getSharedPreferences("WallpaperPrefs", Context.MODE_PRIVATE), null);
    }

    /**
     * The field is volatile, so a write from another thread is seen by the frame that reads it.
     */
    public void setPendingGoal() {
        pendingGoal = true;
    }

    /** A double tap on the spinning ball: nothing here acts on it. */
    public void onDoubleTap() {
    }

    /**
     * Plays the sound raw/<name>: its first call loads it, and it plays once loaded.
     */
    public synchronized void playSound(String name) {
        // A pool of at most four simultaneous streams on the music stream; the load listener plays
        // each sound as soon as its load finishes with status 0, which is how a name's first
        // request gets played.
        if (soundPool == null) {
            soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool pool, int soundID, int status) {
                    if (status == 0) {
                        pool.play(soundID, 1.0f, 1.0f, 0, 0, 1.0f);
                    }
                }
            });
        }
        // A known name plays at once with its cached ID; a new name is loaded and its ID stored,
        // and playback waits for the load listener.
        Integer soundID = sounds.get(name);
        if (soundID == null) {
            sounds.put(name, soundPool.load(context, context.getResources().getIdentifier(name, "raw", context.getPackageName()), 1));
        } else {
            soundPool.play(soundID, 1.0f, 1.0f, 0, 0, 1.0f);
        }
    }

    /** Lets go of the sounds. */
    public synchronized void destroy() {
        // Clearing the ID map along with the pool means the next playSound builds a fresh pool and
        // loads each sound again.
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
            sounds.clear();
        }
    }

    /**
     * Links both ways: the manager gets this renderer and the light-display setting, and this
     * renderer becomes its task listener for the default-billboard and texture callbacks below.
     */
    public void setBillboardManager(BillboardManager billboardManager) {
        this.billboardManager = billboardManager;
        billboardManager.setRenderer(this);
        billboardManager.setLightDisplayAllowed(pref_lightDisplay);
        billboardManager.setBillboardTaskListener(this);
    }

    public void setTickerManager(TickerManager tickerManager) {
        this.tickerManager = tickerManager;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the tracker form has a stadium to resume.
        if (stadium != null) {
            stadium.onResume();
        }
    }

    public boolean isLightDisplayActive() {
        return stadium.isLightDisplayActive();
    }

    public float getLightDisplayAngle() {
        return stadium.getLightDisplayAngle();
    }

    public float getLightDisplayIntensity() {
        return stadium.getLightDisplayIntensity();
    }

    public String getLightDisplayTexture() {
        return stadium.getLightDisplayTexture();
    }

    /**
     * Runs the light display as one that started timeSinceStart seconds ago (one that started a
     * whole display's length ago is over).
     */
    public void activateLightDisplay(float timeSinceStart) {
        // The stadium takes the display's start time, so the start is set back by timeSinceStart:
        // with sTimeElapsed 100 and timeSinceStart 3 the display counts as started at 97.
        stadium.activateLightDisplay(time.sTimeElapsed - timeSinceStart);
    }

    public void activateLightDisplay() {
        activateLightDisplay(0.0f);
    }

    public void deactivateLightDisplay() {
        // Passes the current elapsed time as the moment the display stops.
        stadium.deactivateLightDisplay(time.sTimeElapsed);
    }

    public float getTimeSinceLightDisplayStarted() {
        return stadium.getTimeSinceLightDisplayStart(time.sTimeElapsed);
    }

    /**
     * The default billboards, made once: the advertising ones (left and right), the common ones
     * (left, right and the skirts) and the battle-mode ones; the advertising ones stand down while
     * the light display runs.
     */
    @Override
    public void onAddDefaultBillboards() {
        // The lists are built only on the first call; later calls reuse the same Billboard
        // objects.
        if (defaultAdvertisingBillboards == null) {
            defaultAdvertisingBillboards = new ArrayList<Billboard>();
            defaultAdvertisingBillboards.add(new Billboard("common", Billboard.Type.Left, Billboard.Class.Default, "billboard_common_brazucamode"));
            defaultAdvertisingBillboards.add(new Billboard("common", Billboard.Type.Right, Billboard.Class.Default, "billboard_common_brazucamode"));
            defaultBillboards = new ArrayList<Billboard>();
            defaultBillboards.add(new Billboard("common", Billboard.Type.Left, Billboard.Class.Default, "billboard_common_default"));
            defaultBillboards.add(new Billboard("common", Billboard.Type.Right, Billboard.Class.Default, "billboard_common_default"));
            defaultBillboards.add(new Billboard("common", Billboard.Type.Bottom, Billboard.Class.Default, "billboard_common_default"));
            defaultBattleModeBillboards = new ArrayList<Billboard>();
        }
        if (billboardManager != null) {
            // Both classes are cleared before adding, so calling this again replaces the defaults
            // instead of stacking duplicates.
            billboardManager.clearBillboards(Billboard.Class.Default);
            billboardManager.clearBillboards(Billboard.Class.Standard);
            // Example: with pref_lightDisplay true and the last display still active the two
            // advertising billboards are left out; any other combination adds them.
            if (!pref_lightDisplay || !lastLightDisplayActive) {
                billboardManager.addBillboards(defaultAdvertisingBillboards);
            }
            billboardManager.addBillboards(defaultBillboards);
            if (pref_lightDisplay) {
                billboardManager.addBillboards(defaultBattleModeBillboards);
            }
        }
    }

    @Override
    public void onBillboardSelectionChanged() {
    }

    /** Called from the billboard manager's update, on the render thread. */
    @Override
    public void loadBillboardTexture(String textureName) {
        rm.texManager.loadTextureFromPath(textureName);
    }

    @Override
    public void unloadBillboardTexture(String textureName) {
        // Unloads by the same texture name loadBillboardTexture loaded.
        rm.texManager.unloadTexture(textureName);
    }

    /**
     * Rain over the scene: drops spawned as time goes on, each falling for its life.
     */
    protected void drawRain(float timeDelta) {
        // Both rain systems are created together and start at RAIN_HEIGHT (80), so the null check
        // on rain also covers rainSide.
        if (rain == null) {
            rain = new ParticleRain("rain");
            rainSide = new ParticleRain("rain_side");
            rain.origin.set(0.0f, 0.0f, RAIN_HEIGHT);
            rainSide.origin.set(0.0f, 0.0f, RAIN_HEIGHT);
        }
        drawParticles(rain, timeDelta);
        drawParticles(rainSide, timeDelta);
    }

    /**
     * Snow over the scene, tinted by the time of day.
     */
    protected void drawSnow(float timeDelta) {
        // Both snow systems are created together at SNOW_HEIGHT (45) and receive this renderer.
        if (snow == null) {
            snow = new ParticleSnow(this, "flakes_side");
            snowTop = new ParticleSnow(this, "flakes_top");
            snow.origin.set(0.0f, 0.0f, SNOW_HEIGHT);
            snowTop.origin.set(0.0f, 0.0f, SNOW_HEIGHT);
        }
        drawParticles(snow, timeDelta);
        drawParticles(snowTop, timeDelta);
    }

    private void drawParticles(ParticleSystem particles, float timeDelta) {
        // Updating first means each frame draws the particles at their positions after this
        // frame's step.
        particles.update(timeDelta);
        particles.render(rm);
    }

    /**
     * The zoom that opens the scene: a white veil over the view that clears within ZOOM_DURATION_S,
     * moved on by timeDelta.
     */
    protected void drawZoom(float timeDelta) {
        // zoomTime grows on every call, even after the veil is gone; the veil falls linearly, e.g.
        // at 0.25 s it is 1 - 0.25/1.0 = 0.75, and from 1.0 s on nothing is drawn.
        zoomTime += timeDelta;
        if (zoomTime < ZOOM_DURATION_S) {
            float veil = 1.0f - zoomTime / ZOOM_DURATION_S;
            rm.setCamera(zoomCamera);
            rm.matModelIdentity();
            ShaderProgram prog = rm.shaderManager.getProgram("tint");
            rm.bind(prog);
            prog.setSample(15, 0);
            prog.setUniform(42, veil, veil, veil, veil);
            rm.texManager.bindTextureID("white");
            rm.render(rm.meshManager.getMeshByName("plane_rendertarget"));
        }
    }

    /**
     * The stadium's assets: its shaders, render targets, textures and meshes, the ticker's and the
     * billboards' (those shown are loaded again).
     */
    private void precacheStadiumAssets() {
        // The stadium's own reload runs first, then textures before meshes, then the managers; the
        // logo name comes from stadiumTeam, which is why a stadium team change raises
        // reloadAssets.
        stadium.reload(rm);
        for (String name : STADIUM_TEXTURES) {
            rm.texManager.loadTextureFromPath(name);
        }
        rm.texManager.loadTextureFromPath("stadiumlogo_" + stadiumTeam);
        for (String name : STADIUM_MESHES) {
            rm.meshManager.createMeshFromFile(name);
        }
        if (tickerManager != null) {
            // The ticker learns of the new context before it reloads.
            tickerManager.onContextChanged(rm);
            tickerManager.reload(rm);
        }
        if (billboardManager != null) {
            billboardManager.reload(rm);
            billboardManager.reloadBillboards();
        }
    }

    public void onOffsetsChanged(float xOffset, float yOffset) {
        // Only x is used: the launcher's 0..1 offset becomes the pan target that updateCamera
        // eases toward; yOffset is ignored.
        cameraOffsetDesired = xOffset;
    }
    
    @Override
    public void onDestroy() {
        // Unregisters before super.onDestroy so no later preference change reaches this renderer.
        context.getSharedPreferences("WallpaperPrefs", Context.MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();        
    }
    
    @Override
    public void onContextChanged() {
        super.onContextChanged();

        // Textures and meshes load on the next frame through checkAssetReload, while the shaders
        // below compile here at once.
        this.reloadAssets = true; // Request reload of textures/meshes
        
        // Load the shaders
        rm.shaderManager.createProgram(rm.gl, "simple", "simple_vs", "simple_ps");
        rm.shaderManager.createProgram(rm.gl, "ball", "bball_vs", "bball_ps");
        rm.shaderManager.createProgram(rm.gl, "tint", "simple_vs", "tint_ps");
        rm.shaderManager.createProgram(rm.gl, "fade", "simple_vs", "mix_ps");
        rm.shaderManager.createProgram(rm.gl, "blend", "simple_vs", "blend_ps");
        
        // Set some GL state that we always use
        rm.gl.glDepthFunc(GL10.GL_LEQUAL);
        rm.gl.glEnable(GL10.GL_CULL_FACE);
    }
    
    private void loadNumBallsFromPrefs()
    {
        // Clear out existing balls first
        _thingManager.clearByTargetname("ball");
        
        // Balls are rebuilt only when the manager is empty after the clear.
        if (_thingManager.count() == 0)
        {
            // Create the extra balls; the cases fall through on purpose
            int numBalls = Integer.parseInt(this.prefNumBalls);
            switch (numBalls)
            {
                case 5:
                {
                    // Each ball gets its own start position at height 2 inside the box, plus the
                    // shared impulseDelta and the physics world.
                    ThingBall ball = new ThingBall(0.5f, -0.5f, 2.0f, impulseDelta, dynamicWorld, _showReflection);
                    _thingManager.add(ball);
                }
                case 4:
                {
                    ThingBall ball = new ThingBall(-0.5f, -0.5f, 2.0f, impulseDelta, dynamicWorld, _showReflection);
                    _thingManager.add(ball);
                }
                case 3:
                {
                    ThingBall ball = new ThingBall(-1.0f, 0.5f, 2.0f, impulseDelta, dynamicWorld, _showReflection);
                    _thingManager.add(ball);
                }
                case 2:
                {
                    ThingBall ball = new ThingBall(1.0f, 0.5f, 2.0f, impulseDelta, dynamicWorld, _showReflection);
                    _thingManager.add(ball);
                    break;
                }
                default:
                    break;
            }
            // There is always at least one ball
            ThingBall ball = new ThingBall(0.0f, 0.5f, 2.0f, impulseDelta, dynamicWorld, _showReflection);
            _thingManager.add(ball);
        }
    }
       
    /**
     * Field-form assets: the team background and the two fixed backgrounds that the crossfade
     * cycles through, both line variants whatever the current choice, the court and plane meshes,
     * then ThingBall.precache. Loading both line sets means switching lines needs no reload, while
     * a team change does because the background name changes.
     */
    public void precacheAssets()
    {
        // Textures
        rm.texManager.loadTextureFromPath(rm.gl, "adidas_ball");
        rm.meshManager.createMeshFromFile(rm.gl, "adidas_ball");
        
        rm.texManager.loadTextureFromPath(rm.gl, "bg_" + this.prefTeam);
        rm.texManager.loadTextureFromPath(rm.gl, "bg_adidas");
        rm.texManager.loadTextureFromPath(rm.gl, "bg_euro");
        
        rm.texManager.loadTextureFromPath(rm.gl, "inner_lines");
        rm.meshManager.createMeshFromFile(rm.gl, "inner_lines");
        rm.meshManager.createMeshFromFile(rm.gl, "court_mesh");
        
        rm.texManager.loadTextureFromPath(rm.gl, "outer_lines_poland");
        rm.texManager.loadTextureFromPath(rm.gl, "outer_lines_ukraine");
        rm.meshManager.createMeshFromFile(rm.gl, "outer_lines_poland");
        rm.meshManager.createMeshFromFile(rm.gl, "outer_lines_ukraine_btm");
        rm.meshManager.createMeshFromFile(rm.gl, "outer_lines_ukraine_top");
        
        // Meshes
        rm.meshManager.createMeshFromFile(rm.gl, "plane_rendertarget");
        
        // TODO: Call precache for all of the things
        ThingBall.precache(rm);
    }

    /**
     * Runs at the start of each frame on the GL thread, so loads asked for by preference callbacks
     * or a context change happen where GL calls are valid; the flag is cleared only after loading.
     */
    protected void checkAssetReload() {
        if (this.reloadAssets) {
            // Every texture is dropped first, so anything drawn afterwards must be reloaded by
            // precacheAssets (the stadium's by precacheStadiumAssets).
            rm.texManager.unload(rm.gl);
            if (stadium != null) {
                precacheStadiumAssets();
            } else {
                precacheAssets();
            }
            this.reloadAssets = false;
        }
    }
    
    /**
     * Passes the touch with the current surface width and height, and true as the point-force
     * flag.
     */
    public void onTouch(float xPos, float yPos, int actionType) {

        // Modify the scene but create a single point-force (works w/ the ball)
        _thingManager.checkTouch(xPos, yPos, surfaceWidth(), surfaceHeight(), true, actionType);
    }

    public void onOrientationChange(int orientation) {
    }
    
    public void onAccelerationChange(float xAccel, float yAccel, float zAccel) {
        setImpulseVector(xAccel, yAccel, zAccel);
    }
    
    private void setImpulseVector(float x, float y, float z) {
        // Smooth the "drift" when the center is no longer returning by causing another vector
        // to bias towards the center

        float diffX = Math.abs(this.impulseDelta.x - x);
        float diffY = Math.abs(this.impulseDelta.y - y);
        float diffZ = Math.abs(this.impulseDelta.z - z);
        // A reading counts as still when any one axis moved by 0.1 or less from the last accepted
        // reading, so impulseDelta changes only when all three axes move by more than 0.1. Still
        // readings add 0.03 (34 in a row take it from 0 to the clamp at 1); an accepted change
        // subtracts 0.2.
        if (diffX <= 0.1f || diffY <= 0.1f || diffZ <= 0.1f) {
            centerDriftMultiplier += 0.03f; // Ponder value
        }
        else {
            centerDriftMultiplier -= 0.2f;  // Ponder value
            impulseDelta.set(x, y, z);
        }

        // Clamped to 0..1 after either branch.
        if (centerDriftMultiplier < 0.0f)
            centerDriftMultiplier = 0.0f;
        else if (centerDriftMultiplier > 1.0f)
            centerDriftMultiplier = 1.0f;
    }
    
    private void updateFieldTextures(String key)
    {
        // Picks the texture after key in a three-step cycle: team background, then the first fixed
        // background, then the second, then the team's again; any key that is not one of the two
        // fixed names, the team background included, leads to the first fixed one.
        if (key.contentEquals("bg_adidas"))
        {
            this.nextFieldTexture = "bg_euro";
        }
        else if (key.contentEquals("bg_euro"))
        {
            this.nextFieldTexture = "bg_" + this.prefTeam;
        }
        else
        {
            this.nextFieldTexture = "bg_adidas";
        }        
    }

    @Override
    public void onDrawFrame() {
        // Check if textures should be reloaded
        checkAssetReload();

        // Update our relative time value
        time.updateTime();
        
        // Pausing zeroes only this local delta, which holds still the physics, the fade timer and
        // the ball update; updateCamera reads time.sTimeDelta itself and keeps easing.
        float timeDelta = time.sTimeDelta;
        if (isPaused) {
            timeDelta = 0.0f;
        }
        
        // Enable GL State items
        rm.gl.glCullFace(GL10.GL_BACK);
        rm.gl.glFrontFace(GL10.GL_CCW);
        rm.gl.glEnable(GL10.GL_CULL_FACE);
                        
        updateCamera();
        
        // Ball rebuilds happen here on the GL thread, once per preference change, and before the
        // step so new balls join this frame's simulation.
        if (this.prefNumBallsChanged)
        {
            loadNumBallsFromPrefs();
            prefNumBallsChanged = false;
        }
        
        int maxSubSteps = 6;
        // Fixed 1/120 s steps, at most 6 per call, cover up to 0.05 s per frame; at the 30 fps cap
        // (about 0.033 s) that is 4 substeps, and time beyond 0.05 s is dropped.
        dynamicWorld.stepSimulation(timeDelta, maxSubSteps, 1.0f/120.0f);
                
        // TODO: Pull this out to it's own thing/manager class.
        timeSinceLastReset += timeDelta;
        // The timer keeps counting during a fade, so the wait between fades is measured from the
        // start of the previous one: with the default 30 s a fade starts every 30 s.
        if (timeSinceLastReset > timeBetweenResets) {
            fade_fields = true;
            timeSinceLastReset = 0.0f;
        }

        if (fade_fields) {
            // From 0 at 30 fps the weight gains about 0.042 per frame, so it passes 1 after
            // roughly 25 frames; the next frame swaps next into current and updateFieldTextures
            // picks the one after it.
            if (blend_amount <= 1.0f) {
                blend_amount += (timeDelta * 1.25);
            }
            else {
                // Swap the 2 textures
                currentFieldTexture = nextFieldTexture;
                updateFieldTextures(currentFieldTexture);
                this.blend_amount = 0.0f;
                fade_fields = false;
            }
        }
        
        rm.gl.glEnable(GL10.GL_DEPTH_TEST);
        rm.gl.glDepthMask(true);
        rm.gl.glDisable(GL10.GL_BLEND);
        rm.gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

        // Depth writes are off for the flat field and lines, so the depth buffer stays clear and
        // the balls drawn later are never hidden by the ground.
        rm.gl.glDepthMask(false);
        drawField();
        drawCountryLines();
        
        rm.gl.glDepthMask(true);
        
        // Draw the balls
        _thingManager.update(timeDelta);
        _thingManager.render(rm);
    }
    
    private void drawField() {        
        rm.gl.glDisable(GL10.GL_BLEND);         
        rm.matModel.setIdentity();
        
        // During a fade the fade program samples current on texture unit 0 and next on unit 1,
        // weighted by blend_amount; otherwise only current is drawn with the simple program.
        if (fade_fields) {
            ShaderProgram prog = rm.shaderManager.getProgram("fade");
            rm.bind(prog);            
            
            prog.setSample(rm.gl, 12, 0);
            rm.texManager.bindTextureID(rm.gl, currentFieldTexture);
            
            prog.setSample(rm.gl, 17, 1);
            rm.texManager.bindTextureID(rm.gl, nextFieldTexture);
            
            prog.setUniform(rm.gl, 26, blend_amount);
        }
        else {
            ShaderProgram prog = rm.shaderManager.getProgram("simple");
            rm.bind(prog);
            
            prog.setSample(rm.gl, 12, 0);
            rm.texManager.bindTextureID(rm.gl, currentFieldTexture);
        }
        /* Render the ground plane */
        rm.render(rm.meshManager.getMeshByName(rm.gl, "court_mesh"));        
    }
    
    private void drawCountryLines()
    {
        rm.matModel.setIdentity();
        // With normal lines neither branch runs, so the program is bound but no lines are drawn.
        ShaderProgram prog = rm.shaderManager.getProgram("simple");
        rm.bind(prog);
        
        if (usePolandLines)
        {
            // Blend: screen
            rm.gl.glEnable(GL10.GL_BLEND);
            // Screen blending, src·(1 - dst) + dst, brightens the field under the outer lines
            // without darkening it.
            rm.gl.glBlendFunc(GL10.GL_ONE_MINUS_DST_COLOR, GL10.GL_ONE);
            
            prog.setSample(rm.gl, 12, 0);
            rm.texManager.bindTextureID(rm.gl, "outer_lines_poland");
            rm.render(rm.meshManager.getMeshByName(rm.gl, "outer_lines_poland"));
            
            // Blend: blend
            rm.gl.glEnable(GL10.GL_BLEND);
            // Premultiplied-alpha blending, src + (1 - srcAlpha)·dst, lays the inner lines over
            // the result.
            rm.gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
            
            prog.setSample(rm.gl, 12, 0);
            rm.texManager.bindTextureID(rm.gl, "inner_lines");
            rm.render(rm.meshManager.getMeshByName(rm.gl, "inner_lines"));
            
        }
        else if (useUkraineLines)
        {
            // Blending stays on after this method; the next frame turns it off before clearing,
            // and drawField also turns it off.
            rm.gl.glEnable(GL10.GL_BLEND);
            rm.gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
            
            prog.setSample(rm.gl, 12, 0);
            rm.texManager.bindTextureID(rm.gl, "outer_lines_ukraine");
            // One texture covers both meshes.
            rm.render(rm.meshManager.getMeshByName(rm.gl, "outer_lines_ukraine_btm"));
            rm.render(rm.meshManager.getMeshByName(rm.gl, "outer_lines_ukraine_top"));
        }
    }
    
    /**
     * A standard Bullet setup: default collision configuration and dispatcher, a sweep-and-prune
     * broadphase bounded to ±2 on each axis, and a sequential impulse solver.
     */
    private void setUpPhysicsWorld() {
        DefaultCollisionConfiguration collisionConfiguration = new DefaultCollisionConfiguration();
        CollisionDispatcher dispatcher = new CollisionDispatcher(collisionConfiguration);
        
        Vector3f worldAabbMin = new Vector3f(-2, -2, -2);
        Vector3f worldAabbMax = new Vector3f(2, 2, 2);
        AxisSweep3 overlappingPairCache = new AxisSweep3(worldAabbMin, worldAabbMax);
        
        SequentialImpulseConstraintSolver solver = new SequentialImpulseConstraintSolver();
        
        dynamicWorld = new DiscreteDynamicsWorld(dispatcher, overlappingPairCache, solver, collisionConfiguration);
        // z is up: gravity pulls toward the floor plane at z = 0 at 6.75 units/s², and the camera
        // looks down from z = 2.
        dynamicWorld.setGravity(new Vector3f(0.0f, 0.0f, -6.75f));
        
        // Setup our walls (for a given units)
        setUpPhysicsBoundaries();
    }
    
    private void setUpPhysicsBoundaries() {

        Vector3f localInertia = new Vector3f(0.0f, 0.0f, 0.0f);
        // Mass 0 with zero inertia makes each plane a static body that collisions never move.
        float mass = 0.0f;
        
        // Create static planes for containing ALL the things!
        //  Floor
        {
            // Each plane has constant 0 and is moved into place by its transform's origin; each
            // normal points into the box, which bounds x to -1.1..1.1, y to -1..1 and z to 0..3.5.
            CollisionShape collisionShape = new StaticPlaneShape(
                    // normal
                    new Vector3f(0, 0, 1), 
                    // plane constant (distance from origin)
                    0
                    );
            Transform floorTransform = new Transform();
            floorTransform.setIdentity();
    
            DefaultMotionState floorMotionState = new DefaultMotionState(floorTransform);
    
            RigidBodyConstructionInfo rbInfo = new RigidBodyConstructionInfo(mass, floorMotionState, collisionShape, localInertia);
            // The floor uses restitution 0.65 and friction 1.0, the ceiling 0.65 and 0.5, and the
            // four side walls 0.25 and 0.5.
            rbInfo.restitution = 0.65f;
            rbInfo.friction = 1.0f;
            
            RigidBody body = new RigidBody(rbInfo);
            dynamicWorld.addRigidBody(body);
        }
        
        // Ceiling
        {
            CollisionShape collisionShape1 = new StaticPlaneShape(
                // normal
                new Vector3f(0, 0, -1), 
                // plane constant (distance from origin)
                0
                );
            
            Transform ceilingTransform = new Transform();
            ceilingTransform.setIdentity();
            ceilingTransform.origin.set(new Vector3f(0, 0, CEILING_Z));
        
            DefaultMotionState ceilingMotionState = new DefaultMotionState(ceilingTransform);
    
            RigidBodyConstructionInfo rbInfo = new RigidBodyConstructionInfo(mass, ceilingMotionState, collisionShape1, localInertia);
            rbInfo.restitution = 0.65f;
            rbInfo.friction = 0.5f;
            
            RigidBody body = new RigidBody(rbInfo);
            dynamicWorld.addRigidBody(body);
        }
        //  LeftWall
        {
            CollisionShape collisionShape2 = new StaticPlaneShape(
                    // normal
                    new Vector3f(1, 0, 0), 
                    // plane constant (distance from origin)
                    0
                    );
            
            Transform leftWallTransform = new Transform();
            leftWallTransform.setIdentity();
            leftWallTransform.origin.set(new Vector3f(-WALL_X, 0, 0));
            DefaultMotionState leftWallMotionState = new DefaultMotionState(leftWallTransform);
            RigidBodyConstructionInfo rbInfo = new RigidBodyConstructionInfo(mass, leftWallMotionState, collisionShape2, localInertia);
            rbInfo.restitution = 0.25f;
            rbInfo.friction = 0.50f;
            RigidBody body = new RigidBody(rbInfo);
            dynamicWorld.addRigidBody(body);            
        }
        //  RightWall
        {
            CollisionShape collisionShape3 = new StaticPlaneShape(
                    // normal
                    new Vector3f(-1, 0, 0), 
                    // plane constant (distance from origin)
                    0
                    );
            
            Transform rightWallTransform = new Transform();
            rightWallTransform.setIdentity();            
            rightWallTransform.origin.set(new Vector3f(WALL_X, 0, 0));
            DefaultMotionState rightWallMotionState = new DefaultMotionState(rightWallTransform);
            RigidBodyConstructionInfo rbInfo = new RigidBodyConstructionInfo(mass, rightWallMotionState, collisionShape3, localInertia);
            rbInfo.restitution = 0.25f;
            rbInfo.friction = 0.50f;
            RigidBody body = new RigidBody(rbInfo);
            dynamicWorld.addRigidBody(body);            
        }
        //  TopWall
        {
            CollisionShape collisionShape4 = new StaticPlaneShape(
                    // normal
                    new Vector3f(0, -1, 0), 
                    // plane constant (distance from origin)
                    0
                    );
            
            Transform topWallTransform = new Transform();
            topWallTransform.setIdentity();            
            topWallTransform.origin.set(new Vector3f(0, WALL_Y, 0));
            DefaultMotionState topWallMotionState = new DefaultMotionState(topWallTransform);
            RigidBodyConstructionInfo rbInfo = new RigidBodyConstructionInfo(mass, topWallMotionState, collisionShape4, localInertia);
            rbInfo.restitution = 0.25f;
            rbInfo.friction = 0.50f;
            RigidBody body = new RigidBody(rbInfo);
            dynamicWorld.addRigidBody(body);            
        }
        //  BtmWall
        {
            CollisionShape collisionShape5 = new StaticPlaneShape(
                    // normal
                    new Vector3f(0, 1, 0), 
                    // plane constant (distance from origin)
                    0
                    );
            
            Transform btmWallTransform = new Transform();
            btmWallTransform.setIdentity();            
            btmWallTransform.origin.set(new Vector3f(0, -WALL_Y, 0));
            DefaultMotionState btmWallMotionState = new DefaultMotionState(btmWallTransform);
            RigidBodyConstructionInfo rbInfo = new RigidBodyConstructionInfo(mass, btmWallMotionState, collisionShape5, localInertia);
            rbInfo.restitution = 0.25f;
            rbInfo.friction = 0.50f;
            RigidBody body = new RigidBody(rbInfo);
            dynamicWorld.addRigidBody(body);            
        }
        
    }
    
    @Override
    public float getRenderFrequencyMax() {
        // Caps rendering at 30 frames per second, a frame length that onDrawFrame's six 1/120 s
        // substeps cover.
        return 30.0f; 
    }
    
    private void updateCamera() {
        // TODO: Mark update camera so it only really updates when we flip modes
        float fov = 55.0f;
        float zpos = CAMERA_Z_POS;
        // Each frame closes sTimeDelta·2 of the remaining gap: at 30 fps about 6.7%.
        float lerpSpeed = this.time.sTimeDelta * 2.0f;
        
        cameraOffset += (cameraOffsetDesired-cameraOffset) * lerpSpeed;
        
        // Camera looks straight down, panned sideways with the offset
        float camX = -CAMERA_X_RANGE + ((cameraOffset * CAMERA_X_RANGE) * 2);

        rm.matCamera.setIdentity();
        rm.matCamera.lookAt(
                //EyePos
                camX, CAMERA_Y_POS, zpos,
                //CenterPos
                camX, 0.0f, 0.0f,
                //UpDir
                0.0f, 1.0f, 0.0f);
        
        // Landscape rebuilds the view with the wider pan range and a field of view of 45 in place
        // of 55.
        if (isLandscape())
        {
            fov = 45.0f;
            rm.matCamera.setIdentity();

            camX = -LAND_CAMERA_X_RANGE + ((cameraOffset * LAND_CAMERA_X_RANGE) * 2);

            rm.matCamera.lookAt(
                    //Eye
                    camX, CAMERA_Y_POS, zpos,
                    //CenterPos
                    camX, 0.0f, 0.0f,
                    //UpDir
                    0.0f, 1.0f, 0.0f);
        }
        
        if (physicsCheck)
        {
            rm.matCamera.setIdentity();

            rm.matCamera.lookAt(
                    //Eye
                    camX, -3.0f, 0.5f,
                    //CenterPos
                    camX, 0.0f, 0.0f,
                    //UpDir
                    0.0f, 1.0f, 0.0f);
        }
        
        // Near and far planes at 0.25 and 50 around a camera 2 units above the field.
        rm.matProject.matrixPerspective(
                fov, 
                surfaceAspectRatio(), 
                0.25f, 
                50.0f);
    }
    
    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        
        // The key is never consulted: every preference is re-read, and each helper compares with
        // its cached value, so unchanged settings do nothing.
        teamFromPrefs(prefs);
        ballFromPrefs(prefs);
        fieldLinesFromPrefs(prefs);
        
        // timeBetweenResets is 0 before the first call, so the first read always logs the
        // fade-time event; later calls log only a real change. pref_field_fade must parse as a
        // float.
        float oldTime = timeBetweenResets;
        String svalue = prefs.getString("pref_field_fade", "30");
        timeBetweenResets = Float.parseFloat(svalue);
        
        if (oldTime != timeBetweenResets)
            FlurryAgent.logEvent("prefLogoFadeTime: " + svalue);
        
        prefAllowDataTracking = prefs.getBoolean("pref_data", AppContext.getResourceBoolean(R.bool.pref_data_default));
        if (stadium != null) {
            // A new stadium team raises reloadAssets so its logo loads next frame; setCountry is
            // applied on every call.
            String team = prefs.getString("pref_team_stadium", "adidas");
            if (!team.contentEquals(stadiumTeam)) {
                stadiumTeam = team;
                reloadAssets = true;
            }
            stadium.setCountry(stadiumTeam);
        }
    }
    
    public void teamFromPrefs(SharedPreferences prefs)
    {
        String newTeam = prefs.getString(this.PREF_TEAM, "croatia");
        // A change restarts the crossfade from the team background toward the first fixed
        // background and asks for a reload so the new team's background texture loads.
        if (!newTeam.contentEquals(prefTeam))
        {
            prefTeam = newTeam;
            currentFieldTexture = "bg_" + prefTeam;
            nextFieldTexture = "bg_adidas";
            reloadAssets = true;
            FlurryAgent.logEvent("prefTeam: " + prefTeam);
        }
    }
    
    public void ballFromPrefs(SharedPreferences prefs)
    {
        String numBalls = prefs.getString(this.PREF_NUMBALLS, "1");
        if (!numBalls.contentEquals(prefNumBalls))
        {
            this.prefNumBalls = numBalls;
            // The rebuild waits for the next onDrawFrame, which runs loadNumBallsFromPrefs and
            // clears the flag.
            prefNumBallsChanged = true;            
            FlurryAgent.logEvent("prefNumBalls: " + prefNumBalls);
        }
    }  
    
    public void fieldLinesFromPrefs(SharedPreferences prefs)
    {
        String fieldLines = prefs.getString(this.PREF_LINES, "normal");
        if (!fieldLines.contentEquals(this.prefLines))
        {
            this.prefLines = fieldLines;
            
            // The three flags form an exclusive group; any value other than "poland" or "ukraine"
            // selects normal lines, for which drawCountryLines draws nothing.
            if (prefLines.contentEquals("poland"))
            {
                usePolandLines = true;
                useNormalLines = false;
                useUkraineLines = false;                
            }
            else if (prefLines.contentEquals("ukraine"))
            {
                useUkraineLines = true;
                useNormalLines = false;
                usePolandLines = false;
            }
            else
            {
                useNormalLines = true;
                useUkraineLines = false;
                usePolandLines = false;                
            }
            
            FlurryAgent.logEvent("prefLines: " + prefLines);
        }
    }
}
