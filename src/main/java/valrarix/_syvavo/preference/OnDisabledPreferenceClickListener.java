/*
 * Callback interface that receives a Preference clicked while it is disabled.
 */
package valrarix._syvavo.preference;

import android.preference.Preference;

public interface OnDisabledPreferenceClickListener
{
	public void onDisabledPreferenceClick(Preference preference);
}
