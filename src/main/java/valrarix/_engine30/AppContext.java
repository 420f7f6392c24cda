/*
 * Holds the application Context, its Resources and its AssetManager in static fields so engine
 * code can look up resources and assets by name or ID without passing a Context around.
 * setContext() must run before any other method, since the rest read these fields directly. Name
 * lookups go through getResourceID() and then the matching Resources getter. The map methods
 * return read-only memory-mapped buffers of uncompressed assets and raw resources.
 */
package valrarix._engine30;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Resources;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class AppContext
{
    private static Context context = null;
    private static Resources resources = null;
    private static AssetManager assets = null;

    public static void setContext( Context aContext )
    {
        // The application context is kept rather than the given one, so an Activity or Service
        // passed in is not held by this static field.
        context = aContext.getApplicationContext();
        resources = context.getResources();
        assets = context.getAssets();
    }
    
    public static Context getContext()
    {
        return context;
    }
    
    public static Resources getResources()
    {
        return resources;
    }
    
    public static int getResourceID( String resourceName, String resourceTypeName )
    {
        // getIdentifier returns 0 when no resource matches.
        return resources.getIdentifier( resourceName, resourceTypeName, context.getPackageName() );
    }

    public static String getResourceString( int id )
    {
        String str = null;
        try
        {
            str = resources.getString( id );
        }
        catch ( Exception exception )
        {
            SysLog.writeD( "ERROR: Couldn't find string with ID: " + id );
            exception.printStackTrace();
        }
        return str;
    }
    
    /**
     * An unknown name yields ID 0, whose lookup throws and is caught, so the result is null. The
     * array, integer and boolean variants below do not catch, and throw
     * Resources.NotFoundException instead.
     */
    public static String getResourceString( String fieldName )
    {
        String str = null;
        try
        {
            int id = AppContext.getResourceID( fieldName, "string" );
            str = resources.getString( id );
        }
        catch ( Exception exception )
        {
            SysLog.writeD( "ERROR: Couldn't find string: " + fieldName );
            exception.printStackTrace();
        }
        return str;
    }
    
    public static String[] getResourceStringArray( String fieldName )
    {
        int id = AppContext.getResourceID( fieldName, "array" );
        return resources.getStringArray( id );
    }
    
    public static int getResourceInteger( String fieldName )
    {
        int id = AppContext.getResourceID( fieldName, "integer" );
        return resources.getInteger( id );
    }
    
    public static boolean getResourceBoolean( int id )
    {
        return resources.getBoolean( id );
    }
    
    public static boolean getResourceBoolean( String fieldName )
    {
        int id = AppContext.getResourceID( fieldName, "bool" );
        return resources.getBoolean( id );
    }
    
    public static InputStream openAsset( String assetName ) throws IOException
    {
        return assets.open( assetName );
    }
    
	/**
	 * Returns null on any failure, for example when the asset is stored compressed and openFd
	 * cannot give a descriptor for it.
	 */
	public static ByteBuffer mapAsset( String assetName )
	{
		ByteBuffer buffer = null;
		try
		{
			AssetFileDescriptor descriptor = assets.openFd( assetName );
			buffer = mapReadOnly( descriptor );
		}
		catch ( Exception exception )
		{
		}
		return buffer;
	}
    
    public static InputStream openResourceRaw( String resourceName )
    {
        int resourceId = getResourceID( resourceName, "raw" );
        return openResourceRaw( resourceId );
    }
    
    public static InputStream openResourceRaw( int id )
    {
        return resources.openRawResource( id );
    }
    
    public static ByteBuffer mapResourceRaw( String resourceName )
	{
        int resourceId = getResourceID( resourceName, "raw" );
		return mapResourceRaw( resourceId );
	}
    
	public static ByteBuffer mapResourceRaw( int resId )
    {
    	ByteBuffer buffer = null;
    	try
    	{
    		AssetFileDescriptor resFileDescriptor = resources.openRawResourceFd( resId );
    		buffer = mapReadOnly( resFileDescriptor );
    	}
    	catch ( Exception exception )
    	{
    	}
    	return buffer;
    }

    /**
     * The stream from createInputStream starts at the entry's offset inside the package file, so
     * the channel position and the descriptor length together select just that entry. Closing the
     * stream afterwards does not invalidate the mapping, because a mapped buffer stays valid after
     * its channel is closed.
     */
    private static ByteBuffer mapReadOnly( AssetFileDescriptor descriptor ) throws IOException
    {
        FileInputStream apkFileStream = descriptor.createInputStream();
        FileChannel apkFileChannel = apkFileStream.getChannel();
        ByteBuffer buffer = apkFileChannel.map( FileChannel.MapMode.READ_ONLY, apkFileChannel.position(), descriptor.getLength() );
        apkFileStream.close();
        return buffer;
    }
}
