/*
 * Plain holder for one news headline's date, link, title and description.
 */
package valrarix._syvavo.data;

import java.util.Date;

public class Headline
{
	public Date publishDate;
	public String url;
	public String title;
	public String description;
}
