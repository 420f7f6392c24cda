/*
 * A preference that shows a swatch tinted with a stored color string, parsed into a Vector4.
 * onSetInitialValue reads the persisted string, or persists the default, and then parses it.
 * onCreateView inflates a widget layout chosen by API level, tints the swatch and registers this
 * object for shared preference changes, so that later writes to its key tint the swatch again.
 */
package valrarix._engine20;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.os.Build;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import valrarix._engine30.Vector4;

public class PreferenceColor extends Preference implements SharedPreferences.OnSharedPreferenceChangeListener
{
  static final String DEFAULT_COLOR = "1 1 1 1";
  /**
   * Null until onCreateView, so setColorByString checks it before tinting.
   */
  private ImageView swatch;
  private Vector4 color = new Vector4();
  /**
   * Replaced by onGetDefaultValue; onSharedPreferenceChanged falls back to it when the key has no
   * value.
   */
  private String defaultValue = "1 1 1 1";
  
  public PreferenceColor(Context context)
  {
    super(context);
  }
  
  public PreferenceColor(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }
  
  public PreferenceColor(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
  }
  
  protected View onCreateView(ViewGroup parent)
  {
    if (Build.VERSION.SDK_INT <= 10) {
      setWidgetLayoutResource(R.layout.preferencecolor_widget_23);
    } else {
      setWidgetLayoutResource(R.layout.preferencecolor_widget);
    }
    View view = super.onCreateView(parent);
    this.swatch = ((ImageView)view.findViewById(R.id.swatch));
    
    // Uses the color already parsed by onSetInitialValue; SRC_ATOP keeps the swatch's own alpha.
    this.swatch.setColorFilter(this.color.getWebColor(), PorterDuff.Mode.SRC_ATOP);
    
    SharedPreferences prefs = getSharedPreferences();
    prefs.registerOnSharedPreferenceChangeListener(this);
    return view;
  }

  protected Object onGetDefaultValue(TypedArray typedArray, int index)
  {
    this.defaultValue = typedArray.getString(index);
    // An XML default attribute that is missing falls back to white with full alpha.
    if (this.defaultValue == null) {
      this.defaultValue = "1 1 1 1";
    }
    return this.defaultValue;
  }
  
  protected void onSetInitialValue(boolean restoreValue, Object defaultValue)
  {
	String svalue;
    if (restoreValue) {
      // Uses DEFAULT_COLOR when nothing has been stored yet.
      svalue = getPersistedString(DEFAULT_COLOR);
    } else {
      svalue = (String)defaultValue;
      persistString(svalue);
    }
    setColorByString(svalue);
  }
  
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
  {
    String ourKey = getKey();
    // Changes to other keys are ignored; a null key is checked first.
    if ((key == null) || (!key.contentEquals(ourKey))) {
      return;
    }
    String svalue = sharedPreferences.getString(ourKey, this.defaultValue);
    setColorByString(svalue);
  }
  
  private void setColorByString(String inColor)
  {
      // The swatch is tinted again only once it exists; until then onCreateView applies the parsed
      // color.
      this.color.set(inColor, 0.0F, 1.0F);
      if (this.swatch != null) {
        this.swatch.setColorFilter(this.color.getWebColor(), PorterDuff.Mode.SRC_ATOP);
      }
  }
}
