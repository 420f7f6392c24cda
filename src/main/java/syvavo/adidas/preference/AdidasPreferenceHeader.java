/*
 * Preference drawn as a section header: the attribute-set constructor switches it to the header
 * layout, and onCreateView keeps the created view in headerView.
 */
package syvavo.adidas.preference;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import syvavo.adidas.R;

public class AdidasPreferenceHeader extends Preference {

	private View headerView;
	
	public AdidasPreferenceHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		setLayoutResource(R.layout.adidas_preference_header);
	}
	
	/**
	 * Keeps the default layout, because only the other constructor sets the header one.
	 */
	public AdidasPreferenceHeader(Context context) {
		super(context);
	}
	
	@Override
	protected View onCreateView(ViewGroup parent) {
		
		headerView = super.onCreateView(parent);
		
		return headerView;
	}
	
}
