/*
 * Listens for wearable events and turns them into start intents for WearableDataService, each
 * handler calling the base class first. Data changes and messages on the weather request path send
 * CHECK_DATA, while a peer connecting or disconnecting sends CHECK_NODE_COUNT.
 * getSettingsActivityClass names WatchFaceSettings as the settings screen for the base service.
 */
package syvavo.adidas.watch;

import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;

import valrarix._engine30.wear.BaseWearableListenerService;

public class WearableDeviceListenerService extends BaseWearableListenerService {

	
	@Override
	protected Class getSettingsActivityClass()
	{
		return WatchFaceSettings.class;
	}
	
    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
		super.onDataChanged(dataEvents);
		
		Intent in = new Intent(getApplicationContext(), WearableDataService.class);
		in.setAction("syvavo.adidas.watch.CHECK_DATA");
		// startService delivers the action to onStartCommand, creating the data service first if
		// it isn't running.
		startService(in);
	}
    
	@Override
	public void onMessageReceived(MessageEvent messageEvent) {
		super.onMessageReceived(messageEvent);
		
		// Messages on other paths get only the base class handling.
		if(TextUtils.equals(messageEvent.getPath(), "/message/adidas_request_weather"))
		{
			Intent in = new Intent(getApplicationContext(), WearableDataService.class);
			in.setAction("syvavo.adidas.watch.CHECK_DATA");
			startService(in);
		}
		
	}

	@Override
	public void onPeerConnected(Node peer) {
		super.onPeerConnected(peer);
		
		Intent in = new Intent(getApplicationContext(), WearableDataService.class);
		in.setAction("syvavo.adidas.watch.CHECK_NODE_COUNT");
		startService(in);
		
	}

	@Override
	public void onPeerDisconnected(Node peer) {
		super.onPeerDisconnected(peer);
		
		Intent in = new Intent(getApplicationContext(), WearableDataService.class);
		in.setAction("syvavo.adidas.watch.CHECK_NODE_COUNT");
		startService(in);
		
	}
    
   

}
