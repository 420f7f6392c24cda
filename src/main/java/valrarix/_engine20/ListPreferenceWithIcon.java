package valrarix._engine20;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.preference.ListPreference;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class ListPreferenceWithIcon extends ListPreference implements Preference.OnPreferenceChangeListener
{
	private ImageView icon;
	private String prefix = "";

	public ListPreferenceWithIcon(Context context)
	{
		super(context);
		// With no XML prefix attribute, drawable names are built from the preference key.
		prefix = getKey();
	}
	
	public ListPreferenceWithIcon(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ListPreferenceWithIcon);
		prefix = a.getString(R.styleable.ListPreferenceWithIcon_prefix);
		
		if(prefix == null)
			prefix = getKey();

		a.recycle();
	}

	@Override
	protected View onCreateView(ViewGroup parent)
	{
		// API level 10 and below use the "_23" widget layout; newer levels use the default one.
		if(Build.VERSION.SDK_INT <= 10)
			setWidgetLayoutResource(R.layout.listpreferencewithicon_widget_23);
		else
			setWidgetLayoutResource(R.layout.listpreferencewithicon_widget);

		View view = super.onCreateView(parent);

		icon = (ImageView)view.findViewById(R.id.listpreference_icon);
		setOnPreferenceChangeListener(this);

		// Called once by hand so the icon matches the stored value when the view is built, since
		// the listener is only attached here.
		onPreferenceChange(this, getValue());

		return view;
	}

	// Shows the drawable named "<prefix>_<value>" for the selected entry
	public boolean onPreferenceChange(Preference preference, Object newValue)
	{
		// With prefix "icon" and value "spain", this looks up drawable "icon_spain"; getIdentifier
		// returns 0 when no drawable has that name.
		int resID = super.getContext().getResources().getIdentifier(prefix + "_" + (String)newValue, "drawable", super.getContext().getPackageName());
		icon.setImageResource(resID);
		return true;
	}
}
