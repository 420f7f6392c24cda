/*
 * A list preference that shows an icon for the chosen value, both beside the preference and on
 * each row of its dialog, finding drawables at runtime by the name "<prefix>_<value>".
 * onCreateView picks a widget layout by API level, finds the icon view, registers this object as
 * the change listener and calls onPreferenceChange with the current value, so the icon matches
 * before any change. The dialog uses a ListView fed by ListAdapterWithIcons, and a tap runs the
 * change listener before setValue. Layout and highlight ids given through the setters are read
 * only when views are built, so they must be set before that.
 */
package valrarix._engine20;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.preference.ListPreference;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

public class ListPreferenceWithIcon extends ListPreference implements Preference.OnPreferenceChangeListener
{
	/**
	 * Assigned in onCreateView, which is also the only place this object becomes its own change
	 * listener; onPreferenceChange uses it without a null check.
	 */
	private ImageView icon;
	/**
	 * The XML constructor replaces a missing attribute with the key known at construction; if that
	 * key is still null, getPrefix falls back to the key at lookup time.
	 */
	private String prefix = "";
	private int widgetLayoutResID = R.layout.listpreferencewithicon_widget;
	/**
	 * Used on API level 10 and lower instead of widgetLayoutResID.
	 */
	private int widgetLayout23ResID = R.layout.listpreferencewithicon_widget_23;
	/**
	 * 0 means the row layout is looked up by the name "listpreferencewithicon_listitem"; the 23
	 * variant is used on API level 10 and lower.
	 */
	private int listItemLayoutResID = 0;
	private int listItemLayout23ResID = 0;
	private int listItemHighlightDrawableResID = 0;

	public ListPreferenceWithIcon(Context context)
	{
		super(context);
		// With no XML prefix attribute, drawable names are built from the preference key, read at lookup time.
		prefix = null;
	}
	
	public ListPreferenceWithIcon(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ListPreferenceWithIcon);
		prefix = a.getString(R.styleable.ListPreferenceWithIcon_prefix);
		
		if(prefix == null)
			prefix = getKey();

		// The TypedArray must be recycled after its attribute has been read.
		a.recycle();
	}

	@Override
	protected View onCreateView(ViewGroup parent)
	{
		// The widget layout must be chosen before super.onCreateView, which inflates it into the
		// row.
		if(Build.VERSION.SDK_INT <= 10)
			setWidgetLayoutResource(widgetLayout23ResID);
		else
			setWidgetLayoutResource(widgetLayoutResID);

		View view = super.onCreateView(parent);

		// Both widget layouts need a view with this id.
		icon = (ImageView)view.findViewById(R.id.listpreference_icon);
		// A preference holds one change listener, so this replaces any listener set earlier.
		setOnPreferenceChangeListener(this);

		// getIdentifier returns 0 when no drawable has the name; a null value becomes
		// "<prefix>_null".
		onPreferenceChange(this, getValue());

		return view;
	}

	// Shows the drawable named "<prefix>_<value>" for the selected entry
	public boolean onPreferenceChange(Preference preference, Object newValue)
	{
		// A value that is not a String throws ClassCastException here.
		int resID = super.getContext().getResources().getIdentifier(getPrefix() + "_" + (String)newValue, "drawable", super.getContext().getPackageName());
		icon.setImageResource(resID);
		// Returning true lets the new value be stored.
		return true;
	}

	public void setWidgetLayoutResID(int resID)
	{
		widgetLayoutResID = resID;
	}

	public void setWidgetLayout23ResID(int resID)
	{
		widgetLayout23ResID = resID;
	}

	public void setListItemLayoutResID(int resID)
	{
		listItemLayoutResID = resID;
	}

	public void setListItemLayout23ResID(int resID)
	{
		listItemLayout23ResID = resID;
	}

	/**
	 * Background of the list item of the selected value; 0 for none.
	 */
	public void setListItemHighlightDrawableResID(int resID)
	{
		listItemHighlightDrawableResID = resID;
	}

	/**
	 * The dialog lists the entries with their icons; a tap chooses one and closes it.
	 */
	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder)
	{
		ListView listView = createListView();
		listView.setAdapter(createListAdapter());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The position indexes entry values, so entries and entry values must have the
				// same length and order.
				String value = getEntryValues()[position].toString();
				// The value is stored only if the listener accepts it; the dialog closes either
				// way.
				if (callChangeListener(value))
					setValue(value);
				getDialog().dismiss();
			}
		});
		builder.setView(listView);
		// Removes the positive button, since a tap already commits the choice.
		builder.setPositiveButton(null, null);
	}

	/**
	 * Protected so a subclass can supply another adapter or list view.
	 */
	protected ListAdapterWithIcons createListAdapter()
	{
		return new ListAdapterWithIcons();
	}

	protected ListView createListView()
	{
		return new ListView(getContext());
	}

	private String getPrefix()
	{
		return prefix != null ? prefix : getKey();
	}

	private int getResID(String name, String type)
	{
		return getContext().getResources().getIdentifier(name, type, getContext().getPackageName());
	}

	/**
	 * One list item per entry: its text, and its "<prefix>_<value>" icon where the item layout has an
	 * icon view.
	 */
	protected class ListAdapterWithIcons extends BaseAdapter
	{
		public int getCount()
		{
			return getEntries().length;
		}

		public Object getItem(int position)
		{
			return getEntries()[position];
		}

		public long getItemId(int position)
		{
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			int layoutResID = Build.VERSION.SDK_INT <= 10 ? listItemLayout23ResID : listItemLayoutResID;
			// A recycled row is reused, so its text, icon and background are set again on every
			// call, or it would keep another row's state.
			View view = convertView;
			if (view == null)
				view = LayoutInflater.from(getContext()).inflate(layoutResID != 0 ? layoutResID : getResID("listpreferencewithicon_listitem", "layout"), parent, false);

			((TextView) view.findViewById(getResID("listpreferencewithicon_listitem_text", "id"))).setText(getEntries()[position]);
			// Rows whose layout lacks this view get no image.
			ImageView itemIcon = (ImageView) view.findViewById(getResID("listpreferencewithicon_listitem_icon", "id"));
			if (itemIcon != null)
				itemIcon.setImageResource(getResID(getPrefix() + "_" + getEntryValues()[position], "drawable"));
			// findIndexOfValue returns -1 when the value is not an entry value, so no row is
			// highlighted; if the value matches entry value 2, row 2 gets the highlight drawable
			// and every other row gets background 0.
			view.setBackgroundResource(position == findIndexOfValue(getValue()) ? listItemHighlightDrawableResID : 0);
			return view;
		}
	}
}
