package com.lorvidex.ui.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.lorvidex.ui.adapters.FilterableAdapter;

import java.util.List;

/**
 * Phone prefix spinner over a {@link FilterableAdapter}: its list starts with the predefined
 * items, and a search field on top of it filters the list. Unlike the plain spinner, a selection
 * position is an index into the adapter's full item list, not a row of the list.
 */
public class AdidasCountryCodeSpinner<T> extends AdidasIndexableSpinner<T> {

	private int mSelectedIndex = -1;
	private CharSequence mPrefixCodeHint = "";
	private CharSequence mPhoneNumberHint = "";
	private String mPhoneNumberValue = "";

	public AdidasCountryCodeSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPrefixCodeHint(String hint) {
		mPrefixCodeHint = hint;
	}

	public void setPhoneNumberHint(String hint) {
		mPhoneNumberHint = hint;
	}

	/**
	 * The number typed beside the spinner, shown next to the search field.
	 */
	public void setPhoneNumberValue(String phoneNumber) {
		mPhoneNumberValue = phoneNumber;
	}

	public void setPredefinedItems(List<T> predefinedItems) {
		getFilterableAdapter().setPredefinedItems(predefinedItems);
	}

	private FilterableAdapter<T> getFilterableAdapter() {
		return (FilterableAdapter<T>) getAdapter();
	}

	/**
	 * The search field and the number typed so far, in place of the current value.
	 */
	@Override
	protected View buildCurrentValueView() {
		getFilterableAdapter().filter(null);
		LinearLayout row = new LinearLayout(getContext());
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.setMargins(getHorizontalMargin(), getVerticalMargin(), getHorizontalMargin(), 0);
		row.setLayoutParams(params);

		EditText filter = new EditText(getContext());
		FontWidgetCommonLogic.setFont(getContext(), null, filter);
		filter.setSingleLine(true);
		filter.setHint(mPrefixCodeHint);
		filter.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				getFilterableAdapter().filter(s.toString().trim());
			}
		});
		row.addView(filter, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

		AdidasTextView phoneNumber = new AdidasTextView(getContext(), null);
		phoneNumber.setText(TextUtils.isEmpty(mPhoneNumberValue) ? mPhoneNumberHint : mPhoneNumberValue);
		row.addView(phoneNumber);
		return row;
	}

	/**
	 * position indexes the adapter's full item list (FilterableAdapter.getPosition), whatever
	 * rows the predefined items or the filter add; an adapter of another kind takes rows.
	 */
	@Override
	public void setSelection(int position) {
		if (!(getAdapter() instanceof FilterableAdapter)) {
			super.setSelection(position);
		} else if (getFilterableAdapter().getItemExcludingPredefined(position) != null) {
			getFilterableAdapter().setSelection(position);
			setText(String.valueOf(getFilterableAdapter().getItemExcludingPredefined(position)));
		}
		mSelectedIndex = position;
	}

	@Override
	public int getSelectedItemPosition() {
		return mSelectedIndex;
	}

	@Override
	public Object getSelectedItem() {
		if (!(getAdapter() instanceof FilterableAdapter)) {
			return super.getSelectedItem();
		}
		return getFilterableAdapter().getItemExcludingPredefined(mSelectedIndex);
	}
}
