/*
 * Extends the shared billboard manager for a stadium scene with eight billboard slots, four per
 * side, adding double-tap actions, a randomly placed special billboard and per-state button
 * billboards. The state setters (wallpaper mode, launched from wallpaper, light display allowed
 * and active, team) rebuild the per-mode billboard data and call setupCustomBillboards, which
 * fills customBillboardLeft and customBillboardRight with buttons that start an activity, finish
 * the parent activity or toggle the renderer's light display. reload must create the meshes and
 * shader that onRender fetches by name. onRender draws the slots and stores each slot's projected
 * centre, and checkTouch tests later touches against those stored centres. The wrapped task
 * listener picks the current AdidasBillboardType and the special billboard's side on each
 * selection change, and keeps the button textures from being unloaded.
 */
package syvavo.adidas;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import syvavo.adidas.data.AdidasBillboard;
import syvavo.adidas.data.AdidasBillboard.AdidasBillboardType;

import valrarix._syvavo.GlobalRand;
import valrarix._syvavo.data.Billboard;
import valrarix._syvavo.datafeed.DataFeed;
import valrarix._engine30.GL20;
import valrarix._engine30.Mesh;
import valrarix._engine20.RenderManager;
import valrarix._engine30.ShaderProgram;
import valrarix._engine30.Vector4;

import java.util.ArrayList;

/**
 * Each side has four slots, drawn with the meshes whose names end in 1a to 1d (left) and 2a to 2d
 * (right). Left slot 4 and right slot 2 can be taken over by the custom button billboards.
 */
public class BillboardManager extends valrarix._syvavo.BillboardManager
{
	/*
	 * Constants
	 */
	private static final float TOUCH_RADIUS					= 0.3f;

	/**
	 * Passed with the goal billboards to setBillboardModeData as that mode's duration.
	 */
	private static final float GOAL_INDICATOR_DURATION		= 7.0f;
	/**
	 * Shared by the GMail, SMS and MissedCall mode data set in setTeam and in the light-display
	 * setters.
	 */
	private static final float MESSAGE_INDICATOR_DURATION	= 20.0f;

	/**
	 * Alias for the generic Custom1 mode, so every goal-mode call here registers the same mode.
	 */
	public static final Mode GOAL_MODE = Mode.Custom1;

	/**
	 * The billboard slot type holding the special billboard. When it is present,
	 * onBillboardSelectionChanged may show it on one side in place of the normal billboard.
	 */
	public static final Billboard.Type BILLBOARD_TYPE_WORLD_CUP = Billboard.Type.Special1;

	/*
	 * Members
	 */
	private final Vector4 billboardLeft1Center = new Vector4();
	/**
	 * Centres of the left slots, together with the slot-1 field above. onRender writes each one
	 * through storeTouchPos after drawing its mesh, and checkTouch reads them. A slot whose
	 * billboard was null keeps its previous value.
	 */
	private final Vector4 billboardLeft2Center = new Vector4();
	private final Vector4 billboardLeft3Center = new Vector4();
	private final Vector4 billboardLeft4Center = new Vector4();

	/**
	 * Right-side counterparts of the left centres, filled in the same way by onRender.
	 */
	private final Vector4 billboardRight1Center = new Vector4();
	private final Vector4 billboardRight2Center = new Vector4();
	private final Vector4 billboardRight3Center = new Vector4();
	private final Vector4 billboardRight4Center = new Vector4();

	/**
	 * Time of the last touch that hit each left slot, including slot 1 above. checkTouch compares
	 * a new hit against it to detect a double tap.
	 */
	private float billboardLeft1ClickTime = 0.0f;
	private float billboardLeft2ClickTime = 0.0f;
	private float billboardLeft3ClickTime = 0.0f;
	private float billboardLeft4ClickTime = 0.0f;

	/**
	 * Right-side counterparts of the left click times.
	 */
	private float billboardRight1ClickTime = 0.0f;
	private float billboardRight2ClickTime = 0.0f;
	private float billboardRight3ClickTime = 0.0f;
	private float billboardRight4ClickTime = 0.0f;

	/**
	 * Together with the light-display flags below, these three flags select the set of custom
	 * buttons built by setupCustomBillboards.
	 */
	private boolean isWallpaperMode = false;
	private boolean launchedFromWallpaper = false;
	private boolean lightDisplayAllowed = false;
	/**
	 * Also picks the shader colours for notification modes in onRender.
	 */
	private boolean lightDisplayActive = false;

	/**
	 * Only the launched-from-wallpaper button uses it; that button does nothing while it is null.
	 */
	private Activity parentActivity = null;
	/**
	 * Target of the light-display toggle buttons and source of the elapsed time passed to the
	 * started activity. Each listener checks it for null when clicked, so it may be set after the
	 * buttons are built.
	 */
	private IsolatedRenderer renderer = null;

	/**
	 * When non-null, these replace left slot 4 and right slot 2 in both drawing and touch
	 * handling, and their textures are kept loaded.
	 */
	private Billboard customBillboardLeft = null;
	private Billboard customBillboardRight = null;

	/**
	 * Chosen in onBillboardSelectionChanged; only recomputed while the mode is Normal.
	 */
	private AdidasBillboardType currentAdidasBillboardType = AdidasBillboardType.None;

	/**
	 * At most one of these is true after a selection change, because the second is always set to
	 * the negation of the first.
	 */
	private boolean useWorldCupBillboardLeft = false;
	private boolean useWorldCupBillboardRight = false;

	/*
	 * Methods
	 */
	public BillboardManager(DataFeed.DataFeedServiceListener dataFeedServiceListener, int billboardImagesFeedID)
	{
		// Sets the downloaded-billboard frequency and registers the default goal billboards for
		// GOAL_MODE. Message-mode data is only registered later, once setTeam sees a changed team.
		super(dataFeedServiceListener, billboardImagesFeedID);

		setDownloadedBillboardFrequency(2);
		setBillboardModeData(GOAL_MODE, GOAL_INDICATOR_DURATION, new Billboard("common", Billboard.Type.Left, Billboard.Class.Standard, "billboard_common_goal"), new Billboard("common", Billboard.Type.Right, Billboard.Class.Standard, "billboard_common_goal"));
	}

	/**
	 * Wraps a non-null listener so each selection change first recomputes the current
	 * AdidasBillboardType and the special billboard's side before passing the event on. Unload
	 * requests are filtered and the other callbacks are forwarded unchanged. A null listener is
	 * passed straight to the base class.
	 */
	@Override
	public synchronized void setBillboardTaskListener(final BillboardTaskListener listener)
	{
		if(listener == null)
		{
			super.setBillboardTaskListener(listener);
		}
		else
		{
			super.setBillboardTaskListener(new BillboardTaskListener()
			{
				@Override
				public void onAddDefaultBillboards()
				{
					listener.onAddDefaultBillboards();
				}

				@Override
				public void onBillboardSelectionChanged()
				{
					// The AdidasBillboardType choice is only refreshed in Normal mode; other modes
					// keep the last choice.
					if(getBillboardMode() == Mode.Normal)
					{
						ArrayList<AdidasBillboardType> adidasBillboardTypes = new ArrayList<AdidasBillboardType>();
						boolean foundMessi = false;

						// Scans every slot type. The first AdizeroF50Messi found ends the scan and
						// wins outright. Otherwise each non-None type is collected, so a type on
						// two slots is added twice and has more weight in the random pick below.
						// For example, types [A, A, B] give the list A, A, B.
						for(Billboard.Type billboardType : Billboard.Type.values())
						{
							Billboard billboard = getBillboard(billboardType);

							// Only AdidasBillboard instances carry a type; plain billboards are
							// skipped.
							if(billboard != null && billboard instanceof AdidasBillboard)
							{
								AdidasBillboardType adidasBillboardType = ((AdidasBillboard)billboard).getAdidasBillboardType();

								if(adidasBillboardType != AdidasBillboardType.None)
								{
									if(adidasBillboardType == AdidasBillboardType.AdizeroF50Messi)
									{
										foundMessi = true;

										break;
									}
									else
									{
										adidasBillboardTypes.add(adidasBillboardType);
									}
								}
							}

						}

						if(foundMessi)
						{
							currentAdidasBillboardType = AdidasBillboardType.AdizeroF50Messi;
						}
						else if(adidasBillboardTypes.size() > 0)
						{
							// Picks one collected entry at random with GlobalRand.intRange over
							// the list size. When nothing was collected, the else branch resets
							// the type to None.
							currentAdidasBillboardType = adidasBillboardTypes.get(GlobalRand.intRange(0, adidasBillboardTypes.size()));
						}
						else
						{
							currentAdidasBillboardType = AdidasBillboardType.None;
						}
					}

					// Reset on every selection change, whatever the mode, so the special billboard
					// only shows again if this roll places it.
					useWorldCupBillboardLeft = false;
					useWorldCupBillboardRight = false;

					// Shown only when the special slot holds a billboard and the random draw falls
					// below 0.75. The coin flip then puts it on exactly one side.
					if(getBillboard(BILLBOARD_TYPE_WORLD_CUP) != null && GlobalRand.floatRange(0.0f, 1.0f) < 0.75f)
					{
						useWorldCupBillboardLeft = GlobalRand.flipCoin();
						useWorldCupBillboardRight = !useWorldCupBillboardLeft;
					}

					// The wrapped listener is told only after the fields above are updated, so it
					// sees the new choice.
					listener.onBillboardSelectionChanged();
				}

				// Ignores unload requests for the texture of either custom button billboard,
				// because onRender keeps binding those textures for left slot 4 and right slot 2.
				// TextUtils.equals also treats two null names as equal.
				@Override
				public void unloadBillboardTexture(String textureName)
				{
					boolean ignoreUnload = false;

					if(customBillboardLeft != null && TextUtils.equals(textureName, customBillboardLeft.getFilename()))
					{
						ignoreUnload = true;
					}
					else if(customBillboardRight != null && TextUtils.equals(textureName, customBillboardRight.getFilename()))
					{
						ignoreUnload = true;
					}

					if(!ignoreUnload)
					{
						listener.unloadBillboardTexture(textureName);
					}
				}

				@Override
				public void loadBillboardTexture(String textureName)
				{
					listener.loadBillboardTexture(textureName);
				}
			});
		}
	}

	/**
	 * Rebuilds the three message-mode billboard sets only when the team actually changes. Setting
	 * the same team again leaves the registered data untouched.
	 */
	@Override
	public synchronized void setTeam(String team)
	{
		synchronized(this.team)
		{
			// Captured before the base call replaces this.team, so the two values can be compared
			// afterwards.
			String prevTeam = this.team;

			super.setTeam(team);

			if(!TextUtils.equals(prevTeam, this.team))
			{
				// Left and right use the team's billboard type; the bottom billboard gets an empty
				// type string.
				setBillboardModeData(Mode.GMail,		MESSAGE_INDICATOR_DURATION, createGMailBillboard(		TeamInfo.getGmailBillboardType(team), Billboard.Type.Left),		createGMailBillboard(		TeamInfo.getGmailBillboardType(team), Billboard.Type.Right),	createGMailBillboard(		"", Billboard.Type.Bottom));
				setBillboardModeData(Mode.SMS,			MESSAGE_INDICATOR_DURATION, createSMSBillboard(			TeamInfo.getSMSBillboardType(team), Billboard.Type.Left),		createSMSBillboard(			TeamInfo.getSMSBillboardType(team), Billboard.Type.Right),		createSMSBillboard(			"", Billboard.Type.Bottom));
				setBillboardModeData(Mode.MissedCall,	MESSAGE_INDICATOR_DURATION, createMissedCallBillboard(	TeamInfo.getMissedCallBillboardType(team), Billboard.Type.Left),	createMissedCallBillboard(	TeamInfo.getMissedCallBillboardType(team), Billboard.Type.Right),	createMissedCallBillboard(	"", Billboard.Type.Bottom));
			}
		}
	}

	/**
	 * The XOR is true only when the new value differs from the stored one, so the buttons are
	 * rebuilt on a real change and a repeated call does nothing.
	 */
	public void setIsWallpaperMode(boolean isWallpaperMode)
	{
		boolean isWallpaperModeSame = (this.isWallpaperMode ^ isWallpaperMode);

		this.isWallpaperMode = isWallpaperMode;

		if(isWallpaperModeSame)
		{
			setupCustomBillboards();
		}
	}

	/**
	 * Same change-only pattern as setIsWallpaperMode; the flag only matters when wallpaper mode is
	 * off.
	 */
	public void setLaunchedFromWallpaper(boolean launchedFromWallpaper)
	{
		boolean launchedFromWallpaperSame = (this.launchedFromWallpaper ^ launchedFromWallpaper);

		this.launchedFromWallpaper = launchedFromWallpaper;

		if(launchedFromWallpaperSame)
		{
			setupCustomBillboards();
		}
	}

	/**
	 * Acts only on a change. Turning the permission off also clears lightDisplayActive directly
	 * and restores the standard goal and team message billboards, the same data
	 * setLightDisplayActive(false) would register.
	 */
	public void setLightDisplayAllowed(boolean lightDisplayAllowed)
	{
		boolean lightDisplayAllowedSame = (this.lightDisplayAllowed ^ lightDisplayAllowed);

		this.lightDisplayAllowed = lightDisplayAllowed;

		if(lightDisplayAllowedSame)
		{
			if(!this.lightDisplayAllowed)
			{
				// Cleared here rather than through setLightDisplayActive, so the change check
				// there does not run. The mode data is reset explicitly in the lines below.
				lightDisplayActive = false;

				setBillboardModeData(GOAL_MODE,			GOAL_INDICATOR_DURATION,	new Billboard("common", Billboard.Type.Left, Billboard.Class.Standard, "billboard_common_goal"), new Billboard("common", Billboard.Type.Right, Billboard.Class.Standard, "billboard_common_goal"));

				setBillboardModeData(Mode.GMail,		MESSAGE_INDICATOR_DURATION, createGMailBillboard(TeamInfo.getGmailBillboardType(team), Billboard.Type.Left),		createGMailBillboard(TeamInfo.getGmailBillboardType(team), Billboard.Type.Right),	createGMailBillboard(		"", Billboard.Type.Bottom));
				setBillboardModeData(Mode.SMS,			MESSAGE_INDICATOR_DURATION, createSMSBillboard(TeamInfo.getSMSBillboardType(team), Billboard.Type.Left),		createSMSBillboard(TeamInfo.getSMSBillboardType(team), Billboard.Type.Right),		createSMSBillboard(			"", Billboard.Type.Bottom));
				setBillboardModeData(Mode.MissedCall,	MESSAGE_INDICATOR_DURATION, createMissedCallBillboard(TeamInfo.getMissedCallBillboardType(team), Billboard.Type.Left), createMissedCallBillboard(TeamInfo.getMissedCallBillboardType(team), Billboard.Type.Right),	createMissedCallBillboard(	"", Billboard.Type.Bottom));
			}

			// Runs after the flags are final, so the buttons are built for the new state.
			setupCustomBillboards();
		}
	}

	/**
	 * Acts only on a change. Activation swaps the goal billboards and all three message billboards
	 * for fixed battle-mode textures. Deactivation restores the standard goal and team-specific
	 * message billboards. Either way the custom buttons are then rebuilt.
	 */
	public void setLightDisplayActive(boolean lightDisplayActive)
	{
		boolean lightDisplayActiveSame = (this.lightDisplayActive ^ lightDisplayActive);

		this.lightDisplayActive = lightDisplayActive;

		if(lightDisplayActiveSame)
		{
			// While active, the message billboards ignore the team and use fixed common textures.
			if(this.lightDisplayActive)
			{
				setBillboardModeData(GOAL_MODE,			GOAL_INDICATOR_DURATION,	new Billboard("common", Billboard.Type.Left, Billboard.Class.Standard, "billboard_battlemode_goal"), new Billboard("common", Billboard.Type.Right, Billboard.Class.Standard, "billboard_battlemode_goal"));

				setBillboardModeData(Mode.GMail,		MESSAGE_INDICATOR_DURATION, createGMailBillboard("billboard_common_not_email", Billboard.Type.Left),	createGMailBillboard("billboard_common_not_email", Billboard.Type.Right),		createGMailBillboard(		"", Billboard.Type.Bottom));
				setBillboardModeData(Mode.SMS,			MESSAGE_INDICATOR_DURATION, createSMSBillboard("billboard_common_not_text", Billboard.Type.Left),		createSMSBillboard("billboard_common_not_text", Billboard.Type.Right),			createSMSBillboard(			"", Billboard.Type.Bottom));
				setBillboardModeData(Mode.MissedCall,	MESSAGE_INDICATOR_DURATION, createMissedCallBillboard("billboard_common_not_call", Billboard.Type.Left), createMissedCallBillboard("billboard_common_not_call", Billboard.Type.Right), createMissedCallBillboard(	"", Billboard.Type.Bottom));
			}
			else
			{
				setBillboardModeData(GOAL_MODE,			GOAL_INDICATOR_DURATION,	new Billboard("common", Billboard.Type.Left, Billboard.Class.Standard, "billboard_common_goal"), new Billboard("common", Billboard.Type.Right, Billboard.Class.Standard, "billboard_common_goal"));

				setBillboardModeData(Mode.GMail,		MESSAGE_INDICATOR_DURATION, createGMailBillboard(TeamInfo.getGmailBillboardType(team), Billboard.Type.Left),		createGMailBillboard(TeamInfo.getGmailBillboardType(team), Billboard.Type.Right),	createGMailBillboard(		"", Billboard.Type.Bottom));
				setBillboardModeData(Mode.SMS,			MESSAGE_INDICATOR_DURATION, createSMSBillboard(TeamInfo.getSMSBillboardType(team), Billboard.Type.Left),		createSMSBillboard(TeamInfo.getSMSBillboardType(team), Billboard.Type.Right),		createSMSBillboard(			"", Billboard.Type.Bottom));
				setBillboardModeData(Mode.MissedCall,	MESSAGE_INDICATOR_DURATION, createMissedCallBillboard(TeamInfo.getMissedCallBillboardType(team), Billboard.Type.Left), createMissedCallBillboard(TeamInfo.getMissedCallBillboardType(team), Billboard.Type.Right),	createMissedCallBillboard(	"", Billboard.Type.Bottom));
			}

			setupCustomBillboards();
		}
	}

	public void setParentActivity(Activity parentActivity)
	{
		this.parentActivity = parentActivity;
	}

	public void setRenderer(IsolatedRenderer renderer)
	{
		this.renderer = renderer;
	}

	/**
	 * Value chosen at the last Normal-mode selection change, or None until one happens.
	 */
	public AdidasBillboardType getCurrentAdidasBillboardType()
	{
		return currentAdidasBillboardType;
	}

	/**
	 * Tests the slots in order: left 1 to 4, then right 1 to 4. A hit records the touch time on
	 * that slot, and a hit within billboardDoubleTapS of the previous hit on the same slot clicks
	 * the slot's billboard and stops the search. A single tap leaves success false, so later slots
	 * are still tested and may record the same touch. If no slot clicked, the touch goes to the
	 * base class, whose result is ignored. For example, hits on left 1 at 10.0 s and 10.2 s click
	 * it when billboardDoubleTapS exceeds 0.2.
	 */
	@Override
	public synchronized boolean checkTouch(Context context, float touchX, float touchY, float curTimeS, float screenRatio)
	{
		boolean success = false;

		Billboard left;
		Billboard right;

		// Left 1
		if(checkTouch(TOUCH_RADIUS, touchX, touchY, billboardLeft1Center.x, billboardLeft1Center.y, screenRatio))
		{
			// The time is compared before being overwritten below, so the first tap only arms the
			// slot and the second tap fires.
			if((curTimeS - billboardLeft1ClickTime) < billboardDoubleTapS)
			{
				// Uses the same choice as onRender, so the billboard that is clicked is the one
				// shown on that side.
				if(useWorldCupBillboardLeft && getBillboardMode() == Mode.Normal)
				{
					left = getBillboard(BILLBOARD_TYPE_WORLD_CUP);
				}
				else
				{
					left = getBillboard(Billboard.Type.Left);
				}

				// Counts as handled even when there is no billboard to click, which still keeps
				// the base class from seeing the touch.
				success = true;

				if(left != null)
				{
					left.onClick(context);
				}
			}

			// Updated on every hit, double tap or not, so three quick taps give two clicks.
			billboardLeft1ClickTime = curTimeS;
		}

		// Left 2
		if(!success)
		{
			if(checkTouch(TOUCH_RADIUS, touchX, touchY, billboardLeft2Center.x, billboardLeft2Center.y, screenRatio))
			{
				if((curTimeS - billboardLeft2ClickTime) < billboardDoubleTapS)
				{
					if(useWorldCupBillboardLeft && getBillboardMode() == Mode.Normal)
					{
						left = getBillboard(BILLBOARD_TYPE_WORLD_CUP);
					}
					else
					{
						left = getBillboard(Billboard.Type.Left);
					}

					success = true;

					if(left != null)
					{
						left.onClick(context);
					}
				}

				billboardLeft2ClickTime = curTimeS;
			}
		}

		// Left 3
		if(!success)
		{
			if(checkTouch(TOUCH_RADIUS, touchX, touchY, billboardLeft3Center.x, billboardLeft3Center.y, screenRatio))
			{
				if((curTimeS - billboardLeft3ClickTime) < billboardDoubleTapS)
				{
					if(useWorldCupBillboardLeft && getBillboardMode() == Mode.Normal)
					{
						left = getBillboard(BILLBOARD_TYPE_WORLD_CUP);
					}
					else
					{
						left = getBillboard(Billboard.Type.Left);
					}

					success = true;

					if(left != null)
					{
						left.onClick(context);
					}
				}

				billboardLeft3ClickTime = curTimeS;
			}
		}

		// Left 4
		if(!success)
		{
			if(checkTouch(TOUCH_RADIUS, touchX, touchY, billboardLeft4Center.x, billboardLeft4Center.y, screenRatio))
			{
				if((curTimeS - billboardLeft4ClickTime) < billboardDoubleTapS)
				{
					if(useWorldCupBillboardLeft && getBillboardMode() == Mode.Normal)
					{
						left = getBillboard(BILLBOARD_TYPE_WORLD_CUP);
					}
					else
					{
						left = getBillboard(Billboard.Type.Left);
					}

					success = true;

					// Slot 4 on the left is where onRender draws the custom button, so the button
					// takes the click in place of the normal billboard.
					if(customBillboardLeft != null)
					{
						customBillboardLeft.onClick(context);
					}
					else if(left != null)
					{
						left.onClick(context);
					}
				}

				billboardLeft4ClickTime = curTimeS;
			}
		}

		// Right 1
		if(!success)
		{
			if(checkTouch(TOUCH_RADIUS, touchX, touchY, billboardRight1Center.x, billboardRight1Center.y, screenRatio))
			{
				if((curTimeS - billboardRight1ClickTime) < billboardDoubleTapS)
				{
					if(useWorldCupBillboardRight && getBillboardMode() == Mode.Normal)
					{
						right = getBillboard(BILLBOARD_TYPE_WORLD_CUP);
					}
					else
					{
						right = getBillboard(Billboard.Type.Right);
					}

					success = true;

					if(right != null)
					{
						right.onClick(context);
					}
				}

				billboardRight1ClickTime = curTimeS;
			}
		}

		// Right 2
		if(!success)
		{
			if(checkTouch(TOUCH_RADIUS, touchX, touchY, billboardRight2Center.x, billboardRight2Center.y, screenRatio))
			{
				if((curTimeS - billboardRight2ClickTime) < billboardDoubleTapS)
				{
					if(useWorldCupBillboardRight && getBillboardMode() == Mode.Normal)
					{
						right = getBillboard(BILLBOARD_TYPE_WORLD_CUP);
					}
					else
					{
						right = getBillboard(Billboard.Type.Right);
					}

					success = true;

					// Right slot 2 shows the custom button in onRender, so it gets the click here
					// in the same way.
					if(customBillboardRight != null)
					{
						customBillboardRight.onClick(context);
					}
					else if(right != null)
					{
						right.onClick(context);
					}
				}

				billboardRight2ClickTime = curTimeS;
			}
		}

		// Right 3
		if(!success)
		{
			if(checkTouch(TOUCH_RADIUS, touchX, touchY, billboardRight3Center.x, billboardRight3Center.y, screenRatio))
			{
				if((curTimeS - billboardRight3ClickTime) < billboardDoubleTapS)
				{
					if(useWorldCupBillboardRight && getBillboardMode() == Mode.Normal)
					{
						right = getBillboard(BILLBOARD_TYPE_WORLD_CUP);
					}
					else
					{
						right = getBillboard(Billboard.Type.Right);
					}

					success = true;

					if(right != null)
					{
						right.onClick(context);
					}
				}

				billboardRight3ClickTime = curTimeS;
			}
		}

		// Right 4
		if(!success)
		{
			if(checkTouch(TOUCH_RADIUS, touchX, touchY, billboardRight4Center.x, billboardRight4Center.y, screenRatio))
			{
				if((curTimeS - billboardRight4ClickTime) < billboardDoubleTapS)
				{
					if(useWorldCupBillboardRight && getBillboardMode() == Mode.Normal)
					{
						right = getBillboard(BILLBOARD_TYPE_WORLD_CUP);
					}
					else
					{
						right = getBillboard(Billboard.Type.Right);
					}

					success = true;

					if(right != null)
					{
						right.onClick(context);
					}
				}

				billboardRight4ClickTime = curTimeS;
			}
		}

		// The base handler only runs when none of the eight slots produced a click.
		if(!success)
		{
			super.checkTouch(context, touchX, touchY, curTimeS, screenRatio);
		}

		return success;
	}

	/**
	 * Creates the eight slot meshes and the notification shader that onRender looks up by name. It
	 * has to run before onRender draws.
	 */
	public void reload(RenderManager rm)
	{
		rm.meshManager.createMeshFromFile("maracana_billboard1a");
		rm.meshManager.createMeshFromFile("maracana_billboard1b");
		rm.meshManager.createMeshFromFile("maracana_billboard1c");
		rm.meshManager.createMeshFromFile("maracana_billboard1d");

		rm.meshManager.createMeshFromFile("maracana_billboard2a");
		rm.meshManager.createMeshFromFile("maracana_billboard2b");
		rm.meshManager.createMeshFromFile("maracana_billboard2c");
		rm.meshManager.createMeshFromFile("maracana_billboard2d");

		rm.shaderManager.createProgram("billboard_notification",	"simple_vs", 	"crowd_guy_ps");
	}

	/**
	 * Draws left slot 4 and right slot 2 first, each with its own shader choice because a custom
	 * button may replace it, then binds one shader for the remaining six slots. After each mesh is
	 * drawn, its tag_centroid is projected to the screen and stored for checkTouch, so touch
	 * testing uses the positions from the latest frame.
	 */
	public void onRender(RenderManager rm)
	{
		Billboard left;
		Billboard right;

		// The special billboard replaces a side only in Normal mode; goal and message modes always
		// show the regular left and right billboards.
		if(useWorldCupBillboardLeft && getBillboardMode() == Mode.Normal)
		{
			left = getBillboard(BILLBOARD_TYPE_WORLD_CUP);
		}
		else
		{
			left = getBillboard(Billboard.Type.Left);
		}

		if(useWorldCupBillboardRight && getBillboardMode() == Mode.Normal)
		{
			right = getBillboard(BILLBOARD_TYPE_WORLD_CUP);
		}
		else
		{
			right = getBillboard(Billboard.Type.Right);
		}

		ShaderProgram prog;
		Mesh m;

		// Resets the model matrix so the mesh tag positions are projected with the current view
		// alone.
		rm.matModelIdentity();

		// Blending stays off for every slot in this method.
		GL20.gl.glDisable(GL20.GL_BLEND);

		// Left Billboard 4
		Billboard left4 = left;

		// Custom buttons always use the simple shader, even in a notification mode, so only normal
		// billboards get the notification colours.
		if(customBillboardLeft != null)
		{
			prog = rm.shaderManager.getProgram("simple");
			rm.bind(prog);

			left4 = customBillboardLeft;
		}
		else if(getBillboardMode() == Mode.GMail || getBillboardMode() == Mode.SMS || getBillboardMode() == Mode.MissedCall)
		{
			prog = rm.shaderManager.getProgram("billboard_notification");
			rm.bind(prog);

			// In notification modes, the four colour uniforms come from fixed values while the
			// light display is active, and otherwise from the team's four notification colours.
			if(lightDisplayActive)
			{
				prog.setUniform(42, 0.81f, 0.35f, 0.08f, 1.0f);
				prog.setUniform(43, 0.0f, 	0.0f, 	0.0f, 	1.0f);
				prog.setUniform(44, 1.0f, 	1.0f, 	1.0f, 	1.0f);
				prog.setUniform(45, 1.0f, 	1.0f, 	1.0f, 	1.0f);
			}
			else
			{
				// Held on the team string so the four team colour lookups read the team that is
				// being locked.
				synchronized(team)
				{
					prog.setUniform(42, TeamInfo.notificationColor0.get(team));
					prog.setUniform(43, TeamInfo.notificationColor1.get(team));
					prog.setUniform(44, TeamInfo.notificationColor2.get(team));
					prog.setUniform(45, TeamInfo.notificationColor3.get(team));
				}
			}
		}
		else
		{
			prog = rm.shaderManager.getProgram("simple");
			rm.bind(prog);
		}

		if(left4 != null)
		{
			m = rm.meshManager.getMeshByName("maracana_billboard1d");

			rm.texManager.bindTextureID(left4.getFilename());
			rm.render(m);

			m.getTag("tag_centroid").getPosition(billboardLeft4Center, 0);

			storeTouchPos(rm, billboardLeft4Center, billboardLeft4Center);
		}

		// Right Billboard 2
		Billboard right2 = right;

		if(customBillboardRight != null)
		{
			prog = rm.shaderManager.getProgram("simple");
			rm.bind(prog);

			right2 = customBillboardRight;
		}
		else if(getBillboardMode() == Mode.GMail || getBillboardMode() == Mode.SMS || getBillboardMode() == Mode.MissedCall)
		{
			prog = rm.shaderManager.getProgram("billboard_notification");
			rm.bind(prog);

			if(lightDisplayActive)
			{
				prog.setUniform(42, 0.81f, 0.35f, 0.08f, 1.0f);
				prog.setUniform(43, 0.0f, 	0.0f, 	0.0f, 	1.0f);
				prog.setUniform(44, 1.0f, 	1.0f, 	1.0f, 	1.0f);
				prog.setUniform(45, 1.0f, 	1.0f, 	1.0f, 	1.0f);
			}
			else
			{
				synchronized(team)
				{
					prog.setUniform(42, TeamInfo.notificationColor0.get(team));
					prog.setUniform(43, TeamInfo.notificationColor1.get(team));
					prog.setUniform(44, TeamInfo.notificationColor2.get(team));
					prog.setUniform(45, TeamInfo.notificationColor3.get(team));
				}
			}
		}
		else
		{
			prog = rm.shaderManager.getProgram("simple");
			rm.bind(prog);
		}

		if(right2 != null)
		{
			m = rm.meshManager.getMeshByName("maracana_billboard2b");

			rm.texManager.bindTextureID(right2.getFilename());
			rm.render(m);

			m.getTag("tag_centroid").getPosition(billboardRight2Center, 0);

			storeTouchPos(rm, billboardRight2Center, billboardRight2Center);
		}

		// One shader is bound for the remaining six slots, chosen by mode alone because custom
		// buttons never occupy these slots.
		if(getBillboardMode() == Mode.GMail || getBillboardMode() == Mode.SMS || getBillboardMode() == Mode.MissedCall)
		{
			prog = rm.shaderManager.getProgram("billboard_notification");
			rm.bind(prog);

			if(lightDisplayActive)
			{
				prog.setUniform(42, 0.81f, 0.35f, 0.08f, 1.0f);
				prog.setUniform(43, 0.0f, 	0.0f, 	0.0f, 	1.0f);
				prog.setUniform(44, 1.0f, 	1.0f, 	1.0f, 	1.0f);
				prog.setUniform(45, 1.0f, 	1.0f, 	1.0f, 	1.0f);
			}
			else
			{
				synchronized(team)
				{
					prog.setUniform(42, TeamInfo.notificationColor0.get(team));
					prog.setUniform(43, TeamInfo.notificationColor1.get(team));
					prog.setUniform(44, TeamInfo.notificationColor2.get(team));
					prog.setUniform(45, TeamInfo.notificationColor3.get(team));
				}
			}
		}
		else
		{
			prog = rm.shaderManager.getProgram("simple");
			rm.bind(prog);
		}

		// Sets on whichever program was bound just above.
		prog.setSample(15, 0);

		// The three remaining left slots share one texture, so when left is null none of them is
		// drawn and their centres keep their last values.
		if(left != null)
		{
			// Left Billboard 1
			m = rm.meshManager.getMeshByName("maracana_billboard1a");

			rm.texManager.bindTextureID(left.getFilename());
			rm.render(m);

			m.getTag("tag_centroid").getPosition(billboardLeft1Center, 0);

			storeTouchPos(rm, billboardLeft1Center, billboardLeft1Center);

			// Left Billboard 2
			m = rm.meshManager.getMeshByName("maracana_billboard1b");

			rm.texManager.bindTextureID(left.getFilename());
			rm.render(m);

			m.getTag("tag_centroid").getPosition(billboardLeft2Center, 0);

			storeTouchPos(rm, billboardLeft2Center, billboardLeft2Center);

			// Left Billboard 3
			m = rm.meshManager.getMeshByName("maracana_billboard1c");

			rm.texManager.bindTextureID(left.getFilename());
			rm.render(m);

			m.getTag("tag_centroid").getPosition(billboardLeft3Center, 0);

			storeTouchPos(rm, billboardLeft3Center, billboardLeft3Center);
		}

		// Right slots 1, 3 and 4 share the right billboard's texture; slot 2 was drawn earlier.
		if(right != null)
		{
			// Right Billboard 1
			m = rm.meshManager.getMeshByName("maracana_billboard2a");

			rm.texManager.bindTextureID(right.getFilename());
			rm.render(m);

			m.getTag("tag_centroid").getPosition(billboardRight1Center, 0);

			storeTouchPos(rm, billboardRight1Center, billboardRight1Center);

			// Right Billboard 3
			m = rm.meshManager.getMeshByName("maracana_billboard2c");

			rm.texManager.bindTextureID(right.getFilename());
			rm.render(m);

			m.getTag("tag_centroid").getPosition(billboardRight3Center, 0);

			storeTouchPos(rm, billboardRight3Center, billboardRight3Center);

			// Right Billboard 4
			m = rm.meshManager.getMeshByName("maracana_billboard2d");

			rm.texManager.bindTextureID(right.getFilename());
			rm.render(m);

			m.getTag("tag_centroid").getPosition(billboardRight4Center, 0);

			storeTouchPos(rm, billboardRight4Center, billboardRight4Center);
		}
	}

	/**
	 * Projects a point through the render manager's current transform and divides by the w
	 * component stored in a. For example, (2, 4, 6, 2) becomes (1, 2, 3, 1). When w is zero or
	 * negative, no divide is done and the point is set to -999 in every axis, far from the point
	 * being tested.
	 */
	private void storeTouchPos(RenderManager rm, Vector4 dest, Vector4 src)
	{
		rm.transformVec4(dest, src);

		if(dest.a > 0.0f)
		{
			dest.divide(dest.a);
		}
		else
		{
			dest.set(-999, -999, -999, 1);
		}
	}

	/**
	 * Builds the two custom buttons from the current flags. In wallpaper mode, the right button
	 * starts StadiumActivity. When launched from the wallpaper, a button finishes the parent
	 * activity. Otherwise both buttons toggle the light display, or are cleared when it is not
	 * allowed. Within each context, an active display gives an exit button and an allowed one
	 * gives a launch button.
	 */
	private void setupCustomBillboards()
	{
		if(isWallpaperMode)
		{
			// Adds FLAG_ACTIVITY_NEW_TASK because the context may not be an activity. It passes
			// the launch flag and, when a renderer is set, the elapsed light-display time.
			final Billboard.BillboardClickListener brazucaModeListener = new Billboard.BillboardClickListener() {

				@Override
				public boolean onClick(Context context, Billboard billboard)
				{
					Intent intent = new Intent(context, StadiumActivity.class);

					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("launched_from_wallpaper", true);

					if(renderer != null)
					{
						intent.putExtra("time_since_light_display_start", renderer.getTimeSinceLightDisplayStarted());
					}

					context.startActivity(intent);

					return true;
				}
			};

			// Here the active state is checked before the allowed one, so an active display gets
			// the exit button even when display is not allowed.
			if(lightDisplayActive)
			{
				final Billboard.BillboardClickListener battleModeListener = new Billboard.BillboardClickListener() {

					@Override
					public boolean onClick(Context context, Billboard billboard)
					{
						if(renderer != null)
						{
							renderer.deactivateLightDisplay();
						}

						return true;
					}
				};

				customBillboardLeft		= new Billboard("common", Billboard.Type.Left, 		Billboard.Class.Standard, "billboard_battlemode_exit", 			battleModeListener);
				customBillboardRight	= new Billboard("common", Billboard.Type.Right, 	Billboard.Class.Standard, "billboard_battlemode_brazucamode", 	brazucaModeListener);
			}
			else if(lightDisplayAllowed)
			{
				final Billboard.BillboardClickListener battleModeListener = new Billboard.BillboardClickListener() {

					@Override
					public boolean onClick(Context context, Billboard billboard)
					{
						if(renderer != null)
						{
							renderer.activateLightDisplay();
						}

						return true;
					}
				};

				customBillboardLeft		= new Billboard("common", Billboard.Type.Left, 		Billboard.Class.Standard, "billboard_battlemode_launch", 		battleModeListener);
				customBillboardRight	= new Billboard("common", Billboard.Type.Right, 	Billboard.Class.Standard, "billboard_common_brazucamode", 		brazucaModeListener);
			}
			else
			{
				// With no light display, both sides get the same button and listener.
				customBillboardLeft		= new Billboard("common", Billboard.Type.Left, 		Billboard.Class.Standard, "billboard_common_brazucamode", 		brazucaModeListener);
				customBillboardRight	= new Billboard("common", Billboard.Type.Right, 	Billboard.Class.Standard, "billboard_common_brazucamode", 		brazucaModeListener);
			}
		}
		else if(launchedFromWallpaper)
		{
			// Posts finish to the parent activity's main looper, so it runs on that thread
			// whatever thread delivers the click.
			final Billboard.BillboardClickListener listener = new Billboard.BillboardClickListener() {

				@Override
				public boolean onClick(Context context, Billboard billboard)
				{
					if(parentActivity != null)
					{
						Handler handler = new Handler(parentActivity.getMainLooper());

						handler.post(new Runnable() {

							@Override
							public void run()
							{
								parentActivity.finish();
							}
						});
					}

					return true;
				}
			};

			if(lightDisplayActive)
			{
				final Billboard.BillboardClickListener battleModeListener = new Billboard.BillboardClickListener() {

					@Override
					public boolean onClick(Context context, Billboard billboard)
					{
						if(renderer != null)
						{
							renderer.deactivateLightDisplay();
						}

						return true;
					}
				};

				customBillboardLeft		= new Billboard("common", Billboard.Type.Left, 		Billboard.Class.Standard, "billboard_battlemode_exit", 				battleModeListener);
				customBillboardRight	= new Billboard("common", Billboard.Type.Right, 	Billboard.Class.Standard, "billboard_battlemode_exitbrazucamode", 	listener);
			}
			else if(lightDisplayAllowed)
			{
				final Billboard.BillboardClickListener battleModeListener = new Billboard.BillboardClickListener() {

					@Override
					public boolean onClick(Context context, Billboard billboard)
					{
						if(renderer != null)
						{
							renderer.activateLightDisplay();
						}

						return true;
					}
				};

				customBillboardLeft		= new Billboard("common", Billboard.Type.Left, 		Billboard.Class.Standard, "billboard_battlemode_launch", 			battleModeListener);
				customBillboardRight	= new Billboard("common", Billboard.Type.Right, 	Billboard.Class.Standard, "billboard_common_exitbrazucamode", 		listener);
			}
			else
			{
				customBillboardLeft		= new Billboard("common", Billboard.Type.Left, 		Billboard.Class.Standard, "billboard_common_exitbrazucamode", 		listener);
				customBillboardRight	= new Billboard("common", Billboard.Type.Right, 	Billboard.Class.Standard, "billboard_common_exitbrazucamode", 		listener);
			}
		}
		else
		{
			// Outside both wallpaper contexts, the active flag is only considered when display is
			// allowed.
			if(lightDisplayAllowed)
			{
				if(lightDisplayActive)
				{
					final Billboard.BillboardClickListener battleModeListener = new Billboard.BillboardClickListener() {

						@Override
						public boolean onClick(Context context, Billboard billboard)
						{
							if(renderer != null)
							{
								renderer.deactivateLightDisplay();
							}

							return true;
						}
					};

					customBillboardLeft		= new Billboard("common", Billboard.Type.Left, 		Billboard.Class.Standard, "billboard_battlemode_exit", 				battleModeListener);
					customBillboardRight	= new Billboard("common", Billboard.Type.Right, 	Billboard.Class.Standard, "billboard_battlemode_exit", 				battleModeListener);
				}
				else
				{
					final Billboard.BillboardClickListener battleModeListener = new Billboard.BillboardClickListener() {

						@Override
						public boolean onClick(Context context, Billboard billboard)
						{
							if(renderer != null)
							{
								renderer.activateLightDisplay();
							}

							return true;
						}
					};

					customBillboardLeft		= new Billboard("common", Billboard.Type.Left, 		Billboard.Class.Standard, "billboard_battlemode_launch", 			battleModeListener);
					customBillboardRight	= new Billboard("common", Billboard.Type.Right, 	Billboard.Class.Standard, "billboard_battlemode_launch", 			battleModeListener);
				}
			}
			else
			{
				// With no buttons, left slot 4 and right slot 2 show the regular billboards again,
				// and their textures can be unloaded normally.
				customBillboardLeft		= null;
				customBillboardRight	= null;
			}
		}
	}
}
