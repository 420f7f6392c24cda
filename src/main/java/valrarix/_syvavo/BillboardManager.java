package valrarix._syvavo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.CallLog;
import android.text.TextUtils;

import valrarix._syvavo.data.Billboard;
import valrarix._syvavo.datafeed.BillboardImageDataFeedListener;
import valrarix._syvavo.datafeed.DataFeed;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;

/**
 * Keeps the billboards of a scene and picks the one each billboard type shows: among the billboards
 * of the active classes, downloaded ones (class None, from the billboard images feed) weighted by
 * the downloaded billboard frequency, again every BILLBOARD_CHANGE_S seconds. In a mode other than
 * Normal the mode's billboards stand in. Subscribes the feed for its team while data requests are
 * allowed and enabled, as the ticker does. The task listener loads and unloads the textures of what
 * is shown and hears of each new selection; onUpdate makes the selection on the render thread.
 */
public abstract class BillboardManager implements BillboardImageDataFeedListener
{
	public enum Mode
	{
		Normal,
		GMail,
		SMS,
		MissedCall,
		Custom1,
		Custom2,
		Custom3
	}

	public interface BillboardTaskListener
	{
		void onAddDefaultBillboards();
		void onBillboardSelectionChanged();
		void loadBillboardTexture(String textureName);
		void unloadBillboardTexture(String textureName);
	}

	private static final float BILLBOARD_CHANGE_S = 15.0f;

	/** Two taps on a billboard within this many seconds make a double tap. */
	protected float billboardDoubleTapS = 0.5f;
	/** Never null: subclasses synchronize on it. */
	protected String team = "common";

	private final DataFeed.DataFeedServiceListener dataFeedServiceListener;
	private final int billboardImagesFeedID;
	private final ArrayList<Billboard> billboards = new ArrayList<Billboard>();
	private final EnumSet<Billboard.Class> activeClasses = EnumSet.allOf(Billboard.Class.class);
	private final EnumMap<Billboard.Type, Billboard> selection = new EnumMap<Billboard.Type, Billboard>(Billboard.Type.class);
	private final EnumMap<Mode, Billboard[]> modeBillboards = new EnumMap<Mode, Billboard[]>(Mode.class);
	private final float[] modeDurations = new float[Mode.values().length];
	private final HashSet<String> loadedTextures = new HashSet<String>();
	private BillboardTaskListener billboardTaskListener = null;
	private Mode mode = Mode.Normal;
	private int downloadedBillboardFrequency = 1;
	private boolean allowDataRequests = false;
	private boolean dataEnabled = false;
	private String subscribedTeam = null;
	private boolean defaultsAdded = false;
	private boolean selectionNeeded = true;
	private float timeToNextChange = 0f;
	private float modeTimeLeft = 0f;

	public BillboardManager(DataFeed.DataFeedServiceListener dataFeedServiceListener, int billboardImagesFeedID)
	{
		this.dataFeedServiceListener = dataFeedServiceListener;
		this.billboardImagesFeedID = billboardImagesFeedID;
		// Paired with the unregister in onDestroy.
		DataFeed.registerDataFeedListener(this);
	}

	public synchronized void setBillboardTaskListener(BillboardTaskListener listener)
	{
		billboardTaskListener = listener;
		defaultsAdded = false;
	}

	public synchronized void setTeam(String team)
	{
		this.team = team;
		handleSubscription();
	}

	/** How many times a downloaded billboard counts against one of the others when picking. */
	public synchronized void setDownloadedBillboardFrequency(int frequency)
	{
		downloadedBillboardFrequency = frequency;
	}

	/** The billboards a mode shows, and for how many seconds it lasts. */
	public synchronized void setBillboardModeData(Mode mode, float durationS, Billboard... billboards)
	{
		modeBillboards.put(mode, billboards);
		modeDurations[mode.ordinal()] = durationS;
		selectionNeeded = true;
	}

	/** The mode's billboards show for its duration; then Normal again. */
	public synchronized void setBillboardMode(Mode mode)
	{
		this.mode = mode;
		modeTimeLeft = modeDurations[mode.ordinal()];
		selectionNeeded = true;
	}

	public synchronized Mode getBillboardMode()
	{
		return mode;
	}

	/** The billboard that the type shows now, or null. */
	public synchronized Billboard getBillboard(Billboard.Type type)
	{
		if (mode != Mode.Normal && modeBillboards.get(mode) != null)
		{
			for (Billboard billboard : modeBillboards.get(mode))
			{
				if (billboard != null && billboard.getBillboardType() == type)
				{
					return billboard;
				}
			}
		}
		return selection.get(type);
	}

	public synchronized void setAllowDataRequests(boolean allow)
	{
		allowDataRequests = allow;
		handleSubscription();
	}

	public synchronized void setDataEnabled(boolean enabled)
	{
		dataEnabled = enabled;
		handleSubscription();
	}

	public synchronized void addBillboards(List<Billboard> newBillboards)
	{
		if (newBillboards != null)
		{
			billboards.addAll(newBillboards);
			selectionNeeded = true;
		}
	}

	public synchronized void clearBillboards(Billboard.Class billboardClass)
	{
		for (int i = billboards.size() - 1; i >= 0; i--)
		{
			if (billboards.get(i).getBillboardClass() == billboardClass)
			{
				billboards.remove(i);
			}
		}
		selectionNeeded = true;
	}

	public synchronized void setBillboardClassActive(Billboard.Class billboardClass, boolean active)
	{
		if (active)
		{
			activeClasses.add(billboardClass);
		}
		else
		{
			activeClasses.remove(billboardClass);
		}
		selectionNeeded = true;
	}

	/**
	 * Picks again, and has every texture shown loaded anew (as after the GL context was lost); the
	 * task listener adds its default billboards again with the next update.
	 */
	public synchronized void reloadBillboards()
	{
		loadedTextures.clear();
		defaultsAdded = false;
		selectBillboards();
	}

	public synchronized void onUpdate(float timeDeltaS)
	{
		if (!defaultsAdded && billboardTaskListener != null)
		{
			defaultsAdded = true;
			billboardTaskListener.onAddDefaultBillboards();
		}
		modeTimeLeft -= timeDeltaS;
		if (mode != Mode.Normal && modeTimeLeft <= 0f)
		{
			setBillboardMode(Mode.Normal);
		}
		timeToNextChange -= timeDeltaS;
		if (selectionNeeded || timeToNextChange <= 0f)
		{
			selectBillboards();
		}
	}

	/**
	 * The base has no hotspots of its own: subclasses test theirs first.
	 */
	public synchronized boolean checkTouch(Context context, float touchX, float touchY, float curTimeS, float screenRatio)
	{
		return false;
	}

	/**
	 * Whether the touch (normalized screen coordinates, -1 to 1 each way) is within radius of the
	 * centre, measured in screen heights so that the area is round on a screen of that ratio
	 * (width / height).
	 */
	protected boolean checkTouch(float radius, float touchX, float touchY, float centerX, float centerY, float screenRatio)
	{
		float dx = (touchX - centerX) * screenRatio;
		float dy = touchY - centerY;
		return dx * dx + dy * dy < radius * radius;
	}

	/** A billboard with the texture that opens the mail app when clicked. */
	public Billboard createGMailBillboard(String texture, Billboard.Type type)
	{
		return new Billboard(team, type, Billboard.Class.Custom, texture, new Billboard.BillboardClickListener()
		{
			@Override
			public boolean onClick(Context context, Billboard billboard)
			{
				GMailCheckTask.launchGMailActivity(context);
				return true;
			}
		});
	}

	/** A billboard with the texture that opens the messaging app when clicked. */
	public Billboard createSMSBillboard(String texture, Billboard.Type type)
	{
		return new Billboard(team, type, Billboard.Class.Custom, texture, new Billboard.BillboardClickListener()
		{
			@Override
			public boolean onClick(Context context, Billboard billboard)
			{
				SMSCheckTask.launchSMSActivity(context);
				return true;
			}
		});
	}

	/** A billboard with the texture that opens the call log when clicked. */
	public Billboard createMissedCallBillboard(String texture, Billboard.Type type)
	{
		return new Billboard(team, type, Billboard.Class.Custom, texture, new Billboard.BillboardClickListener()
		{
			@Override
			public boolean onClick(Context context, Billboard billboard)
			{
				context.startActivity(new Intent(Intent.ACTION_VIEW, CallLog.Calls.CONTENT_URI).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				return true;
			}
		});
	}

	public synchronized void onDestroy()
	{
		dataEnabled = false;
		handleSubscription();
		DataFeed.unregisterDataFeedListener(this);
	}

	/**
	 * The team's downloaded billboards replace those it had.
	 */
	@Override
	public synchronized void onBillboardImageDataRetrieved(String team, List<Billboard> downloaded)
	{
		if (downloaded != null && TextUtils.equals(team, this.team))
		{
			clearBillboards(Billboard.Class.None);
			addBillboards(downloaded);
		}
	}

	@Override
	public void onSubscriptionSuccess(int feedID, Bundle bundle) {}

	@Override
	public void onSubscriptionFailure(int feedID, Bundle bundle) {}

	@Override
	public void onUnsubscriptionSuccess(int feedID, Bundle bundle) {}

	@Override
	public void onUnsubscriptionFailure(int feedID, Bundle bundle) {}

	/**
	 * Subscribed to the team's billboard images while requests are allowed and enabled; a new
	 * team's subscription replaces the old one.
	 */
	private void handleSubscription()
	{
		if (!allowDataRequests && subscribedTeam == null)
		{
			return;
		}
		String wanted = (allowDataRequests && dataEnabled) ? team : null;
		if (!TextUtils.equals(wanted, subscribedTeam))
		{
			if (subscribedTeam != null)
			{
				DataFeed.unsubscribeFeed(dataFeedServiceListener, billboardImagesFeedID, teamBundle(subscribedTeam));
			}
			if (wanted != null)
			{
				DataFeed.subscribeFeed(dataFeedServiceListener, billboardImagesFeedID, teamBundle(wanted));
			}
			subscribedTeam = wanted;
		}
	}

	private static Bundle teamBundle(String team)
	{
		Bundle bundle = new Bundle();
		bundle.putString(DataFeed.KEY_TEAM, team);
		return bundle;
	}

	private void selectBillboards()
	{
		selectionNeeded = false;
		timeToNextChange = BILLBOARD_CHANGE_S;
		selection.clear();
		for (Billboard.Type type : Billboard.Type.values())
		{
			ArrayList<Billboard> candidates = new ArrayList<Billboard>();
			for (Billboard billboard : billboards)
			{
				if (billboard.getBillboardType() == type && activeClasses.contains(billboard.getBillboardClass()))
				{
					int weight = billboard.getBillboardClass() == Billboard.Class.None ? downloadedBillboardFrequency : 1;
					for (int i = 0; i < weight; i++)
					{
						candidates.add(billboard);
					}
				}
			}
			if (candidates.size() > 0)
			{
				selection.put(type, candidates.get(GlobalRand.intRange(0, candidates.size())));
			}
		}
		HashSet<String> shown = new HashSet<String>();
		for (Billboard.Type type : Billboard.Type.values())
		{
			Billboard billboard = getBillboard(type);
			if (billboard != null && !TextUtils.isEmpty(billboard.getFilename()))
			{
				shown.add(billboard.getFilename());
			}
		}
		if (billboardTaskListener != null)
		{
			for (String texture : loadedTextures)
			{
				if (!shown.contains(texture))
				{
					billboardTaskListener.unloadBillboardTexture(texture);
				}
			}
			for (String texture : shown)
			{
				if (!loadedTextures.contains(texture))
				{
					billboardTaskListener.loadBillboardTexture(texture);
				}
			}
			loadedTextures.clear();
			loadedTextures.addAll(shown);
			billboardTaskListener.onBillboardSelectionChanged();
		}
	}
}
