package valrarix._engine30.appwidget;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.SparseArray;
import android.view.ViewConfiguration;
import android.widget.RemoteViews;

import valrarix._engine30.AppContext;

import java.util.HashMap;

/**
 * Keeps one BaseAppWidget per widget id and redraws them all at the start of every minute once
 * enabled. It is started by its provider (update, delete), by the configuration activity
 * (configured) and by the widgets' click intents. A click action that is not a single-click action
 * waits for a second click: two make a double click, one alone a single click.
 */
public abstract class BaseAppWidgetService extends Service
{
	public static final String ACTION_APPWIDGET_UPDATE = "valrarix._engine30.appwidget.ACTION_APPWIDGET_UPDATE";
	public static final String ACTION_APPWIDGET_CONFIGURED = "valrarix._engine30.appwidget.ACTION_APPWIDGET_CONFIGURED";
	public static final String ACTION_APPWIDGET_DELETE = "valrarix._engine30.appwidget.ACTION_APPWIDGET_DELETE";
	public static final String EXTRA_APPWIDGET_IDS = "appWidgetIDs";

	protected final SparseArray<BaseAppWidget> appWidgets = new SparseArray<BaseAppWidget>();

	private final Handler handler = new Handler();
	private final HashMap<String, Runnable> pendingClicks = new HashMap<String, Runnable>();
	private final Runnable tick = new Runnable()
	{
		public void run()
		{
			long currentTimeMS = System.currentTimeMillis();
			update(currentTimeMS);
			handler.postDelayed(this, 60000L - currentTimeMS % 60000L);
		}
	};

	protected abstract BaseAppWidget createAppWidget(int widgetID);
	protected abstract BaseAppWidget createAppWidgetFromIntent(int widgetID, Intent creationIntent);
	protected abstract void updateAppWidgetFromIntent(BaseAppWidget appWidget, Intent updateIntent);
	protected abstract void deleteAppWidget(BaseAppWidget appWidget);
	protected abstract Class<? extends BaseAppWidgetProvider> getAppWidgetProviderClass();
	protected abstract boolean isClickAction(String action);
	protected abstract boolean isSingleClickAction(String action);
	/**
	 * The action a click action is handled as when no second click follows; null keeps the action.
	 */
	public abstract String getSingleClickActionForClickAction(String action);

	@Override
	public void onCreate()
	{
		super.onCreate();
		AppContext.setContext(this);
	}

	@Override
	public void onDestroy()
	{
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		String action = intent != null ? intent.getAction() : ACTION_APPWIDGET_UPDATE;
		int widgetID = intent != null ? intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID) : 0;

		if (ACTION_APPWIDGET_UPDATE.equals(action))
		{
			int[] ids = intent != null ? intent.getIntArrayExtra(EXTRA_APPWIDGET_IDS) : null;
			if (ids == null)
				ids = AppWidgetManager.getInstance(this).getAppWidgetIds(new ComponentName(this, getAppWidgetProviderClass()));
			for (int id : ids)
				getAppWidget(id);
			enable();
		}
		else if (ACTION_APPWIDGET_CONFIGURED.equals(action) && widgetID != AppWidgetManager.INVALID_APPWIDGET_ID)
		{
			BaseAppWidget appWidget = appWidgets.get(widgetID);
			if (appWidget == null)
				appWidgets.put(widgetID, createAppWidgetFromIntent(widgetID, intent));
			else
				updateAppWidgetFromIntent(appWidget, intent);
			enable();
		}
		else if (ACTION_APPWIDGET_DELETE.equals(action))
		{
			for (int id : intent.getIntArrayExtra(EXTRA_APPWIDGET_IDS))
			{
				BaseAppWidget appWidget = appWidgets.get(id);
				if (appWidget != null)
				{
					deleteAppWidget(appWidget);
					appWidgets.remove(id);
				}
			}
		}
		else if (isClickAction(action))
		{
			BaseAppWidget appWidget = getAppWidget(widgetID);
			if (appWidget != null)
				click(appWidget, action);
		}
		return START_STICKY;
	}

	/**
	 * Makes sure the widgets are drawn now and at the start of every minute.
	 */
	public synchronized void enable()
	{
		handler.removeCallbacks(tick);
		handler.post(tick);
	}

	protected void update(long currentTimeMS)
	{
		for (int i = 0; i < appWidgets.size(); i++)
		{
			BaseAppWidget appWidget = appWidgets.valueAt(i);
			appWidget.update(this, currentTimeMS);
			appWidget.updateView(this, currentTimeMS);
		}
	}

	public void updateAppWidget(int widgetID, RemoteViews remoteViews)
	{
		AppWidgetManager.getInstance(this).updateAppWidget(widgetID, remoteViews);
	}

	/**
	 * The widget with that id, made from its saved settings if the service doesn't hold it yet.
	 */
	protected BaseAppWidget getAppWidget(int widgetID)
	{
		if (widgetID == AppWidgetManager.INVALID_APPWIDGET_ID)
			return null;
		BaseAppWidget appWidget = appWidgets.get(widgetID);
		if (appWidget == null)
		{
			appWidget = createAppWidget(widgetID);
			appWidgets.put(widgetID, appWidget);
		}
		return appWidget;
	}

	private void click(final BaseAppWidget appWidget, final String action)
	{
		if (isSingleClickAction(action))
		{
			appWidget.handleSingleClick(action);
			return;
		}
		final String key = appWidget.getWidgetID() + action;
		Runnable firstClick = pendingClicks.remove(key);
		if (firstClick != null)
		{
			handler.removeCallbacks(firstClick);
			appWidget.handleDoubleClick(action);
			return;
		}
		firstClick = new Runnable()
		{
			public void run()
			{
				pendingClicks.remove(key);
				String singleClickAction = getSingleClickActionForClickAction(action);
				appWidget.handleSingleClick(singleClickAction != null ? singleClickAction : action);
			}
		};
		pendingClicks.put(key, firstClick);
		handler.postDelayed(firstClick, ViewConfiguration.getDoubleTapTimeout());
	}
}
