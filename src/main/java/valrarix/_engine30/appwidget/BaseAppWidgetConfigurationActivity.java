package valrarix._engine30.appwidget;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.View;

import valrarix._engine30.AppContext;

/**
 * Settings screen of one widget: opened by the home screen for a new widget (action
 * APPWIDGET_CONFIGURE) or by the widget itself with its settings as extras. OK hands the chosen
 * settings to the widget's service and accepts; Cancel and back leave the widget as it was (a new
 * one is not added).
 */
public abstract class BaseAppWidgetConfigurationActivity extends PreferenceActivity
{
	protected int appWidgetID = AppWidgetManager.INVALID_APPWIDGET_ID;

	protected abstract int getConfigurationActivityLayoutResourceID();
	protected abstract Class<? extends BaseAppWidgetService> getAppWidgetServiceClass();
	protected abstract SharedPreferences getGlobalPrefs();

	/**
	 * Takes the settings of the existing widget from the intent that opened this screen.
	 */
	protected abstract void initializeFromExistingAppWidget(Intent existingAppWidgetIntent);

	/**
	 * Puts the chosen settings into the intent sent to the service.
	 */
	protected abstract void setAppWidgetUpdateIntentValues(Intent appWidgetUpdateIntent);

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		AppContext.setContext(this);
		setContentView(getConfigurationActivityLayoutResourceID());

		Intent intent = getIntent();
		appWidgetID = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		setResult(RESULT_CANCELED, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetID));
		if (!AppWidgetManager.ACTION_APPWIDGET_CONFIGURE.equals(intent.getAction()))
			initializeFromExistingAppWidget(intent);

		findViewById(AppContext.getResourceID("baseappwidget_configurationactivity_ok_button", "id")).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Intent updateIntent = new Intent(BaseAppWidgetConfigurationActivity.this, getAppWidgetServiceClass());
				updateIntent.setAction(BaseAppWidgetService.ACTION_APPWIDGET_CONFIGURED);
				updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetID);
				setAppWidgetUpdateIntentValues(updateIntent);
				startService(updateIntent);
				setResult(RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetID));
				finish();
			}
		});
		findViewById(AppContext.getResourceID("baseappwidget_configurationactivity_cancel_button", "id")).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});
	}
}
