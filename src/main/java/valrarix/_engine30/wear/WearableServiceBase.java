package valrarix._engine30.wear;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.WearableListenerService;

/**
 * The watch's side of the wearable data layer. The subclass sends what it has to send in onSync,
 * which runs on a sync thread of its own after requestSync() (requests made meanwhile are served by
 * one sync); it hears of changed data items in onDataItemChanged, of messages in onMessageReceived
 * and of connected peers in onPeerConnected.
 */
public abstract class WearableServiceBase extends WearableListenerService {
	private HandlerThread syncThread;
	private Handler syncHandler;
	private GoogleApiClient googleApiClient;
	private final Runnable sync = new Runnable() {
		public void run() {
			if (!googleApiClient.isConnected()) {
				googleApiClient.connect();
			}
			onSync(googleApiClient);
		}
	};

	protected abstract SharedPreferences getPreferences();

	/** The data item path of the watch face's preferences. */
	protected abstract String getPreferencesPath();

	protected abstract void onSync(GoogleApiClient googleApiClient);

	protected void onDataItemChanged(DataItem dataItem) {
	}

	@Override
	public void onCreate() {
		super.onCreate();
		googleApiClient = new GoogleApiClient(this);
		syncThread = new HandlerThread("WearableSync");
		syncThread.start();
		syncHandler = new Handler(syncThread.getLooper());
	}

	@Override
	public void onDestroy() {
		syncHandler.removeCallbacks(sync);
		syncThread.quitSafely();
		googleApiClient.disconnect();
		super.onDestroy();
	}

	public void requestSync() {
		syncHandler.removeCallbacks(sync);
		syncHandler.post(sync);
	}

	@Override
	public void onDataChanged(DataEventBuffer dataEvents) {
		for (DataEvent event : dataEvents) {
			onDataItemChanged(event.getDataItem());
		}
	}
}
