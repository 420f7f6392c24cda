package syvavo.adidas.preference;

import android.content.Context;
import android.graphics.Typeface;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import syvavo.adidas.R;

import com.lorvidex.ui.widget.AdidasRadioButton;

/**
 * A Preference class that creates an alternative set of radio-buttons.
 */
public class AdidasUpdatedRadioPreference extends CheckBoxPreference {

	/**
	 * The layout id to use - must be defined in R.layout!
	 */
	private int layoutId = R.layout.adidas_radiobuttons;
	
	/**
	 * The view for this Preference.
	 */
	private View rootView;
	
	/**
	 * First label/radio button.
	 */
	public String firstLabel;
	
	/**
	 * Second label/radio button.
	 */
	public String secondLabel;



    public AdidasUpdatedRadioPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }



    @Override
    protected View onCreateView(ViewGroup parent) {
    	// The layout is set before super creates the view, so every created view uses the radio
    	// layout.
    	setLayoutResource(layoutId);

    	rootView = super.onCreateView(parent);

    	applyFonts();

    	return rootView;
    }

    /**
     * Use the custom font for the labels. 
     */
    private void applyFonts() {    	
    	TextView radioButton1 = (TextView)rootView.findViewById(R.id.radio1);
    	// The font is loaded from assets each time a view is created. The same Typeface is shared
    	// by both buttons.
    	Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/AdiHRg_.ttf");
    	radioButton1.setTypeface(tf);

    	TextView radioButton2 = (TextView)rootView.findViewById(R.id.radio2);    	    	
    	radioButton2.setTypeface(tf);
    }

    /**
     * Ensure the rootview is updated with the correct values
     */
    @Override
    protected void onBindView(View view) {
    	super.onBindView(view);
    	
    	AdidasRadioButton rb1 = (AdidasRadioButton)view.findViewById(R.id.radio1);
    	AdidasRadioButton rb2 = (AdidasRadioButton)view.findViewById(R.id.radio2);

    	// If the public labels were never assigned, the buttons show no text.
    	rb1.setText(firstLabel);
    	rb2.setText(secondLabel);

    	// Checked maps to the first button and unchecked to the second, so exactly one button is
    	// ever checked.
    	if (isChecked()) {
    		rb1.setChecked(true);
    		rb2.setChecked(false);
    	} else {
    		rb1.setChecked(false);
    		rb2.setChecked(true);
    	}
    }
}
