package valrarix._engine20;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import valrarix._engine30.DialogColor;
import valrarix._engine30.DialogRingtone;
import valrarix._engine30.DialogSlider;
import valrarix._engine30.TextureManager;
import valrarix._engine30.Vector4;

/** This is the settings activity for the wallpaper. You will need to override
 * this class for your live wallpaper.
 */

public abstract class BaseWallpaperSettingsActivity extends PreferenceActivity {	
	protected Context context;
	
	// Request Code for getting an image from the browser. The value is arbitrary.
	private Uri selectedImageURI;
	public static final int REQUESTCODE_PREF_IMAGE = 1;	// Must be unique, so any subclasses better not use 0 or 1
	
	
	private Preference currentPref = null;	// Necessary to hack our way around the fact that onActivityResult does not get sent a pointer to the pref that made it.

	
	public static final int DIALOG_COLOR = 401;	// Must be unique, so any subclasses better not use 400 or 401
	public static final int DIALOG_SLIDER = 402;	// Must be unique, so any subclasses better not use 400 or 402
	public static final int DIALOG_RINGTONE = 403;	// Must be unique, so any subclasses better not use 400 or 403
	public static final int DIALOG_SAVELOAD = 404;	// Must be unique, so any subclasses better not use 400 or 404
	
	
    @Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		context = this;
	}
	
	@Override
	protected void onResume(){
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	
	
	/**
	 * The ringtone, color, slider and save/load ids need a non-null args Bundle with the keys
	 * their listeners put in. Any other id goes to the one-argument super call, which gets no
	 * args.
	 */
	@Override
	protected Dialog onCreateDialog(int id, Bundle args)
	{
		Dialog dialog;
		
		if(id==DIALOG_RINGTONE)
		{
			String internalFileName = args.getString("internalFileName");
			int toneResourceID = args.getInt("toneResourceID");
			int toneDisplayNameID = args.getInt("toneDisplayNameID");
			int toneSetMessageID = args.getInt("toneSetMessageID");
			
			dialog = new DialogRingtone(
					this.context,
					internalFileName,
					toneResourceID,
					toneDisplayNameID,
					toneSetMessageID);
		}
		else if(id==DIALOG_COLOR)
		{
			String dialogTitle = args.getString("dialogtitle");
			String key = args.getString("key");
			
			int color = args.getInt("color");	// Default color for the color picker
			
			
			// Results go to getGlobalPrefs(), not the clicked preference's own SharedPreferences.
			DialogColor.OnClickListener clickListener = new PrefColorPickerClickListener(this.getGlobalPrefs());

			dialog = new DialogColor(this.context, dialogTitle, false, key, color, clickListener, 0);
		}
		else if(id == DIALOG_SLIDER)
		{
			String key = args.getString("key");
			
			String _labelTitle			= args.getString("labelTitle");
			String _labelLeft			= args.getString("labelLeft");
			String _labelRight			= args.getString("labelRight");
			int sliderMinValue			= args.getInt("sliderMinValue");
			int sliderMaxValue			= args.getInt("sliderMaxValue");
			int sliderStartValue		= args.getInt("sliderStartValue");
			
			
			DialogSlider.OnClickListener clickListener = new PrefSliderClickListener(this.getGlobalPrefs());
			
			dialog = new DialogSlider(this.context, key, _labelTitle, _labelLeft,
					_labelRight, sliderMinValue, sliderMaxValue, sliderStartValue, clickListener);
		}
		else if(id == DIALOG_SAVELOAD)
		{
			String preferenceKey		= args.getString("prefkey");
			
			int _titleid				= args.getInt("titleid");
			int _loadtextid				= args.getInt("loadtextid");
			int _savetextid				= args.getInt("savetextid");
			int _canceltextid			= args.getInt("canceltextid");
			
			String[] saveSlots			= args.getStringArray("saveslots");
			int initialPosition			= args.getInt("initialposition");
			
			SaveLoadDialog saveLoadDialog;
			if(args.containsKey("prefstosave"))
			{
				String[] prefsToSave = args.getStringArray("prefstosave");
				saveLoadDialog = new SaveLoadDialog(this.context, preferenceKey, _titleid, _loadtextid, _savetextid, _canceltextid, saveSlots, initialPosition, Arrays.asList(prefsToSave));
			}
			else
			{
				saveLoadDialog = new SaveLoadDialog(this.context, preferenceKey, _titleid, _loadtextid, _savetextid, _canceltextid, saveSlots, initialPosition, null);
			}
			saveLoadDialog.setOnSaveLoadClickListener(new SaveLoadClickListener(this.getGlobalPrefs()));
			
			dialog = saveLoadDialog;
		}
		else
		{
			dialog = super.onCreateDialog(id);
		}
		
		return dialog;
	}
	
	
	
	/** Handler for color picker dialog **/
	public class PrefColorPickerClickListener implements DialogColor.OnClickListener
	{
		SharedPreferences prefs;
		
		public PrefColorPickerClickListener(SharedPreferences p)
		{
			prefs = p;
		}
		
		@Override
		public void onClick(Object tag, int color) {
			Vector4 vColor = new Vector4();
			vColor.set(color);
			String sValue = vColor.toString();
			
			// The tag is the preference key that was passed to DialogColor as a String. The color
			// is stored in its Vector4 string form.
			String prefName = (String) tag;
			
			Log.v("KF Engine", "Color Result: " + sValue);
			SharedPreferences.Editor e = prefs.edit();
			e.putString(prefName, sValue);
			e.commit();
		}
	}
	

	/** Handler for sliders. **/
	public class PrefSliderClickListener implements DialogSlider.OnClickListener
	{
		SharedPreferences prefs;
		
		public PrefSliderClickListener(SharedPreferences p)
		{
			prefs = p;
		}
		
		@Override
		public void onClick(Object tag, int value) {
			String sValue = Integer.toString(value);
			
			String prefName = (String) tag;
			SharedPreferences.Editor e = prefs.edit();
			e.putString(prefName, sValue);
			e.commit();
		}
		
	}
	
	
	
	/** This is the default listener for most of the image stuff. Override it if you need to get fancier. **/
	public class PrefButtonImageCustomListener implements OnPreferenceClickListener
	{
		private int _requestCode = REQUESTCODE_PREF_IMAGE;
		private String _tooltip = null;
		
		public PrefButtonImageCustomListener(int requestCode, int tooltipResourceID)
		{
			_requestCode = requestCode;
			// A tooltip id of 0 means no toast is shown.
			if(tooltipResourceID != 0) {
				Resources res = getResources();
				_tooltip = res.getString(tooltipResourceID);
			}
		}
		
		@Override
		public boolean onPreferenceClick(Preference p) {
			getImageFromBrowser(_requestCode, p);
	
			if(_tooltip != null) {
				Toast msg = Toast.makeText(context, _tooltip, Toast.LENGTH_LONG);
				msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2, 200);
				msg.show();
			}
			
			return true;
		}
	}
	
	
	
	/** This is a generic listener for buttons that are color triplets. **/
	public class PrefButtonColorListener implements OnPreferenceClickListener
	{
		/**
		 * This string uses the Vector4 text form, which is the same form
		 * PrefColorPickerClickListener writes back.
		 */
		public String DEFAULT_COLOR = "1 1 1 1";
		public String DIALOG_TITLE = null;	// Set to null to get the default
		
		public PrefButtonColorListener(String defaultColor)
		{
			DEFAULT_COLOR = defaultColor;
		}
		
		public PrefButtonColorListener(String defaultColor, String dialogTitle)
		{
			DEFAULT_COLOR = defaultColor;
			DIALOG_TITLE = dialogTitle;
		}
		

		@Override
		public boolean onPreferenceClick(Preference p) {
			String key = p.getKey();
			SharedPreferences prefs = p.getSharedPreferences();
			
			String sColor = prefs.getString(key, DEFAULT_COLOR);
			
			Vector4 vColor = new Vector4();
			vColor.set(sColor, 0, 1);
			int color = vColor.getWebColor();
			
			// showDialog(int, Bundle) only exists from FROYO on. Older systems build the dialog
			// directly and own it here.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO)
			{
				DialogColor.OnClickListener clickListener = new PrefColorPickerClickListener(getGlobalPrefs());

				Dialog d = new DialogColor(context, DIALOG_TITLE, false, key, color, clickListener, 0);
				d.setOwnerActivity(BaseWallpaperSettingsActivity.this);
				d.show();
			}
			else
			{
				Bundle args = new Bundle();
				args.putString("dialogtitle", DIALOG_TITLE);
				args.putString("key", key);
				args.putInt("color", color);
	
				// showDialog() reuses a dialog it has already built without calling onCreateDialog
				// again. Removing it first makes the new args, such as this key and color, take
				// effect.
				BaseWallpaperSettingsActivity.this.removeDialog(DIALOG_COLOR);
				BaseWallpaperSettingsActivity.this.showDialog(DIALOG_COLOR, args);				
			}
			
			return true;
		}
	}


	
	
	
	/** This is a generic listener for buttons that are sliders. **/
	public class PrefButtonSliderListener implements OnPreferenceClickListener
	{
		String DEFAULT_VALUE = "0";
		int sliderMinValue;
		int sliderMaxValue;
		
		String labelLeft;
		String labelRight;
		String labelTitle;

		public PrefButtonSliderListener(String title, String defaultValue, int low, int high, String aLabelLeft, String aLabelRight)
		{
			DEFAULT_VALUE = defaultValue;
			sliderMinValue = low;
			sliderMaxValue = high;
			
			labelLeft = aLabelLeft;
			labelRight = aLabelRight;
			labelTitle = title;

		}

		@Override
		public boolean onPreferenceClick(Preference p) {
			String key = p.getKey();
			SharedPreferences prefs = p.getSharedPreferences();
			
			String prefValue = prefs.getString(key, DEFAULT_VALUE);
			// Slider values are stored as Strings by PrefSliderClickListener. A stored value that
			// is not an integer throws NumberFormatException here.
			int sliderStartValue = Integer.parseInt(prefValue);
			
			

			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO)
			{		
				PrefSliderClickListener slideraction = new PrefSliderClickListener(getGlobalPrefs());
				
				Dialog d = new DialogSlider(context, key, labelTitle, labelLeft, labelRight, sliderMinValue, sliderMaxValue, sliderStartValue, slideraction);
				d.setOwnerActivity(BaseWallpaperSettingsActivity.this);
				d.show();
			}
			else
			{
				Bundle args = new Bundle();
				args.putString("key", key);
				args.putString("labelTitle", labelTitle);
				args.putString("labelLeft", labelLeft);
				args.putString("labelRight", labelRight);
				args.putInt("sliderMinValue", sliderMinValue);
				args.putInt("sliderMaxValue", sliderMaxValue);
				args.putInt("sliderStartValue", sliderStartValue);

				BaseWallpaperSettingsActivity.this.removeDialog(DIALOG_SLIDER);
				BaseWallpaperSettingsActivity.this.showDialog(DIALOG_SLIDER, args);
			}
			
			return true;
		}
	}
	
	
	
	
	
	/** This listener will install a file from the app assets to the ringtones folder. **/
	public class PrefButtonInstallRingtoneListener implements OnPreferenceClickListener
	{
		String internalFileName;
		int toneResourceID;
		int toneDisplayNameID;
		int toneSetMessageID;
		

		public PrefButtonInstallRingtoneListener(String ringtoneFileName, int resourceID, int ringtoneDisplayNameResourceID, int ringtoneSetMessageResourceID)
		{
			updateFields(ringtoneFileName, resourceID, ringtoneDisplayNameResourceID, ringtoneSetMessageResourceID);
		}
		
		
		public void updateFields(String ringtoneFileName, int resourceID, int ringtoneDisplayNameResourceID, int ringtoneSetMessageResourceID)
		{
			internalFileName = ringtoneFileName;
			toneResourceID = resourceID;
			toneDisplayNameID = ringtoneDisplayNameResourceID;
			toneSetMessageID = ringtoneSetMessageResourceID;
		}


		@Override
		public boolean onPreferenceClick(Preference p) {
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO)
			{		
				Dialog d = new DialogRingtone(
						context,
						internalFileName,
						toneResourceID,
						toneDisplayNameID,
						toneSetMessageID);
				d.setOwnerActivity(BaseWallpaperSettingsActivity.this);
				d.show();
			}
			else
			{
				Bundle args = new Bundle();
				args.putString("internalFileName", internalFileName);
				args.putInt("toneResourceID", toneResourceID);
				args.putInt("toneDisplayNameID", toneDisplayNameID);
				args.putInt("toneSetMessageID", toneSetMessageID);

				BaseWallpaperSettingsActivity.this.removeDialog(DIALOG_RINGTONE);
				BaseWallpaperSettingsActivity.this.showDialog(DIALOG_RINGTONE, args);
			}

			return true;
		}
	}
	
	
	
	
	/** This saves the preferences into a save slot string and loads them back from it. **/
	public class SaveLoadClickListener implements SaveLoadDialog.OnSaveLoadClickListener
	{
		final SharedPreferences prefs;
		
		public SaveLoadClickListener(SharedPreferences prefs)
		{
			this.prefs = prefs;
		}

		@Override
		public void onSave(int saveSlot, List<String> prefsToSave,
				String preferenceKey) {
			Map<String, ?> map = prefs.getAll();
			String prefString = "";
			for(Map.Entry<String, ?> entry : map.entrySet())
			{
				String key = entry.getKey();
				// The slot data and the last-used slot index are left out, so a save never
				// contains earlier saves or the slot number.
				if(key.startsWith(preferenceKey + "_saveload_savedata") || key.equals(preferenceKey))
				{
					// Don't save references to our save data in the save systems themselves.
				}
				else if(prefsToSave != null && !prefsToSave.contains(key))
				{
					// If we have a list of preferences to save, skip the keys that are not in it.
				}
				else
				{
					Object o = entry.getValue();
					String prefix = "s";
					if(o instanceof Boolean)
					{
						prefix = "b";
					}
					else if(o instanceof Float)
					{
						prefix = "f";
					}
					else if(o instanceof Integer)
					{
						prefix = "i";
					}
					else if(o instanceof Long)
					{
						prefix = "l";
					}
					
					// Each entry is written as key, comma, a one-letter type and the value, then a
					// trailing comma. An Integer 5 under "speed" becomes "speed,i5,". A backslash in
					// the value is doubled and a comma written as backslash-comma, so the split in
					// onLoad does not break on it.
					String prefToAdd = key + "," + prefix + o.toString().replaceAll("\\\\", "\\\\\\\\").replaceAll(",", "\\\\,") + ",";
					prefString += prefToAdd;
				}
			}
			
			// Save!
			if(prefString.equals(""))
			{
				// Nothing to save
			}
			else
			{
				SharedPreferences.Editor e = prefs.edit();
				e.putString( preferenceKey + "_saveload_savedata" + saveSlot, prefString);
				if(!preferenceKey.equals(""))
				{
					e.putInt(preferenceKey, saveSlot);
				}
				e.commit();
			}
		}

		/** Lookup slot in prefs and load them if they exist. **/
		@Override
		public void onLoad(int saveSlot, String preferenceKey) {
			String prefString = prefs.getString(preferenceKey + "_saveload_savedata" + saveSlot, "");

			if(prefString.equals(""))
			{
				// Nothing to load
				return;
			}

			// Split the preference string into component preferences by the comma, but not the escaped comma.
			String[] savedPrefs = prefString.split("(?<!\\\\),");
			Log.d("KF Engine", "Saved prefs split to length [" + savedPrefs.length + "]");

			SharedPreferences.Editor editor = prefs.edit();

			// Parse all the components
			for(int i = 0; i < savedPrefs.length - 1; i = i+2)
			{
				String key = savedPrefs[i];
				String value = savedPrefs[i + 1];
				// The first character is the type letter written by onSave. Any letter other than
				// b, f, i or l, including "s", loads as a String.
				String type = value.substring(0, 1);

				// Get the primitives from the string representation
				value = value.substring(1).replaceAll("\\\\,", ",").replaceAll("\\\\\\\\", "\\\\");
				if(type.equals("b"))
				{
					editor.putBoolean(key, Boolean.parseBoolean(value));
				}
				else if(type.equals("f"))
				{
					// A malformed number throws here, before commit(), so none of this slot's
					// values are applied.
					editor.putFloat(key, Float.parseFloat(value));
				}
				else if(type.equals("i"))
				{
					editor.putInt(key, Integer.parseInt(value));
				}
				else if(type.equals("l"))
				{
					editor.putLong(key, Long.parseLong(value));
				}
				else
				{
					editor.putString(key, value);
				}
			}

			// The slot index is kept under the preference's own key.
			// SaveLoadPreferenceClickListener reads it back as the dialog's initial position.
			if(!preferenceKey.equals(""))
			{
				editor.putInt(preferenceKey, saveSlot);
			}

			editor.commit();
			return;
		}
	}
	
	
	/** This is the default listener that opens the save/load dialog. **/
	public class SaveLoadPreferenceClickListener implements OnPreferenceClickListener
	{
		protected int titleID;
		protected int loadTextID;
		protected int saveTextID;
		protected int cancelTextID;
		protected String emptyText;
		
		protected String[] saveSlots;
		protected String[] prefsToSave;
		
		public SaveLoadPreferenceClickListener(String[] saveSlots)
		{
			Resources res = getResources();
			
			this.titleID = R.string.dialog_saveload_title;
			this.loadTextID = R.string.dialog_saveload_load;
			this.saveTextID = R.string.dialog_saveload_save;
			this.cancelTextID = R.string.dialog_saveload_cancel;
			this.emptyText = res.getText(R.string.dialog_saveload_empty).toString();
			
			this.saveSlots = saveSlots;
			this.prefsToSave = null;
		}
		
		public SaveLoadPreferenceClickListener(String[] saveSlots, String[] prefsToSave)
		{
			Resources res = getResources();
			
			this.titleID = R.string.dialog_saveload_title;
			this.loadTextID = R.string.dialog_saveload_load;
			this.saveTextID = R.string.dialog_saveload_save;
			this.cancelTextID = R.string.dialog_saveload_cancel;
			this.emptyText = res.getText(R.string.dialog_saveload_empty).toString();
			
			this.saveSlots = saveSlots;
			this.prefsToSave = prefsToSave;
		}
		
		public SaveLoadPreferenceClickListener(int titleID, int loadTextID, int saveTextID, int cancelTextID, int emptyTextID, String[] saveSlots, String[] prefsToSave)
		{
			Resources res = getResources();
			
			this.titleID = titleID;
			this.loadTextID = loadTextID;
			this.saveTextID = saveTextID;
			this.cancelTextID = cancelTextID;
			this.emptyText = res.getText(emptyTextID).toString();
			
			this.saveSlots = saveSlots;
			this.prefsToSave = prefsToSave;
		}
		
		

		@Override
		public boolean onPreferenceClick(Preference p) {
			// With no slot names there is nothing to offer, so the click is left unhandled.
			if(saveSlots == null)
			{
				return false;
			}
			
	    	Bundle args = new Bundle();
	    	
	    	// A slot counts as empty when its save key is missing or holds an empty string. Empty
	    	// slots get emptyText appended to their label.
	    	String[] markedSaveSlots = new String[saveSlots.length];
	    	
	    	SharedPreferences prefs = p.getSharedPreferences();
	    	
	    	String key = p.getKey();
	    	
	    	for(int i = 0; i < saveSlots.length; i++)
	    	{
	    		if(!prefs.contains(key + "_saveload_savedata" + i) ||
	    			prefs.getString(key + "_saveload_savedata" + i, "").equals(""))
	    		{
	    			markedSaveSlots[i] = saveSlots[i] + emptyText;
	    		}
	    		else
	    		{
	    			markedSaveSlots[i] = saveSlots[i];
	    		}
	    	}
	    	
	    	// This reads the last slot index that onSave or onLoad stored under this same key. It
	    	// defaults to the first slot.
	    	int initialPosition = prefs.getInt(key, 0);
	    	
	    	args.putString("prefkey", key);
	    	
	    	args.putInt("titleid", titleID);
	    	args.putInt("loadtextid", loadTextID);
	    	args.putInt("savetextid", saveTextID);
	    	args.putInt("canceltextid", cancelTextID);
	    	
	    	args.putStringArray("saveslots", markedSaveSlots);
	    	args.putInt("initialposition", initialPosition);
	    	
	    	// If "prefstosave" is left out, onCreateDialog passes a null list, and onSave then
	    	// stores every preference.
	    	if(prefsToSave != null)
	    	{
	    		args.putStringArray("prefstosave", prefsToSave);
	    	}
	    	
	    	removeDialog(DIALOG_SAVELOAD);
	    	showDialog(DIALOG_SAVELOAD, args);

			return true;
		}
	}
	
	
	
	private void getImageFromBrowser(int requestCode, Preference p)
	{
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		currentPref = p;
		// currentPref must stay set until onActivityResult, because the result carries no
		// reference to the preference.
		startActivityForResult(Intent.createChooser(intent, "Select Picture"), requestCode);
	}
	

	
	/**
	 * Subclasses supply the SharedPreferences that all dialog results are written to.
	 */
	protected abstract SharedPreferences getGlobalPrefs();
	
	// Get the results from the browser.
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		if(resultCode == RESULT_OK)
		{
			if(requestCode == REQUESTCODE_PREF_IMAGE)
			{
				try
				{
					// Grab the selected image, get its file name, delete our old texture, pull the new texture, store the new texture.
					
					selectedImageURI = data.getData();
					// If the URI has no usable DATA column, this yields "InvalidFile" rather than
					// throwing, and the pick is then ignored.
					String origPath = getRealPathFromURI(selectedImageURI);
					if(origPath == null || origPath.equals("InvalidFile"))
					{
						Log.v("KF Engine", "ERROR: Could not get a file path for the selected image!");
						return;
					}
					
					SharedPreferences prefs = currentPref != null ? currentPref.getSharedPreferences() : null;
					if(prefs == null)
					{
						Log.v("KF Engine", "ERROR: Preferences was null!  Did you fail to override getGlobalPrefs?");
					}
					else
					{
						//Delete our existing preference if there is one
						String oldFilename = prefs.getString(currentPref.getKey(), "");
						String filename = currentPref.getKey();
						String staleFilename = filename + "_cstalt";
						
						// The stored name alternates on every pick, so the preference value always
						// changes. If the stored value is "bg", the new file is "bg_cstalt". If it
						// is "bg_cstalt", the new file is "bg".
						if(!oldFilename.contains("_cstalt")) {
							staleFilename = filename;
							filename = filename + "_cstalt";
						}
						
						// Copy the image into the data cache.
						this.context.deleteFile(filename);
						TextureManager.copyImageToCache(this.context, origPath, filename);
						this.context.deleteFile(staleFilename);
	
						
						SharedPreferences.Editor e = prefs.edit();
						e.putString(currentPref.getKey(), filename);
						e.commit();
					}
				}
				catch(Exception e)
				{
					Log.v("KF Engine", "ERROR: Problem getting image result!");
					e.printStackTrace();
				}
			}
		}
	}
	
	
	public String getRealPathFromURI(Uri contentUri)
	{
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(contentUri, proj, null, null, null);

		String s = "InvalidFile";
		try
		{
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			s = cursor.getString(column_index);
		}
		catch (Exception e)
		{
			
		}
		
		return s;
	}
}
