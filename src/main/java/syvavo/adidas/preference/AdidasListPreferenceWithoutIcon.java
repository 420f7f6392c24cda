/*
 * ListPreference that replaces the standard choice dialog with a custom title and a white list
 * with no buttons, whose rows are filled and highlighted by an inner adapter.
 * onPrepareDialogBuilder builds that list and registers this object as its click listener. A tap
 * in onItemClick passes the new value through the change listener, stores it with setValue and
 * dismisses the dialog. onDialogClosed is empty, so the base class never stores a value on close.
 * setValue triggers a refresh so that onBindView redraws the summary with the chosen entry.
 */
package syvavo.adidas.preference;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.preference.ListPreference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import syvavo.adidas.R;

public class AdidasListPreferenceWithoutIcon extends ListPreference implements
		AdapterView.OnItemClickListener {

	/**
	 * Reads the preference's entry arrays on every call. getItem returns the stored value and
	 * getItemDisplayValue returns the visible text.
	 */
	protected class AdidasListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return getEntries().length;
		}

		@Override
		public Object getItem(int position) {
			// getCount is sized by the entries, so entry values must be at least as long as
			// entries.
			return getEntryValues()[position];
		}

		public Object getItemDisplayValue(int position) {
			return getEntries()[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewGroup listItem;

			// A row is inflated only when no recycled view is passed in. Reused rows keep their
			// old state, so the background below is set in both branches.
			if (convertView == null) {
				listItem = (ViewGroup) ((LayoutInflater) getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.adidas_listitem_withouticon_item,
								null);
			} else {
				listItem = (ViewGroup) convertView;
			}

			TextView text = (TextView) listItem.findViewById(R.id.text);

			// Stored value and display text of the item at this position
			String item = (String) getItem(position);
			String itemDisplayValue = (String) getItemDisplayValue(position);
			// A row is marked when its stored value equals the current value. TextUtils.equals
			// treats two nulls as equal.
			boolean checked = TextUtils.equals(item, getValue());

			if (checked) {
				// API 15 and below use the older setBackgroundDrawable; later releases use
				// setBackground.
				if (Build.VERSION.SDK_INT <= 15) {
					listItem.setBackgroundDrawable(getContext().getResources()
							.getDrawable(R.drawable.adidas_listitem_highlight));
				} else {
					listItem.setBackground(getContext().getResources()
							.getDrawable(R.drawable.adidas_listitem_highlight));
				}
			} else {
				// Clearing is needed because a recycled row may still carry the highlight from
				// another position.
				if (Build.VERSION.SDK_INT <= 15) {
					listItem.setBackgroundDrawable(null);
				} else {
					listItem.setBackground(null);
				}
			}

			text.setText(itemDisplayValue);

			// Set typeface
			setFont2(listItem, R.id.text);

			return listItem;
		}
	}

	/**
	 * Typeface loaded from the bold font asset
	 */
	protected static Typeface tf1 = null;

	/**
	 * Shared typeface for the summary, the dialog title and the list items
	 */
	protected static Typeface tf2 = null;

	public AdidasListPreferenceWithoutIcon(Context context) {
		this(context, null);
	}

	public AdidasListPreferenceWithoutIcon(Context context, AttributeSet attrs) {
		super(context, attrs);

		setLayoutResource(R.layout.adidas_listitem_withouticon);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.preference.Preference#onBindView(android.view.View)
	 */
	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		TextView summary = (TextView) view.findViewById(android.R.id.summary);
		// The current entry text always replaces any summary set elsewhere. getEntry yields null
		// when the value matches no entry.
		summary.setText(getEntry());
		summary.setVisibility(View.VISIBLE);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.preference.DialogPreference#onCreateView(android.view.ViewGroup)
	 */
	@Override
	protected View onCreateView(ViewGroup parent) {
		View view = super.onCreateView(parent);
		setFont2(view, android.R.id.summary);
		return view;
	}

	/**
	 * Left empty so that closing the dialog never writes a value; choices are committed only in
	 * onItemClick.
	 */
	@Override
	protected void onDialogClosed(boolean positiveResult) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView,
	 * android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View itemClicked,
			int position, long id) {
		// The stored value comes from the adapter by position. For example, tapping the second row
		// yields entry value index 1.
		String value = (String) ((Adapter) adapterView.getAdapter())
				.getItem(position);
		String oldValue = getValue();

		// Re-tapping the current value skips the listener entirely. A new value is saved only if
		// the change listener accepts it.
		if (!TextUtils.equals(value, oldValue)) {
			if (callChangeListener(value)) {
				setValue(value);
			}
		}

		// The dialog closes after every tap, whether or not the value changed.
		Dialog dialog = getDialog();
		if (dialog != null)
			dialog.dismiss();
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {

		// Define title view
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.adidas_list_title, null);

		// Text
		TextView text = (TextView) layout.findViewById(R.id.title);
		// The header shows the preference title, not the dialog title.
		text.setText(getTitle());

		// Type font
		setFont2(layout, R.id.title);

		// Add custom title view
		builder.setCustomTitle(layout);

		// Create a new ListView
		ListView list = new ListView(getContext());

		// Remove buttons
		builder.setPositiveButton(null, null);
		// With all buttons cleared there is no confirm step; choosing a row commits at once.
		builder.setNeutralButton(null, null);
		builder.setNegativeButton(null, null);

		// Define visual properties
		list.setTextFilterEnabled(false);
		list.setBackgroundColor(Color.WHITE);
		list.setCacheColorHint(Color.WHITE);

		// Set list-adapter
		list.setAdapter(new AdidasListAdapter());

		// Add selection listener
		list.setOnItemClickListener(this);

		// Set list to builder
		builder.setView(list);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.preference.ListPreference#setValue(java.lang.String)
	 */
	@Override
	public void setValue(String value) {
		// changed must be computed before super.setValue overwrites the old value. notifyChanged
		// then rebinds the row so the summary shows the new entry.
		boolean changed = !TextUtils.equals(getValue(), value);
		super.setValue(value);
		if (changed)
			notifyChanged();
	}

	/**
	 * Sets the defined font on the TextView with the given ID
	 * 
	 * @param view
	 * @param resID
	 */
	private void setFont1(View view, int resID) {
		// Set typeface
		TextView myTextView = (TextView) view.findViewById(resID);
		if (tf1 == null) {
			tf1 = Typeface.createFromAsset(this.getContext().getAssets(),
					"fonts/Adidas-Bold_dev04.otf");
		}
		myTextView.setTypeface(tf1);
	}

	/**
	 * Sets the defined font on the TextView with the given ID
	 * 
	 * @param view
	 * @param resID
	 */
	private void setFont2(View view, int resID) {
		// Set typeface
		TextView myTextView = (TextView) view.findViewById(resID);
		// tf2 is static, so the font asset is loaded once and shared by every instance and row.
		if (tf2 == null) {
			tf2 = Typeface.createFromAsset(this.getContext().getAssets(),
					"fonts/adihdb__.ttf");
		}
		myTextView.setTypeface(tf2);
	}
}
