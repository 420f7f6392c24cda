/*
 * Country picker preference whose dialog shows an indexed, fast-scrolling list in place of the
 * stock choice list. onPrepareDialogBuilder fills that list from getEntries(), scrolls to the
 * entry whose value matches the stored value, and makes this object the row click listener.
 * onItemClick maps the tapped row back to getEntryValues(), saves the value and closes the dialog.
 * onBindView shows the chosen label as the title.
 */
package syvavo.adidas.preference;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.preference.ListPreference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import syvavo.adidas.R;

import com.lorvidex.ui.adapters.AdidasIndexableAdapter;
import com.lorvidex.ui.widget.AdidasIndexableListView;

import valrarix._engine30.AppContext;

import java.util.ArrayList;
import java.util.Arrays;

public class AdidasCountryListPreference extends ListPreference implements AdapterView.OnItemClickListener  {


	
	protected static Typeface typeface = null;

	public AdidasCountryListPreference(Context context) {
		this(context, null);
	}

	public AdidasCountryListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);

		setLayoutResource(R.layout.adidas_preference);
	}

	public void openDialog()
	{
		onClick();
	}
	
	
	@Override
	protected void onBindView(View view) {

		super.onBindView(view);

		TextView entry = (TextView)view.findViewById(android.R.id.title);
		entry.setText(getEntry());
		 // getEntry() gives no text when the stored value matches no entry value, so the title
		 // falls back to a fixed string.
		 if(TextUtils.isEmpty(entry.getText()))
		 {
			 entry.setText(AppContext.getContext().getString(R.string.widgetron_no_country));
		 }
		 entry.setVisibility(View.VISIBLE);
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Assumes the row position indexes getEntryValues() directly, which needs the adapter to
		// keep the order of getEntries().
		String value = (String)getEntryValues()[position];
		
		// A tap on the current value, or a veto from the change listener, leaves the value alone.
		// notifyChanged rebinds the view so the title shows the new entry.
		if (!TextUtils.equals(value, getValue()) && callChangeListener(value)) 
		{
			setValue(value);
			notifyChanged();
		}
		
		Dialog dialog = getDialog();
		if(dialog != null)
			dialog.dismiss();
		
	}
	
	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		

	    LayoutInflater linf = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    View view = linf.inflate(R.layout.adidas_country_list_preference, null);
	    

	    // With no button text the dialog shows no buttons, so a row tap is the only way to choose.
	    builder.setPositiveButton(null, null);
	    builder.setNeutralButton(null, null);
	    builder.setNegativeButton(null, null);
	   
	    ArrayList<CharSequence> array = new ArrayList<CharSequence>(Arrays.asList(getEntries()));
			
			CharSequence[] country_code = getEntryValues();
			// stays at country_code.length when no entry matches the current value
			int checked = country_code.length;
			for(int i = 0;i < country_code.length;i++)
			{
				if(TextUtils.equals(getValue(), country_code[i]))
				{
					checked = i;
					break;
				}
			}
			
			AdidasIndexableAdapter<CharSequence> adapter = new AdidasIndexableAdapter<CharSequence>(getContext(),array);
			
			AdidasIndexableListView lv = (AdidasIndexableListView)view.findViewById(R.id.adidas_list_view);
			lv.setAdapter( adapter );
			lv.setFastScrollType(1);
			lv.setFastScrollEnabled(true);
			lv.setFastScrollAlwaysVisible(true);
			lv.setShowHeaders(true);
			// Scroll only when a match was found, keeping the sentinel out of setSelection.
			if(checked < country_code.length)
			{
				lv.setSelection(checked);
			}
			lv.setOnItemClickListener(this);
	    
	    
	    builder.setView(view);
	    
	
	}
	

}
