package syvavo.adidas;

import android.content.Context;

import com.urbanairship.AirshipConfigOptions;

/**
 * The options the application hands to UAirship.takeOff.
 */
public class AirshipInitializer extends AirshipConfigOptions
{
	public AirshipInitializer(Context context)
	{
	}
}
