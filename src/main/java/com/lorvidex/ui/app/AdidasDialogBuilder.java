package com.lorvidex.ui.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvidex.ui.R;

/**
 * Helper class to configure a @{@link android.app.AlertDialog.Builder}.
 */
public class AdidasDialogBuilder {

    /**
     * Creates a AlertDialog with the given layoutResource and title.
     * This method wraps the content in the
     * dialog_tittle layout
     *
     * @param context                       The context.
     * @param layoutResId                   The content layout resource.
     * @param title                         The String title.
     * @param shouldCloseActivityWhenClosed if true the close button will finish the
     *                                      {@link android.app.Activity}
     * @return the created dialog
     */
    public AlertDialog createAdidasDialog(Activity context, int layoutResId, String title,
                                          boolean shouldCloseActivityWhenClosed) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater theInflater = context.getLayoutInflater();
        final LinearLayout view = generateDialogView(title, context);

        RelativeLayout root = (RelativeLayout) view.findViewById(R.id.root);
        // Inflated without a parent, so the content's own root layout params are ignored and the
        // params below apply: full width, wrapped height.
        View aContent = theInflater.inflate(layoutResId, null);
        view.removeView(aContent);
        root.addView(aContent, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));

        final AlertDialog alert = builder.create();
        // Zero spacing lets the title layout reach the dialog edges.
        alert.setView(view, 0, 0, 0, 0);
        // Finishes the activity before dismissing when shouldCloseActivityWhenClosed is true;
        // otherwise it only dismisses.
        view.findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alert != null) {
                    if (shouldCloseActivityWhenClosed) {
                        context.finish();
                    }
                    alert.dismiss();
                }
            }
        });

        // Back key and outside touches are disabled, so the dialog closes only through the close
        // button or an explicit dismiss.
        alert.setCancelable(false);
        alert.setCanceledOnTouchOutside(false);
        return alert;
    }

    /**
     * Creates a AlertDialog with the given content layout and title.
     * This method wraps the content in the
     * dialog_tittle layout
     *
     * @param context                              The context.
     * @param content                              contenido
     * @param title                                The String title.
     * @param shouldCloseActivityOnDialogCancelled if true a close button click dismisses the dialog
     *                                             and finishes the {@link android.app.Activity}
     * @return the created dialog
     */
    public AlertDialog createAdidasDialog(Activity context, View content, String title,
                                          boolean shouldCloseActivityOnDialogCancelled) {
        // One flag drives both dismissing and finishing, and no listener is attached.
        return createAdidasDialog(context, content, title, shouldCloseActivityOnDialogCancelled,
                shouldCloseActivityOnDialogCancelled, null);
    }

    /**
     * Creates a AlertDialog with the given content layout and title.
     * This method wraps the content in the
     * dialog_tittle layout
     *
     * @param context                               The context.
     * @param content                               contenido
     * @param title                                 The String title.
     * @param shouldDismissDialogOnCloseButtonClick indicates if the dialog should be dismissed when
     *                                              the close button is clicked
     * @param shouldCloseActivityOnDialogCancelled  if true a close button click will finish the
     *                                              {@link android.app.Activity}
     * @param onCloseButtonClickedListener          a listener {@link android.view.View.OnClickListener}
     *                                              to be triggered when
     *                                              the closeButton is clicked.
     * @return the created dialog
     */
    public AlertDialog createAdidasDialog(Activity context, View content, String title,
                                          boolean shouldDismissDialogOnCloseButtonClick,
                                          boolean shouldCloseActivityOnDialogCancelled,
                                          final View.OnClickListener onCloseButtonClickedListener) {

        // The content is added directly, so it must not already have a parent; Android's addView
        // throws IllegalStateException otherwise. Unlike the layout overload, it fills both
        // dimensions.
        final LinearLayout view = generateDialogView(title, context);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        RelativeLayout root = (RelativeLayout) view.findViewById(R.id.root);
        RelativeLayout.LayoutParams aRelativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        root.addView(content, aRelativeParams);

        final AlertDialog dialog = builder.create();
        dialog.setView(view, 0, 0, 0, 0);
        // Order on click: the caller's listener (called with a null view), then dismiss, then
        // finish.
        view.findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    if (onCloseButtonClickedListener != null) {
                        onCloseButtonClickedListener.onClick(null);
                    }

                    // When false, the dialog stays open after the click, and the listener or
                    // caller must dismiss it.
                    if (shouldDismissDialogOnCloseButtonClick) {
                        dialog.dismiss();
                    }
                    if (shouldCloseActivityOnDialogCancelled) {
                        context.finish();
                    }
                }
            }
        });

        // As in the layout overload, back and outside touches never close it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    /**
     * The title layout must have a LinearLayout root with a TextView R.id.title, a RelativeLayout
     * R.id.root and R.id.close_button, or the casts and lookups fail.
     */
    private LinearLayout generateDialogView(String title, Activity context) {
        LayoutInflater theInflater = context.getLayoutInflater();
        LinearLayout view = (LinearLayout) theInflater.inflate(R.layout.dialog_tittle, null);

        TextView titleTextView = (TextView) view.findViewById(R.id.title);
        titleTextView.setText(title);
        return view;
    }

}
