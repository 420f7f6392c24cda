/*
 * Lets the user hear and install one tone from a raw resource. A MediaPlayer exists only while a
 * preview plays: Preview creates and starts it and relabels itself Stop. A second press, or
 * dismissing the dialog, releases it through stopPreview and restores the label.
 */
package valrarix._engine30;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.Button;

import valrarix._engine20.R;

/**
 * Offers one of the app's ringtones (a raw resource): Preview plays it (and Stop stops it), Install
 * copies it into the phone's ringtones as internalFileName and sets it as the ringtone, Done closes.
 */
public class DialogRingtone extends Dialog implements View.OnClickListener, DialogInterface.OnDismissListener {
	private final String internalFileName;
	private final int toneResourceID;
	private final String toneDisplayName;
	private final int toneSetMessageID;
	private final Button previewButton;
	/**
	 * Null whenever no preview is playing; onClick tests it to choose between starting and
	 * stopping.
	 */
	private MediaPlayer player = null;

	public DialogRingtone(Context context, String internalFileName, int toneResourceID, int toneDisplayNameID, int toneSetMessageID) {
		super(context);
		this.internalFileName = internalFileName;
		this.toneResourceID = toneResourceID;
		this.toneDisplayName = context.getString(toneDisplayNameID);
		this.toneSetMessageID = toneSetMessageID;
		setTitle(toneDisplayName);
		setContentView(R.layout.ringtone_preview_dialog);
		previewButton = (Button) findViewById(R.id.ringtone_preview_btn);
		previewButton.setOnClickListener(this);
		findViewById(R.id.ringtone_install_btn).setOnClickListener(this);
		findViewById(R.id.ringtone_done_btn).setOnClickListener(this);
		// Every dismissal, not just Done, passes through onDismiss, so a playing preview is always
		// released.
		setOnDismissListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.ringtone_preview_btn) {
			if (player == null) {
				// MediaPlayer.create gives null when the tone can't be opened; the label then
				// stays, and the next press tries again.
				player = MediaPlayer.create(getContext(), toneResourceID);
				if (player != null) {
					player.start();
					previewButton.setText(R.string.ringtone_stop);
				}
			} else {
				stopPreview();
			}
		} else if (id == R.id.ringtone_install_btn) {
			// A failed install is only logged, and the dialog stays open.
			try {
				valrarix._syvavo.Utility.installAndSetRingtone(getContext(), internalFileName,
						getContext().getResources().openRawResource(toneResourceID), toneDisplayName,
						getContext().getString(toneSetMessageID), null);
			} catch (Exception e) {
				SysLog.writeD("ERROR: ringtone " + internalFileName + " not installed: " + e);
			}
		} else {
			// Only the three buttons have this listener, so this branch is the Done button.
			dismiss();
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		stopPreview();
	}

	private void stopPreview() {
		if (player != null) {
			player.stop();
			player.release();
			player = null;
		}
		previewButton.setText(R.string.ringtone_preview);
	}
}
