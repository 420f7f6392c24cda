package com.lorvidex.qr.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lorvidex.qr.app.listeners.OnNetworkConnectionChangeListener;

/**
 * BroadcastReceiver that method be called whenever there is a change in network connectivity state.
 */
public class NetworkReceiver extends BroadcastReceiver {

    /**
     * Listener that will be called when there is network connectivity change.
     */
    private OnNetworkConnectionChangeListener mListener;

    /**
     * Used to ignore first BroadcastReceiver trigger, because this trigger will be called every
     * time it is registered.
     */
    private boolean isInitialTrigger;

    /**
     * Constructor.
     *
     * @param listener -- listener that will be called.
     */
    public NetworkReceiver(OnNetworkConnectionChangeListener listener) {
        mListener = listener;
        isInitialTrigger = true;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The receiver is stateful, so use a new instance per registration. Otherwise the first
        // real change can be taken for the initial trigger.
        if (isInitialTrigger) {
            isInitialTrigger = false;
        } else {
            ConnectivityManager conn = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // A null NetworkInfo means there is no active network at all, which is reported as
            // disconnected.
            NetworkInfo networkInfo = conn.getActiveNetworkInfo();
            //Check for the Conectivity of network
            if (networkInfo != null && networkInfo.isConnected()) {
                // The listener must not be null. It is called on every change after the first one,
                // even if the state did not change.
                mListener.onNetworkConnectionChange(true);
            } else {
                mListener.onNetworkConnectionChange(false);
            }
        }
    }

}
