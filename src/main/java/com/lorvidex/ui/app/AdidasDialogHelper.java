package com.lorvidex.ui.app;

import android.os.Bundle;

/**
 * Helper class to configure an {@link AdidasDialog}
 */
public class AdidasDialogHelper {

    private static final String ARGS_DIALOG_ID = "com.lorvidex.ui.dialogs.BaseAdidasDialog.dialogId";
    private static final String ARGS_LAYOUT_RES_ID = "com.lorvidex.ui.dialogs.BaseAdidasDialog.layoutResId";
    private static final String ARGS_TITLE_RES_ID = "com.lorvidex.ui.dialogs.BaseAdidasDialog.titleResId";
    private static final String ARGS_SHOULD_CLOSE_ACTIVITY_ON_DIALOG_CLOSE = "com.lorvidex.ui.dialogs.BaseAdidasDialog.shouldCloseActivityOnDialogClose";

    /**
     * Unset marker. Fields still at this value are left out of asBundle, so injected values for
     * those keys survive.
     */
    private static final int NO_VALUE = -1;

    private int dialogId;
    private int titleResId;
    private int layoutId;
    private boolean isCancelable;

    /**
     * Optional injected bundle. asBundle writes into and returns this same instance.
     */
    private Bundle bundle;

    public AdidasDialogHelper() {
        dialogId = NO_VALUE;
        titleResId = NO_VALUE;
        layoutId = NO_VALUE;
    }

    /**
     * Set the dialogId;
     *
     * @param dialogId the dialogId
     * @return This instance for fluent chaining.
     */
    public AdidasDialogHelper dialogId(int dialogId) {
        this.dialogId = dialogId;
        return this;
    }

    /**
     * @return the dialogId
     */
    public int dialogId() {
        return this.dialogId;
    }

    /**
     * Set the titleResource.
     *
     * @param resId The title resource.
     * @return This instance for fluent chaining.
     */
    public AdidasDialogHelper titleStringResource(int resId) {
        this.titleResId = resId;
        return this;
    }

    /**
     * @return the title string resource.
     */
    public int titleStringResource() {
        return titleResId;
    }

    /**
     * Set the content layout id of the dialog.
     *
     * @param theLayoutId the layout id.
     * @return This instance for fluent chaining.
     */
    public AdidasDialogHelper layoutId(int theLayoutId) {
        this.layoutId = theLayoutId;
        return this;
    }

    /**
     * @return the content layout id.
     */
    public int layoutId() {
        return layoutId;
    }

    /**
     * Set the cancelable state.
     *
     * @param cancelable the cancelable state
     * @return This instance for fluent chaining.
     */
    public AdidasDialogHelper cancelable(boolean cancelable) {
        this.isCancelable = cancelable;
        return this;
    }

    /**
     * @return the cancellable state
     */
    public boolean cancelable() {
        return isCancelable;
    }

    /**
     * Set a bundle with prefilled data. The arguments {@link #dialogId(int)}, {@link #titleStringResource(int)}
     * {@link #layoutId(int)} will be overwritten by this class if they were set.
     *
     * @param theBundle the Bundle to override
     */
    public void injectBundle(Bundle theBundle) {
        this.bundle = theBundle;
    }

    /**
     * Creates the bundle lazily and reuses it. Set fields overwrite injected keys, and unset ones
     * leave them unchanged.
     */
    public Bundle asBundle() {
        if (bundle == null) {
            bundle = new Bundle();
        }

        if (dialogId != NO_VALUE) {
            bundle.putInt(ARGS_DIALOG_ID, dialogId);
        }

        if (layoutId != NO_VALUE) {
            bundle.putInt(ARGS_LAYOUT_RES_ID, layoutId);
        }

        if (titleResId != NO_VALUE) {
            bundle.putInt(ARGS_TITLE_RES_ID, titleResId);
        }

        // Always written, so an injected value for this key is replaced; it is false if cancelable
        // was never set.
        bundle.putBoolean(ARGS_SHOULD_CLOSE_ACTIVITY_ON_DIALOG_CLOSE, isCancelable);

        return bundle;
    }

    /**
     * A null bundle leaves the fields as they were (-1 on a fresh helper). Missing keys read as 0
     * and false, not NO_VALUE.
     */
    public void readFrom(Bundle bundle) {
        if (bundle != null) {
            this.dialogId = bundle.getInt(ARGS_DIALOG_ID);
            this.layoutId = bundle.getInt(ARGS_LAYOUT_RES_ID);
            this.titleResId = bundle.getInt(ARGS_TITLE_RES_ID);
            this.isCancelable = bundle.getBoolean(ARGS_SHOULD_CLOSE_ACTIVITY_ON_DIALOG_CLOSE);
        }
    }

}
