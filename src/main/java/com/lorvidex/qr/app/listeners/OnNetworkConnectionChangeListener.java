/*
 * Callback reporting whether a network connection is now available.
 */
package com.lorvidex.qr.app.listeners;

public interface OnNetworkConnectionChangeListener {
	public void onNetworkConnectionChange(boolean isNetworkConnected);
}
