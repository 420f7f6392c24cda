package valrarix._syvavo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of sections, each a header row with a caption followed by the rows of its own adapter. A click
 * on a row goes to its section's listener (through SectionedAdapterItemClickListener); headers are not
 * clickable.
 */
public abstract class SectionedAdapter extends BaseAdapter
{
	public interface OnSectionedAdapterItemClickListener
	{
		/**
		 * @param parentPosition the row's position in the whole list
		 * @param position the row's position in sectionAdapter
		 */
		void onSectionedAdapterItemClick(AdapterView<?> parent, View view, Adapter sectionAdapter, int parentPosition, int position, long id);
	}

	private static final int TYPE_SECTION_HEADER = 0;

	private static class Section
	{
		final String caption;
		final Adapter adapter;
		final OnSectionedAdapterItemClickListener listener;

		Section(String caption, Adapter adapter, OnSectionedAdapterItemClickListener listener)
		{
			this.caption = caption;
			this.adapter = adapter;
			this.listener = listener;
		}
	}

	private final List<Section> sections = new ArrayList<Section>();

	protected abstract View getHeaderView(String caption, int index, View convertView, ViewGroup parent);

	public void addSection(String caption, Adapter adapter, OnSectionedAdapterItemClickListener listener)
	{
		sections.add(new Section(caption, adapter, listener));
		notifyDataSetChanged();
	}

	public void removeAllSections()
	{
		sections.clear();
		notifyDataSetChanged();
	}

	/**
	 * The section holding the given list position; position[0] becomes the position inside it, -1 for
	 * its header.
	 */
	private Section findSection(int[] position)
	{
		for (Section section : sections)
		{
			int size = section.adapter.getCount() + 1;
			if (position[0] < size)
			{
				position[0]--;
				return section;
			}
			position[0] -= size;
		}
		return null;
	}

	@Override
	public int getCount()
	{
		int count = 0;
		for (Section section : sections)
		{
			count += section.adapter.getCount() + 1;
		}
		return count;
	}

	@Override
	public Object getItem(int position)
	{
		int[] inSection = {position};
		Section section = findSection(inSection);
		if (section == null)
		{
			return null;
		}
		return inSection[0] < 0 ? section.caption : section.adapter.getItem(inSection[0]);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	/**
	 * Rows of the sections are not recycled, so sections whose adapters differ can share the list.
	 */
	@Override
	public int getItemViewType(int position)
	{
		int[] inSection = {position};
		findSection(inSection);
		return inSection[0] < 0 ? TYPE_SECTION_HEADER : IGNORE_ITEM_VIEW_TYPE;
	}

	@Override
	public boolean areAllItemsEnabled()
	{
		return false;
	}

	@Override
	public boolean isEnabled(int position)
	{
		return getItemViewType(position) != TYPE_SECTION_HEADER;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		int[] inSection = {position};
		Section section = findSection(inSection);
		if (inSection[0] < 0)
		{
			return getHeaderView(section.caption, sections.indexOf(section), convertView, parent);
		}
		return section.adapter.getView(inSection[0], convertView, parent);
	}

	/**
	 * Hands a click on a row to its section's listener.
	 */
	void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		int[] inSection = {position};
		Section section = findSection(inSection);
		if (section != null && inSection[0] >= 0 && section.listener != null)
		{
			section.listener.onSectionedAdapterItemClick(parent, view, section.adapter, position, inSection[0], id);
		}
	}
}
