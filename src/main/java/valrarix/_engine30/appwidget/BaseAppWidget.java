package valrarix._engine30.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.widget.RemoteViews;

import valrarix._engine30.AppContext;

/**
 * One home-screen widget, kept by its BaseAppWidgetService: its state, its drawing into
 * RemoteViews and its clicks.
 */
public abstract class BaseAppWidget
{
	protected int widgetID;

	public BaseAppWidget(int widgetID)
	{
		this.widgetID = widgetID;
	}

	public int getWidgetID()
	{
		return widgetID;
	}

	/**
	 * Brings the widget's state up to date with the service's.
	 */
	public abstract void update(BaseAppWidgetService service, long currentTimeMS);

	/**
	 * Draws the widget and hands its views to service.updateAppWidget.
	 */
	public abstract void updateView(BaseAppWidgetService service, long currentTimeMS);

	protected abstract void handleSingleClick(String actionString);
	protected abstract void handleDoubleClick(String actionString);
	protected abstract Class<? extends BaseAppWidgetService> getAppWidgetServiceClass();
	protected abstract Class<? extends BaseAppWidgetConfigurationActivity> getAppWidgetConfigurationActivityClass();

	/**
	 * Puts the widget's settings into the intent that opens its configuration activity.
	 */
	protected abstract void setAppWidgetValuesForConfigurationActivity(Intent intent);

	/**
	 * A pending intent that hands the action, for this widget, to its service.
	 */
	protected PendingIntent getAppWidgetClickIntent(String action)
	{
		Context context = AppContext.getContext();
		Intent intent = new Intent(context, getAppWidgetServiceClass());
		intent.setAction(action);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetID);
		return PendingIntent.getService(context, widgetID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Opens the configuration activity for this existing widget, with its settings.
	 */
	protected void launchAppWidgetConfigurationActivity()
	{
		Context context = AppContext.getContext();
		Intent intent = new Intent(context, getAppWidgetConfigurationActivityClass());
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetID);
		setAppWidgetValuesForConfigurationActivity(intent);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Text drawn into a bitmap, which a RemoteViews ImageView shows: widgets can't use their own
	 * fonts in text views.
	 */
	public static class CustomTextBitmap
	{
		protected final Bitmap bitmap;
		protected final Canvas canvas;
		protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		/**
		 * An opaque bitmap has no alpha and starts black; otherwise it starts transparent.
		 */
		public CustomTextBitmap(int width, int height, boolean opaque)
		{
			bitmap = Bitmap.createBitmap(width, height, opaque ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888);
			canvas = new Canvas(bitmap);
		}

		public void setTextColor(int color)
		{
			paint.setColor(color);
		}

		public void setTypeface(Typeface typeface)
		{
			paint.setTypeface(typeface);
		}

		public void setTextAlign(Align align)
		{
			paint.setTextAlign(align);
		}

		public void setTextSize(float size)
		{
			paint.setTextSize(size);
		}

		public void getTextBounds(String text, Rect bounds)
		{
			paint.getTextBounds(text, 0, text.length(), bounds);
		}

		public void drawText(String text, float x, float y)
		{
			canvas.drawText(text, x, y, paint);
		}

		public void setToImageView(RemoteViews remoteViews, int viewID)
		{
			remoteViews.setImageViewBitmap(viewID, bitmap);
		}
	}
}
