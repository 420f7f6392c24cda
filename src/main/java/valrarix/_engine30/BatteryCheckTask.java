/*
 * Reports battery level and charging state to a listener by repeatedly posting itself on a
 * Handler. It reads either the sticky battery broadcast or, in simulation mode, a fake charge that
 * sweeps up and down. startChecking posts the first run and registers a receiver for power and
 * battery-low broadcasts, each of which triggers an immediate run; stopChecking undoes both. Each
 * run reports if enabled and reposts itself while checking. All the public methods are
 * synchronized on the task.
 */
package valrarix._engine30;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Handler;

public class BatteryCheckTask implements Runnable {
	public static final long BATTERY_CHECK_INTERVAL_SIMULATION_MS = 500;
	public static final long BATTERY_CHECK_DEFAULT_INTERVAL_MS = 5000;
	
	/**
	 * Fraction of a full charge gained or lost per simulated second, so a full sweep from 1 to 0
	 * takes 20 seconds.
	 */
	private static final float CHARGE_RATE = 0.05f;
	
	private final Context context;
	private final BatteryReceiver batteryReceiver = new BatteryReceiver();
	private final Handler handler;
	
	private BatteryCheckListener batteryCheckListener = null;
	private boolean checking = false;
	private boolean enabled = true;
	private boolean simulationMode = false;
	private long batteryCheckIntervalMS = BATTERY_CHECK_DEFAULT_INTERVAL_MS;
	
	// Used for simulation mode
	private boolean charging = false;
	private float lastChargePercentage = 1;
	private long lastCheckMS = 0;
	
	public BatteryCheckTask(Context context, Handler h) {
		this.context = context;
		
		if (h != null)
			this.handler = h;
		else
			this.handler = new Handler(this.context.getMainLooper());
	}
	
	public BatteryCheckTask(Context context) {
		this(context, null);
	}
	
	public synchronized void startChecking() {
		// The guard keeps the receiver from being registered twice and the run chain from being
		// started twice.
		if (!checking) {
			handler.post(this);
			
			IntentFilter ifilter = new IntentFilter(Intent.ACTION_POWER_CONNECTED);
		    ifilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
		    ifilter.addAction(Intent.ACTION_BATTERY_LOW);
		    ifilter.addAction(Intent.ACTION_BATTERY_OKAY);
		    
			context.registerReceiver(batteryReceiver, ifilter);
			checking = true;
		}
	}
	
	public synchronized void stopChecking() {
		if (checking) {
			context.unregisterReceiver(batteryReceiver);
			handler.removeCallbacks(this);
			checking = false;
		}
	}
	
	public synchronized void setBatteryCheckListener(BatteryCheckListener l) {
		this.batteryCheckListener = l;
	}
	
	public synchronized void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	public synchronized void setBatteryCheckIntervalMS(long intervalMS) {
		// Zero restores the 5000 ms default.
		if (intervalMS != 0)
			this.batteryCheckIntervalMS = intervalMS;
		else
			this.batteryCheckIntervalMS = BATTERY_CHECK_DEFAULT_INTERVAL_MS;
	}
	
	public synchronized void setSimulationMode(boolean isSimulating) {
		this.simulationMode = isSimulating;
	}

	public synchronized void forceUpdate() {
		
		if (!simulationMode) {
		
			// The battery data is read from the sticky battery broadcast; receiving it
			// this way does not trigger the onReceive in the battery receiver.
			IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
			// A null receiver just returns the current sticky battery intent.
			Intent batteryIntent = context.registerReceiver(null, filter);
			
			int status = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
		    int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		    int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
		    
		    float percentage = 0;
		    
		    // For example, level 45 and scale 100 give 0.45; missing extras leave the value at 0.
		    if (level > -1 && scale > 0)
		    	percentage = level / (float)scale;
			
		    if (batteryCheckListener != null)
				batteryCheckListener.onBatteryChanged(percentage, status == BatteryManager.BATTERY_STATUS_CHARGING ||
						status == BatteryManager.BATTERY_STATUS_FULL);
		} else {
			long current = System.currentTimeMillis();
			
			// The first simulated call sees a delta of 0, so the charge does not jump.
			if (lastCheckMS == 0)
				lastCheckMS = current;
			
			// At the 500 ms simulation interval the delta is 0.5 s, which moves the charge by
			// 0.025.
			float delta = (current - lastCheckMS) / 1000.0f;
			
			if (charging) {
				lastChargePercentage += (CHARGE_RATE * delta);
				
				// The charge is clamped at each end and the direction reverses, so the simulation
				// cycles forever.
				if (lastChargePercentage >= 1) {
					lastChargePercentage = 1;
					charging = false;
				}
				
			} else {
				lastChargePercentage -= (CHARGE_RATE * delta);
				
				if (lastChargePercentage <= 0) {
					lastChargePercentage = 0;
					charging = true;
				}
			}

			if (batteryCheckListener != null)
				batteryCheckListener.onBatteryChanged(lastChargePercentage, charging || lastChargePercentage == 1);
			
			lastCheckMS = current;
		}
	}
	
	public synchronized void run() {
		if (enabled) forceUpdate();
		
		// After stopChecking clears the flag, a run already in progress does not repost itself.
		if (checking)
			handler.postDelayed(this, simulationMode ? BATTERY_CHECK_INTERVAL_SIMULATION_MS : batteryCheckIntervalMS);
	}
	
	private class BatteryReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The pending delayed run is removed before the immediate one is posted, so a
			// broadcast does not start a second chain of runs.
			handler.removeCallbacks(BatteryCheckTask.this);
			handler.post(BatteryCheckTask.this);
		}
	}
	
	public interface BatteryCheckListener {
		void onBatteryChanged(float percentage, boolean pluggedIn);
	}
}
