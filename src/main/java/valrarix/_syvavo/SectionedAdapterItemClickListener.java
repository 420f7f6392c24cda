package valrarix._syvavo;

import android.view.View;
import android.widget.AdapterView;

/**
 * Click listener of a list showing a SectionedAdapter: a click goes to the listener of the section
 * the row belongs to.
 */
public class SectionedAdapterItemClickListener implements AdapterView.OnItemClickListener
{
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		if (parent.getAdapter() instanceof SectionedAdapter)
		{
			((SectionedAdapter) parent.getAdapter()).onItemClick(parent, view, position, id);
		}
	}
}
