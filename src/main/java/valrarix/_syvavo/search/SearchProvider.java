package valrarix._syvavo.search;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Indicates that a class can provide search functionality.
 */
public interface SearchProvider
{
	/**
	 * Get the name of this search provider.
	 * @return Name of the search provider.
	 */
	public String getName(Context context);
	
	/**
	 * Get the icon to use for this search provider.
	 * @return Icon used to represent this search provider.
	 */
	public Drawable getIcon(Context context);
	
	/**
	 * Execute search functionality. The search
	 * terms will not be null or empty.
	 * @param searchTerms Provided search
	 * terms. Not null or empty.
	 */
	public void executeSearch(Context context, CharSequence searchTerms);
}
