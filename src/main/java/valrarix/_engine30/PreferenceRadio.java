package valrarix._engine30;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;

/**
 * An on/off preference shown as a radio button: the android:id/checkbox of a subclass's layout is a
 * RadioButton. A tap switches it and stores the value under its key, as a check box does.
 */
public class PreferenceRadio extends CheckBoxPreference
{
	public PreferenceRadio(Context context)
	{
		super(context);
	}

	public PreferenceRadio(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public PreferenceRadio(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
}
