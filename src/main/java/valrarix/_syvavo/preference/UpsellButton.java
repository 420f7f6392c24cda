/*
 * A Button that can look disabled yet still react to taps and the centre or enter keys, sending
 * those clicks to an OnDisabledViewClickListener instead of the normal click listener.
 * setAppearDisabled turns the look on by disabling the view, and the key, touch and click
 * overrides all branch on appearDisabled rather than isEnabled. When appearDisabled is false,
 * every override defers to Button. In the disabled path a touch-up posts a click runnable and then
 * an unset-pressed runnable to the view's queue, and the detach callbacks remove them.
 */
package valrarix._syvavo.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;

/**
 * A button used for upsell purposes.
 */
public class UpsellButton extends Button
{
	/**
	 * Posted after the click runnable, so the pressed state is cleared once the queued click has
	 * run.
	 */
	private final class UnsetPressedState implements Runnable
	{
		@Override
		public void run()
		{
			setPressed(false);
		}
	}
	
	/**
	 * Runs performClick from the message queue instead of inside onTouchEvent; one instance is
	 * reused for every tap.
	 */
	private final class PerformClick implements Runnable
	{
		@Override
		public void run()
		{
			performClick();
		}
	}
	
	/**
	 * Starts true, so input takes the disabled path from construction, although setEnabled is only
	 * called through setAppearDisabled.
	 */
	protected boolean appearDisabled = true;
	protected OnDisabledViewClickListener onDisabledViewClickListener = null;
	/**
	 * Both runnables are created on the first touch-up and kept so the detach callbacks can remove
	 * them from the queue.
	 */
	private PerformClick performClickTask = null;
	private UnsetPressedState unsetPressedStateTask = null;
	
	public UpsellButton(Context context)
	{
		this(context, null);
	}
	
	public UpsellButton(Context context, AttributeSet attribSet)
	{
		super(context, attribSet);
	}
	
	/**
	 * Set whether this button appears disabled.
	 * @param value Whether this button appears disabled.
	 */
	public void setAppearDisabled(boolean value)
	{
		appearDisabled = value;
		// The view is disabled only for its look; key and touch input still reach the overrides
		// below.
		setEnabled(!appearDisabled);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result = false;
		
		// While appearing disabled, only centre and enter are handled; any other key returns false
		// and propagates.
		if (appearDisabled)
		{
			switch (keyCode)
			{
				case KeyEvent.KEYCODE_DPAD_CENTER:
				case KeyEvent.KEYCODE_ENTER:
					// A repeat count of zero means holding the key presses the button once, not on
					// every auto-repeat.
					if (isClickable() && event.getRepeatCount() == 0)
					{
						setPressed(true);
						result = true;
					}
					break;
			}
		}
		else
		{
			result = super.onKeyDown(keyCode, event);
		}
		
		return result;
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		boolean result = false;
		
		if (appearDisabled)
		{
			switch (keyCode)
			{
				case KeyEvent.KEYCODE_DPAD_CENTER:
				case KeyEvent.KEYCODE_ENTER:
					// A click only happens if a matching key-down set the pressed state;
					// performClick then routes to performDisabledClick.
					if (isClickable() && isPressed())
					{
						setPressed(false);
						result = performClick();
					}
					break;
			}
		}
		else
		{
			result = super.onKeyUp(keyCode, event);
		}
		
		return  result;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		boolean result = false;
		
		if (appearDisabled)
		{
			// A non-clickable button leaves result false, so the event is not consumed.
			if (isClickable())
			{
				switch (event.getAction())
				{
					case MotionEvent.ACTION_DOWN:
						setPressed(true);
						break;
					case MotionEvent.ACTION_UP:
						if (isPressed())
						{
							boolean handled = false;
							
							// If the tap moves focus to the button, that tap only focuses it and
							// no click is posted.
							if (isFocusable() && isFocusableInTouchMode())
							{
								if (!this.isFocused())
									handled = this.requestFocus();
							}
							
							if (!handled)
							{
								if (performClickTask == null)
									performClickTask = new PerformClick();
								
								// If posting fails, the click runs immediately so it is not lost.
								if (!post(performClickTask))
									performClick();
							}
							
							if (unsetPressedStateTask == null)
								unsetPressedStateTask = new UnsetPressedState();
							
							// The pressed state is likewise cleared at once if it cannot be
							// posted.
							if (!post(unsetPressedStateTask))
								unsetPressedStateTask.run();
						}
						break;
					case MotionEvent.ACTION_MOVE: {
						final int x = (int)event.getX();
						final int y = (int)event.getY();
						final int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
						// Bounds grow by the slop on every side: with width 100 and slop 16, x
						// values from -16 through 115 stay pressed and x=116 clears it.
						if (!pointInView_2(x, y, slop) && isPressed())
						{
							setPressed(false);
						}
						break; }
					case MotionEvent.ACTION_CANCEL:
						setPressed(false);
						break;
				}
				
				// Every action is consumed while clickable, so the later move, up and cancel
				// events keep arriving here.
				result = true;
			}
		}
		else
		{
			result = super.onTouchEvent(event);
		}
		
		return result;
	}
	
	@Override
	public boolean performClick()
	{
		// In the disabled path the standard OnClickListener is bypassed; only the disabled
		// listener is told.
		return appearDisabled ? performDisabledClick() : super.performClick();
	}
	
	@Override
	public boolean performLongClick()
	{
		return appearDisabled ? performLongDisabledClick() : super.performLongClick();
	}
	
	protected boolean performDisabledClick()
	{
		boolean result = false;
		
		// The accessibility event is sent even without a listener, but true is returned only when
		// a listener was called.
		sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
		
		if (onDisabledViewClickListener != null)
		{
			onDisabledViewClickListener.onDisabledViewClick(this);
			result = true;
		}
		
		return result;
	}
	
	protected boolean performLongDisabledClick()
	{
		boolean result = false;
		
		sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_LONG_CLICKED);
		
		if (onDisabledViewClickListener != null)
		{
			onDisabledViewClickListener.onDisabledViewClick(this);
			// Haptic feedback is given only when a listener handled the long click.
			performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
			result = true;
		}
		
		return result;
	}
	
	public void setOnDisabledViewClickListener(OnDisabledViewClickListener value)
	{
		onDisabledViewClickListener = value;
	}
	
	@Override
	public void onStartTemporaryDetach()
	{
		super.onStartTemporaryDetach();
		
		// A temporary detach drops the pressed state and its pending reset, but keeps a queued
		// click.
		removeUnsetPressCallback();
	}
	
	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		
		removeUnsetPressCallback();
		removePerformClickCallback();
	}
	
	private void removePerformClickCallback()
	{
		if (performClickTask != null)
		{
			removeCallbacks(performClickTask);
		}
	}
	
	private void removeUnsetPressCallback()
	{
		// The pending reset is removed only while pressed, after the pressed state is cleared
		// directly.
		if (isPressed() && unsetPressedStateTask != null)
		{
			setPressed(false);
			removeCallbacks(unsetPressedStateTask);
		}
	}
	
	/**
	 * Coordinates are local to the view, so its extent is 0 to width and 0 to height, widened by
	 * slop.
	 */
	private boolean pointInView_2(float localX, float localY, float slop)
	{
		return localX >= -slop && localY >= -slop && localX < (getRight() - getLeft() + slop) &&
				localY < (getBottom() - getTop() + slop);
	}
}
