/*
 * Shows a dialog with an optional single-choice list of save slots and load, save and cancel
 * buttons, and reports the chosen slot to an OnSaveLoadClickListener. Setup fills the list and
 * wires all three buttons to onClick. onClick reads the checked position, calls onLoad for the
 * positive button or onSave for the neutral one, and dismisses the dialog for every button.
 */
package valrarix._engine20;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.List;

public class SaveLoadDialog extends AlertDialog implements DialogInterface.OnClickListener {
	public static final String SAVE_PREFERENCE = "_saveload_savedata";
	
	final ListView saveSlotListView;
	final String preferenceKey;
	OnSaveLoadClickListener listener = null;
	/**
	 * Passed unchanged to onSave; with the first constructor it stays null until setPrefsToSave is
	 * called.
	 */
	List<String> prefsToSave = null;
	
	public interface OnSaveLoadClickListener {
		public void onLoad(int saveSlot, String preferenceKey);
		public void onSave(int saveSlot, List<String> prefsToSave, String preferenceKey);
	}
	
	
	/**
	 * Uses the default strings, an empty preference key and no slots, so the list stays empty and
	 * no position is ever checked.
	 */
	public SaveLoadDialog(Context context) {
		super(context);
		saveSlotListView = new ListView(context);
		preferenceKey = "";
		Setup(context, R.string.dialog_saveload_title, R.string.dialog_saveload_load, R.string.dialog_saveload_save, R.string.dialog_saveload_cancel, null, 0);
	}
	
	
	public SaveLoadDialog(Context context, String preferenceKey, int titleTextID, int applyTextID, int saveTextID, int cancelTextID,
			String[] spawnSlots, int initialSlot, List<String> prefsToSave) 
	{
		super(context);
		saveSlotListView = new ListView(context);	
		this.preferenceKey = preferenceKey;
		this.prefsToSave = prefsToSave;
		Setup(context, titleTextID, applyTextID, saveTextID, cancelTextID, spawnSlots, initialSlot);
	}
	
	public SaveLoadDialog(Context context, String preferenceKey, String[] spawnSlots, int initialSlot, List<String> prefsToSave) {
		super(context);
		saveSlotListView = new ListView(context);
		this.preferenceKey = preferenceKey;
		this.prefsToSave = prefsToSave;
		Setup(context, R.string.dialog_saveload_title, R.string.dialog_saveload_load, R.string.dialog_saveload_save, R.string.dialog_saveload_cancel, spawnSlots, initialSlot);
	}
	
	/**
	 * An out-of-range initialSlot is clamped to 0, so slot 5 of 3 entries starts on the first
	 * entry. The list view becomes the content even when no slots were given.
	 */
	protected void Setup(Context context, int titleTextID, int applyTextID, int saveTextID, int cancelTextID, String[] spawnSlots, int initialSlot) {
		Resources resources = context.getResources();
		
		setTitle(titleTextID);
        setButton(AlertDialog.BUTTON_POSITIVE, resources.getText(applyTextID), this);
        setButton(AlertDialog.BUTTON_NEUTRAL, resources.getText(saveTextID),
                this);
        setButton(AlertDialog.BUTTON_NEGATIVE,
        		  resources.getText(cancelTextID), this);
        
        if (spawnSlots != null) {
        	ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice, android.R.id.text1, spawnSlots);
        	saveSlotListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        	saveSlotListView.setTextFilterEnabled(false);
        	saveSlotListView.setAdapter(arrayAdapter);
        
        	if ((initialSlot < 0) || (initialSlot >= spawnSlots.length)) {
        		initialSlot = 0;
        	}
        	
        	saveSlotListView.setSelection(initialSlot);
        	saveSlotListView.setItemChecked(initialSlot, true);
        }

        
        
        setView(saveSlotListView);
	}

	public void setOnSaveLoadClickListener(OnSaveLoadClickListener listener) {
		this.listener = listener;
	}
	
	public void setPrefsToSave(List<String> prefs) {
		this.prefsToSave = prefs;
	}
	
	/**
	 * When nothing is checked, getCheckedItemPosition returns ListView.INVALID_POSITION, which is
	 * -1, and that value is passed on as the slot. Without a listener a click only dismisses.
	 */
	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		//save slot selected
		int saveSlot = saveSlotListView.getCheckedItemPosition();
		
		if (whichButton == AlertDialog.BUTTON_POSITIVE) {
			if (listener != null)
				listener.onLoad(saveSlot, preferenceKey);
		}
		else if (whichButton == AlertDialog.BUTTON_NEUTRAL) {
			if (listener != null) 
				listener.onSave(saveSlot, prefsToSave, preferenceKey);
		}

		dismiss();
	}
}
