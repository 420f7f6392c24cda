/*
 * Builds one home-screen widget that shows the time, the date and the weather as text drawn into
 * bitmaps, over a team or battle-mode background. Settings (team, 24-hour clock, Celsius, light
 * display) come from a configuration Intent or from SharedPreferences keys ending in the widget
 * ID, and go back out the same way. The service calls update to take in new weather, and
 * updateView to rebuild the RemoteViews tree and push it. The weather icon bitmap is cached
 * between calls and rebuilt only when the team, the condition or day/night changes. Clicks on the
 * logo or the clock come back through handleSingleClick.
 */
package syvavo.adidas.widgetron;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.widget.RemoteViews;

import syvavo.adidas.R;
import syvavo.adidas.TeamInfo;
import syvavo.adidas.data.AdidasBillboard.AdidasBillboardType;
import syvavo.adidas.data.BattleModeState;

import valrarix._syvavo.GlobalRand;
import valrarix._syvavo.data.Weather;
import valrarix._engine30.AppContext;
import valrarix._engine30.SysLog;
import valrarix._engine30.Utility;
import valrarix._engine30.Vector4;
import valrarix._engine30.appwidget.BaseAppWidget;
import valrarix._engine30.appwidget.BaseAppWidgetConfigurationActivity;
import valrarix._engine30.appwidget.BaseAppWidgetService;

import java.io.InputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class Widgetron extends BaseAppWidget 
{
	/**
	 * Pixel sizes of the off-screen bitmaps the clock, date and weather are drawn into; the
	 * hard-coded x positions in drawClock (160, 316.8) assume this 320-pixel clock width.
	 */
	protected static final int CLOCK_BITMAP_WIDTH = 320;
	protected static final int CLOCK_BITMAP_HEIGHT = 96;
	protected static final int CLOCK_AMPM_SPACER = 2;
	protected static final int DATE_BITMAP_WIDTH = 554;
	protected static final int DATE_BITMAP_HEIGHT = 68;
	protected static final int WEATHER_ICON_BITMAP_WIDTH = 128;
	protected static final int WEATHER_ICON_BITMAP_HEIGHT = 128;
	protected static final int WEATHER_TEMP_BITMAP_WIDTH = 104;
	protected static final int WEATHER_TEMP_BITMAP_HEIGHT = 64;
	/**
	 * Maps each billboard pattern to the background drawable shown while battle mode is active;
	 * None and NitroCharge share one image, so a lookup for any listed type gives a drawable.
	 */
	protected static final HashMap<AdidasBillboardType,Integer> battleModeBackgrounds = new HashMap<AdidasBillboardType,Integer>();
	static 
	{
		battleModeBackgrounds.put(AdidasBillboardType.None, R.drawable.widgetron_battlemode_nitrocharge);
		battleModeBackgrounds.put(AdidasBillboardType.ElevenPro, R.drawable.widgetron_battlemode_11pro);
		battleModeBackgrounds.put(AdidasBillboardType.AdizeroF50, R.drawable.widgetron_battlemode_adizero_f50);
		battleModeBackgrounds.put(AdidasBillboardType.AdizeroF50Messi, R.drawable.widgetron_battlemode_adizero_f50_messi);
		battleModeBackgrounds.put(AdidasBillboardType.NitroCharge, R.drawable.widgetron_battlemode_nitrocharge);
		battleModeBackgrounds.put(AdidasBillboardType.Predator, R.drawable.widgetron_battlemode_predator);
	}
	
	public Widgetron(int widgetID) 
	{
		super(widgetID);
	}
	
	//**********************************************************************
	// APP_WIDGET_CONFIGURATION_GET SAVE AND DELETE
	//**********************************************************************
	
	public void updateFromIntent(Intent intent)
	{
		// The keys read here are the same keys setAppWidgetValuesForConfigurationActivity writes,
		// so a round trip through the configuration activity keeps every setting.
		setTeam(intent.getStringExtra("widgetronTeam"));
		setEnabled24Hour(intent.getBooleanExtra("widgetron24Hour", AppContext.getResourceBoolean(R.bool.pref_widgetron_24hour_default)));
		setUseCelsius(intent.getBooleanExtra("widgetronUseCelsius", AppContext.getResourceBoolean(R.bool.pref_widgetron_usecelsius_default)));
		setLightDisplayAllowed(intent.getBooleanExtra("widgetronLightDisplayAllowed", AppContext.getResourceBoolean(R.bool.pref_widgetron_lightdisplayallowed_default)));
	}
	
	public void updateFromPrefs(SharedPreferences prefs)
	{
		// Keys are suffixed with widgetID so several widget instances keep separate settings in
		// one preferences file; a widget with nothing saved falls back to the "adidas" team and
		// the resource defaults.
		setTeam(prefs.getString("pref_widgetron_team_" + widgetID, "adidas"));
		
		setEnabled24Hour(prefs.getBoolean("pref_widgetron_24hour_" + widgetID, AppContext.getResourceBoolean(R.bool.pref_widgetron_24hour_default)));
		setUseCelsius(prefs.getBoolean("pref_widgetron_usecelsius_" + widgetID, AppContext.getResourceBoolean(R.bool.pref_widgetron_usecelsius_default)));
		setLightDisplayAllowed(prefs.getBoolean("pref_widgetron_lightdisplayallowed_" + widgetID, AppContext.getResourceBoolean(R.bool.pref_widgetron_lightdisplayallowed_default)));
	}

	public void savePrefs(SharedPreferences prefs)
	{
		SharedPreferences.Editor prefsEditor = prefs.edit();
		
		prefsEditor.putString("pref_widgetron_team_" + widgetID, getTeam());
		
		prefsEditor.putBoolean("pref_widgetron_24hour_" + widgetID, getEnabled24Hour());
		prefsEditor.putBoolean("pref_widgetron_usecelsius_" + widgetID, getUseCelsius());
		prefsEditor.putBoolean("pref_widgetron_lightdisplayallowed_" + widgetID, getLightDisplayAllowed());
		
		// commit writes synchronously, so the values are on disk before the next updateFromPrefs
		// reads them.
		prefsEditor.commit();
	}

	public void deletePrefs(SharedPreferences prefs)
	{
		SharedPreferences.Editor prefsEditor = prefs.edit();
	
		prefsEditor.remove("pref_widgetron_team_" + widgetID);
		
		prefsEditor.remove("pref_widgetron_24hour_" + widgetID);
		prefsEditor.remove("pref_widgetron_usecelsius_" + widgetID);
		prefsEditor.remove("pref_widgetron_lightdisplayallowed_" + widgetID);
		
		prefsEditor.commit();
	}

	
	//**********************************************************************
	// SETTINGS
	//**********************************************************************
	
	public void setTeam(String team)
	{
		// TextUtils.equals treats two nulls as equal, so setting the same team, null included,
		// skips the icon rebuild.
		boolean updateWeather = !TextUtils.equals(this.team, team);
		this.team = team;
		
		if (updateWeather)
			updateWeatherIconBitmaps();
	}
	public String getTeam()
	{
		return team;
	}
	public void setEnabled24Hour(boolean enable24Hour)
	{
		this.enabled24Hour = enable24Hour;
	}
	public boolean getEnabled24Hour()
	{
		return enabled24Hour;
	}
	public void setUseCelsius(boolean useCelsius)
	{
		this.useCelsius = useCelsius;
	}
	public boolean getUseCelsius()
	{
		return useCelsius;
	}	
	public void setLightDisplayAllowed(boolean lightDisplayAllowed)
	{
		this.lightDisplayAllowed = lightDisplayAllowed;
	}
	public boolean getLightDisplayAllowed()
	{
		return lightDisplayAllowed;
	}	
	
	//**********************************************************************
	// UPDATE
	//**********************************************************************
	
	@Override
	public void update(BaseAppWidgetService service, long currentTimeMS)
	{
		// Assumes the service driving this widget is the WidgetronService returned by
		// getAppWidgetServiceClass.
		WidgetronService widgetronService = (WidgetronService)service;
		
		boolean updateWeatherIcon = false;
		
		Weather newWeather = widgetronService.getWeather();
		
		// The icon is rebuilt when weather first arrives, or when the condition text or day/night
		// flag differs; a temperature-only change keeps the cached bitmap.
		if (weather == null && newWeather != null)
			updateWeatherIcon = true;
		if (weather != null && newWeather != null)
		{
			if (! (TextUtils.equals(weather.condition, newWeather.condition) && weather.isNight == newWeather.isNight))
				updateWeatherIcon = true;
		}
		
		// A null newWeather clears the stored weather but leaves the old icon bitmap in place;
		// drawWeather then draws nothing because it checks weather first.
		weather = newWeather;
		
		if (updateWeatherIcon)
			updateWeatherIconBitmaps();
	}
	
	//**********************************************************************
	// VIEW
	//**********************************************************************
	
	@Override	
	public void updateView(BaseAppWidgetService service, long currentTimeMS)
	{
		// A widget ID of 0 is never drawn or pushed.
		if (widgetID != 0)
		{
			WidgetronService widgetronService = (WidgetronService)service;

			Calendar calendar = Calendar.getInstance();
			
			String packageName = AppContext.getContext().getPackageName();
			
			Resources res = AppContext.getResources();
			
			RemoteViews widgetView = new RemoteViews(packageName, R.layout.widgetron);
			RemoteViews clockLayoutView = new RemoteViews(packageName, R.layout.widgetron_clock);
			
			calendar.setTimeInMillis(currentTimeMS);
			
			BattleModeState battleModeState = widgetronService.getBattleModeState();
			
			// Without a service battle-mode state a local one is made: the variable named hour
			// holds the minute, so battle mode shows during minutes 0 to 4 of each hour, e.g.
			// 10:03 is active and 10:05 is not.
			if (battleModeState == null)
			{
				battleModeState = new BattleModeState();
				int hour = calendar.get(Calendar.MINUTE);
				if (hour >= 0 && hour < 5)
					battleModeState.isActive = true;
				else
					battleModeState.isActive = false;
				
				// A new random pattern is picked only when the minute changes, so repeated redraws
				// within one minute keep the same background; since lastMinute starts at 0, a
				// first draw in minute 0 keeps the None pattern.
				if (lastMinute != hour)
				{
					int randomIndex = GlobalRand.intRange(0, (AdidasBillboardType.values()).length);
					lastPatternType = AdidasBillboardType.values()[ randomIndex ];
					lastMinute = hour;
				}
				
				battleModeState.patternType = lastPatternType;
			}
			
			// The clock layout is cleared before the new one is added, so repeated updates replace
			// the clock rather than stacking copies.
			widgetView.removeAllViews(R.id.widgetron_clock_layout);
			
			drawClock(clockLayoutView, widgetronService.getFont(), calendar, res);
			drawWeather(clockLayoutView, widgetronService.getFont());
			
			clockLayoutView.setOnClickPendingIntent(R.id.widgetron_teamicon_click, getWidgetConfigurationLaunchPendingIntent());
	
			// The battle-mode background needs both an active state and the light-display setting;
			// otherwise the team background is used.
			if (battleModeState.isActive == true && lightDisplayAllowed)
			{
				clockLayoutView.setImageViewResource(R.id.widgetron_teamicon_click, R.drawable.icon_adidas_alpha);
		
				widgetView.setImageViewResource(R.id.widgetron_background, battleModeBackgrounds.get(battleModeState.patternType));
			}
			else
			{
				// Widgetron stuff always have the symbol
				if (TextUtils.isEmpty(team) == false)
				{
					if (TextUtils.equals(team, "brazuca") || TextUtils.equals(team, "adidas"))
					{
						clockLayoutView.setImageViewResource(R.id.widgetron_teamicon_click, R.drawable.icon_adidas_alpha);
					}
					else
					{
						// Team icons and backgrounds are looked up by resource name,
						// "widget_icon_" or "widgetron_" plus the team string, so each team value
						// needs matching drawables.
						int iconID = AppContext.getResourceID("widget_icon_" + team, "drawable");
						clockLayoutView.setImageViewResource(R.id.widgetron_teamicon_click, iconID);
					}
					int backgroundID = AppContext.getResourceID("widgetron_" + team, "drawable");
					widgetView.setImageViewResource(R.id.widgetron_background, backgroundID);
				}
				else
				{
					clockLayoutView.setImageViewResource(R.id.widgetron_teamicon_click, R.drawable.icon_adidas_alpha);
					widgetView.setImageViewResource(R.id.widgetron_background, R.drawable.widgetron_brazuca);
				}
			}
			
			widgetView.addView(R.id.widgetron_clock_layout, clockLayoutView);

			service.updateAppWidget(widgetID, widgetView);
		}
	}
	
	//**********************************************************************
	// ABSTRACT METHOD IMPLEMENTATION
	//**********************************************************************

	@Override
	protected void handleDoubleClick(String actionString)
	{
		
	}
	
	/**
	 * Both action strings are the ones getWidgetConfigurationLaunchPendingIntent and
	 * getWidgetAlarmLaunchPendingIntent attach to the views; any other action is ignored.
	 */
	@Override
	protected void handleSingleClick(String actionString)
	{
		if (TextUtils.equals(actionString, "syvavo.adidas.widgetron.ACTION_WIDGETRON_LOGO_CLICK"))
		{
			launchAppWidgetConfigurationActivity();
		}
		else if (TextUtils.equals(actionString, "syvavo.adidas.widgetron.ACTION_WIDGETRON_CLOCK_CLICK"))
		{
			Intent clockLaunchIntent = Utility.getAlarmClockLaunchIntent(AppContext.getContext());
			if (clockLaunchIntent != null)
			{
				// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from an
				// application context, not from an activity.
				clockLaunchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				AppContext.getContext().startActivity(clockLaunchIntent);
			}
		}
	}
	
	@Override
	protected Class<? extends BaseAppWidgetService> getAppWidgetServiceClass()
	{
		return WidgetronService.class;
	}
	
	@Override
	protected void setAppWidgetValuesForConfigurationActivity(Intent intent)
	{
		intent.putExtra("widgetronTeam", getTeam());		
		intent.putExtra("widgetron24Hour", getEnabled24Hour());
		intent.putExtra("widgetronUseCelsius", getUseCelsius());
		intent.putExtra("widgetronLightDisplayAllowed", getLightDisplayAllowed());
	}

	@Override
	protected Class<? extends BaseAppWidgetConfigurationActivity> getAppWidgetConfigurationActivityClass()
	{
		return WidgetronConfigurationActivity.class;
	}

	
	//**********************************************************************
	// HELPERS
	//**********************************************************************

	
	protected void drawClock(RemoteViews remoteViews, Typeface font, Calendar calendar, Resources res)
	{
		int primaryTextColor = getPrimaryTextColor();
		
		String timeString = getTimeString(calendar, res);

		// The clock text is drawn into an off-screen bitmap with the service font and set on the
		// image view.
		CustomTextBitmap ctb = new CustomTextBitmap(CLOCK_BITMAP_WIDTH, CLOCK_BITMAP_HEIGHT, false);
		ctb.setTextColor(primaryTextColor);
		ctb.setTypeface(font);
		
		// In 24-hour mode the time is centred at x 160, the middle of the 320-pixel bitmap.
		float textOffsetX = 160f;
		
		if (enabled24Hour)
		{
			textOffsetX = 160f;
			ctb.setTextAlign(Align.CENTER);
		}
		else
		{
			String amPmString = res.getString(calendar.get(Calendar.AM_PM) == Calendar.PM ? R.string.widgetron_clock_pm : R.string.widgetron_clock_am);
			
			Rect textRect = new Rect();
			float amPmTextSize = 62.399998f;
			
			ctb.setTextSize(amPmTextSize);
			ctb.getTextBounds(amPmString, textRect);
			
			// In 12-hour mode AM/PM is right-aligned at x 316.8 and the time is right-aligned just
			// left of it: with an AM/PM width of 60, the time ends at 316.8 - 60 - 2 = 254.8. The
			// RIGHT alignment set next stays in force for the time text.
			textOffsetX = 316.8f - (textRect.right - textRect.left) - CLOCK_AMPM_SPACER;
			ctb.setTextAlign(Align.RIGHT);
			ctb.drawText(amPmString, 316.8f, 81.600006f);
		}
		
		float clockTextSize = 115.200005f;
		ctb.setTextSize(clockTextSize);
		ctb.drawText(timeString, textOffsetX, 81.600006f);
		
		ctb.setToImageView(remoteViews, R.id.widgetron_clock);
		
		// Only the clock image carries the alarm-launch click; the date has none.
		remoteViews.setOnClickPendingIntent(R.id.widgetron_clock, getWidgetAlarmLaunchPendingIntent());
		
		CustomTextBitmap ctbDate = new CustomTextBitmap(DATE_BITMAP_WIDTH, DATE_BITMAP_HEIGHT, false);
		ctbDate.setTextAlign(Align.CENTER);
		ctbDate.setTextColor(primaryTextColor);
		ctbDate.setTextSize(68f);
		ctbDate.setTypeface(font);
		// The date is centred horizontally and its baseline sits at 77% of the bitmap height, 68 *
		// 0.77 = 52.36 pixels.
		ctbDate.drawText(getDateString(calendar, res), (float)DATE_BITMAP_WIDTH / 2f, (float)DATE_BITMAP_HEIGHT * 0.77f);

		ctbDate.setToImageView(remoteViews, R.id.widgetron_date);
	}

	protected void drawWeather(RemoteViews remoteViews, Typeface font)
	{
		int primaryTextColor = getPrimaryTextColor();
		
		// With no weather yet, the views keep whatever the layout gives them.
		if (weather != null)
		{
			if (weatherIconBitmap != null)
				remoteViews.setImageViewBitmap(R.id.widgetron_weather_condition, weatherIconBitmap);
			
			// The temperature is drawn only for a non-empty condition other than "none".
			if (TextUtils.isEmpty(weather.condition) == false && TextUtils.equals(weather.condition, "none") == false)
			{
				CustomTextBitmap ctb = new CustomTextBitmap(WEATHER_TEMP_BITMAP_WIDTH, WEATHER_TEMP_BITMAP_HEIGHT, false);
				
				String temperature = "";
				
				try
				{
					int temp = 0;
					if (useCelsius)
						temp = weather.temperatureC;
					else
						temp = weather.temperatureF;
					
					// The value is clamped to fit the 104-pixel bitmap: 250 shows as "199°", -120
					// as "-99°", 23 as "23°"; Locale.ENGLISH keeps the digits ASCII.
					if (temp > 199)
						temperature = "199°";
					else if (temp < -99)
						temperature = "-99°";
					else
						temperature = String.format(Locale.ENGLISH, "%d°", temp);
				}
				catch (Exception e)
				{
					
				}
				
				ctb.setTextColor(primaryTextColor);
				ctb.setTextAlign(Align.CENTER);
				ctb.setTextSize(62.4f);
				ctb.setTypeface(font);
				ctb.drawText(temperature, (float)WEATHER_TEMP_BITMAP_WIDTH * 0.5f, (float)WEATHER_TEMP_BITMAP_HEIGHT * 0.775f);
				
				ctb.setToImageView(remoteViews, R.id.widgetron_weather_temp);
			}
		}
	}
	
	/**
	 * Recycles the previous icon before replacing it, so exactly one cached icon bitmap is held;
	 * with no weather the field stays null.
	 */
	protected void updateWeatherIconBitmaps()
	{
		if (weatherIconBitmap != null)
			weatherIconBitmap.recycle();
		weatherIconBitmap = null;
		
		if (weather != null)
		{
			int resID = getResIDForWeatherCondition(weather.condition, weather.isNight);
			
			InputStream inputStream = AppContext.openResourceRaw(resID);
			Bitmap conditionIconBitmap = null;
			boolean streamWasOpened = false;
			
			try
			{
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inDither = false;
				conditionIconBitmap = BitmapFactory.decodeStream(inputStream, null, options);
				// This flag is set only when decodeStream returned without throwing.
				streamWasOpened = true;
			}
			catch (Exception e)
			{

			}
			finally
			{
				try
				{
					inputStream.close();
				}
				catch (Exception e)
				{
					SysLog.writeD(" - ERROR: failed at BitmapFactory.decodeStream!");
				}
			}

			if (streamWasOpened == true)
			{
				Paint paint = new Paint();
				
				weatherIconBitmap = Bitmap.createBitmap(WEATHER_ICON_BITMAP_WIDTH, WEATHER_ICON_BITMAP_HEIGHT, Bitmap.Config.ARGB_8888);
				Canvas bitmapCanvas = new Canvas(weatherIconBitmap);
				
				// SRC_ATOP keeps the icon's alpha shape but replaces its colour with the primary
				// text colour, so every condition icon is tinted white; the source is drawn
				// unscaled at the top-left of a 128 by 128 canvas.
				paint.setColorFilter(new PorterDuffColorFilter(getPrimaryTextColor(), PorterDuff.Mode.SRC_ATOP));
				
				bitmapCanvas.drawBitmap(conditionIconBitmap, 0, 0, paint);
				
				// The decoded source is recycled once copied into the tinted bitmap, which is the
				// only one kept.
				conditionIconBitmap.recycle();
			}
		}
	}
	
	protected int getPrimaryTextColor()
	{
		return Color.WHITE;
	}
	/**
	 * Teams in the first list get white; colombia is also in the second list, but the first test
	 * returns before it is reached. Teams in the second list use their TeamInfo primary colour,
	 * all others their secondary colour, and black is the fallback for an empty team or a missing
	 * colour.
	 */
	protected int getSecondaryTextColor()
	{
		if (TextUtils.isEmpty(team) == false)
		{
			if (TextUtils.equals(team, "australia") || TextUtils.equals(team, "belgium")
				|| TextUtils.equals(team, "chile") || TextUtils.equals(team, "colombia")
				|| TextUtils.equals(team, "cotedivoire") || TextUtils.equals(team, "germany")
				|| TextUtils.equals(team, "iran") || TextUtils.equals(team, "netherlands")
				|| TextUtils.equals(team, "russia") || TextUtils.equals(team, "usa")
				|| TextUtils.equals(team, "brazuca"))
			{
				return Color.WHITE;
			}
		
			Vector4 vecColor = null;
			
			if (TextUtils.equals(team, "argentina") || TextUtils.equals(team, "cameroon") 
				|| TextUtils.equals(team, "colombia") || TextUtils.equals(team, "costarica") 
				|| TextUtils.equals(team, "england") || TextUtils.equals(team, "italy") 
				|| TextUtils.equals(team, "japan") || TextUtils.equals(team, "spain"))
				vecColor = TeamInfo.primaryColor.get(team);
			else
				vecColor = TeamInfo.secondaryColor.get(team);
		
			if (vecColor != null)
				return vecColor.getWebColor();
		}
		
		return Color.BLACK;
	}
	
	
	/**
	 * Calendar.HOUR gives 0 to 11, so for 24-hour output PM adds 12 (3 PM becomes 15), and for
	 * 12-hour output 0 becomes 12 (12:30 AM shows 12:30).
	 */
	protected String getTimeString(Calendar calendar, Resources res)
	{
		int hour = calendar.get(Calendar.HOUR); // returns hour from 0 to 11
		
		if (enabled24Hour)
		{
			if (calendar.get(Calendar.AM_PM) == Calendar.PM)
			{
				hour += 12;
				if (hour >= 24)
					hour -= 12;
			}
		}
		else
		{
			if (hour == 0) // 0 is really 12 if we need 12 hour format
				hour = 12;
		}
		
		String timeString = String.format(res.getString(R.string.widgetron_clock_format), hour, calendar.get(Calendar.MINUTE));
		// The result is padded to at least five characters.
		if (timeString.length() < 5) // pad with a space for single-digit hours
			timeString = " " + timeString;
		
		return timeString;
	}
	
	protected String getDateString(Calendar calendar, Resources res)
	{
		// Only the language code is checked: "es" gives Spanish day and month abbreviations with
		// no ordinal suffix, and any other language gives English ones with a suffix.
		String locale = Locale.getDefault().getLanguage();
		String month = "";
		String day = "";
		String dayEnding = "";
		
		
		if (TextUtils.equals(locale, "es"))
		{
			switch(calendar.get(Calendar.DAY_OF_WEEK))
			{
				case Calendar.SUNDAY:
					day = "DOM";
					break;
				case Calendar.MONDAY:
					day = "LUN";
					break;
				case Calendar.TUESDAY:
					day = "MAR";
					break;
				case Calendar.WEDNESDAY:
					day = "MIÉ";
					break;
				case Calendar.THURSDAY:
					day = "JUE";
					break;
				case Calendar.FRIDAY:
					day = "VIE";
					break;
				case Calendar.SATURDAY:
					day = "SAB";
					break;
	
			}
			
			switch(calendar.get(Calendar.MONTH))
			{
				case Calendar.JANUARY:
					month = "ENE";
					break;
				case Calendar.FEBRUARY:
					month = "FEB";
					break;
				case Calendar.MARCH:
					month = "MAR";
					break;
				case Calendar.APRIL:
					month = "ABR";
					break;
				case Calendar.MAY:
					month = "MAY";
					break;
				case Calendar.JUNE:
					month = "JUN";
					break;
				case Calendar.JULY:
					month = "JUL";
					break;
				case Calendar.AUGUST:
					month = "AGO";
					break;
				case Calendar.SEPTEMBER:
					month = "SEP";
					break;
				case Calendar.OCTOBER:
					month = "OCT";
					break;
				case Calendar.NOVEMBER:
					month = "NOV";
					break;
				case Calendar.DECEMBER:
					month = "DIC";
					break;
			}
		}
		else
		{
			switch(calendar.get(Calendar.DAY_OF_WEEK))
			{
				case Calendar.SUNDAY:
					day = "SUN";
					break;
				case Calendar.MONDAY:
					day = "MON";
					break;
				case Calendar.TUESDAY:
					day = "TUE";
					break;
				case Calendar.WEDNESDAY:
					day = "WED";
					break;
				case Calendar.THURSDAY:
					day = "THU";
					break;
				case Calendar.FRIDAY:
					day = "FRI";
					break;
				case Calendar.SATURDAY:
					day = "SAT";
					break;
	
			}
			
			switch(calendar.get(Calendar.MONTH))
			{
				case Calendar.JANUARY:
					month = "JAN";
					break;
				case Calendar.FEBRUARY:
					month = "FEB";
					break;
				case Calendar.MARCH:
					month = "MAR";
					break;
				case Calendar.APRIL:
					month = "APR";
					break;
				case Calendar.MAY:
					month = "MAY";
					break;
				case Calendar.JUNE:
					month = "JUN";
					break;
				case Calendar.JULY:
					month = "JUL";
					break;
				case Calendar.AUGUST:
					month = "AUG";
					break;
				case Calendar.SEPTEMBER:
					month = "SEP";
					break;
				case Calendar.OCTOBER:
					month = "OCT";
					break;
				case Calendar.NOVEMBER:
					month = "NOV";
					break;
				case Calendar.DECEMBER:
					month = "DEC";
					break;
			}
			// The suffix defaults to "TH" and only 1, 2, 3, 21, 22, 23 and 31 are overridden, so
			// 11, 12 and 13 correctly read "TH", e.g. 22 gives "ND" and 12 gives "TH".
			dayEnding = "TH";
			switch (calendar.get(Calendar.DAY_OF_MONTH))
			{
				case 1:
					dayEnding = "ST";
					break;
				case 2:
					dayEnding = "ND";
					break;
				case 3:
					dayEnding = "RD";
					break;
				case 21:
					dayEnding = "ST";
					break;
				case 22:
					dayEnding = "ND";
					break;
				case 23:
					dayEnding = "RD";
					break;
				case 31:
					dayEnding = "ST";
					break;
			}
		}
		
		// The resource format string takes day, month, day of month and suffix in that order.
		String dateString = String.format(res.getString(R.string.widgetron_clock_date_format), day, month, calendar.get(Calendar.DAY_OF_MONTH), dayEnding);
		
		return dateString;
	}
	
	
	/**
	 * Matching is case-insensitive on the whole string, so "Rain" matches but "light rain" does
	 * not; null or unknown conditions give the "none" drawable. Only sunny, partly cloudy, cloudy
	 * and storm have night variants.
	 */
	protected int getResIDForWeatherCondition(String condition, boolean isNight)
	{
		int resID = R.drawable.widgetron_weather_condition_none;
		
		String conditionLower = "";
		if (condition != null)
			conditionLower = condition.toLowerCase(Locale.ENGLISH);
		
		if (conditionLower.contentEquals("sunny"))
		{
			if (isNight)
				resID = R.drawable.widgetron_weather_condition_fair_night;
			else
				resID = R.drawable.widgetron_weather_condition_fair;
		}
		else if (conditionLower.contentEquals("rain"))
		{
			resID = R.drawable.widgetron_weather_condition_rain;
		}
		else if (conditionLower.contentEquals("overcast"))
		{
			resID = R.drawable.widgetron_weather_condition_overcast;
		}
		else if (conditionLower.contentEquals("partly cloudy"))
		{
			if (isNight)
				resID = R.drawable.widgetron_weather_condition_partlycloudy_night;
			else
				resID = R.drawable.widgetron_weather_condition_partlycloudy;
		}
		else if (conditionLower.contentEquals("cloudy"))
		{
			if (isNight)
				resID = R.drawable.widgetron_weather_condition_mostlycloudy_night;
			else
				resID = R.drawable.widgetron_weather_condition_mostlycloudy;
		}
		else if (conditionLower.contentEquals("snow"))
		{
			resID = R.drawable.widgetron_weather_condition_snow;
		}
		else if (conditionLower.contentEquals("icy"))
		{
			resID = R.drawable.widgetron_weather_condition_icy;
		}
		else if (conditionLower.contentEquals("storm"))
		{
			if (isNight)
				resID = R.drawable.widgetron_weather_condition_storm_night;
			else
				resID = R.drawable.widgetron_weather_condition_storm;
		}
		else if (conditionLower.contentEquals("thunderstorm"))
		{
			resID = R.drawable.widgetron_weather_condition_thunderstorm;
		}
		else if (conditionLower.contentEquals("mist"))
		{
			resID = R.drawable.widgetron_weather_condition_fog;
		}
		
		return resID;
	}
	
	
	/**
	 * The logo and clock click intents use distinct action strings, which handleSingleClick
	 * compares to tell them apart.
	 */
	protected PendingIntent getWidgetConfigurationLaunchPendingIntent()
	{
		return getAppWidgetClickIntent("syvavo.adidas.widgetron.ACTION_WIDGETRON_LOGO_CLICK");
	}
	
	protected PendingIntent getWidgetAlarmLaunchPendingIntent()
	{
		return getAppWidgetClickIntent("syvavo.adidas.widgetron.ACTION_WIDGETRON_CLOCK_CLICK");
	}
	
	
	//**********************************************************************
	// DATA MEMBERS
	//**********************************************************************
	
	protected Bitmap weatherIconBitmap = null;
	
	/**
	 * Defaults match the team fallback used in updateFromPrefs.
	 */
	protected String team = "adidas";
	protected boolean enabled24Hour = false;
	protected boolean useCelsius = false;
	protected boolean lightDisplayAllowed = false;
	
	protected Weather weather = null;

	/**
	 * The minute at which lastPatternType was last picked, used only when the service gives no
	 * battle-mode state.
	 */
	protected int lastMinute = 0;
	/**
	 * The billboard pattern shown in that fallback case, kept between redraws.
	 */
	protected AdidasBillboardType lastPatternType = AdidasBillboardType.None;
}
