package valrarix._engine30.wear;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;

import com.google.android.gms.common.api.n;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.WearableListenerService;
import com.google.android.gms.wearable.l;
import com.google.android.gms.wearable.t;
import com.google.android.gms.wearable.u;

/**
 * The watch's side of the wearable data layer. The subclass sends what it has to send in onSync,
 * which runs on a sync thread of its own after requestSync() (requests made meanwhile are served by
 * one sync); it hears of changed data items in onDataItemChanged, of messages in a(t) and of
 * connected peers in a(u).
 */
public abstract class WearableServiceBase extends WearableListenerService {
	private HandlerThread syncThread;
	private Handler syncHandler;
	private n googleApiClient;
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

	protected abstract void onSync(n googleApiClient);

	protected void onDataItemChanged(l dataItem) {
	}

	public void a(t messageEvent) {
	}

	public void a(u peer) {
	}

	@Override
	public void onCreate() {
		super.onCreate();
		googleApiClient = new n(this);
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
			onDataItemChanged((l) event.getDataItem());
		}
	}

	@Override
	public void onMessageReceived(MessageEvent messageEvent) {
		a((t) messageEvent);
	}

	@Override
	public void onPeerConnected(Node peer) {
		a((u) peer);
	}
}
