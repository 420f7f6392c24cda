/*
 * Shows a swipeable tutorial made of full-screen image pages. The adapter keeps an ordered list of
 * page-type numbers. For each position it builds a new fragment that carries its type in its
 * arguments bundle, and the fragment chooses its image and button action from that type. Every
 * button except the last moves to the next page through nextPage; the pitch page's button closes
 * the activity.
 */
package syvavo.adidas;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import valrarix._engine30.AppContext;

import java.util.ArrayList;

public class TutorialActivity extends FragmentActivity {
	protected static final int PAGE_TYPE_SHOOT = 0;
	protected static final int PAGE_TYPE_BRAZUCA = 1;
	protected static final int PAGE_TYPE_CLOCK = 2;
	protected static final int PAGE_TYPE_PITCH = 3;
	protected static final int PAGE_TYPE_BATTLEMODE = 4;
	protected static final int PAGE_TYPE_BATTLEMODE_BILLBOARDS = 5;
	
	
	/**
	 * Arguments key that carries the page type from the adapter to each fragment.
	 */
	protected static final String ARG_PAGETYPE = "tutorialfragment_pagetype";
	
	
	protected ViewPager pager;
	protected TutorialPageFragmentAdapter pagerAdapter;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registers this activity as the shared app context before anything else runs; AppContext
		// is also used by the engine classes.
		AppContext.setContext(this);
		// Window features must be requested before content is set, so this comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tutorial_pager_layout);
		
		pager = (ViewPager)findViewById(R.id.tutorial_pager);
		pagerAdapter = new TutorialPageFragmentAdapter(getSupportFragmentManager());		
		// Page order: both battle-mode pages come first, and the pitch page, whose button finishes
		// the activity, is last. All pages are added before setAdapter so the pager reads the full
		// count.
		pagerAdapter.add(PAGE_TYPE_BATTLEMODE);
		pagerAdapter.add(PAGE_TYPE_BATTLEMODE_BILLBOARDS);
		pagerAdapter.add(PAGE_TYPE_SHOOT);
		pagerAdapter.add(PAGE_TYPE_BRAZUCA);
		pagerAdapter.add(PAGE_TYPE_CLOCK);
		pagerAdapter.add(PAGE_TYPE_PITCH);
		
		pager.setAdapter(pagerAdapter);				
	}

	/**
	 * Moves the pager forward one page; the image buttons on every page except the last call this.
	 */
	public void nextPage() {
		int page = pager.getCurrentItem();
		if (page < pagerAdapter.getCount())
			pager.setCurrentItem(page+1);
	}
	
	
	/**
	 * Static with an empty public constructor so the framework can create it again by itself; the
	 * page type is stored in the arguments bundle, which is what makes this work.
	 */
	public static class TutorialPageFragment extends Fragment {
		protected int pageType = PAGE_TYPE_SHOOT; 
		
		public TutorialPageFragment() {

		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			ViewGroup rootView = null;
			
			// The two battle-mode pages share one branch and differ only in the image; their
			// button always moves to the next page.
			if (pageType == PAGE_TYPE_BATTLEMODE || pageType == PAGE_TYPE_BATTLEMODE_BILLBOARDS) {
				rootView = (ViewGroup)inflater.inflate(R.layout.tutorial_page, container, false);			
				final ImageView tutorialImage = (ImageView)rootView.findViewById(R.id.tutorial_image);
				final ImageView tutorialButton = (ImageView)rootView.findViewById(R.id.tutorial_button);
				
				if (pageType == PAGE_TYPE_BATTLEMODE_BILLBOARDS) {
					tutorialImage.setImageResource(R.drawable.tutorial_battlemode_billboards);
				}
				else {
					tutorialImage.setImageResource(R.drawable.tutorial_battlemode);
				}
				
				// The activity is cast to TutorialActivity, so this fragment only works inside
				// that activity.
				final TutorialActivity activity = (TutorialActivity)this.getActivity();
				tutorialButton.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						activity.nextPage();
					}
				});				
				
			}
			else {
				rootView = (ViewGroup)inflater.inflate(R.layout.tutorial_page, container, false);
				
				final ImageView tutorialImage = (ImageView)rootView.findViewById(R.id.tutorial_image);
				final ImageView tutorialButton = (ImageView)rootView.findViewById(R.id.tutorial_button);
				final TutorialActivity activity = (TutorialActivity)this.getActivity();
				
				switch (pageType) {
				case PAGE_TYPE_BRAZUCA : {
					tutorialImage.setImageResource(R.drawable.tutorial_brazuca);					
					tutorialButton.setOnClickListener(new View.OnClickListener() {					
						@Override
						public void onClick(View v) {
							activity.nextPage();
						}
					});
					
					break;
				}
				case PAGE_TYPE_CLOCK : {
					tutorialImage.setImageResource(R.drawable.tutorial_clock);
					tutorialButton.setOnClickListener(new View.OnClickListener() {					
						@Override
						public void onClick(View v) {
							activity.nextPage();
						}
					});
					break;
				}
				case PAGE_TYPE_PITCH : {
					tutorialImage.setImageResource(R.drawable.tutorial_pitch);
					// The last page changes its button image to "done" and closes the tutorial
					// instead of turning the page.
					tutorialButton.setImageResource(R.drawable.tutorial_done);
					tutorialButton.setOnClickListener(new View.OnClickListener() {					
						@Override
						public void onClick(View v) {
							activity.finish();
						}
					});
					break;
				}
				default : {
					tutorialImage.setImageResource(R.drawable.tutorial_shoot);
					tutorialButton.setOnClickListener(new View.OnClickListener() {					
						@Override
						public void onClick(View v) {
							activity.nextPage();
						}
					});
					break;
				}		
				}
			}
			return rootView;
		}
		
		/**
		 * Copies the page type into a field as soon as arguments are set; a missing key gives 0,
		 * which is the shoot page, matching the field's default.
		 */
		@Override
		public void setArguments(Bundle args) {
			super.setArguments(args);
			if (args != null) {
				pageType = args.getInt(ARG_PAGETYPE, 0);
			}
		}
	}
	
	
	
	/**
	 * An inner class whose position i maps to fragmentTypes.get(i). The state pager may drop pages
	 * and ask for them again, so getItem builds a new fragment on every call.
	 */
	protected class TutorialPageFragmentAdapter extends FragmentStatePagerAdapter {
		protected final ArrayList<Integer> fragmentTypes = new ArrayList<Integer>();
		
		public TutorialPageFragmentAdapter(FragmentManager fm) {
			super(fm);			
		}

		public void add(int pageType) {
			fragmentTypes.add(pageType);			
		}
		
		@Override
		public Fragment getItem(int position) {
			Fragment fragment = new TutorialPageFragment();			
			Bundle args = new Bundle();
			args.putInt(ARG_PAGETYPE, fragmentTypes.get(position));
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public int getCount() {
			return fragmentTypes.size();
		}
	}
}
