package valrarix._engine30.wear;

import com.google.android.gms.wearable.WearableListenerService;

/**
 * The phone's side of the wearable data layer: the listener service that hears from the watch, for a
 * watch face whose settings screen is getSettingsActivityClass().
 */
public abstract class BaseWearableListenerService extends WearableListenerService {
	protected abstract Class getSettingsActivityClass();
}
