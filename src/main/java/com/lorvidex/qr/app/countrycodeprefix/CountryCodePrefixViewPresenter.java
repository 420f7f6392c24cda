/*
 * Creates and binds list rows for country code prefix entries and bolds the parts that match the
 * current filter. createView inflates a row and stores a ViewHolder as its tag. bindData,
 * markSelected and markNotSelected cast that tag back, so they need a view made by createView. The
 * filter text comes from the inherited getFilter.
 */
package com.lorvidex.qr.app.countrycodeprefix;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvidex.qr.app.R;
import com.lorvidex.ui.adapters.FilterableViewPresenter;

import java.util.Locale;

public class CountryCodePrefixViewPresenter extends FilterableViewPresenter<CountryCodePrefix> {

	private Context context;

	private LayoutInflater layoutInflater;

	private Resources resources;

	public CountryCodePrefixViewPresenter(final Context context) {
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
		this.resources = context.getResources();
	}

	@Override
	public void markSelected(final View view, final CountryCodePrefix itemData) {
		final ViewHolder viewHolder = (ViewHolder) view.getTag();

		// Selection sets a plain color, while deselection restores the drawable background.
		viewHolder.countryInfoContainer.setBackgroundColor(resources.getColor(R.color.light_gray));
	}

	@Override
	public void markNotSelected(final View view, final CountryCodePrefix itemData) {
		final ViewHolder viewHolder = (ViewHolder) view.getTag();

		viewHolder.countryInfoContainer.setBackgroundResource(R.drawable.spinner_list_item_bg);
	}

	@Override
	public View createView(final ViewGroup parent, final CountryCodePrefix itemData) {
		final View view = layoutInflater.inflate(R.layout.country_code_spinner_list_item, parent, false);
		final ViewHolder viewHolder = new ViewHolder();
		viewHolder.countryInfoContainer = view.findViewById(R.id.country_info_container);
		viewHolder.coutryName = (TextView) view.findViewById(R.id.country_name);
		viewHolder.coutryShortName = (TextView) view.findViewById(R.id.country_short_name);
		viewHolder.coutryCode = (TextView) view.findViewById(R.id.country_code);

		// The tag is the only link from the row to its child views; the other methods cast it back
		// without checking.
		view.setTag(viewHolder);

		return view;
	}

	@Override
	public void bindData(final View view, final CountryCodePrefix itemData) {
		final ViewHolder viewHolder = (ViewHolder) view.getTag();

		// The name is shown uppercased; highlighting compares lowercased copies, so matching
		// ignores case.
		viewHolder.coutryName.setText(highlightFilterInCoutryName(itemData.getName().toUpperCase(Locale.US), getFilter()));
		viewHolder.coutryShortName.setText(itemData.getShortName());
		// The code is shown with a leading +, so a filter that starts with + can be compared
		// against it directly.
		viewHolder.coutryCode.setText(highlightFilterInCoutryCode("+" + itemData.getCode(), getFilter()));
	}

	private CharSequence highlightFilterInCoutryName(final String text, final String filter) {
		CharSequence str;

		if (!TextUtils.isEmpty(filter) && !TextUtils.isEmpty(text)) {
			final String loweredText = text.toLowerCase(Locale.US);
			final String loweredFilter = filter.toLowerCase(Locale.US);
			final SpannableString sb = new SpannableString(text);
			str = sb;

			// Bolds every occurrence, moving one character past each match start so overlapping
			// matches are found; e.g. "an" in "GHANA" bolds positions 2 to 4, and "aa" in "AAA"
			// marks 0 and 1.
			for (int pos = 0; (pos = loweredText.indexOf(loweredFilter, pos)) != -1; ++pos) {
				sb.setSpan(createNewSpan(), pos, pos + filter.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			}
		} else {
			str = text;
		}

		return str;
	}
	/**
	 * Highlights filter in coutry code.
	 *
	 * @param code   the code
	 * @param filter the filter
	 * @return the character sequence
	 */
	private CharSequence highlightFilterInCoutryCode(final String code, final String filter) {
		CharSequence str = code;

		if (!TextUtils.isEmpty(filter) && !TextUtils.isEmpty(code)) {
			// A filter with + is compared against the +-prefixed code as it is; a lone +
			// highlights nothing.
			if (filter.startsWith("+")) {
				if (filter.length() == 1) {
					str = code;
				} else if (code.startsWith(filter)) {
					final SpannableString sb = new SpannableString(code);
					str = sb;

					// E.g. filter "+4" on "+44" bolds "+4".
					sb.setSpan(createNewSpan(), 0, filter.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				} else {
					str = code;
				}
			} else {
				// Without a +, the filter must begin right after the plus sign; e.g. "44" on
				// "+441" is found at index 1, and "+44" is bolded, plus sign included.
				if (code.indexOf(filter, 1) == 1) {
					final SpannableString sb = new SpannableString(code);
					str = sb;

					sb.setSpan(createNewSpan(), 0, 1 + filter.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				} else {
					str = code;
				}
			}
		} else {
			str = code;
		}

		return str;
	}

	/**
	 * Creates the new span.
	 *
	 * @return the object
	 */
	private Object createNewSpan() {
		// A fresh span is needed for each range, because setting the same span object again moves
		// it rather than adding a copy.
		return new StyleSpan(Typeface.BOLD);
	}


	/**
	 * Caches the row's child views so bindData avoids repeated findViewById lookups.
	 */
	private static class ViewHolder {

		private View countryInfoContainer;
		private TextView coutryName;
		private TextView coutryShortName;
		private TextView coutryCode;
	}
}
