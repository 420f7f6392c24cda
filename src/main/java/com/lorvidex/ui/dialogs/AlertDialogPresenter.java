/*
 * Builds and shows an alert with the params' title and message; its OK button has no listener, so
 * pressing it only closes the dialog.
 */
package com.lorvidex.ui.dialogs;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Shows an alert dialog with an OK button.
 */
public class AlertDialogPresenter {

    public void show(Activity activity, DialogParams params) {
        new AlertDialog.Builder(activity)
                .setTitle(params.title)
                .setMessage(params.message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
