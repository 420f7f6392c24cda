package com.lorvidex.ui.app;

/**
 * Told by an {@link AdidasDialog} when it closes, with the dialog id from its helper.
 */
public interface OnDialogClosedListener {
	void onDialogClosed(int dialogId);
}
