/*
 * Callback that UpsellButton invokes, passing itself, when clicked while appearing disabled.
 */
package valrarix._syvavo.preference;

import android.view.View;

public interface OnDisabledViewClickListener
{
	public void onDisabledViewClick(View view);
}
