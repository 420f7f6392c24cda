package syvavo.adidas.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import syvavo.adidas.R;

import valrarix._engine20.ListPreferenceWithIcon;

/**
 * Icon list preference with its own row layout, black item text and one shared typeface for the
 * summary, dialog title and items. It has no section index and no fast scrolling.
 */
public class AdidasListPreferenceNoTitle extends ListPreferenceWithIcon {

	/**
	 * Shared typeface for the summary, the dialog title and the list items
	 */
	protected static Typeface tf = null;

	// //////////////////////////////////////////////////////////////////
	// Custom list view implementation
	// //////////////////////////////////////////////////////////////////

	/**
	 * List adapter subclass that applies black text and the custom font to
	 * the list items
	 * 
	 */
	protected class AdidasListAdapterWithIcons extends
			ListAdapterWithIcons {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Get the normal view for the list item
			View list_item = super.getView(position, convertView, parent);

			/* ====== CUSTOM IMPLEMENTATION ====== */

			// Get reference to text view
			TextView text = (TextView) list_item
					.findViewById(R.id.listpreferencewithicon_listitem_text);
			// Forced to black on every call, so recycled rows also match the white list background
			// from createListView.
			text.setTextColor(Color.BLACK);

			// Set typeface
			setFont(list_item, R.id.listpreferencewithicon_listitem_text);

			/* ======= END IMPLEMENTATION ======= */
			return list_item;
		}
	}

	/**
	 * Opens the list dialog from code, the same way a tap on the preference would.
	 */
	public void launchListDialog() {
		onClick();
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
		// The summary always shows the selected entry's text. With no matching value getEntry() is
		// null, and the text is cleared.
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
		setFont(view, android.R.id.summary);
		return view;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.preference.DialogPreference#onPrepareDialogBuilder(android.app.AlertDialog.Builder)
	 */
	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {

		/* ===== CUSTOM IMPLEMENTATION ===== */

		super.onPrepareDialogBuilder(builder);

		// Inflate the layout
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.adidas_list_title, null);

		TextView text = (TextView) layout.findViewById(R.id.title);
		text.setText(getDialogTitle());

		// Type font
		setFont(layout, R.id.title);

		// Append the view
		builder.setCustomTitle(layout);

		/* ===== END IMPLEMENTATION ===== */
	}

	/**
	 * Sets the defined font on the TextView with the given ID
	 * 
	 * @param view
	 * @param resID
	 */
	private void setFont(View view, int resID) {
		// Set typeface
		TextView myTextView = (TextView) view.findViewById(resID);
		// Static, so it is loaded once from the first instance's assets and shared by every
		// instance.
		if (tf == null) {
			tf = Typeface.createFromAsset(this.getContext().getAssets(),
					"fonts/adihdb__.ttf");
		}
		myTextView.setTypeface(tf);
	}

	/**
	 * Constructor.
	 * 
	 * @param context
	 * @param attrs
	 */
	public AdidasListPreferenceNoTitle(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Set layout to custom layout
		setLayoutResource(R.layout.adidas_listitem_notitle);

		// Set layout resource for the widget
		setWidgetLayoutResID(R.layout.adidas_listitem_widget);

		// Set layout resource for the API 23+ widget
		setWidgetLayout23ResID(R.layout.adidas_listitem_widget_23);

		// Set layout resource for the list item
		setListItemLayoutResID(R.layout.adidas_listitem_item);

		// Set layout resource for the API 23+ list item
		setListItemLayout23ResID(R.layout.adidas_listitem_item_23);

		// Set highlight drawable
		setListItemHighlightDrawableResID(R.drawable.adidas_listitem_highlight);
	}

	public AdidasListPreferenceNoTitle(Context context) {
		this(context, null);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see valrarix._engine20.ListPreferenceWithIcon#createListAdapter()
	 */
	@Override
	protected ListAdapterWithIcons createListAdapter() {
		// Replace the default implementation with the custom adapter
		return new AdidasListAdapterWithIcons();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see valrarix._engine20.ListPreferenceWithIcon#createListView()
	 */
	@Override
	protected ListView createListView() {
		// Return custom implementation
		ListView listView = new ListView(getContext());
		listView.setBackgroundColor(Color.WHITE);
		// The cache color hint matches the background so scrolling keeps a white backdrop.
		listView.setCacheColorHint(Color.WHITE);
		listView.setTextFilterEnabled(false);
		return listView;
	}
}
