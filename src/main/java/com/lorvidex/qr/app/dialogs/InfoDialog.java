/*
 * Shows an error message with an OK button in a dialog built on the shared base dialog class. The
 * message comes either from the two-argument constructor or from the argument bundle:
 * setCustomArgs stores it under one key, and readCustomArgs restores it, turning HTML markup into
 * plain text and null or empty input into an empty string. getHelper sets the error layout before
 * returning the helper, and configureView then fills that layout's text view and wires the OK
 * button.
 */
package com.lorvidex.qr.app.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lorvidex.qr.app.R;
import com.lorvidex.ui.app.AdidasDialog;
import com.lorvidex.ui.app.AdidasDialogHelper;

public class InfoDialog extends AdidasDialog {
  /**
   * Bundle key that setCustomArgs writes and readCustomArgs reads, so the message survives the
   * round trip only while both use this same key.
   */
  private static final String ARGS_ERROR_MESSAGE = "errorMessage";

  private AdidasDialogHelper helper;
  private String errorMessage;

  public InfoDialog() {
  }

  public InfoDialog(AdidasDialogHelper theHelper, String theErrorMessage) {
    helper = theHelper;
    errorMessage = theErrorMessage;
  }
  @Override
  public AdidasDialogHelper getHelper() {
    this.helper.layoutId(R.layout.qr_error_dialog);
    return this.helper;
  }

  @Override
  protected void configureView(Dialog dialog) {
    TextView errorTextView = (TextView) dialog.findViewById(R.id.errorMessage);
    if (errorTextView != null) {
      errorTextView.setText(errorMessage);
    }
    View okButton = dialog.findViewById(R.id.ok);
    if (okButton != null) {
      okButton.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          dismissDialogIfCancelable();
        }
      });
    }
  }

  @Override
  public Bundle setCustomArgs() {
    Bundle customArgsBundle = new Bundle();
    customArgsBundle.putString(ARGS_ERROR_MESSAGE, errorMessage);
    return customArgsBundle;
  }

  @Override
  public void readCustomArgs(Bundle args) {
    String errorMessageText = args.getString(ARGS_ERROR_MESSAGE);
    if (TextUtils.isEmpty(errorMessageText)) {
      // to prevent nullpointerexception
      errorMessage = "";
    } else {
      // decode any HTML markup and entities into plain text
      errorMessage = Html.fromHtml(errorMessageText).toString();
    }
  }
}
