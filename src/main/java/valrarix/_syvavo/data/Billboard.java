/*
 * Holds one billboard's display data (team, slot, class, image filename and an optional link) and
 * reacts to a tap on it. A tap goes first to an optional click listener. onClick opens the stored
 * URI in a viewer activity only when that listener is absent or returns false. Team, slot and
 * class are fixed at construction, while filename, URI and listener can be replaced later through
 * the setters.
 */
package valrarix._syvavo.data;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import valrarix._syvavo.URIParser;

import java.net.URI;
import java.util.Locale;

public class Billboard 
{
	public static enum Type
	{
		None,
		Left,
		Right,
		Bottom,
		Widgetron,
		
		Special1,
		Special2,
		Special3;
		
		/**
		 * Matches case-insensitively against four exact labels, so "Left Billboard" gives Left.
		 * Null or any other text, including the names of the Special values, gives None.
		 */
		public static Type parseBillboardType(String val)
		{
			Type type = Type.None;
			if(val != null)
			{
				val = val.toLowerCase(Locale.ENGLISH);
				if(TextUtils.equals(val, "left billboard"))
					type = Left;
				else if(TextUtils.equals(val, "right billboard"))
					type = Right;
				else if(TextUtils.equals(val, "skirts"))
					type = Bottom;
				else if(TextUtils.equals(val, "clock"))
					type = Widgetron;
			}
			return type;
		}
	}
	
	public static enum Class
	{
		None,
		Default,
		Standard,
		Custom
	}
	
	/**
	 * Base constructor: filename starts as an empty string, and URI and listener as null. The
	 * longer constructors chain here and then overwrite those three.
	 */
	public Billboard(String team, Type type, Class clazz)
	{
		listener = null;
		this.team = team;
		this.billboardType = type;
		this.billboardClass = clazz;
		filename = "";
		uri = null;
	}
	public Billboard(String team, Type type)
	{
		this(team, type, Class.None);
	}
	public Billboard(String team, Type type, Class clazz, String filename)
	{
		this(team, type, clazz, filename, null, null);
	}
	public Billboard(String team, Type type, Class clazz, String filename, URI uri)
	{
		this(team, type, clazz, filename, uri, null);
	}
	public Billboard(String team, Type type, Class clazz, String filename, BillboardClickListener listener)
	{
		this(team, type, clazz, filename, null, listener);
	}
	public Billboard(String team, Type type, Class clazz, String filename, URI uri, BillboardClickListener listener)
	{
		this(team, type, clazz);
		this.filename = filename;
		this.uri = uri;
		this.listener = listener;
	}
	
	public String getTeam()
	{
		return team;
	}
	public String getFilename()
	{
		return filename;
	}
	public URI getUri()
	{
		return uri;
	}
	public Type getBillboardType()
	{
		return billboardType;
	}
	public Class getBillboardClass()
	{
		return billboardClass;
	}
	public BillboardClickListener getListener()
	{
		return listener;
	}

	public void setFilename(String filename)
	{
		this.filename = filename;
	}
	public void setUri(URI uri)
	{
		this.uri = uri;
	}
	public void setListener(BillboardClickListener listener)
	{
		this.listener = listener;
	}
	
	public void onClick(Context context)
	{
		boolean clickHandled = false;
		if(listener != null)
			clickHandled = listener.onClick(context, this);
		if(!clickHandled && uri != null)
		{
			Intent intent = new Intent(Intent.ACTION_VIEW, URIParser.getAndroidUriFromURI(uri));
			// Lets the launch work when context is not an Activity, such as an application
			// context.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	protected String filename;
	protected URI uri;
	
	protected BillboardClickListener listener = null;
	
	protected final String team;
	protected final Type billboardType;
	protected final Class billboardClass;
	
	public interface BillboardClickListener
	{
		/**
		 * Return true to mark the click as handled, which keeps the billboard from opening its
		 * URI.
		 */
		public boolean onClick(Context context, Billboard billboard);
	}
}
