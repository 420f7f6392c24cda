package syvavo.adidas.watch;

import valrarix._engine30.wear.WatchFaceManager;

/**
 * Asks the watch, when the settings screen opens, whether the face is running; the watch answers
 * with its running state, which the phone's services then follow.
 */
public class AdidasWatchFaceManager extends WatchFaceManager {
	public AdidasWatchFaceManager(WatchFaceSettings activity) {
		super(activity);
	}

	@Override
	protected void onConnected() {
		sendMessage("/message/adidas_watch_face_request_status", null);
	}
}
