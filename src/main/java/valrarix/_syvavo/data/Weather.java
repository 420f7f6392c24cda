/*
 * Holds current weather readings and maps a condition word to a drawable icon resource. The
 * instance fields are plain data with no conversion between them, so the caller must set
 * temperatureF and temperatureC separately. error starts false. The static lookup needs only a
 * Context and works without any instance.
 */
package valrarix._syvavo.data;

import android.content.Context;

import java.util.Locale;

public class Weather 
{
	public Weather()
	{
		condition = "";
		temperatureF = 0;
		temperatureC = 0;
		humidity = 0;
		isNight = false;
		error = false;
	}
	
	/**
	 * Resolves drawables by name at runtime through getIdentifier, which returns 0 when no
	 * drawable of that name exists. A missing image therefore gives 0 rather than an error. The
	 * starting value is the "none" icon, which is used for null, empty or unmatched conditions.
	 */
	public static int getResIDForWeatherCondition(Context context, String weatherCondition, boolean isNight)
	{
		int resID = context.getResources().getIdentifier("weather_condition_none", "drawable", context.getPackageName());
		// Conditions must match exactly after lower-casing. "Rain" with isNight true gives
		// weather_condition_rain_night, while "light rain" matches nothing and keeps the none
		// icon.
		final String condLowercase = (weatherCondition != null) ? weatherCondition.toLowerCase(Locale.ENGLISH) : ""; 
		// Only overcast and icy ignore isNight. Every other matched condition picks a separate
		// night image when isNight is true.
		if(condLowercase.contentEquals("sunny"))
			resID = isNight ? context.getResources().getIdentifier("weather_condition_fair_night", "drawable", context.getPackageName())
							: context.getResources().getIdentifier("weather_condition_fair", "drawable", context.getPackageName());
		else if(condLowercase.contentEquals("rain"))
			resID = isNight ? context.getResources().getIdentifier("weather_condition_rain_night", "drawable", context.getPackageName())
							: context.getResources().getIdentifier("weather_condition_rain", "drawable", context.getPackageName());
		else if(condLowercase.contentEquals("overcast"))
			resID = context.getResources().getIdentifier("weather_condition_overcast", "drawable", context.getPackageName());
		else if(condLowercase.contentEquals("partly cloudy"))
			resID = isNight ? context.getResources().getIdentifier("weather_condition_partlycloudy_night", "drawable", context.getPackageName())
							: context.getResources().getIdentifier("weather_condition_partlycloudy", "drawable", context.getPackageName());
		else if(condLowercase.contentEquals("cloudy"))
			resID = isNight ? context.getResources().getIdentifier("weather_condition_mostlycloudy_night", "drawable", context.getPackageName())
							: context.getResources().getIdentifier("weather_condition_mostlycloudy", "drawable", context.getPackageName());
		else if(condLowercase.contentEquals("snow"))
			resID = isNight ? context.getResources().getIdentifier("weather_condition_snow_night", "drawable", context.getPackageName())
							: context.getResources().getIdentifier("weather_condition_snow", "drawable", context.getPackageName());
		else if(condLowercase.contentEquals("icy"))
			resID = context.getResources().getIdentifier("weather_condition_icepellets", "drawable", context.getPackageName());
		else if(condLowercase.contentEquals("storm"))
			resID = isNight ? context.getResources().getIdentifier("weather_condition_storm_night", "drawable", context.getPackageName())
							: context.getResources().getIdentifier("weather_condition_storm", "drawable", context.getPackageName());
		else if(condLowercase.contentEquals("thunderstorm"))
			resID = isNight ? context.getResources().getIdentifier("weather_condition_thunderstorm_night", "drawable", context.getPackageName())
							: context.getResources().getIdentifier("weather_condition_thunderstorm", "drawable", context.getPackageName());
		else if(condLowercase.contentEquals("mist"))
			resID = isNight ? context.getResources().getIdentifier("weather_condition_haze_night", "drawable", context.getPackageName())
							: context.getResources().getIdentifier("weather_condition_haze", "drawable", context.getPackageName());
		return resID;
	}
	
	public String condition;
	
	public int temperatureF;
	public int temperatureC;
	public int humidity;
	
	public boolean isNight;
	public boolean error;
}
