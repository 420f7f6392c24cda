/*
 * Holds battle mode's on/off flag and pattern, and turns each ACTION_STATE_CHANGED broadcast into
 * a new instance for the registered listeners. Each listener gets its own receiver, kept in a
 * static map so that unregistering can find it, and registering the same listener twice is
 * ignored. requestStateUpdate sends ACTION_REQUEST_STATE, and the answer arrives through those
 * receivers.
 */
package syvavo.adidas.data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import syvavo.adidas.data.AdidasBillboard.AdidasBillboardType;

import java.util.HashMap;

/**
 * Whether battle mode (the stadium light display) is on, and its pattern. The state arrives as an
 * ACTION_STATE_CHANGED broadcast; requestStateUpdate asks its source for it with
 * ACTION_REQUEST_STATE.
 */
public class BattleModeState
{
	public static final String ACTION_STATE_CHANGED = "syvavo.adidas.data.BATTLE_MODE_STATE_CHANGED";
	public static final String ACTION_REQUEST_STATE = "syvavo.adidas.data.REQUEST_BATTLE_MODE_STATE";
	public static final String EXTRA_IS_ACTIVE = "is_active";
	public static final String EXTRA_PATTERN_TYPE = "pattern_type";

	public interface StateChangeListener
	{
		public void onBattleModeStateChanged(BattleModeState newState);
	}

	private static final HashMap<StateChangeListener, BroadcastReceiver> receivers = new HashMap<StateChangeListener, BroadcastReceiver>();

	public boolean isActive = false;
	public AdidasBillboardType patternType = AdidasBillboardType.None;

	public BattleModeState()
	{
	}

	public static synchronized void registerStateChangeListener(Context context, final StateChangeListener listener)
	{
		if (!receivers.containsKey(listener))
		{
			BroadcastReceiver receiver = new BroadcastReceiver()
			{
				@Override
				public void onReceive(Context context, Intent intent)
				{
					BattleModeState state = new BattleModeState();
					state.isActive = intent.getBooleanExtra(EXTRA_IS_ACTIVE, false);
					String patternType = intent.getStringExtra(EXTRA_PATTERN_TYPE);
					// A missing pattern extra leaves the pattern at None; valueOf throws
					// IllegalArgumentException for a name outside the billboard type enum.
					if (patternType != null)
					{
						state.patternType = AdidasBillboardType.valueOf(patternType);
					}
					listener.onBattleModeStateChanged(state);
				}
			};
			receivers.put(listener, receiver);
			context.registerReceiver(receiver, new IntentFilter(ACTION_STATE_CHANGED));
		}
	}

	public static synchronized void unregisterStateChangeListener(Context context, StateChangeListener listener)
	{
		// remove returns null for a listener that was never registered or was already removed, so
		// a second unregister does nothing.
		BroadcastReceiver receiver = receivers.remove(listener);
		if (receiver != null)
		{
			context.unregisterReceiver(receiver);
		}
	}

	public static void requestStateUpdate(Context context)
	{
		// setPackage keeps the request inside this app's own package.
		context.sendBroadcast(new Intent(ACTION_REQUEST_STATE).setPackage(context.getPackageName()));
	}
}
