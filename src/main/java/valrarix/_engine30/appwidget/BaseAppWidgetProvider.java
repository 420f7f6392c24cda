package valrarix._engine30.appwidget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the home screen's widget broadcasts and hands them to the service named by
 * getAppWidgetServiceClass, which keeps and draws the widgets.
 */
public abstract class BaseAppWidgetProvider extends AppWidgetProvider
{
	protected abstract Class<? extends BaseAppWidgetService> getAppWidgetServiceClass();

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
		startAppWidgetService(context, BaseAppWidgetService.ACTION_APPWIDGET_UPDATE, appWidgetIds);
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds)
	{
		startAppWidgetService(context, BaseAppWidgetService.ACTION_APPWIDGET_DELETE, appWidgetIds);
	}

	@Override
	public void onDisabled(Context context)
	{
		// The last widget is gone.
		context.stopService(new Intent(context, getAppWidgetServiceClass()));
	}

	protected void startAppWidgetService(Context context, String action, int[] appWidgetIds)
	{
		Intent intent = new Intent(context, getAppWidgetServiceClass());
		intent.setAction(action);
		intent.putExtra(BaseAppWidgetService.EXTRA_APPWIDGET_IDS, appWidgetIds);
		context.startService(intent);
	}
}
