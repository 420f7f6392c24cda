/*
 * Shows a list of teams for one of four modes (two wallpaper years, ringtone, widget), split into
 * an available section and a purchasable section. Picking an available team saves it to
 * preferences and closes the screen; picking a locked one starts a Market purchase or first opens
 * an upsell dialog. onCreate reads the mode, configures Market and creates the preference manager,
 * then initializeTeams builds the Team objects and regroups the adapter before the list view is
 * bound. Purchase-state and restore callbacks rebuild everything on the UI thread. Subclasses
 * supply the Team type, item ids, resource arrays, market info and the mapping from a purchased
 * item to unlock flags.
 */
package valrarix._syvavo.market;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import valrarix._syvavo.PreferenceManager;
import valrarix._syvavo.SectionedAdapter;
import valrarix._syvavo.SectionedAdapterItemClickListener;
import valrarix._market.Market;
import valrarix._market.MarketActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public abstract class TeamPickerActivity extends MarketActivity
{		
	/**
	 * Intent extra that selects the mode; it decides which preference, which id array, which
	 * unlock rule and which item id apply. When the extra is absent, onCreate keeps the
	 * MODE_WALLPAPER_2013 default of the mode field.
	 */
	public static final String MODE_KEY = "mode";	
	public static final int MODE_WALLPAPER_2012 = 0;
	public static final int MODE_WALLPAPER_2013 = 1;
	public static final int MODE_RINGTONE = 2;
	public static final int MODE_WIDGETRON = 3;
	  
	/**
	 * Dialog ids passed to showDialog and dispatched in onCreateDialog.
	 */
	protected static final int DIALOG_CANNOT_CONNECT = 1;
	protected static final int DIALOG_BILLING_NOT_SUPPORTED = 2;
	protected static final int DIALOG_RESTORE_FAILED = 3;
	protected static final int DIALOG_BUNDLE_PURCHASE = 4;
	    
	/**
	 * Team for the upsell dialog. It must be set before showDialog(DIALOG_BUNDLE_PURCHASE),
	 * because createPurchaseDialog binds its views from this field.
	 */
	protected Team _dialogTeam;
	
    protected PreferenceManager preferenceManager = null;

    /**
     * While true, verifyPreferencesUnlocked keeps a stored team that is known but still locked, so
     * a choice is not reset before purchases are restored. onRestoreTransactionsResponse clears
     * it.
     */
    protected boolean initialRestoreInProgress = true;
    
    /**
     * Created lazily on the first rebuildSectionedAdapter call and then reused, so the list view
     * bound in onCreate keeps the same instance across rebuilds.
     */
    protected SectionedAdapter sectionedAdapter = null;
    
    /**
     * Read by every Team unlock check. Both start from the free-version flag, and
     * initializeFreeVersion resets them to that value on each list rebuild.
     */
    protected boolean unlockAll2012 = getIsFreeVersion();
    protected boolean unlockAll2013 = getIsFreeVersion();
    
    /**
     * Both hold the same Team objects: teamList keeps the resource array order for display, and
     * teamMap indexes the teams by id for default-unlock and preference lookups. They are cleared
     * and refilled together.
     */
    protected java.util.HashMap<String,Team> teamMap = new HashMap<String, Team>();
    protected ArrayList<Team> teamList = new ArrayList<Team>();
    
    protected int mode = MODE_WALLPAPER_2013;
    
    protected Dialog _restoreDialog = null;
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {    	
    	// Android requires window features to be requested before content is added, so this comes
    	// ahead of setContentView.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	
		// SCREEN_ORIENTATION_SENSOR_PORTRAIT exists only from API level 9, so older devices keep
		// their default orientation.
		if (Build.VERSION.SDK_INT >= 9)
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}

    	Intent intent = getIntent();
    	// Read before initializeTeams because the id array, the preference and the unlock rule all
    	// depend on the mode.
    	mode = intent.getIntExtra(MODE_KEY, mode);
    	
    	// Static Market settings are applied before super.onCreate runs.
    	Market.setSimulationMode(getIsDebugMarket());
    	Market.setLogLevel(Market.LOG_VERBOSE);
    	
        super.onCreate(savedInstanceState);		
        
        // Must exist before initializeTeams, because verifyPreferencesUnlocked and the row views
        // read preferences through it.
        preferenceManager = createPreferenceManager(this);
        
        Log.v("valrarix._syvavo", "Market supported: " + this.marketSupported);
        
        // Builds sectionedAdapter. It has to run before lv.setAdapter below, or the list would be
        // given a null adapter.
        initializeTeams();
        	            
	    setContentView(getTeamPickerLayoutID());
	    
		Resources res = getResources(); 
		// Ids are resolved by name in the running package. The layout must define listView and
		// button_unlock_all, otherwise findViewById returns null here.
		ListView lv = (ListView)findViewById(res.getIdentifier("listView", "id", getPackageName()));
		lv.setAdapter(sectionedAdapter);
		lv.setOnItemClickListener(new SectionedAdapterItemClickListener());

		ImageButton unlockAllButton = (ImageButton)findViewById(res.getIdentifier("button_unlock_all", "id", getPackageName()));
		unlockAllButton.setOnClickListener(new ButtonUnlockAllOnClickListener());
    }
    
    /**
     * Layout and drawable ids are resolved by name at call time and are protected so subclasses
     * can return other resources. getIdentifier returns 0 when the name does not exist.
     */
    protected int getTeamHeaderLayoutID()
    {
        return getResources().getIdentifier("team_header", "layout", getPackageName());
    }
    
    protected int getTeamLockedLayoutID()
    {
        return getResources().getIdentifier("team_locked", "layout", getPackageName());
    }
    
    protected int getTeamUnlockedLayoutID()
    {
        return getResources().getIdentifier("team_unlocked", "layout", getPackageName());
    }
    
    protected int getTeamPickerDialogLayoutID()
    {
        return getResources().getIdentifier("teampicker_dialog_layout", "layout", getPackageName());
    }
    
    protected int getTeamPickerLayoutID()
    {
        return getResources().getIdentifier("teampicker_layout", "layout", getPackageName());
    }
    
    protected int getUpsellUnlockAllDrawableID()
    {
        return getResources().getIdentifier("upsell_unlock_all", "drawable", getPackageName());
    }
    
    /**
     * Only widget mode reads a separate preference. The other three modes and any unknown mode
     * share the main team preference.
     */
    protected String getTeamPrefByMode()
    {
    	String team = "";
    	switch (mode)
    	{
    	case MODE_WALLPAPER_2012:
    		team = preferenceManager.getTeam();
    		break;
    	case MODE_WALLPAPER_2013:
    		team = preferenceManager.getTeam();
    		break;
    	case MODE_RINGTONE:
    		team = preferenceManager.getTeam();
    		break;
    	case MODE_WIDGETRON:
    		team = preferenceManager.getWidgetronTeam();
    		break;
    	default:
    		team = preferenceManager.getTeam();
    		break;
    	}
    	return team;
    }
    
    /**
     * Wallpaper modes and unknown modes share the team array, while ringtone and widget modes have
     * their own arrays. Arrays.asList gives a fixed-size list backed by the array.
     */
    protected List<CharSequence> getTeamIDsByMode()
    {
    	CharSequence[] itemArray;
    	switch (mode)
    	{
    	case MODE_WALLPAPER_2012:
    		itemArray = getResources().getTextArray(getTeamArrayResourceID());
    		break;
    	case MODE_WALLPAPER_2013:
    		itemArray = getResources().getTextArray(getTeamArrayResourceID());
    		break;
    	case MODE_RINGTONE:
    		itemArray = getResources().getTextArray(getRingtoneArrayResourceID());
    		break;
    	case MODE_WIDGETRON:
    		itemArray = getResources().getTextArray(getWidgetTeamArrayResourceID());
    		break;
    	default:
    		itemArray = getResources().getTextArray(getTeamArrayResourceID());
    	}
    	return Arrays.asList(itemArray);
    }
    
    /**
     * Writes to the same preference that getTeamPrefByMode reads for each mode, so a saved choice
     * shows as checked the next time the list is built.
     */
    protected void setTeamPrefByMode(String selectedTeamID)
    {    	
    	switch (mode)
    	{
    	case MODE_WALLPAPER_2012:
    		preferenceManager.setTeam(selectedTeamID);
    		break;
    	case MODE_WALLPAPER_2013:
    		preferenceManager.setTeam(selectedTeamID);
    		break;
    	case MODE_RINGTONE:
    		preferenceManager.setTeam(selectedTeamID);
    		break;
    	case MODE_WIDGETRON:
    		preferenceManager.setWidgetronTeam(selectedTeamID);
    		break;
    	default:
    		preferenceManager.setTeam(selectedTeamID);
    		break;
    	}
    }
    
    /**
     * Intentionally empty: the list does not react to this callback.
     */
    @Override public void onPurchasesAllowed(boolean purchasesAllowed){}
    
    /**
     * The order matters. New Team objects with default unlocks come first, then purchases are
     * layered on, and only then is the stored preference checked against the final unlock state.
     * Checking before refreshPurchasedItems would judge purchased teams as locked and could reset
     * their preference once the initial restore is over.
     */
    protected void initializeTeams()
    {      
        initializeTeamList();
        refreshPurchasedItems();
        verifyPreferencesUnlocked();
        rebuildSectionedAdapter(); 
    }
    
    /**
     * Resets both unlock-all flags to the free-version value, discarding any earlier change.
     * initializeTeamList calls it before applying default unlocks.
     */
    protected void initializeFreeVersion()
    {  
    	unlockAll2012 = getIsFreeVersion();
	    unlockAll2013 = getIsFreeVersion();
    }
    
    protected void initializeTeamList()
    {    	
	    // Cleared so repeated rebuilds do not add duplicates. Because the Team objects are
	    // recreated, earlier purchase flags are lost and must be reapplied by
	    // refreshPurchasedItems.
	    teamList.clear();	
	    teamMap.clear();
	    
	    List<CharSequence> items = getTeamIDsByMode();
	    for (CharSequence id : items)
	    {	
	    	// If the array repeats an id, the list shows both entries but the map keeps only the
	    	// later Team.
	    	Team t = createTeam(id.toString());
		    teamList.add(t);
		    teamMap.put(t.getId(), t);
	    }
	    
	    // free version unlocks all
	    initializeFreeVersion();
	    
	    // Default-unlock ids missing from the current mode's array give null and are skipped. For
	    // example, in ringtone mode a default wallpaper id that is not in the ringtone array
	    // changes nothing.
	    for (int i=0; i<getMarketInfo().getDefaultUnlockedWallpapers().length; i++)
	    {
		    Team t = teamMap.get(getMarketInfo().getDefaultUnlockedWallpapers()[i]);
		    if (t != null)
		    {
		    	// Wallpaper defaults go through the subclass hook, while ringtone and widget
		    	// defaults set their purchase flags directly.
		    	t.setDefaultUnlock();
		    }
	    }
	    
	    for (int i=0; i<getMarketInfo().getDefaultUnlockedRingtones().length; i++)
	    {
		    Team t = teamMap.get(getMarketInfo().getDefaultUnlockedRingtones()[i]);
		    if (t != null)
		    {
		    	t.setRingtonePurchased(true);
		    }
	    }
	    
	    for (int i=0; i<getMarketInfo().getDefaultUnlockedWidgets().length; i++)
	    {
		    Team t = teamMap.get(getMarketInfo().getDefaultUnlockedWidgets()[i]);
		    if (t != null)
		    {
		    	t.setWidgetronPurchased(true);
		    }
	    }
    }
    
    protected void refreshPurchasedItems()
    {
    	// A null list leaves every team with only its default unlocks.
    	List<String> purchasedItems = Market.getPurchasedItems(this);
		if (purchasedItems != null)
		{
			for (String s : purchasedItems)
			{		
				// The subclass maps each purchased item id onto flags of the matching Team or onto
				// the unlock-all fields.
				setUnlockedStateFromPurchase(s);
			}
		}
    }
    
    /**
     * A stored id not found in teamMap is always reset to the default team. A known but locked
     * team is reset only after the initial restore has finished. For example, a stored id "q" that
     * is absent from the array is replaced by getDefaultTeam() immediately.
     */
    protected void verifyPreferencesUnlocked()
    {
	    String prefTeam = "";
	    Team team = null;
	    switch(mode)
	    {
	    case MODE_WALLPAPER_2012:
	    	prefTeam = preferenceManager.getTeam();
	    	team = teamMap.get(prefTeam);
	    	if (team == null || (!team.wallpaper2012Unlocked() && !initialRestoreInProgress) )
        	{
        		// bad team preference or not unlocked - reset to default
        		preferenceManager.setTeam(preferenceManager.getDefaultTeam());
        	}
	    	break;
	    case MODE_WALLPAPER_2013:
	    // The default label shares this branch, so an unknown mode is checked against the 2013
	    // wallpaper rule.
	    default:
	    	prefTeam = preferenceManager.getTeam();
	    	team = teamMap.get(prefTeam);
	    	if (team == null || (!team.wallpaper2013Unlocked() && !initialRestoreInProgress) )
        	{
        		// bad team preference or not unlocked - reset to default
        		preferenceManager.setTeam(preferenceManager.getDefaultTeam());
        	}
	    	break;
	    // Ringtone mode leaves the stored preference untouched, even when it names an unknown or
	    // locked team.
	    case MODE_RINGTONE:
	    	// ringtone selection is not verified
	    	break;
	    case MODE_WIDGETRON:
	    	prefTeam = preferenceManager.getWidgetronTeam();
	    	team = teamMap.get(prefTeam);
	    	if (team == null || (!team.widgetronUnlocked() && !initialRestoreInProgress) )
        	{
        		// bad team preference or not unlocked - reset to default
        		preferenceManager.setWidgetronTeam(preferenceManager.getDefaultTeam());
        	}
	    	break;
	    }
    }
    
    /**
     * Splits teamList by isTeamUnlocked while keeping list order, then replaces the adapter's
     * sections. The adapter object itself is reused, so the bound list view picks up the new
     * sections without being rebound.
     */
    protected void rebuildSectionedAdapter()
    {
    	ArrayList<Team> teamsUnlocked = new ArrayList<Team>();
        ArrayList<Team> teamsLocked = new ArrayList<Team>();
        
        if(sectionedAdapter == null)
        {
	        sectionedAdapter = new SectionedAdapter()
	        {
	    		@Override
	    		protected View getHeaderView(String caption, int index, View convertView, ViewGroup parent)
	    		{
	    			LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            	View v = vi.inflate(getTeamHeaderLayoutID(), null);
	            	
	            	TextView label = (TextView) v.findViewById(getResources().getIdentifier("text", "id", getPackageName()));
	                if (label != null)
	                {
	                    label.setText(caption);
	                }    
	    			
	    			return (v);
	    		}
	    	};
        }
        // Old sections are dropped first so that repeated rebuilds do not stack duplicate
        // sections.
        sectionedAdapter.removeAllSections();
        
        // The purchasable section is added only when at least one team is locked. For example, in
        // a free version where every team is unlocked, only the available section appears.
        boolean addLocked = false; // false if everything is unlocked
        Iterator<Team> i = teamList.iterator();
        while (i.hasNext())
        {
        	Team t = i.next();
        	if (isTeamUnlocked(t))
        	{
        		teamsUnlocked.add(t);
        	}
        	else
        	{
        		addLocked = true;
        		teamsLocked.add(t);
        	}
        }
        
        // The available section is always added, even when it is empty. A click saves the team id
        // for the current mode and finishes the activity.
        sectionedAdapter.addSection(getString(getResources().getIdentifier("pref_team_available", "string", getPackageName())), new PurchaseableTeamAdapter(this, getTeamUnlockedLayoutID(), teamsUnlocked),
        	      new SectionedAdapter.OnSectionedAdapterItemClickListener()
            	  {
                      @Override
                      public void onSectionedAdapterItemClick(AdapterView<?> parent, View
                              view, Adapter sectionAdapter, int parentPosition, int position,
                              long id)
                      {
                          Team team = (Team) sectionAdapter.getItem(position);
                          if (team != null)
                          {
                              updateTeamAndClose(team.getId());
                          }
                      }
                  });          
        if (addLocked)
        {
	        // Locked-row click flow: without market support, only the billing dialog shows. A row
	        // whose item id is the unlock-all key is bought directly. Otherwise the upsell dialog
	        // opens when shouldShowUpsellDialog agrees, and a direct purchase starts when it does
	        // not.
	        sectionedAdapter.addSection(getString(getResources().getIdentifier("pref_team_purchaseable", "string", getPackageName())), new PurchaseableTeamAdapter(this, getTeamLockedLayoutID(), teamsLocked),
	        		new SectionedAdapter.OnSectionedAdapterItemClickListener()
	        		{
                      @Override
                      public void onSectionedAdapterItemClick(AdapterView<?> parent, View
                              view, Adapter sectionAdapter, int parentPosition, int position,
                              long id)
                      {
                          Team team = (Team) sectionAdapter.getItem(position);
                          if (team != null)
                          {
                              String itemId = getTeamItemId(team);  
                              
                        	  	if (marketSupported)
	                        	{
	                        	  	if (itemId.contentEquals(getMarketInfo().getUnlockAllKey()))
	                        	  	{
	                        	  		attemptPurchase(itemId);
	                        	  	}
	                        	  	else
	                        	  	{
	                              
		                              if (shouldShowUpsellDialog(team))
		                              {  
		                            	  // The team is stored before showDialog so that
		                            	  // createPurchaseDialog can bind the dialog to it.
		                            	  _dialogTeam = team;    
		                            	  showDialog(DIALOG_BUNDLE_PURCHASE);  
		                              }
		                              else
		                              {
		                            	  attemptPurchase(itemId);  
		                              }  
	                        	  }
	                        	}
	                        	else
	                        	{
	                        		showDialog(DIALOG_BILLING_NOT_SUPPORTED);
	                        	}
                          }
                      }
	                  });
        }
    }
    
    /**
     * initializeTeams touches the adapter and preferences, so it is sent through runOnUiThread,
     * which runs at once on the UI thread and posts the work from any other thread.
     */
    protected void rebuildTeamList()
    {
    	runOnUiThread(
			new Runnable()
			{
				@Override
				public void run()
				{
					initializeTeams();
				}
			}
		);
    }
    
    /**
     * Saves the choice for the current mode and closes the activity without setting a result.
     */
    private void updateTeamAndClose(String teamValue)
	{
    	setTeamPrefByMode(teamValue);
    	finish();
	}
    
    /**
     * Does nothing when Market reports that purchases are not allowed. A false return from
     * Market.purchase shows the billing dialog. The method is synchronized on the activity, so
     * only one purchase request runs at a time.
     */
    protected synchronized void attemptPurchase(String item)
    {    	     	
    	if (Market.arePurchasesAllowed(this))
    	{
	        if (!Market.purchase(this, this, item))
	        {
	            showDialog(DIALOG_BILLING_NOT_SUPPORTED);
	        }
    	}
    }
    
    /**
     * Managed dialogs are created once per id and then cached by showDialog. That is why the
     * purchase dialog is removed after use: the next team gets a freshly bound dialog.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;

        Resources res = getResources();
        
        switch (id)
        {
	        case DIALOG_CANNOT_CONNECT:
	        	dialog = createDialog(res.getIdentifier("cannot_connect_title", "string", getPackageName()), res.getIdentifier("cannot_connect_message", "string", getPackageName()));
	            break;
	            
	        case DIALOG_BILLING_NOT_SUPPORTED:
	      	  	dialog = createDialog(res.getIdentifier("billing_not_supported_title", "string", getPackageName()), res.getIdentifier("billing_not_supported_message", "string", getPackageName()));
	            break;
	            
	        case DIALOG_RESTORE_FAILED:
	      	  	dialog = createDialog(res.getIdentifier("restoring_failed_title", "string", getPackageName()), res.getIdentifier("restoring_failed_message", "string", getPackageName()));
	            break;
	        	
	    	case DIALOG_BUNDLE_PURCHASE:
	    		dialog = createPurchaseDialog();
	    		break;
	
	        default:
	            dialog = super.onCreateDialog(id);
	            break;
        }
        
        return dialog;
    }
    
	/**
	 * Cannot be cancelled, so only the OK button closes it. The null listener on that button just
	 * dismisses the dialog.
	 */
	protected Dialog createDialog(int titleId, int messageId)
	{    
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(titleId)
		.setIcon(android.R.drawable.stat_sys_warning)
		.setMessage(messageId)
		.setCancelable(false)
		.setNeutralButton(android.R.string.ok, null); 
    
		return builder.create();
	}
	
	/**
	 * A fullscreen translucent dialog bound to _dialogTeam at creation. Cancelling removes it, so
	 * the next showDialog builds it again for whichever team is set then.
	 */
	private Dialog createPurchaseDialog()
	{	
		Dialog dialog = new Dialog( this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen );
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		dialog.setContentView(getTeamPickerDialogLayoutID()); 
		bindPurchaseDialogView(dialog, _dialogTeam);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{    
			@Override
			public void onCancel(DialogInterface dialog)
			{
				removeDialog(DIALOG_BUNDLE_PURCHASE);
			}
		});
		return (dialog);
	}
	
	/**
	 * Drawables are looked up by team id. For example, team id "abc" uses upsell_panorama_abc and
	 * upsell_bundle_abc. The text templates get "%s" replaced literally with the team's short
	 * name, using String.replace rather than format.
	 */
	protected void bindPurchaseDialogView(Dialog dialog, Team dialogTeam)
	{
		String teamId = dialogTeam.getId();
		Resources res = getResources(); 
		ImageView iv = (ImageView)dialog.findViewById(res.getIdentifier("dialog_purchase_header", "id", getPackageName()));
		iv.setImageResource(res.getIdentifier("upsell_panorama_" + teamId, "drawable", getPackageName()));
		ImageButton bundleButton = (ImageButton)dialog.findViewById(res.getIdentifier("dialog_purchase_bundle", "id", getPackageName()));
		bundleButton.setImageResource(res.getIdentifier("upsell_bundle_" + teamId, "drawable", getPackageName()));
		bundleButton.setOnClickListener(new UpsellDialogOnClickListener(dialogTeam.getBundle2013ItemId()));
		TextView wallpaperText = (TextView)dialog.findViewById(res.getIdentifier("dialog_purchase_wallpaper_text", "id", getPackageName()));
		wallpaperText.setText(getString(res.getIdentifier("upsell_wallpaper", "string", getPackageName())).replace("%s", getTeamShortName(teamId))); 
		TextView widgetText = (TextView)dialog.findViewById(res.getIdentifier("dialog_purchase_widget_text", "id", getPackageName()));
		widgetText.setText(getString(res.getIdentifier("upsell_widget", "string", getPackageName())).replace("%s", getTeamShortName(teamId)));
		TextView ringtoneText = (TextView)dialog.findViewById(res.getIdentifier("dialog_purchase_ringtone_text", "id", getPackageName()));
		ringtoneText.setText(getString(res.getIdentifier("upsell_ringtone", "string", getPackageName())).replace("%s", getTeamShortName(teamId)));     

		// wallpaper 2013
		RelativeLayout wallpaperLayout = (RelativeLayout)dialog.findViewById(res.getIdentifier("dialog_purchase_wallpaper", "id", getPackageName()));
		// Each product row gets a purchase listener but is hidden when that product is already
		// unlocked for the team.
		wallpaperLayout.setOnClickListener(new UpsellDialogOnClickListener(dialogTeam.getWallpaper2013ItemId()));
		wallpaperLayout.setClickable(true);
		if(dialogTeam.wallpaper2013Unlocked())
		{
			wallpaperLayout.setVisibility(View.GONE);
		}



		// widgetron
		RelativeLayout widgetronLayout = (RelativeLayout)dialog.findViewById(res.getIdentifier("dialog_purchase_widgetron", "id", getPackageName()));
		widgetronLayout.setOnClickListener(new UpsellDialogOnClickListener(dialogTeam.getWidgetronItemId()));
		widgetronLayout.setClickable(true);
		// separator1 is hidden when the widget row is hidden, and also when the wallpaper row
		// above it is hidden.
		if(dialogTeam.widgetronUnlocked())
		{
			widgetronLayout.setVisibility(View.GONE);
			View v = dialog.findViewById(res.getIdentifier("dialog_purchase_separator1", "id", getPackageName()));
			v.setVisibility(View.GONE);
		}
		else if(dialogTeam.wallpaper2013Unlocked())
		{
			View v = dialog.findViewById(res.getIdentifier("dialog_purchase_separator1", "id", getPackageName()));
			v.setVisibility(View.GONE);
		}
		
		RelativeLayout ringtoneLayout = (RelativeLayout)dialog.findViewById(res.getIdentifier("dialog_purchase_ringtone", "id", getPackageName()));
		ringtoneLayout.setOnClickListener(new UpsellDialogOnClickListener(dialogTeam.getRingtoneItemId()));
		ringtoneLayout.setClickable(true);
		if(dialogTeam.ringtoneUnlocked())
		{
			ringtoneLayout.setVisibility(View.GONE);
			View v = dialog.findViewById(res.getIdentifier("dialog_purchase_separator2", "id", getPackageName()) );
			v.setVisibility(View.GONE);
		}
		else
		{
			View v = dialog.findViewById(res.getIdentifier("dialog_purchase_separator2", "id", getPackageName()) );
			v.setVisibility(View.GONE);
		}

		// The unlock-all button is always shown and buys the unlock-all key.
		ImageButton unlockAllButton = (ImageButton)dialog.findViewById(res.getIdentifier("dialog_purchase_unlock_all", "id", getPackageName()));
		unlockAllButton.setImageResource(getUpsellUnlockAllDrawableID());
		unlockAllButton.setOnClickListener(new UpsellDialogOnClickListener(getMarketInfo().getUnlockAllKey()));
	}
	
	/**
	 * A null team counts as locked. Unknown modes use the 2013 wallpaper rule, through the default
	 * label grouped with that case.
	 */
	protected boolean isTeamUnlocked(Team team)
	{
		boolean unlocked = false;
		if (team != null)
		{
			switch(mode)
 			{
 			    case MODE_WALLPAPER_2012:
 			    	unlocked = team.wallpaper2012Unlocked();
 			    	break;
 			    case MODE_WALLPAPER_2013:
 			    default:
 			    	unlocked = team.wallpaper2013Unlocked();
 			    	break;
 			    case MODE_RINGTONE:
 			    	unlocked = team.ringtoneUnlocked();
 			    	break;
 			    case MODE_WIDGETRON:
 			    	unlocked = team.widgetronUnlocked();
 			    	break;
 			}
		}
		return unlocked;
	}
	
	/**
	 * Returns the store item id of the product this mode sells. Unknown modes return the 2013
	 * wallpaper item.
	 */
	protected String getTeamItemId(Team team)
	{
		String itemId = "";
 	  	switch(mode)
 	  	{
 	  	case MODE_WALLPAPER_2012:
 	  		itemId = team.getWallpaper2012ItemId();
 	  		break;
 	  	case MODE_WALLPAPER_2013:
 	  	default:
 	  		itemId = team.getWallpaper2013ItemId();
 	  		break;
 	  	case MODE_RINGTONE:
 	  		itemId = team.getRingtoneItemId();
 	  		break;
 	  	case MODE_WIDGETRON:
 	  		itemId = team.getWidgetronItemId();
 	  		break;
 	  	}
 	  	return itemId;
	}
	
	/**
	 * Upsell is shown unless the team's two other products are both already unlocked. For example,
	 * in ringtone mode a team with the 2013 wallpaper and the widget unlocked returns false and
	 * goes straight to purchase. Both wallpaper modes check the ringtone and widget.
	 */
	protected boolean shouldShowUpsellDialog(Team team)
	{
		boolean upsell = true;
		
		switch(mode)
 		{
 		    case MODE_WALLPAPER_2012:
 		    	if (team.widgetronUnlocked() && team.ringtoneUnlocked())
 		    	{
 		    		upsell = false;
 		    	}
 		    	break;
 		    case MODE_WALLPAPER_2013:
 		    default:
 		    	if (team.ringtoneUnlocked() && team.widgetronUnlocked())
 		    	{
 		    		upsell = false;
 		    	}
 		    	break;
 		    case MODE_RINGTONE:
 		    	if (team.wallpaper2013Unlocked() && team.widgetronUnlocked())
 		    	{
 		    		upsell = false;
 		    	}
 		    	break;
 		    case MODE_WIDGETRON:
 		    	if (team.wallpaper2013Unlocked() && team.ringtoneUnlocked())
 		    	{
 		    		upsell = false;
 		    	}
 		    	break;
 		}
		return upsell;	
	}
    //********************************
    //* Observer Methods
    //********************************
	@Override
	public void onBillingSupportedResponse(boolean billingSupported)
	{
		// The superclass handles the response first. The dialog shows only when billing is
		// unsupported.
		super.onBillingSupportedResponse(billingSupported);
        if (!billingSupported)
        {
           showDialog(DIALOG_BILLING_NOT_SUPPORTED);
        }
	}
	
	@Override
	public void onPurchaseStateChanged(String item, boolean added)
	{	
		// Any change, whatever the item and whether it was added or removed, rebuilds the whole
		// list from Market.getPurchasedItems.
		rebuildTeamList();
	}
	
	@Override
    public void onRestoreTransactionsResponse(boolean success) 
    {
		 // Order: a failure dialog if needed, then the progress dialog is closed, then the restore
		 // flag is cleared before the rebuild. The clearing must come first so that
		 // verifyPreferencesUnlocked can reset preferences for teams that are still locked.
		 Log.v("valrarix._syvavo", "Restore Transactions Response: " + success);
		 if (!success)
		 {
		       showDialog(DIALOG_RESTORE_FAILED);
		 }
		 
		 if (_restoreDialog != null)
		  {
			  _restoreDialog.dismiss();
		  }
		 
		 initialRestoreInProgress = false;
		 rebuildTeamList();
    }
	
  @Override
  public void onFirstRestoreTransactions()
  {
	  // If the progress dialog cannot be shown, the field stays null, and
	  // onRestoreTransactionsResponse skips the dismiss.
	  try
	  {
	     _restoreDialog = ProgressDialog.show(this, "", getString(getResources().getIdentifier("restoring_transactions_title", "string", getPackageName())), true);
	  }
	  catch(Exception e)
	  {
		  _restoreDialog = null;
	  }
  }
	
    //********************************
    //* Inner Classes
    //********************************
    protected class PurchaseableTeamAdapter extends ArrayAdapter<Team>
    {
    	/**
    	 * Row colors are ARGB and icon alpha runs from 0 to 255. Disabled rows use the grey text
    	 * value and an alpha of 160.
    	 */
    	protected static final int TEXT_COLOR_ENABLED = 0xffffffff;
    	protected static final int TEXT_COLOR_DISABLED = 0xff666666;
    	protected static final int ICON_ALPHA_ENABLED = 255;
    	protected static final int ICON_ALPHA_DISABLED = 160;
    	
        /**
         * Kept so getView can fetch the Team by position.
         */
        private ArrayList<Team> _items;
        		
        public PurchaseableTeamAdapter(Context context, int textViewResourceId, ArrayList<Team> items)
        {
                super(context, textViewResourceId, items);
                this._items = items;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
                // convertView is ignored. getViewForTeam inflates a new row every time.
                Team team = _items.get(position);
                LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);    
                
                return (getViewForTeam(team, convertView, vi));
        }
        
        protected View getViewForTeam(Team team, View v, LayoutInflater vi)
        {	
        	int layoutId;
        	
            // A null team, or one locked in the current mode, gets the locked layout.
            if (team != null && isTeamUnlocked(team))
            {   
            	layoutId = getTeamUnlockedLayoutID();
            }
            else
            {
            	layoutId = getTeamLockedLayoutID();
        	}
            
        	v = vi.inflate(layoutId, null);
        	
        	String prefTeam = getTeamPrefByMode();
	        if (team != null)
	        {	        	
	        	boolean enabled = true;
	        	// A row is greyed out only when the market is unsupported and the team is locked.
	        	// Clicks still reach the section listener, which then shows the billing dialog.
	        	if (!marketSupported && !isTeamUnlocked(team))
	        	{
	        		enabled = false;
	        	}
	        	
	        	Resources res = getResources(); 
	        	ImageView icon = (ImageView) v.findViewById(res.getIdentifier("icon", "id", getPackageName()));
                TextView label = (TextView) v.findViewById(res.getIdentifier("text_label", "id", getPackageName()));
                RadioButton rb = (RadioButton) v.findViewById(res.getIdentifier("radiobutton", "id", getPackageName()));
                if (icon != null)
                {                    
                	// The icon drawable name is built from the id, for example "icon_abc" for id
                	// "abc".
                	icon.setImageResource(getResources().getIdentifier(team.getIconFilename(),"drawable", getPackageName()));		            
                	icon.setAlpha(enabled?ICON_ALPHA_ENABLED:ICON_ALPHA_DISABLED);
                }

                if (label != null)
                {
                    label.setText(team.getDisplayName());
                    label.setTextColor(enabled?TEXT_COLOR_ENABLED:TEXT_COLOR_DISABLED);
                }

                if (rb != null)
                {
                    // The radio button is checked when the team id equals the stored preference
                    // for the current mode.
                    rb.setChecked(prefTeam.contentEquals(team.getId()));
                }
	        }
	        
            return v;
        }    
    }
    
    /**
     * Per-team purchase flags. The unlock checks combine them with the activity's unlock-all
     * fields, which this inner class reads directly. Wallpaper 2012 accepts any of the six flags,
     * ringtone accepts every flag except the wallpaper and widget purchases, and wallpaper 2013
     * and widget accept only 2013 flags.
     */
    protected abstract class Team
    {
        protected String id;
        
        protected boolean wallpaper2012Purchased = false;
        
        protected boolean wallpaper2013Purchased = false;
        
        protected boolean ringtonePurchased = false;
        
        protected boolean widgetron2013Purchased = false;
        
        protected boolean bundle2012Purchased = false;
        
        protected boolean bundle2013Purchased = false;
        
        public Team(String id)
        {
            this.id = id;
        }
        
        public String getId()
        {
        	return id;
        }

        public String getDisplayName()
        {            	
        	// A team whose id is the unlock-all key shows the team_unlock_all string. Any other
        	// team uses the string resource "team_" followed by its id.
        	return id.contentEquals(getMarketInfo().getUnlockAllKey())?getString(getResources().getIdentifier("team_unlock_all", "string", getPackageName())):getString(getResources().getIdentifier("team_" + id, "string", getPackageName()));
        }
        
        public String getIconFilename()
        {
            return "icon_" + id;
        }
        
        public abstract String getBundle2012ItemId();
        
        public abstract String getBundle2013ItemId();
        
        public abstract String getWallpaper2012ItemId();
        
        public abstract String getWallpaper2013ItemId();
        
        public abstract String getRingtoneItemId();
        
        public abstract String getWidgetronItemId();
        
        /**
         * Example: a team with only bundle2012Purchased set has the 2012 wallpaper and the
         * ringtone unlocked, while the 2013 wallpaper and the widget stay locked.
         */
        public boolean wallpaper2012Unlocked()
        {
            return unlockAll2013 || unlockAll2012 || wallpaper2013Purchased || wallpaper2012Purchased || bundle2013Purchased || bundle2012Purchased;
        }
        
        public boolean wallpaper2013Unlocked()
        {
            return unlockAll2013 || wallpaper2013Purchased || bundle2013Purchased;
        }
        
        public boolean ringtoneUnlocked()
        {
        	return unlockAll2013 || unlockAll2012 || ringtonePurchased || bundle2013Purchased || bundle2012Purchased;
        }
        
        public boolean widgetronUnlocked()
        {
        	return unlockAll2013 || widgetron2013Purchased || bundle2013Purchased;
        }
        
        public void setWallpaper2012Purchased(boolean purchased)
        {
        	wallpaper2012Purchased = purchased;
        }
        
        public void setWallpaper2013Purchased(boolean purchased)
        {
        	wallpaper2013Purchased = purchased;
        }
        
        public void setRingtonePurchased(boolean purchased)
        {
        	ringtonePurchased = purchased;
        }
        
        public void setWidgetronPurchased(boolean purchased)
        {
        	widgetron2013Purchased = purchased;
        }
        
        public void setBundle2012Purchased(boolean purchased)
        {
        	bundle2012Purchased = purchased;
        }
        
        public void setBundle2013Purchased(boolean purchased)
        {
        	bundle2013Purchased = purchased;
        }
        
        /**
         * Subclass-defined. initializeTeamList calls it for each default wallpaper id present in
         * teamMap.
         */
        public abstract void setDefaultUnlock();
    }
    
    //********************************
    //* Event Listeners
    //********************************
    private class ButtonUnlockAllOnClickListener implements View.OnClickListener
    {
		/**
		 * The main screen's unlock-all button buys the unlock-all key directly, with no upsell
		 * step.
		 */
		@Override
		public void onClick(View v)
		{	 
			attemptPurchase(getMarketInfo().getUnlockAllKey());
		}
    }
    
	/**
	 * Each dialog row captures its own item id. A click starts that purchase, then dismisses and
	 * removes the dialog so the next showing is rebuilt.
	 */
	private class UpsellDialogOnClickListener implements View.OnClickListener 
	{
		private String item;
		
		public UpsellDialogOnClickListener(String item)
		{
			this.item = item;
		}
		
		@Override
		public void onClick(View view)
		{	
			attemptPurchase(item);
			
			dismissDialog(DIALOG_BUNDLE_PURCHASE);
			removeDialog(DIALOG_BUNDLE_PURCHASE);		
		}
	} 
	
    /**
     * Called once per purchased item id during refreshPurchasedItems. It must set the matching
     * Team flags, looking them up through teamMap.
     */
    protected abstract void setUnlockedStateFromPurchase(String itemName);
    
    /**
     * Called for each id in the mode's array. The returned Team is indexed by its getId().
     */
    protected abstract Team createTeam(String id);
    
    /**
     * Array resource for the wallpaper modes and any unknown mode. The next two supply the
     * ringtone and widget arrays.
     */
    protected abstract int getTeamArrayResourceID();
    
    protected abstract int getRingtoneArrayResourceID();
    
    protected abstract int getWidgetTeamArrayResourceID();
    
    /**
     * When true, both unlock-all fields are set, so every unlock check passes.
     */
    protected abstract boolean getIsFreeVersion();
    
    /**
     * Passed to Market.setSimulationMode in onCreate.
     */
    protected abstract boolean getIsDebugMarket();
	 
	protected abstract PreferenceManager createPreferenceManager(Context context);
	
	protected abstract String getTeamShortName(String teamId);
	
	/**
	 * Supplies the unlock-all item key and the default-unlocked wallpaper, ringtone and widget id
	 * arrays.
	 */
	protected abstract MarketInfo getMarketInfo();
}
