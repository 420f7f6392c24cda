/*
 * Builds the terms-and-conditions dialog by filling three text views from HTML string resources
 * and stretching the window to full width. The first and third lines rely on links inside their
 * resource HTML. The second line gets a clickable privacy-policy span spliced in at runtime, and
 * tapping it opens the app's web-view activity. The dialog carries no custom arguments:
 * setCustomArgs returns null and readCustomArgs ignores its bundle.
 */
package com.lorvidex.qr.app.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lorvidex.qr.app.QuickRegistrationActivity;
import com.lorvidex.qr.app.R;
import com.lorvidex.ui.app.AdidasDialog;
import com.lorvidex.ui.app.AdidasDialogHelper;

@SuppressLint("ValidFragment")
public class TermsAndConditionsDialog extends AdidasDialog {

  private AdidasDialogHelper helper;

  public TermsAndConditionsDialog() {
  }

  public TermsAndConditionsDialog(AdidasDialogHelper theHelper) {
    helper = theHelper;
  }

  @Override
  public AdidasDialogHelper getHelper() {
    return helper;
  }

  @Override
  protected void configureView(Dialog dialog) {
    TextView agreeText = (TextView) dialog.findViewById(R.id.agree);
    if (agreeText != null) {
      agreeText.setMovementMethod(LinkMovementMethod.getInstance());
      agreeText.setText(Html.fromHtml(getString(R.string.i_agree)));
    }

    TextView furtherText = (TextView) dialog.findViewById(R.id.further);
    if (furtherText != null) {
      SpannableString privacyPolicy = new SpannableString(getString(R.string.privacy_policy));
      ClickableSpan clickableSpan = new ClickableSpan() {

        @Override
        public void onClick(View textView) {
          Intent i = new Intent(getActivity(), QuickRegistrationActivity.getWebViewActivity(getActivity()));
          i.putExtra("url", "http://www.shop.example/privacypolicy");
          startActivity(i);
        }
      };

      // The span covers the whole label, so tapping any character of it opens the policy page.
      privacyPolicy.setSpan(clickableSpan, 0, privacyPolicy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      
      SpannableStringBuilder builder = new SpannableStringBuilder();
      Spanned spanned = Html.fromHtml(getString(R.string.i_further)); 
      builder.append(spanned);
      // The index found in the plain text can be used on the builder because a Spanned and its
      // toString share the same character positions. For example, "See %1$s." gives start 4, and
      // characters 4 up to 8 are replaced by the span label.
      int start = builder.toString().indexOf("%1$s");
      builder.replace(start, start+4, privacyPolicy);
     
      furtherText.setText(builder);
      // LinkMovementMethod is what makes the ClickableSpan react to taps; without it the label
      // shows but nothing happens when it is tapped.
      furtherText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    TextView understandText = (TextView) dialog.findViewById(R.id.understand);
    if (understandText != null) {
      understandText.setText(Html.fromHtml(getString(R.string.i_understand)));
      understandText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    // The current attributes are copied first so that every other window setting is kept, and only
    // width and height are overridden.
    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
    Window window = dialog.getWindow();
    lp.copyFrom(window.getAttributes());
    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
    window.setAttributes(lp);
  }

  @Override
  public Bundle setCustomArgs() {
    return null;
  }

  @Override
  public void readCustomArgs(Bundle args) {

  }

}
