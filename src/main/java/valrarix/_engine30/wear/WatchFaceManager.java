package valrarix._engine30.wear;

import android.app.Activity;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;

/**
 * Talks to the watch for a watch face's settings screen: it connects to the wearable data layer on a
 * thread of its own when the screen is made, then calls onConnected() there.
 */
public abstract class WatchFaceManager {
	protected final Activity activity;
	protected final GoogleApiClient googleApiClient;

	public WatchFaceManager(Activity activity) {
		this.activity = activity;
		googleApiClient = new GoogleApiClient(activity);
	}

	public void onCreate() {
		new Thread("WatchFaceManager") {
			@Override
			public void run() {
				googleApiClient.connect();
				onConnected();
			}
		}.start();
	}

	public void onDestroy() {
		googleApiClient.disconnect();
	}

	/** Runs on the manager's thread, which may wait for answers. */
	protected void onConnected() {
	}

	/** Sends the message to every connected node; waits for the answers. */
	protected void sendMessage(String path, byte[] data) {
		for (Node node : Wearable.NodeApi.getConnectedNodes(googleApiClient).await().getNodes()) {
			Wearable.MessageApi.sendMessage(googleApiClient, node.getId(), path, data).await();
		}
	}
}
