/*
 * Holds one post's time and text, and exposes the text to the ticker through get and set methods.
 */
package valrarix._syvavo.data;

import valrarix._syvavo.TickerManager;

import java.util.Date;

public class TwitterPost implements TickerManager.TickerTextData
{
	public TwitterPost()
	{
		time = null;
		text = "";
	}
	
	public Date time;
	public String text;
	
	public String getTextData()
	{
		return text;
	}	
	
	public void setTextData(String textData)
	{
		text = textData;
	}
}
