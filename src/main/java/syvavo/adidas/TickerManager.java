/*
 * Drives a scrolling text ticker drawn on a 3D mesh. Twitter posts arrive through
 * onTwitterDataRetrieved, where links are cut out and line breaks become spaces, and then go to
 * the base class, which picks strings through the selection hooks below. Whenever the base task
 * reports new text, the listener stores it as pending under this object's lock. onUpdate then
 * draws that text into an offscreen framebuffer, and onRender draws the ticker mesh with a
 * scrolling shader that samples the framebuffer, or a fixed texture while the ticker is disabled.
 * reload reads the framebuffer's size, so onContextChanged must run before it.
 */
package syvavo.adidas;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import valrarix._syvavo.data.TwitterPost;
import valrarix._syvavo.datafeed.DataFeed;
import valrarix._syvavo.datafeed.TwitterDataFeedListener;
import valrarix._engine30.AppContext;
import valrarix._engine30.Camera;
import valrarix._engine30.FrameBuffer;
import valrarix._engine30.GL20;
import valrarix._engine20.RenderManager;
import valrarix._engine30.ShaderProgram;
import valrarix._engine20.TextRender;
import valrarix._engine30.Vector4;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TickerManager extends valrarix._syvavo.TickerManager implements TwitterDataFeedListener {
	private static final float TEXT_SCALE = 1.3f;	
	
	private static final int FEED_TWITTER_1 = 0;
	private static final int FEED_TWITTER_2 = 1;
	/**
	 * Feed IDs the base class polls for ticker text; only FEED_TWITTER_2 is added in the
	 * constructor.
	 */
	private final ArrayList<Integer> datafeedIDs = new ArrayList<Integer>();
	
	private List<String> defaultTickerText = new ArrayList<String>(); 
	
	/**
	 * Round-robin read positions into each feed's post list, advanced in
	 * selectStringFromDataFeedData and set back to 0 in checkDataFeedDataChanged.
	 */
	private int tickerTwitter1Index = 0;	//Twitter 1
	private int tickerTwitter2Index = 0;	//Twitter 2
	
	private Camera camTickerRTT = new Camera(0);
	private FrameBuffer tickerTextFB;	
	/**
	 * Horizontal texture scroll in the range [0, 1), passed to the scroll shader each frame.
	 */
	private float tickerOffsetX = 0.0f;
	/**
	 * Multiplier on the ticker tint; onUpdate lowers it just before a text change and onRender
	 * raises it back to 1.
	 */
	private float tickerBrightness = 1.0f;
	private Vector4 tickerTextAngles = new Vector4(-1.0f, 0.0f, 0.0f, 90.0f);
		
	private TextRender tickerTextRender = null;
	private float pref_ticker_speed = 0.035f;

	/**
	 * Text handed over by the ticker task listener; the listener writes these and updateTickerRTT
	 * reads them, both while holding this object's lock.
	 */
	private boolean pendingTickerTextUpdate = false;
	private String pendingTickerTextUpdateString = "";	
	
	/**
	 * Set once onContextChanged has built the shader programs and the framebuffer, so
	 * updateTickerRTT can build them itself if text arrives first.
	 */
	private boolean handledContext = false;	
	
	public TickerManager(DataFeed.DataFeedServiceListener dataFeedServiceListener) {
		super(dataFeedServiceListener);
		//Here we add the DataFeed IDs which ticker manager listens to 
		//and pulls data from
		datafeedIDs.add(FEED_TWITTER_2);
		
		// The callback may come from another thread, so it only records the text; the drawing
		// happens later in updateTickerRTT on the render side.
		setTickerTaskListener(new TickerTaskListener() {
			@Override
			public void onUpdateTickerText(String text) {
				synchronized (TickerManager.this) {
					pendingTickerTextUpdate = true;
					pendingTickerTextUpdateString = text;
				}
			}
		});		
	}

	@Override
	public void setTeam(String team) {
		String oldTeam = this.team;
		super.setTeam(team);		
		// Reloads the default messages only when the team really changes; TextUtils.equals also
		// treats two null names as equal.
		if (!TextUtils.equals(oldTeam, this.team)) {
			defaultTickerText = TeamInfo.getTickerDefaultList(this.team);
		}
	}
	
	/**
	 * Creates the text renderer only once, then resets the base ticker state and loads the mesh
	 * and texture shared by onRender and updateTickerRTT.
	 */
	public void reload(RenderManager rm) {		
		if (tickerTextRender == null) {
			tickerTextRender = new TextRender("default ticker message", "bigdots", 1024, AppContext.getContext());
			tickerTextRender.precache(rm);
			tickerTextRender.setColor(1.0f, 1.0f, 1.0f, 1.0f);
		}
				
		reset();
		
		//Text scale
		float bufferRatio = (float)tickerTextFB.getHeight() / (float)tickerTextFB.getWidth();		
		// The x scale is corrected for the framebuffer's shape: with 2048x32 the ratio is
		// 0.015625, so x = 1.3 * 0.015625 * 1.2 ≈ 0.0244, and z is -1.3.
		tickerTextRender.setScale(TEXT_SCALE * bufferRatio * 1.2f, 1 , -TEXT_SCALE);	
		
		//Resources we need
		rm.texManager.loadTextureFromPath("maracana_ticker");
		rm.meshManager.createMeshFromFile("maracana_ticker");		
	}
	
	public synchronized void onUpdate(RenderManager rm, float timeDelta_s) {
		super.onUpdate(timeDelta_s);
				
		float timeToNextTickerUpdate = getTimeToNextTickerUpdate();
		// Fades the ticker out during the last second before a text change: with 0.5 s left and a
		// 0.016 s frame, brightness becomes 0.484.
		if (timeToNextTickerUpdate < 1.0f)
			tickerBrightness = timeToNextTickerUpdate - timeDelta_s;
		
		updateTickerRTT(rm);		
	}
		
	public synchronized void onRender(RenderManager rm, float timeDelta_s) {
		tickerOffsetX += pref_ticker_speed * timeDelta_s;
		// Wraps the scroll offset into [0, 1); at 0.035 per second the strip goes all the way
		// round in about 28.6 seconds.
		tickerOffsetX = tickerOffsetX % 1.0f;
		
		// Brightens again by one unit per second after the fade, clamped at 1.
		if (tickerBrightness < 1.0f)
			tickerBrightness += timeDelta_s;
		if (tickerBrightness > 1.0f)
			tickerBrightness = 1.0f;
		
		rm.matModelIdentity();
		ShaderProgram prog = rm.shaderManager.getProgram("scrolltint");
		rm.bind(prog);
		prog.setSample(15, 0);
		prog.setUniform(32, tickerOffsetX, 0, 0);
		
		//Ticker Plane
		if (enabled) {
			// Enabled: tinted by the fade value and showing the rendered ticker text. Disabled:
			// full tint over the fixed ticker texture.
			prog.setUniform(42, tickerBrightness, tickerBrightness, tickerBrightness, 1.0f);
			tickerTextFB.bindColorTexture();
		}
		else {
			prog.setUniform(42, 1.0f, 1.0f, 1.0f, 1.0f);
			rm.texManager.bindTextureID("maracana_ticker");
		}
		
		rm.render(rm.meshManager.getMeshByName("maracana_ticker"));						
	}
		
	/**
	 * Builds every GL object the ticker needs; it must run again after the GL context is lost,
	 * because the framebuffer and programs belong to that context.
	 */
	public void onContextChanged(RenderManager rm) {
		rm.shaderManager.createProgram("scrolltint", "scroll_vs", "tint_ps");
		rm.shaderManager.createProgram("simple", "simple_vs", "simple_ps");		
		
		this.camTickerRTT.setIdentity();
		//GL_TEXTURE_2D, GL_RGBA
		this.tickerTextFB = new FrameBuffer(2048, 32, 3553, 6408);
		//GL_LINEAR, GL_REPEAT
		this.tickerTextFB.setColorTextureParams(9729, 10497);
		
		handledContext = true;
	}


	//Twitter Listener
	@Override
	public void onTwitterDataRetrieved(String team, List<TwitterPost> twitterPosts) {
		// Sends posts to the feed ID that matches the team name used for its subscription; posts
		// for any other name are dropped.
		if (TextUtils.equals(team, "adidasfootball")) {
			stripTickerStrings(twitterPosts);					
			onTickerDataReceived(FEED_TWITTER_1, twitterPosts);
		}
		else if (TextUtils.equals(team, "brazuca")) {
			stripTickerStrings(twitterPosts);					
			onTickerDataReceived(FEED_TWITTER_2, twitterPosts);
		}
	}
		
	@Override
	protected List<String> getDefaultTickerList() {
		return defaultTickerText;
	}
	
	@Override
	protected List<Integer> getTickerDataFeedIDs() {
		return datafeedIDs;
	}

	@Override
	protected int getFrequencyForDataFeedID(int datafeedID) {
		return 1;
	}

	/**
	 * Sets a feed's read position back to 0 if the post count changes, the first post's text
	 * changes, or the current position falls outside the new list. Example: old and new both hold
	 * 5 posts with the same first post and index 3, so index stays 3; if the new list holds only 3
	 * posts, index goes back to 0.
	 */
	@Override
	protected void checkDataFeedDataChanged(int datafeedID, List<String> dataFeedPosts, List<String> newDataFeedPosts) {
		boolean changed = false;
		
		for (String ticker : newDataFeedPosts) {
			Log.d("syvavo.adidas", "TWITTER [" + ticker + "]");
		}
		
		//Super lame approach to only check # of items
		changed = (dataFeedPosts.size() != newDataFeedPosts.size());
		
		if (dataFeedPosts.size() > 0 && newDataFeedPosts.size() > 0) {
			//...and the text of the first
			String firstExisting = dataFeedPosts.get(0);
			String firstNew = newDataFeedPosts.get(0);			
			changed = changed || !TextUtils.equals(firstExisting, firstNew);
		}
		
		//if it hasn't already changed, check if we're going to go over index
		if (datafeedID == FEED_TWITTER_1) {
			changed = changed || (tickerTwitter1Index >= newDataFeedPosts.size());			
		}
		if (datafeedID == FEED_TWITTER_2) {
			changed = changed || (tickerTwitter2Index >= newDataFeedPosts.size());			
		}		

		//Index resets
		if (changed) {
			if (datafeedID == FEED_TWITTER_1)
				tickerTwitter1Index = 0;
			else if (datafeedID == FEED_TWITTER_2)
				tickerTwitter2Index = 0;				
		}
	}

	/**
	 * Returns the post at the feed's position and moves on by one, wrapping round: with 3 posts
	 * and index 2 it returns post 2 and sets index to 0. The list must not be empty, because get()
	 * would throw.
	 */
	@Override
	protected String selectStringFromDataFeedData(int datafeedID, List<String> dataFeedPosts) {
		String ticker = "";
		
		if (datafeedID == FEED_TWITTER_1) {
			ticker = dataFeedPosts.get(tickerTwitter1Index); 
			tickerTwitter1Index = (tickerTwitter1Index + 1) % dataFeedPosts.size();
		}
		else if (datafeedID == FEED_TWITTER_2) {
			ticker = dataFeedPosts.get(tickerTwitter2Index); 
			tickerTwitter2Index = (tickerTwitter2Index + 1) % dataFeedPosts.size();
		}
				
		return ticker; 
	}
	
		
	/**
	 * Subscribes only when asked to and not yet subscribed, but unsubscribes whenever subscribe is
	 * false; other feed IDs go to the base class. The "team" value must match the names tested in
	 * onTwitterDataRetrieved.
	 */
	@Override
	protected void handleDataFeedSubscription(int datafeedID, boolean subscribe, boolean subscribed, String teamName) {
		if (datafeedID == FEED_TWITTER_1) {
			Bundle twitterParams = new Bundle();
			twitterParams.putString("team", "adidasfootball");
			
			if (subscribe) {
				if (!subscribed) {
					Log.d("syvavo.adidas", "Subscribe to Twitter (Adidas)!");
					subscribeDataFeed(3, twitterParams);
				}		
			}			
			else {
				Log.d("syvavo.adidas", "Unsubscribe from Twitter (Adidas)!");
				unsubscribeDataFeed(3, twitterParams);			
			}			
		}					
		else if (datafeedID == FEED_TWITTER_2) {
			Bundle twitterParams = new Bundle();
			twitterParams.putString("team", "brazuca");
			
			if (subscribe) {
				if (!subscribed) {
					Log.d("syvavo.adidas", "Subscribe to Twitter (Brazuca)!");
					subscribeDataFeed(3, twitterParams);
				}		
			}			
			else {
				Log.d("syvavo.adidas", "Unsubscribe from Twitter (Brazuca)!");
				unsubscribeDataFeed(3, twitterParams);			
			}				
		}
		else {
			super.handleDataFeedSubscription(datafeedID, subscribe, subscribed, teamName);
		}
	}
	
	//Update the render-to-texture ticker plane
	private void updateTickerRTT(RenderManager rm) {
		// Redraws only when new text is pending, so the offscreen texture stays as it is between
		// text changes.
		if (pendingTickerTextUpdate) {
			
			//Because this might be called 
			//before we get an OpenGL Context
			if (!handledContext)
				onContextChanged(rm);
			
			// The flag is cleared while the lock taken by onUpdate is still held, so text the
			// listener delivers during this draw is kept for the next frame.
			pendingTickerTextUpdate = false;
						
			Log.d("syvavo.adidas", "Update ticker text [" + pendingTickerTextUpdateString + "]");			
			tickerTextRender.setText(pendingTickerTextUpdateString);
									
			//RTT			
			rm.setCamera(camTickerRTT);							
			rm.matModelIdentity();
										
			//Bind (GL_COLOR_BUFFER_BIT)
			GL20.gl.glClearColor(0, 0, 0, 0);
			// Clears the framebuffer to transparent black, then draws the background plane with
			// the ticker texture before the text goes on top.
			rm.bindFrameBuffer(tickerTextFB, 16384, true);				
									
			//BG plane (GL_CULL_FACE off)
			GL20.gl.glDisable(2884);			
			ShaderProgram sp = rm.shaderManager.getProgram("simple");
			rm.bind(sp);				
			sp.setSample(15, 0);
			rm.texManager.bindTextureID("maracana_ticker");
			rm.render(rm.meshManager.getMeshByName("plane_rendertarget"));

			//Ticker text (GL_BLEND with GL_ONE, GL_ONE_MINUS_SRC_ALPHA)
			GL20.gl.glEnable(3042);
			GL20.gl.glBlendFunc(1, 771);

			// The first message starts at the left edge, -1. A short second message can start at x
			// = 0, the middle of the strip.
			float xStart = -1.0f;
			float xEnd = 0.0f;			
			float yStart = 0.8f;
			float zStart = 0.0f;			
			
			tickerTextRender.render(rm, xStart, yStart, zStart, tickerTextAngles, false);
			// If the first message is narrower than 0.85, the next message is loaded, and it is
			// drawn after the first only when it is also narrow. The renderer keeps that second
			// text even when it is not drawn.
			if (tickerTextRender.stringWidth() < 0.85f) {
				tickerTextRender.setText(getNextTickerText());
				if (tickerTextRender.stringWidth() < 0.85f) {
					tickerTextRender.render(rm, xEnd, yStart, zStart, tickerTextAngles, false);
				}
			}
						
			// Sets cull and blend back to their state outside this draw and rebinds the default
			// framebuffer, so the main scene draws as usual.
			GL20.gl.glEnable(2884);						
			GL20.gl.glDisable(3042);
			rm.bindFrameBuffer(null, 0, true);
		}
	}	
		
	private void stripTickerStrings(List<? extends TickerManager.TickerTextData> twitterPosts) {
		for (TickerTextData post : twitterPosts) {
			String text = post.getTextData();
			String result = "";
			boolean changed = false;
			
			final int nLen = text.length();
			
			
			for (int index = 0; index < nLen; index++) {
				if (index + 7 < nLen) {
					//http://
					if (TextUtils.equals("http://", 
					text.substring(index, index + 7).toLowerCase(Locale.ENGLISH))) {
						changed = true;					
						
						index += 7;
						while (index < nLen) {
							char c = text.charAt(index);
							if (Character.isWhitespace(c)) {
								break;
							} else {							
								index++;
							}
						}
						
						// Steps back one so the loop's index++ lands on the whitespace after the
						// link, and that character is kept.
						index--;						
						continue;
					} else {
						char c = text.charAt(index);
						
						if (c == '\n' || c == '\r') {							
							changed = true;
							
							result += " ";							
						} else {
							result += c;
						}
					}
				} else {
					char c = text.charAt(index);
					if (c == '\n' || c == '\r') {
						changed = true;
						
						result += " ";							
					} else {
						result += c;
					}
				}
			}
			
			if (changed) {				
				post.setTextData(result);
			}
		}						
	}	
}
