/*
 * At process start, launches the push library with an initializer built from this application,
 * turns push delivery on, then sets up ad tracking with the app icon.
 */
package syvavo.adidas;

import android.app.Application;

import com.urbanairship.UAirship;

import valrarix._engine30.Logger;
import valrarix._syvavo.tracking.Tracking;

public class CustomApplication extends Application
{

	@Override
	public void onCreate()
	{
		super.onCreate();

		Logger.log("Initiating UrbanAirship...");
		UAirship.takeOff(this, new AirshipInitializer(this));
		UAirship.shared().getPushManager().setPushEnabled(true);
		Tracking.initializeAds(this, R.drawable.icon);
	}
}
