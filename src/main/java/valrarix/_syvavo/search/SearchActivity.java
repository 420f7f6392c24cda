/*
 * An abstract search screen whose subclass supplies the layout and a list of SearchProvider
 * objects. onCreate copies the providers into an adapter, finds the views by resource name and
 * wires the terms field and buttons so that non-empty text goes to the selected provider's
 * executeSearch. A voice-search path starts the system recogniser, then onActivityResult puts the
 * first result into the field and searches with it. A synchronized flag lets only one recognition
 * request run at a time. The provider index, search text and that flag go through the
 * saved-instance Bundle, and any open dialogs are dismissed in onDestroy.
 */
package valrarix._syvavo.search;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Base activity for implementing search functionality. This activity
 * provides support for implementing multiple search providers.
 */
public abstract class SearchActivity extends Activity implements DialogInterface.OnDismissListener
{
	/*
	 * Private constant fields.
	 */
	private static final int REQUEST_CODE_RECOGNIZE_SPEECH = 605;
	/**
	 * Bundle keys shared by onSaveInstanceState and onRestoreInstanceState.
	 */
	private static final String SAVE_CURRENT_SEARCH_PROVIDER = "currentsearchprovider";
	private static final String SAVE_SPEECH_RECOGNITION_IN_PROGRESS = "speechrecognitioninprogress";
	private static final String SAVE_SEARCH_TEXT = "searchtext";
	
	/*
	 * Private fields.
	 */
	private SearchProviderAdapter searchProviderAdapter;
	/**
	 * Index into searchProviderAdapter; 0 selects the first provider returned by
	 * getSearchProviders.
	 */
	private int currentSearchProvider = 0;
	/**
	 * Set by onSaveInstanceState and onRestoreInstanceState; onCreate applies it only when
	 * non-empty.
	 */
	private String savedSearchText = null;
	/**
	 * True while a recogniser request is outstanding; every read and write is inside
	 * synchronized(this).
	 */
	private boolean speechRecognitionInProgress = false;
	/**
	 * These views are found by resource name in onCreate; all but the terms field may be null and
	 * are null-checked.
	 */
	private ImageView currentSearchProviderImageView;
	private TextView currentSearchProviderTextView;
	private EditText searchTermsEditText;
	
	/*
	 * Private dialog fields.
	 */
	private Dialog searchProviderDialog = null;
	/**
	 * At most one error dialog is tracked; any earlier one is dismissed before a new one is shown.
	 */
	private Dialog speechRecognitionErrorDialog = null;
	
	/**
	 * Create the activity. Primary setup of search fields
	 * and data-bindings happen here. The layout and resource manager
	 * are used to load all needed resources.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// The subclass layout must be set before any findViewById below.
		setContentView(getSearchLayoutResourceID());
		
		// The adapter has to exist before updateCurrentSearchProvider reads from it a few lines
		// down.
		searchProviderAdapter = new SearchProviderAdapter(getSearchProviders());
		
		Resources resources = getResources();
		
		currentSearchProviderImageView =
			(ImageView)findViewById(
				resources.getIdentifier("cf_search_current_icon", "id", getPackageName()));
		currentSearchProviderTextView =
			(TextView)findViewById(
				resources.getIdentifier("cf_search_current_name", "id", getPackageName()));
		searchTermsEditText =
			(EditText)findViewById(
				resources.getIdentifier("cf_search_terms", "id", getPackageName()));
		
		View searchButton = findViewById(resources.getIdentifier("cf_search_button", "id", getPackageName()));
		
		// Only the terms field is required, since later code uses it without null checks; the
		// other views are optional.
		handleMissingView(searchTermsEditText, "cf_search_terms", EditText.class);
		
		// force is true because the index is still 0 and unchanged; an empty provider list makes
		// getItem(0) throw here.
		updateCurrentSearchProvider(currentSearchProvider, true);
		
		if (!TextUtils.isEmpty(savedSearchText))
		{
			searchTermsEditText.setText(savedSearchText);
		}
		
		// Shows a search action key on the soft keyboard.
		searchTermsEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		searchTermsEditText
			.setOnEditorActionListener(new TextView.OnEditorActionListener()
			{
				@Override
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event)
				{
					// Any editor action starts the search, not only IME_ACTION_SEARCH, once per key
					// press, and the action is always consumed.
					if (event == null || event.getAction() == KeyEvent.ACTION_DOWN)
						executeCurrentSearch();
					return true;
				}
			});
		
		if (currentSearchProviderImageView != null)
		{
			currentSearchProviderImageView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Tapping the provider icon opens the provider chooser.
					onSelectSearchProvider(v);
				}
			});
		}
		
		if (searchButton != null)
		{
			searchButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					onSearch(v);
				}
			});
		}
	}
	
	/*
	 * Public interface.
	 */
	
	/**
	 * Called when the search button is clicked.
	 * @param v The button.
	 */
	public void onSearch(View v)
	{
		executeCurrentSearch();
	}
	
	/**
	 * Called when the speech recognition button is clicked.
	 * Implements logic needed for recognition.
	 * @param v The button.
	 */
	public void onRecognizeSpeech(View v)
	{
		// The flag is checked and set under the lock, so a second press while a request is
		// outstanding does nothing.
		boolean canRecognizeSpeech = false;
		
		synchronized (this)
		{
			if (!speechRecognitionInProgress)
			{
				speechRecognitionInProgress = true;
				canRecognizeSpeech = true;
			}
		}
		
		if (canRecognizeSpeech)
		{
			try
			{
				Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
				
				// Asks for the web-search language model and one result; onActivityResult uses
				// only the first.
				intent.putExtra(
					RecognizerIntent.EXTRA_LANGUAGE_MODEL,
					RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH);
				
				intent.putExtra(
					RecognizerIntent.EXTRA_MAX_RESULTS,
					1);
				
				startActivityForResult(intent, REQUEST_CODE_RECOGNIZE_SPEECH);
			}
			catch (ActivityNotFoundException ignore)
			{
				synchronized (this)
				{
					// With no recogniser installed, the flag is reset so the button works again,
					// and an error dialog is shown.
					speechRecognitionInProgress = false;
				}
				
				if (speechRecognitionErrorDialog != null)
				{
					speechRecognitionErrorDialog.dismiss();
					speechRecognitionErrorDialog = null;
				}
				
				speechRecognitionErrorDialog =
					new AlertDialog.Builder(this)
						.setMessage(
							getResources().getIdentifier(
								"search_error_speech_not_supported",
								"string",
								getPackageName()))
						.setPositiveButton(android.R.string.ok, null)
						.create();
				speechRecognitionErrorDialog.show();
			}
			catch (Exception ignore)
			{
				synchronized (this)
				{
					// Any other failure just resets the flag, with no dialog.
					speechRecognitionInProgress = false;
				}
			}
		}
		
		return;
	}
	
	/**
	 * Called when the select search provider button is pressed.
	 * Implement logic needed for selecting a new search provider.
	 * @param v The button.
	 */
	public void onSelectSearchProvider(View v)
	{
		if (searchProviderDialog != null)
		{
			searchProviderDialog.dismiss();
			searchProviderDialog = null;
		}
		
		// The chooser opens for any count but 1, including 0; with one provider a tap only
		// dismisses the old dialog.
		if (searchProviderAdapter.getCount() != 1)
		{
			searchProviderDialog = createSearchProviderListDialog();
			searchProviderDialog.show();
		}
	}
	
	/**
	 * Called when the exit button is pressed. Use as an alternative
	 * to onBackPressed.
	 * @param v
	 */
	public void onExit(View v)
	{
		finish();
	}
	
	/**
	 * Called when a dialog is dismissed to set internal references
	 * back to null.
	 */
	@Override
	public void onDismiss(DialogInterface dialog)
	{
		// Drops the matching field so later code does not dismiss a dialog that is already gone.
		if (dialog == searchProviderDialog)
		{
			searchProviderDialog = null;
		}
		else if (dialog == speechRecognitionErrorDialog)
		{
			speechRecognitionErrorDialog = null;
		}
	}
	
	/*
	 * Parent overloads.
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	// Only the recogniser request code is handled here; other results go to the superclass.
    	if (requestCode == REQUEST_CODE_RECOGNIZE_SPEECH)
    	{
    		if (resultCode == Activity.RESULT_OK && data != null)
    		{
    			String searchString = "";
    			
    			// We only expect one speech result, but the API gives us the
    			// ability to get multiple. Just grab the first.
    			synchronized (this)
    			{
	    			// The result is used only if the flag is still set; otherwise searchString
	    			// stays empty and the no-results dialog appears.
	    			if (speechRecognitionInProgress)
	    			{
	    				speechRecognitionInProgress = false;
	    				ArrayList<String> searchResults =
	    					data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
	    				
	    				if (searchResults != null && searchResults.size() > 0)
	    					searchString = searchResults.get(0);
	    			}
    			}
    			
    			if (!TextUtils.isEmpty(searchString))
    			{
    				// The recognised text fills the field, and the search runs on that string
    				// directly rather than rereading the field.
    				searchTermsEditText.setText(searchString);
		    		executeSearch(searchString);
    			}
    			else
    			{
    				if (speechRecognitionErrorDialog != null)
    				{
    					speechRecognitionErrorDialog.dismiss();
    					speechRecognitionErrorDialog = null;
    				}
    				
    				speechRecognitionErrorDialog = new AlertDialog.Builder(this)
    					.setMessage(
    						getResources().getIdentifier(
    							"search_error_speech_no_results",
    							"string",
    							getPackageName()))
    					.setPositiveButton(android.R.string.ok, null)
    					.create();
    				speechRecognitionErrorDialog.show();
    			}
    		}
    		else
    		{
    			// Cancellation or a missing data Intent clears the flag and shows the failure
    			// dialog.
    			synchronized (this)
    			{
    				speechRecognitionInProgress = false;
    			}
    			
    			if (speechRecognitionErrorDialog != null)
    			{
    				speechRecognitionErrorDialog.dismiss();
    				speechRecognitionErrorDialog = null;
    			}
    			
    			speechRecognitionErrorDialog =
    				new AlertDialog.Builder(this)
    					.setMessage(
    						getResources().getIdentifier(
    							"search_error_speech_failure",
    							"string",
    							getPackageName()))
    					.setPositiveButton(android.R.string.ok, null)
						.create();
    			speechRecognitionErrorDialog.show();
    		}
    	}
    	else
    	{
    		super.onActivityResult(requestCode, resultCode, data);
    	}
    }
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		// Open dialogs are dismissed so they do not outlive the activity.
		if (searchProviderDialog != null)
		{
			searchProviderDialog.dismiss();
			searchProviderDialog = null;
		}
		
		if (speechRecognitionErrorDialog != null)
		{
			speechRecognitionErrorDialog.dismiss();
			speechRecognitionErrorDialog = null;
		}
	}
	
	
	/*
	 * Protected overloads and methods.
	 */
	protected int getSearchProviderItemLayoutResourceID()
	{
		// The list item layout is looked up by name; subclasses can override this to supply
		// another.
		return
			getResources().getIdentifier(
				"search_provider_list_item_layout", "layout", getPackageName());
	}
	
	/**
	 * Create the dialog for selecting search providers. The default
	 * behavior is to give a list of search providers to click.
	 * @return
	 */
	protected Dialog createSearchProviderListDialog()
	{
		return
			new AlertDialog.Builder(this)
				.setAdapter(searchProviderAdapter, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// which is the list position, which matches the adapter index; force is
						// false, so picking the current provider again changes nothing.
						updateCurrentSearchProvider(which, false);
					}
				})
			.create();
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		
		if (savedInstanceState != null)
		{
			// The restored index is applied with force, and defaults to 0 when absent.
			updateCurrentSearchProvider(
				savedInstanceState.getInt(SAVE_CURRENT_SEARCH_PROVIDER, 0),
				true);
			savedSearchText =
				savedInstanceState.getString(SAVE_SEARCH_TEXT);
			
			if (searchTermsEditText != null)
			{
				// Saved text is written even when empty, because onSaveInstanceState stores "" in
				// place of null.
				searchTermsEditText.setText(savedSearchText);
			}
			
			synchronized (this)
    		{
    			// ORed so a flag already set in this instance stays set; a restored true lets a
    			// result from a request started before recreation still be accepted.
    			speechRecognitionInProgress =
    				speechRecognitionInProgress ||
    				savedInstanceState.getBoolean(SAVE_SPEECH_RECOGNITION_IN_PROGRESS, false);
    		}
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		
		if (outState != null)
		{
			outState.putInt(SAVE_CURRENT_SEARCH_PROVIDER, currentSearchProvider);
			
			// Cleared first, so a missing field or null text is saved as "".
			savedSearchText = null;
			
			if (searchTermsEditText != null)
			{
				CharSequence cs = searchTermsEditText.getText();
				
				if (cs != null)
					savedSearchText = cs.toString();
			}
			
			outState.putString(SAVE_SEARCH_TEXT, savedSearchText == null ? "" : savedSearchText);
			// The in-progress flag is saved so onRestoreInstanceState can carry it to the
			// recreated activity.
			outState.putBoolean(SAVE_SPEECH_RECOGNITION_IN_PROGRESS, speechRecognitionInProgress);
		}
	}
	
	/**
	 * Get the layout resource ID. Implement in derived
	 * classes to supply the layout for your application.
	 * @return Layout resource ID.
	 */
	protected abstract int getSearchLayoutResourceID();
	
	/**
	 * Get the search providers to use. Each item returned by
	 * this method will populate the search provider list when
	 * the search provider selection button is pressed.
	 * @return
	 */
	protected abstract List<SearchProvider> getSearchProviders();
	
	/*
	 * Private class definitions.
	 */
	private class SearchProviderAdapter extends BaseAdapter
	{
		/**
		 * Holds its own copy, so later changes to the list from getSearchProviders do not change
		 * the adapter.
		 */
		private ArrayList<SearchProvider> searchProviders =
			new ArrayList<SearchProvider>();
		
		public SearchProviderAdapter(List<SearchProvider> value)
		{
			for (SearchProvider item : value)
			{
				searchProviders.add(item);
			}
		}
		
		@Override
		public int getCount()
		{
			return searchProviders.size();
		}

		@Override
		public Object getItem(int position)
		{
			return searchProviders.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// The position doubles as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View view = convertView;
			
			if (view == null)
			{
				// Inflated without a parent; recycled views skip this step.
				view =
					getLayoutInflater().inflate(getSearchProviderItemLayoutResourceID(), null);
			}
			
			if (view != null)
			{
				SearchProvider searchProvider = (SearchProvider)getItem(position);
				
				if (searchProvider != null)
				{
					Resources r = getResources();
					
					ImageView iconImageView =
						(ImageView)view.findViewById(r.getIdentifier("cf_search_provider_icon", "id", getPackageName()));
					TextView nameTextView =
						(TextView)view.findViewById(r.getIdentifier("cf_search_provider_name", "id", getPackageName()));
					
					if (iconImageView != null)
					{
						// Icon and name are set on every bind, so recycled rows show the right
						// provider.
						iconImageView.setImageDrawable(searchProvider.getIcon(SearchActivity.this));
					}
					
					if (nameTextView != null)
					{
						nameTextView.setText(searchProvider.getName(SearchActivity.this));
					}
				}
			}
			
			return view;
		}
	}
	
	/*
	 * Private methods.
	 */
	private void updateCurrentSearchProvider(int currentSearchProvider, boolean force)
	{
		// force skips the equality check so the views can be refreshed for an unchanged index.
		if (this.currentSearchProvider != currentSearchProvider || force)
		{
			this.currentSearchProvider = currentSearchProvider;
			
			// The index is not range-checked; one outside the list throws from getItem.
			SearchProvider searchProvider =
				(SearchProvider)searchProviderAdapter.getItem(this.currentSearchProvider);
		
			if (searchProvider != null)
			{
				if (currentSearchProviderImageView != null)
				{
					currentSearchProviderImageView.setImageDrawable(searchProvider.getIcon(this));
				}
				
				if (currentSearchProviderTextView != null)
				{
					currentSearchProviderTextView.setText(searchProvider.getName(this));
				}
			}
		}
	}
	
	private void executeCurrentSearch()
	{
		// Reads the field's current text at the moment of the search.
		executeSearch(searchTermsEditText.getText());
	}
	
	private void executeSearch(CharSequence searchTerms)
	{
		// Get the current search provider and execute the
		// search.
		SearchProvider searchProvider =
			(SearchProvider)searchProviderAdapter.getItem(currentSearchProvider);
		
		// Null or empty terms are dropped, so a provider never gets empty input.
		if (searchProvider != null && !TextUtils.isEmpty(searchTerms))
		{
			searchProvider.executeSearch(this, searchTerms);
		}
	}
	
	private void handleMissingView(View view, String id, Class<? extends View> type)
	{
		// For the terms field the message reads "Layout is missing view with id cf_search_terms of
		// type class android.widget.EditText]".
		if (view == null)
			throw new RuntimeException("Layout is missing view with id " + id + " of type " + type.toString() + "]");
	}
}
