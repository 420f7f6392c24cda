/*
 * Draws a stadium scene whose colours follow the time of day, with a timed rotating light display
 * and a crowd that is first rendered to an offscreen texture. The constructor parses the crowd
 * sections and sets up the crowd camera. reload creates the shader programs, the crowd framebuffer
 * and the crowd uploads. Each frame, update advances the cloud and spinner angles and decides
 * whether the light display runs. It then fades between display patterns and refreshes the GPS,
 * calendar and time-of-day colours. updateCrowdRTT fills crowdFBDiffuse, drawCrowd samples it, and
 * render draws opaque, sky and blended passes that all read the shared colour vectors and the
 * lightDisplayActive flag.
 */
package syvavo.adidas;

import android.content.Context;

import syvavo.adidas.data.AdidasBillboard.AdidasBillboardType;

import valrarix._syvavo.GlobalRand;
import valrarix._engine30.AnimPlayer;
import valrarix._engine30.Camera;
import valrarix._engine30.FrameBuffer;
import valrarix._engine30.GL20;
import valrarix._engine30.GlobalTime;
import valrarix._engine20.RenderManager;
import valrarix._engine30.ShaderProgram;
import valrarix._engine30.Utility;
import valrarix._engine30.Vector4;
import valrarix.skymanager.TimeOfDay;

import java.util.Calendar;

import javax.microedition.khronos.opengles.GL10;

public class Stadium {
	/**
	 * Starts at the interval so the very first updateCalendar call reads GPS and recalculates the
	 * time table straight away; the forward reference to the static constant compiles because it
	 * is a compile-time constant.
	 */
	private float lastPositionUpdate = POSITION_UPDATE_INTERVAL;
	private static final float POSITION_UPDATE_INTERVAL = 300;
	
	/**
	 * Starts at the interval for the same reason, so the first non-fast update reads the calendar
	 * immediately.
	 */
	private float lastCalendarUpdate = CALENDAR_UPDATE_INTERVAL;
	private static final float CALENDAR_UPDATE_INTERVAL = 600; // seconds between update checks
	/**
	 * The three result vectors are final and updateTod overwrites them in place; getTodColorFinal
	 * returns this same instance, so holders of it see later changes.
	 */
	private final Vector4 todColorFinal = new Vector4();
	private final Vector4 todSkyTopFinal = new Vector4();
	private final Vector4 todSkyBottomFinal = new Vector4();
	
	private FrameBuffer crowdFBDiffuse;
	private String prefTeam = "nobody"; // Always default to nobody
	/**
	 * Derived from prefTeam here and kept in step by setCountry; drawLogo binds it as the country
	 * texture.
	 */
	private String texCountryLogo = "stadiumlogo_" + prefTeam;
	private TimeOfDay _tod = new TimeOfDay();
	boolean pref_superFastDay = false;
	private boolean todNeedsUpdate = true;
	private float lightGlowBrightness = 0.0f;
	private boolean showShell = false;
	private boolean lightDisplayAllowed = false;
	private boolean lightDisplayActive = false;
	/**
	 * Places the manual display window at [-300, 0) seconds, so at elapsed times of zero or more
	 * no manual window is open.
	 */
	private float lastLightDisplayActivationTimeS = -LIGHT_DISPLAY_DURATION_S;
	private boolean lightDisplayForceDeactivate = false;
	private AdidasBillboardType adidasBillboardType = AdidasBillboardType.None;
	private AdidasBillboardType currentAdidasBillboardType = AdidasBillboardType.None;
	private String lightDisplayTexture = "maracana_light_nitrocharge";
	private float lastPatternSwitchTime = 0;
	private String nextLightDisplayTexture = "maracana_light_nitrocharge";
	private float lightDisplayIntensity = 0;
	private float lightDisplayAngle = 0;
	private final Calendar lightDisplayCalendar = Calendar.getInstance();
	
	/**
	 * 1*60*5 gives 300 seconds, the length of a manual window started by activateLightDisplay.
	 */
	public static final float LIGHT_DISPLAY_DURATION_S = 1*60*5;
	/**
	 * Sent as uniform 37 to the spinner shader; the field value is a quarter of this one (32.5 / 4
	 * = 8.125), used for the field and goal.
	 */
	public static final float LIGHT_DISPLAY_STADIUM_DIVISOR = 32.5f;
	public static final float LIGHT_DISPLAY_FIELD_DIVISOR = 8.125f;
	/**
	 * Full pattern switch time: 0.375 s fading out, then 0.375 s fading in.
	 */
	private static final float LIGHT_DISPLAY_SWITCH_TIME_S = 0.75f;
    /**
     * 0.05 * 360 = 18 degrees per second, one full turn every 20 seconds.
     */
    private static final float LIGHT_DISPLAY_ROTATION_SPEED = 0.05f*360f;
	
	// Time-of-Day curves
	// Time-of-Day color multiplier curve
	private Vector4 todColors[] = new Vector4[4];
	{
		// Per-instance table with four entries; updateTod indexes it with the time-of-day main and
		// blend indices, so those must fall in 0..3.
		todColors[0] = Vector4.fromRGB255(185, 185, 255, 255);
		todColors[1] = Vector4.fromRGB255(255, 213, 247, 255);
		todColors[2] = Vector4.fromRGB255(255, 245, 235, 255);
		todColors[3] = Vector4.fromRGB255(255, 182, 118, 255);
	}
	
	// Sky cloud texture movement
	private float skyCloudOffset = 0;
	
	// Time-of-Day top sky color
	private final static Vector4 todSkyColorTop[] = new Vector4[4];
	/**
	 * Shared by every instance and indexed the same way as todColors.
	 */
	static
	{
		todSkyColorTop[0] = Vector4.fromRGB255(36, 38, 44, 255);
		todSkyColorTop[1] = Vector4.fromRGB255(255, 213, 247, 255);
		todSkyColorTop[2] = Vector4.fromRGB255(121, 184, 255, 255);
		todSkyColorTop[3] = Vector4.fromRGB255(255, 172, 98, 255);
	}
	
	// Time-of-Day bottom sky color
	private final static Vector4 todSkyColorBottom[] = new Vector4[4];
	static
	{
		todSkyColorBottom[0] = Vector4.fromRGB255(44, 56, 88, 255);
		todSkyColorBottom[1] = Vector4.fromRGB255(248, 193, 255, 255);
		todSkyColorBottom[2] = Vector4.fromRGB255(43, 143, 255, 255);
		todSkyColorBottom[3] = Vector4.fromRGB255(255, 200, 69, 255);
	}
	
	public Vector4 getTodColorFinal() {
		return todColorFinal;
	}
	
	public boolean isLightDisplayActive() {
		return lightDisplayActive;
	}
	
	public float getLightDisplayAngle() {
		return lightDisplayAngle;
	}
	
	public String getLightDisplayTexture() {
		return lightDisplayTexture;
	}
	
	public float getLightDisplayIntensity() {
		return lightDisplayIntensity;
	}

	/**
	 * After deactivateLightDisplay this returns exactly LIGHT_DISPLAY_DURATION_S at the moment of
	 * the call, since the start is shifted back by that amount.
	 */
	public float getTimeSinceLightDisplayStart(float timeElapsedS) {
		return timeElapsedS - lastLightDisplayActivationTimeS;
	}

	public AdidasBillboardType getLightDisplayPattern() {
		return currentAdidasBillboardType;
	}
	
	/**
	 * Only records the window start and clears the forced stop; lightDisplayActive itself flips on
	 * the next update, when the window check in update sees the new start time. Calls while
	 * already active or not allowed are ignored.
	 */
	public void activateLightDisplay(float timeElapsedS) {
		if(lightDisplayAllowed && !lightDisplayActive) {
			lastLightDisplayActivationTimeS = timeElapsedS;
			lightDisplayForceDeactivate = false;
		}
	}
	
	public void deactivateLightDisplay(float timeElapsedS) {
		// Moves the window start back by the full duration so the manual window closes now. The
		// forced flag also suppresses the automatic minutes 0 to 4 window until the minute reaches
		// 5.
		lastLightDisplayActivationTimeS = timeElapsedS - LIGHT_DISPLAY_DURATION_S;
		lightDisplayForceDeactivate = true;
	}
	
	/**
	 * Relies on reload having created the named programs. The pass order is fixed: the tinted
	 * geometry, field and logo come first, then goal and sky, then blended overlays with depth
	 * writes off. Depth writes are restored at the end.
	 */
	public void render(RenderManager rm) {
		// GL
		GL20.gl.glDepthMask(true);
		GL20.gl.glEnable(GL10.GL_CULL_FACE);
		GL20.gl.glDisable(GL10.GL_BLEND);
		rm.matModelIdentity();
		
		// - Tinted section ----------------------------------------------------
			// Simple shader
			ShaderProgram prog = rm.shaderManager.getProgram("tint");
			rm.bind(prog);
			prog.setSample(15, 0);
			// Shader variables
			prog.setUniform(42, todColorFinal);
					
			// The shell is optional and toggled by setShowShell.
			if (showShell) {
				// Shell
				rm.texManager.bindTextureID("maracana_shell");
				rm.render(rm.meshManager.getMeshByName("maracana_shell"));
			}
			
			// Ceiling
			rm.texManager.bindTextureID("maracana_ceiling");
			rm.render(rm.meshManager.getMeshByName("maracana_ceiling"));
			
			// Stands
			if(lightDisplayActive) {
				// While the display runs, stands and doors switch to black-and-white textures,
				// with separate ones for the Messi pattern.
				if(currentAdidasBillboardType == AdidasBillboardType.AdizeroF50Messi) {
					rm.texManager.bindTextureID("maracana_stands_bw_messi");
					rm.render(rm.meshManager.getMeshByName("maracana_stands"));
					rm.texManager.bindTextureID("maracana_doors_bw_messi");
					rm.render(rm.meshManager.getMeshByName("maracana_doors"));
				} else {
					rm.texManager.bindTextureID("maracana_stands_bw");
					rm.render(rm.meshManager.getMeshByName("maracana_stands"));
					rm.texManager.bindTextureID("maracana_doors_bw");
					rm.render(rm.meshManager.getMeshByName("maracana_doors"));
				}
			} else {
				rm.texManager.bindTextureID("maracana_stands");
				rm.render(rm.meshManager.getMeshByName("maracana_stands"));
				rm.texManager.bindTextureID("maracana_doors");
				rm.render(rm.meshManager.getMeshByName("maracana_doors"));
			}
	
			// Field Skirt
			rm.texManager.bindTextureID("maracana_fieldskirt");
			rm.render(rm.meshManager.getMeshByName("maracana_fieldskirt"));
			
			// The field and logo are drawn without writing depth; writes come back on before the
			// goal.
			GL20.gl.glDepthMask(false);
			
			// Field
			drawField(rm);
	
		// - Opaque section ----------------------------------------------------
		// GL
		GL20.gl.glDepthMask(true);
		// Goal posts
		drawGoal(rm);

		// - Sky section -------------------------------------------------------
		// Sky
		drawSky(rm);

		// - Alpha-blended section ---------------------------------------------
			
		// GL
		GL20.gl.glDepthMask(false);
		GL20.gl.glEnable(GL10.GL_BLEND);

		// Field spotlights and light display
		GL20.gl.glBlendFunc(GL10.GL_DST_COLOR, GL10.GL_ONE);
			drawFieldOverlay(rm);
			drawLightSpinner(rm);
	
		// Girders and lights
		GL20.gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
			drawGirders(rm);
			drawLights(rm);
	
		// Net
			drawNet(rm);
	
		// Light glows
		GL20.gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE);
			drawLightsGlow(rm);
		// GL
		GL20.gl.glDepthMask(true);
	}
	
	private void drawField(RenderManager rm) {
		// Field
		ShaderProgram prog = rm.shaderManager.getProgram("tint");
		rm.bind(prog);
		prog.setUniform(42, todColorFinal);
		// The plain field texture is swapped for the black-and-white one during the display, like
		// the stands.
		rm.texManager.bindTextureID(lightDisplayActive ? "maracana_field_bw" : "maracana_field");
		rm.render(rm.meshManager.getMeshByName("maracana_field"));

		// Logo
		drawLogo(rm);
	}

	private void drawFieldOverlay(RenderManager rm) {
		// lightGlowBrightness is above zero only when updateTod saw a sun position below zero.
		// During the display it is forced to 1, so this check alone would pass and the display
		// check is what keeps the spotlights off. A white tint stops the time-of-day colour from
		// dimming them.
		if (lightGlowBrightness > 0 && !lightDisplayActive) {
			ShaderProgram prog = rm.shaderManager.getProgram("tint");
			rm.bind(prog);
			prog.setUniform(42, 1.0f, 1.0f, 1.0f, 1.f);
			rm.texManager.bindTextureID("maracana_field_spotlights");
			rm.render(rm.meshManager.getMeshByName("maracana_field"));
		}
	}

	private void drawLogo(RenderManager rm) {
		// Two textures are bound: the shared detail overlay on unit 1, then the per-country logo
		// on unit 0.
		ShaderProgram prog = rm.shaderManager.getProgram(lightDisplayActive ? "logo_bw" : "logo");
		rm.bind(prog);
		
		// Logo overlay texture
		prog.setSample(20, 1);
		rm.texManager.bindTextureID("stadiumlogo_detail");
		
		// Logo country texture
		prog.setSample(15, 0);
		rm.texManager.bindTextureID(texCountryLogo);
		
		// Logo color
		prog.setUniform(42, todColorFinal);
		
		// Geometry
		rm.render(rm.meshManager.getMeshByName("stadium_logo"));
	}
	
	private void drawLightSpinner(RenderManager rm) {
		// The same stand, door and skirt meshes are drawn again with the pattern texture at the
		// stadium scale. The scale is then switched for the field and goal; uniform 35 carries the
		// current rotation angle.
		if(lightDisplayActive) {
			// Shape
			ShaderProgram prog = rm.shaderManager.getProgram("lightspinner");
			rm.bind(prog);
			prog.setUniform(35, lightDisplayAngle);
			// Color
			prog.setUniform(42, lightDisplayIntensity, lightDisplayIntensity, lightDisplayIntensity, 1f);
			// Scale
			prog.setUniform(37, LIGHT_DISPLAY_STADIUM_DIVISOR);
			// Texture
			rm.texManager.bindTextureID(lightDisplayTexture);
			// Geometry
			rm.render(rm.meshManager.getMeshByName("maracana_stands"));
			rm.render(rm.meshManager.getMeshByName("maracana_doors"));
			rm.render(rm.meshManager.getMeshByName("maracana_fieldskirt"));
			prog.setUniform(37, LIGHT_DISPLAY_FIELD_DIVISOR);
			rm.render(rm.meshManager.getMeshByName("maracana_field"));
			rm.render(rm.meshManager.getMeshByName("stadium_goal")); // The goal has the same scale as the field
		}
	}
	
	private void drawGoal(RenderManager rm) {
		ShaderProgram prog = rm.shaderManager.getProgram("tint");
		rm.bind(prog);
		
		// Color
		prog.setUniform(42, todColorFinal);
		
		// Texture
		rm.texManager.bindTextureID("white");
		
		// Geometry
		rm.render(rm.meshManager.getMeshByName("stadium_goal"));
	}
	
	private void drawSky(RenderManager rm) {
		ShaderProgram prog = rm.shaderManager.getProgram("sky");
		rm.bind(prog);

		prog.setUniform(42, todColorFinal);
		prog.setUniform(43, todSkyBottomFinal);
		prog.setUniform(44, todSkyTopFinal);
		prog.setUniform(35, skyCloudOffset);
		prog.setSample(15, 0);
		rm.texManager.bindTextureID("sky_cloudy");
		rm.render(rm.meshManager.getMeshByName("sky_inner"));
	}

	private void drawGirders(RenderManager rm) {
		ShaderProgram prog = rm.shaderManager.getProgram("tint");
		rm.bind(prog);
		
		// Color
		prog.setUniform(42, todColorFinal);
		
		// Texture
		rm.texManager.bindTextureID("maracana_girder");
		
		// Geometry
		rm.render(rm.meshManager.getMeshByName("maracana_girder"));
		// Both girder meshes use the one girder texture.
		rm.texManager.bindTextureID("maracana_girder");
		rm.render(rm.meshManager.getMeshByName("maracana_girder2"));
	}

	private void drawLights(RenderManager rm) {
		ShaderProgram prog = rm.shaderManager.getProgram("tint");
		rm.bind(prog);
		
		// Color
		prog.setUniform(42, todColorFinal);
		
		// Texture
		rm.texManager.bindTextureID("maracana_lightbase");
		
		// Geometry
		rm.render(rm.meshManager.getMeshByName("maracana_upperlight"));
		rm.render(rm.meshManager.getMeshByName("maracana_innerlight"));
	}

	private void drawLightsGlow(RenderManager rm) {
		ShaderProgram prog = rm.shaderManager.getProgram("tint");
		rm.bind(prog);

		// Brightness goes into alpha as well as colour; under the additive blend set in render, a
		// value of 0.5 adds half the lit texture.
		if (lightGlowBrightness > 0) {
			// Color
			prog.setUniform(42, lightGlowBrightness, lightGlowBrightness, lightGlowBrightness, lightGlowBrightness);

			// Texture
			rm.texManager.bindTextureID("maracana_lightbase_on");

			// Geometry
			rm.render(rm.meshManager.getMeshByName("maracana_upperlight_on"));
			rm.render(rm.meshManager.getMeshByName("maracana_innerlight_on"));
		}
	}

	private void drawNet(RenderManager rm) {
		ShaderProgram prog = rm.shaderManager.getProgram("tint");
		
		rm.bind(prog);

		// Color
		prog.setUniform(42, todColorFinal);
		
		// Texture
		rm.texManager.bindTextureID("maracana_soccernet");
		
		// Geometry
		rm.render(rm.meshManager.getMeshByName("maracana_soccernet"));
	}

	/**
	 * Eight crowd members, each built with its index in the constructor.
	 */
	private final CrowdMember[] crowdMembers = new CrowdMember[8];
	private Camera camCrowdRTT = new Camera(0);
	private final AnimPlayer crowdAnim = new AnimPlayer(0, 59, 5.0f, true);
	
	/**
	 * crowdFBDiffuse is null until reload runs, and holds whatever updateCrowdRTT last drew, so
	 * both must precede this call. Depth writes stay off while the two sections draw.
	 */
	public void drawCrowd(RenderManager rm) {
			// Set model matrix to the basic identity
			rm.matModelIdentity();
			ShaderProgram prog = rm.shaderManager.getProgram("crowd");
			rm.bind(prog);

			// Set underlying time-of-day color of all
			prog.setUniform(42, todColorFinal);
			
			prog.setSample(15, 0);

			// Crowd texture rendered in updateCrowdRTT
			crowdFBDiffuse.bindColorTexture();
			
			GL20.gl.glDepthMask(false);
			
			// Crowd mesh
			crowdSectionNorth.render(rm);
			crowdSectionSouth.render(rm);

		GL20.gl.glDepthMask(true);
	}
	
	/**
	 * Also creates programs that this class never binds by name; each call replaces crowdFBDiffuse
	 * with a new 128x128 RGBA target and re-uploads both crowd sections.
	 */
	public void reload(RenderManager rm) {
		rm.shaderManager.createProgram("simple", "simple_vs", "simple_ps");
		rm.shaderManager.createProgram("tint", "simple_vs", "tint_ps");
		rm.shaderManager.createProgram("logo", "logo_vs", "logo_ps");
		rm.shaderManager.createProgram("logo_bw", "logo_vs", "logo_bw_ps");
		rm.shaderManager.createProgram("sky", "sky_vs", "sky_ps");
		rm.shaderManager.createProgram("lightspinner", "lightspinner_vs", "tint_ps");
		rm.shaderManager.createProgram("crowd_guy", "animblended_vs", "crowd_guy_ps");
		rm.shaderManager.createProgram("crowd", "crowd_vs", "crowd_ps");
		rm.texManager.loadTextureFromPath("maracana_lightbase", false);
		crowdFBDiffuse = new FrameBuffer(128, 128, GL10.GL_TEXTURE_2D, GL10.GL_RGBA);
		
		crowdSectionNorth.upload();
		crowdSectionSouth.upload();
	}
	
	private final CrowdSection crowdSectionNorth;
	private final CrowdSection crowdSectionSouth;
	
	/**
	 * Both sections are parsed with the same 1.2f argument. The skin-tone list is rebuilt before
	 * any CrowdMember exists. The crowd camera sits at y = -1, looks at the origin with z up, and
	 * sees an 8 by 8 orthographic window with depth from -1 to 1.
	 */
	public Stadium() {
		CrowdSection.SubSection[] subSections;
		
		subSections = CrowdSectionParser.parse("crowd_section_north");
		crowdSectionNorth = new CrowdSection(subSections, 1.2f);
		
		subSections = CrowdSectionParser.parse("crowd_section_south");
		crowdSectionSouth = new CrowdSection(subSections, 1.2f);
		
		CrowdMember.rebuildSkinToneList();
		
		for (int t = 0; t < crowdMembers.length; t++) {
			crowdMembers[t] = new CrowdMember(t);
		}
		
		camCrowdRTT.setPositionAndLook(0, -1, 0, 0, 0, 0, 0, 0, 1);
		camCrowdRTT.setLensOrtho(-4, 4, -4, 4, -1, 1);
	}
	
	/**
	 * Resetting both timers to their intervals makes the next update re-read GPS and the calendar
	 * instead of waiting up to 300 or 600 seconds.
	 */
	public void onResume() {
		lastCalendarUpdate = CALENDAR_UPDATE_INTERVAL;
		lastPositionUpdate = POSITION_UPDATE_INTERVAL;
	}
	
	public void update(float deltaTimeS, Context context, GlobalTime globalTime, AdidasBillboardType adidasBillboardType) {
		// Update sky cloud offset
		skyCloudOffset = (skyCloudOffset + deltaTimeS) % 360;
		// Example: at 359 degrees with a 0.1 s frame, 359 + 1.8 = 360.8 wraps to 0.8.
		lightDisplayAngle = (lightDisplayAngle + LIGHT_DISPLAY_ROTATION_SPEED*deltaTimeS) % 360;
		
		// Update light display
		lightDisplayCalendar.setTimeInMillis(System.currentTimeMillis());
		int currentMinutes = lightDisplayCalendar.get(Calendar.MINUTE);
		// Active if allowed and either the wall-clock minute is 0 to 4 with no forced stop, or
		// elapsed time is inside the manual window. Example: activated at 100 s, it stays on until
		// elapsed time reaches 400 s.
		boolean shouldActivateLightDisplay = (lightDisplayAllowed && ((currentMinutes >= 0 && currentMinutes < 5 && !lightDisplayForceDeactivate) || (globalTime.sTimeElapsed >= lastLightDisplayActivationTimeS && globalTime.sTimeElapsed < (lastLightDisplayActivationTimeS + LIGHT_DISPLAY_DURATION_S))));
		boolean activatedLightDisplayThisFrame = false;
		// Once the hour moves past minute 4, the forced stop is cleared so the next hour's
		// automatic window works again.
		if(currentMinutes >= 5) {
			lightDisplayForceDeactivate = false;
		}
		// Changes only on a transition; todNeedsUpdate makes updateTod switch the colours to the
		// grey display set, or back, in this same frame.
		if(shouldActivateLightDisplay != lightDisplayActive) {
			lightDisplayActive = shouldActivateLightDisplay;
			activatedLightDisplayThisFrame = lightDisplayActive;
			todNeedsUpdate = true;
		}
		
		if(lightDisplayActive) {
			
			// The pattern is re-picked on activation and when the requested type differs from the
			// last one seen, so a steady request does not restart the fade every frame.
			if(activatedLightDisplayThisFrame || adidasBillboardType != this.adidasBillboardType) {
				this.adidasBillboardType = adidasBillboardType;
				if(adidasBillboardType == AdidasBillboardType.None) {
					// Select a random light display pattern
					currentAdidasBillboardType = AdidasBillboardType.values()[GlobalRand.intRange(1, AdidasBillboardType.values().length)];
				} else {
					currentAdidasBillboardType = adidasBillboardType;
				}
						
				// Only nextLightDisplayTexture is set here; the visible texture changes at the
				// dark point of the fade. Unlisted types fall back to the nitrocharge texture.
				switch(currentAdidasBillboardType) {
					case ElevenPro:
						nextLightDisplayTexture = "maracana_light_11pro";
						break;
					case AdizeroF50:
						nextLightDisplayTexture = "maracana_light_adizero_f50";
						break;
					case AdizeroF50Messi:
						nextLightDisplayTexture = "maracana_light_adizero_f50_messi";
						break;
					case NitroCharge:
						nextLightDisplayTexture = "maracana_light_nitrocharge";
						break;
					case Predator:
						nextLightDisplayTexture = "maracana_light_predator";
						break;
					default:
						nextLightDisplayTexture = "maracana_light_nitrocharge";
						break;
				}
				
				// If already dark, the texture swaps at once and the switch time is set half a
				// switch back so the fade-out is skipped. Example: at t = 10.0, last = 9.625; the
				// fade-out test 10.0 < 10.0 fails and intensity = (10.0 - 10.0) / 0.375 = 0,
				// reaching 1 at 10.375.
				if(lightDisplayIntensity == 0) {
					lightDisplayTexture = nextLightDisplayTexture;
					lastPatternSwitchTime = globalTime.sTimeElapsed - LIGHT_DISPLAY_SWITCH_TIME_S/2;
				} else {
					// Otherwise the fade-out starts this frame.
					lastPatternSwitchTime = globalTime.sTimeElapsed;
				}
			}
			
			// Control pattern update: fade out, swap texture, fade in
			if(activatedLightDisplayThisFrame) {
				// A new activation starts dark and fades in with the pattern picked this frame.
				lightDisplayIntensity = 0f;
				lightDisplayTexture = nextLightDisplayTexture;
				lastPatternSwitchTime = globalTime.sTimeElapsed - LIGHT_DISPLAY_SWITCH_TIME_S/2;
			} else {
				// Fade-out always starts from 1, whatever the intensity was. Example: 0.1875 s
				// after the switch, 1 - 0.1875 / 0.375 = 0.5.
				if(globalTime.sTimeElapsed < lastPatternSwitchTime + LIGHT_DISPLAY_SWITCH_TIME_S/2) {
					lightDisplayIntensity = 1 - ((globalTime.sTimeElapsed - lastPatternSwitchTime) / (LIGHT_DISPLAY_SWITCH_TIME_S/2));
				} else if(globalTime.sTimeElapsed < lastPatternSwitchTime + LIGHT_DISPLAY_SWITCH_TIME_S) {
					// The texture is swapped at the midpoint, when intensity is 0, so the change
					// is not visible.
					lightDisplayTexture = nextLightDisplayTexture;
					lightDisplayIntensity = (globalTime.sTimeElapsed - (lastPatternSwitchTime+LIGHT_DISPLAY_SWITCH_TIME_S/2)) / (LIGHT_DISPLAY_SWITCH_TIME_S/2);
				} else {
					lightDisplayIntensity = 1.0f;
				}
			}
	}
					
		// Calendar and GPS run first so any todNeedsUpdate they set is used by updateTod in the
		// same frame.
		updateCalendar(deltaTimeS, context, globalTime);
		updateTod();
	}

	/**
	 * Renders the eight members into crowdFBDiffuse, cleared to transparent black, from the
	 * orthographic crowd camera. Each member is told whether to draw in black and white, and
	 * blending is on only for this loop.
	 */
	public void updateCrowdRTT(RenderManager rm, float timeDeltaS) {
		crowdAnim.update(timeDeltaS);
		rm.matModelIdentity();
		rm.setCamera(camCrowdRTT);

		GL20.gl.glClearColor(0, 0, 0, 0);
		
		rm.bindFrameBuffer(crowdFBDiffuse, GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT, true);

		ShaderProgram prog = rm.shaderManager.getProgram("crowd_guy");
		rm.bind(prog);

		// Crowd mask texture
		prog.setSample(15, 0);
		rm.texManager.bindTextureID("crowd_mask");
		
		// Set colors based on team
		final String tTeam = prefTeam;
		
		assignTeamColors(prog, tTeam);
		
		GL20.gl.glEnable(GL10.GL_BLEND);

		for (int t = 0; t < crowdMembers.length; t++) {
			crowdMembers[t].setIsBlackAndWhite(lightDisplayActive);
			crowdMembers[t].render(rm, timeDeltaS);
		}
		
		GL20.gl.glDisable(GL10.GL_BLEND);
	}

	/**
	 * During the display a fixed three-colour palette is used. Otherwise the three colours are
	 * looked up in TeamInfo by the team name, which starts as "nobody" until setCountry runs.
	 */
	private void assignTeamColors(ShaderProgram prog, final String tTeam) {
		if(lightDisplayActive) {
			prog.setUniform(42, 0, 0, 0, 1f);
			prog.setUniform(43, 0.4f, 0.4f, 0.4f, 1f);
			prog.setUniform(44, 0.81f, 0.35f, 0.08f, 1f);
		} else {
			prog.setUniform(42, TeamInfo.teamColor1.get(tTeam));
			prog.setUniform(43, TeamInfo.teamColor2.get(tTeam));
			prog.setUniform(44, TeamInfo.teamColor3.get(tTeam));
		}
	}

	private void updateCalendar(float deltaTimeS, Context context,
			GlobalTime globalTime) {
		// ---------------------------------------------------------------------------------
		// Update tick calendar && position and tick colors if necessary
		// ---------------------------------------------------------------------------------
		lastPositionUpdate += deltaTimeS;
		lastCalendarUpdate += deltaTimeS;
		
		if(lastPositionUpdate >= POSITION_UPDATE_INTERVAL) {
			lastPositionUpdate = 0;
			// The two GPS values are passed as floats to rebuild the sunrise-related time table,
			// then the colours are marked for refresh.
			double[] pos = Utility.getLastGPS(context);
			// Recalculate the time table for the last known position
			_tod.calculateTimeTable((float) pos[0], (float) pos[1]);
			
			todNeedsUpdate = true;
		}
		
		if (pref_superFastDay) {
			// One minute of day time per 50 ms of elapsed time (cycle 1440 minutes)
			_tod.update((int) (globalTime.msTimeElapsed / 50) % (24 * 60), true);
			todNeedsUpdate = true;
		} else if (lastCalendarUpdate >= CALENDAR_UPDATE_INTERVAL) {
			lastCalendarUpdate = 0;
		
			Calendar tCalender = Calendar.getInstance();
			// Minutes since midnight, e.g. 14:30 gives 14 * 60 + 30 = 870.
			_tod.update(
					tCalender.get(Calendar.HOUR_OF_DAY) * 60
							+ tCalender.get(Calendar.MINUTE), true);
			
			todNeedsUpdate = true;
		}
	}

	private void updateTod() {
		// ---------------------------------------------------------------------------------
		// Update time of day blends (only if a new tod reading was done)
		// ---------------------------------------------------------------------------------
		if (todNeedsUpdate) {
			// During the display, fixed greys replace the time-of-day blend for the tint and both
			// sky colours.
			if(lightDisplayActive) {
				todColorFinal.set(0xFF888888);
				todSkyTopFinal.set(0xFF333333);
				todSkyBottomFinal.set(0xFF333333);
			} else {
				int indexTodBlend0 = _tod.getMainIndex();
				int indexTodBlend1 = _tod.getBlendIndex();
				float tAmountBlend1 = _tod.getBlendAmount();
				// Each result is the main entry mixed toward the blend entry by the blend amount.
				Vector4.mix(todColorFinal, todColors[indexTodBlend0], todColors[indexTodBlend1], tAmountBlend1);
				Vector4.mix(todSkyTopFinal, todSkyColorTop[indexTodBlend0], todSkyColorTop[indexTodBlend1], tAmountBlend1);
				Vector4.mix(todSkyBottomFinal, todSkyColorBottom[indexTodBlend0], todSkyColorBottom[indexTodBlend1], tAmountBlend1);
			}

			// Get the light height of the sun
			if(lightDisplayActive) {
				// -1 * -5 = 5, clamped to 1, so the glow is full throughout the display.
				lightGlowBrightness = -1.0f;
			} else {
				lightGlowBrightness = _tod.getSunPosition();
			}
			// Invert
			lightGlowBrightness *= -5.0f;
			// Clamp
			lightGlowBrightness = lightGlowBrightness > 1.0f ? 1.0f : lightGlowBrightness;
			
			todNeedsUpdate = false;
		}
	}

	public void setCountry(String country) {
		// The team name drives both the logo texture and the crowd colours used by the next
		// updateCrowdRTT.
		prefTeam = country;
		texCountryLogo = "stadiumlogo_" + prefTeam;
	}
	
	public void setShowShell(boolean showShell) {
		this.showShell = showShell;
	}

	public void setLightDisplayAllowed(boolean lightDisplayAllowed) {
		// The flag gates both the automatic and manual windows in update, so a running display
		// stops on the next update.
		this.lightDisplayAllowed  = lightDisplayAllowed;

		// Reset
		if(!this.lightDisplayAllowed) {
			// Disallowing also erases any manual window, so allowing again later does not resume
			// it.
			lastLightDisplayActivationTimeS = -LIGHT_DISPLAY_DURATION_S;
		}
	}

}
