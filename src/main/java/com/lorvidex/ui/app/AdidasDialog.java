package com.lorvidex.ui.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Represents a dialog based on an xml layout.
 */
public abstract class AdidasDialog extends DialogFragment {

    private AdidasDialogHelper helper = new AdidasDialogHelper();

    private boolean mSuperMethodWasCalled;
    private OnDialogClosedListener mOnDialogClosedListener;
    private boolean mViewWasConfigured;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mSuperMethodWasCalled = false;
        // Arguments are read on every attach, so the helper always reflects what was stored with
        // setArguments, including when the fragment is re-created.
        readArgs();
        if (!mSuperMethodWasCalled) {
            throw new IllegalStateException("Super method readArgs() was not called in sub-class. " +
                    "Please add super.readArgs() as a part of your implementation of readArgs() method");
        }

        // A close callback is only delivered when the host activity implements
        // OnDialogClosedListener.
        if (activity instanceof OnDialogClosedListener) {
            mOnDialogClosedListener = (OnDialogClosedListener) activity;
        }
    }

    private void readArgs() {
        mSuperMethodWasCalled = true;
        helper.readFrom(getArguments());
        readCustomArgs(getArguments());
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        // Relies on onAttach having filled the helper from the arguments; the title resource must
        // resolve, or getString throws.
        Dialog dialog = new AdidasDialogBuilder()
                .createAdidasDialog(getActivity(),
                        helper.layoutId(),
                        getString(helper.titleStringResource()),
                        helper.cancelable());
        // Each newly built dialog gets configureView once, on the next onStart.
        mViewWasConfigured = false;
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs again whenever the fragment restarts, so this flag keeps configureView to
        // one call per created dialog.
        if (!mViewWasConfigured) {
            mViewWasConfigured = true;
            configureView(getDialog());
        }
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        if (mOnDialogClosedListener != null) {
            // Reports 0 if the arguments lacked an id, and -1 if there were no arguments at all.
            mOnDialogClosedListener.onDialogClosed(helper.dialogId());
        }
    }

    protected void dismissDialogIfCancelable() {
        // Always dismisses, with state loss allowed. The cancelable flag only decides whether the
        // host activity is finished too.
        dismissAllowingStateLoss();
        if (helper.cancelable()) {
            getActivity().finish();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the activity reference so a detached fragment does not keep the old activity.
        mOnDialogClosedListener = null;
    }

    /**
     * Override this method to provide the helper describing the dialog
     *
     * @return the dialog helper
     */
    public abstract AdidasDialogHelper getHelper();

    /**
     * Override this method to set custom args to the Dialog
     *
     * @return bundle with custom args
     */
    public abstract Bundle setCustomArgs();

    /**
     * Override this method to read the custom args as the Bundle provides
     */
    public abstract void readCustomArgs(Bundle arguments);

    /**
     * Override this method to configure the dialog views
     */
    protected abstract void configureView(Dialog dialog);

}
