/*
 * A list preference with its own row layout that writes its title and the chosen entry's label
 * into the row, shows a matching icon for the team preference and logs an analytics event when the
 * user picks a different value. onCreateView inflates the row and keeps it in view, then registers
 * itself as its own change listener and calls onPreferenceChange once to fill the row, so view
 * must be set before that call.
 */
package syvavo.adidas;

import android.content.Context;
import android.content.res.Resources;
import android.preference.ListPreference;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class AdidasListPreference extends ListPreference implements Preference.OnPreferenceChangeListener {
    
    private View view;
    private Context _context;
    
    public AdidasListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this._context = context;
    }
    
    public AdidasListPreference(Context context) {
        super(context);
        this._context = context;
    }
        
    @Override
    protected View onCreateView(ViewGroup parent) {
        // The layout must be set before super.onCreateView inflates the row, or the default layout
        // is used.
        setLayoutResource(R.layout.adidas_listitem);
        View v = super.onCreateView(parent);

        view = v;
        
        setTitles();

        setOnPreferenceChangeListener(this);
        // Fills the summary and icon for the stored value; because it passes getValue, the change
        // check below logs nothing here.
        onPreferenceChange(this, getValue());
        return v;
    }
    
    private void setTitles() {
        ListPreference lp = (ListPreference) findPreferenceInHierarchy(getKey());
        String s = (String)lp.getTitle();
        TextView tv = (TextView)view.findViewById(R.id.title);
        tv.setText(s);
    }

    public boolean onPreferenceChange(Preference preference, Object newValue) {
        TextView tv = (TextView)view.findViewById(R.id.summary);
        
        tv.setText(getEntries()[this.findIndexOfValue((String)newValue)]);        
        
        if (preference.getKey().contentEquals("pref_team"))
        {
            Resources r = _context.getResources();
            // The drawable name is "icon_" plus the value, so a value "x" looks up icon_x in this
            // package; getIdentifier returns 0 when no such drawable exists.
            String drawable = "icon_" + (String)newValue;
            int resID = r.getIdentifier(drawable, "drawable", "syvavo.adidas");
            ImageView iv = (ImageView)view.findViewById(R.id.icon);
            if (iv != null)
            {
                iv.setImageResource(resID);                        
            }
        }
        
        // As a listener this runs before the new value is stored, so getValue still holds the old
        // one and only a real change is logged.
        if (!newValue.equals(getValue()))
        {
            Map<String,String> parameters = new HashMap<String, String>();
            parameters.put(preference.getKey(), (String)getEntries()[this.findIndexOfValue((String)newValue)]);
            FlurryAgent.logEvent("Preferences Updated", parameters);
        }

        return true;
    }
    
}
