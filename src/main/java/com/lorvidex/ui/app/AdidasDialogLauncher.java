package com.lorvidex.ui.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

/**
 * Helper class to launch a {@link AdidasDialog}.
 */
public class AdidasDialogLauncher {

    private static final String LOG_TAG = AdidasDialogLauncher.class.getSimpleName();

    /**
     * Shows the given dialog on the given activity.
     *
     * @param activity The activity to show the dialog on.
     * @param dialog   The {@link AdidasDialog} to show.
     */
    public void show(FragmentActivity activity, AdidasDialog dialog) {
        // Arguments are only replaced when the dialog supplies a helper; otherwise it keeps its
        // existing ones.
        final AdidasDialogHelper helper = dialog.getHelper();
        if (helper != null) {
            Bundle aDialogBundle = helper.asBundle();

            // Custom args are merged after the helper values, so equal keys from setCustomArgs
            // win.
            Bundle customBundle = dialog.setCustomArgs();

            if (customBundle != null) {
                aDialogBundle.putAll(customBundle);
            }

            dialog.setArguments(aDialogBundle);
        }

        FragmentManager fragmentTransaction = activity.getSupportFragmentManager();

        FragmentTransaction ftt = fragmentTransaction.beginTransaction();
        // The tag is the dialog's class name, so showing one dialog class again replaces the
        // earlier instance in the same transaction.
        Fragment prev = fragmentTransaction.findFragmentByTag(dialog.getClass().getCanonicalName());
        if (prev != null) {
            try {
                ftt.remove(prev);
            } catch (IllegalStateException e) {
                Log.w(LOG_TAG, "Got error while removing fragment: " + e.getMessage(), e);
            }
        }

        // On the back stack, so Back pops the dialog fragment.
        ftt.addToBackStack(null);
        // If the show fails with IllegalStateException, it is only logged and no dialog appears.
        try {
            // Showing through the prepared transaction commits the removal of the previous dialog
            dialog.show(ftt, dialog.getClass().getCanonicalName());
        } catch (IllegalStateException e) {
            Log.w(LOG_TAG, "Got error while showing fragment: " + e.getMessage(), e);
        }
    }
}
