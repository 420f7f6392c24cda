package syvavo.adidas.preference;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import syvavo.adidas.R;

import valrarix._engine20.ListPreferenceWithIcon;

import java.util.ArrayList;

/**
 * Icon list preference that puts the bundled font on the summary, dialog title and list items. It
 * can offer fast scrolling, indexed by each entry's first character.
 */
public class AdidasListPreference extends ListPreferenceWithIcon {

	/**
	 * Shared typeface for the dialog title
	 */
	protected static Typeface tf1 = null;

	/**
	 * Shared typeface for the summary and the list items
	 */
	protected static Typeface tf2 = null;

	/**
	 * Whether the fast scrolling feature is enabled
	 */
	protected boolean fastScrollEnabled = false;

	// //////////////////////////////////////////////////////////////////
	// Custom list view implementation
	// //////////////////////////////////////////////////////////////////

	/**
	 * List adapter subclass that indexes the entries by their first letter
	 * and applies the custom font to the list items
	 * 
	 */
	protected class AdidasListAdapterWithIcons extends
			ListAdapterWithIcons implements SectionIndexer {

		/**
		 * Maps a section index to a position
		 */
		protected final SparseIntArray sectionPositionMap = new SparseIntArray();

		/**
		 * Maps a position to a section index
		 */
		protected final SparseIntArray positionSectionMap = new SparseIntArray();

		/**
		 * A string representation of the section titles
		 */
		protected final String[] sections;

		/**
		 * Builds one section per distinct first character, in order of first appearance. For
		 * entries "Apple", "Avocado", "Berry", "" the sections are "A", "B", " ".
		 * sectionPositionMap is then {0→0, 1→2, 2→3} and positionSectionMap is {0→0, 1→0, 2→1,
		 * 3→2}.
		 */
		public AdidasListAdapterWithIcons() {
			super();

			// Get titles
			CharSequence[] sequence = getEntries();

			// Sections
			ArrayList<String> array = new ArrayList<String>();

			// Populate
			for (int i = 0; i < sequence.length; i++) {
				CharSequence cs = sequence[i];
				String section = "";

				// Build initial based on first char in the entry
				if (!TextUtils.isEmpty(cs)) {
					// Only the first char is used, compared case-sensitively, so "a" and "A" give
					// separate sections.
					section += cs.charAt(0);
				}

				// Use an empty space if blank
				if (TextUtils.isEmpty(section)) {
					// Null or empty entries share one single-space section, so every position
					// still gets a section.
					section = " ";
				}

				// Is this section already added?
				int index = -1;
				boolean exists = false;
				// The linear search keeps first-appearance order and does not need sorted entries.
				// For "A", "B", "A" the positions map to sections 0, 1, 0.
				for (int j = 0; j < array.size(); j++) {
					String temp = array.get(j);
					if (TextUtils.equals(temp, section)) {
						exists = true;
						index = j;
						break;
					}

				}

				// Add or append
				if (!exists) {
					array.add(section);
					// append expects ascending keys. New section indices and positions only ever
					// grow here, which keeps that order.
					sectionPositionMap.append(array.size() - 1, i);
					positionSectionMap.append(i, array.size() - 1);
				} else {
					positionSectionMap.append(i, index);
				}
			}

			// Fill string array
			sections = new String[array.size()];
			for (int i = 0; i < sections.length; i++) {
				if (i < array.size()) {
					sections[i] = array.get(i);
				} else {
					sections[i] = "";
				}
			}

		}

		@Override
		public int getPositionForSection(int sectionIndex) {

			// Lookup position
			int position = 0;
			// Out-of-range section indices give position 0.
			if (sectionIndex >= 0 && sectionIndex < sections.length) {
				position = sectionPositionMap.get(sectionIndex);
			}

			return position;
		}

		@Override
		public int getSectionForPosition(int position) {

			// Lookup section
			CharSequence[] entries = getEntries();
			int section = 0;
			// Bounds are checked against the current entries. Positions outside them give section
			// 0.
			if (position >= 0 && position < entries.length) {
				section = positionSectionMap.get(position);
			}

			return section;
		}

		@Override
		public Object[] getSections() {
			return sections;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Get the normal view for the list item
			View list_item = super.getView(position, convertView, parent);

			/* ====== CUSTOM IMPLEMENTATION ====== */

			// Get reference to text view
			TextView text = (TextView) list_item
					.findViewById(R.id.listpreferencewithicon_listitem_text);

			// Set typeface
			setFont2(list_item, R.id.listpreferencewithicon_listitem_text);

			/* ======= END IMPLEMENTATION ======= */
			return list_item;
		}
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
		// The summary always shows the selected entry's text and replaces any summary from XML.
		// With no matching value getEntry() is null, and the text is cleared.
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
		setFont1(layout, R.id.title);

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
	private void setFont1(View view, int resID) {
		// Set typeface
		TextView myTextView = (TextView) view.findViewById(resID);
		// Static, so it is loaded once from the first instance's assets and shared by every
		// instance.
		if (tf1 == null) {
			tf1 = Typeface.createFromAsset(this.getContext().getAssets(),
					"fonts/adihdb__.ttf");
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
		if (tf2 == null) {
			tf2 = Typeface.createFromAsset(this.getContext().getAssets(),
					"fonts/adihdb__.ttf");
		}
		myTextView.setTypeface(tf2);
	}

	/**
	 * Constructor.
	 * 
	 * @param context
	 * @param attrs
	 */
	public AdidasListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Set layout to custom layout
		setLayoutResource(R.layout.adidas_listitem);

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

		// //////////////////////////////////////////////
		// Read custom preference attributes
		// //////////////////////////////////////////////

		if (attrs != null) {
			// Index 0 of the styleable is the fast-scroll flag, off by default.
			TypedArray typedArray = context.obtainStyledAttributes(attrs,
					R.styleable.adidasListPreference, 0, 0);

			// Read fast scroll flag
			fastScrollEnabled = typedArray.getBoolean(0, false);

			// Free resources for reuse
			typedArray.recycle();
		}
	}

	public AdidasListPreference(Context context) {
		this(context, null);
	}

	/**
	 * Enables or disables the fast scrolling feature.
	 * 
	 * @param enable
	 *            True to enable, false to disable
	 */
	public void setFastScrollEnabled(boolean enable) {
		fastScrollEnabled = enable;
	}

	/**
	 * Returns whether the fast scrolling feature is enabled.
	 * 
	 * @return True if enabled, false otherwise
	 */
	public boolean getFastScrollEnabled() {
		return fastScrollEnabled;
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
	@SuppressLint("NewApi")
	@Override
	protected ListView createListView() {
		// Return custom implementation
		ListView listView = new ListView(getContext());
		listView.setBackgroundColor(Color.WHITE);
		// The cache color hint matches the background so scrolling keeps a white backdrop.
		listView.setCacheColorHint(Color.WHITE);
		listView.setTextFilterEnabled(false);
		// Read when the list is created, so setFastScrollEnabled affects only lists built
		// afterwards.
		listView.setFastScrollEnabled(fastScrollEnabled);
		// setFastScrollAlwaysVisible needs API 11. Older versions get only the plain fast-scroll
		// flag.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			listView.setFastScrollAlwaysVisible(fastScrollEnabled);
		}
		return listView;
	}
}
