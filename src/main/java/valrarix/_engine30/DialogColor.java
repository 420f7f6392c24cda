package valrarix._engine30;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.SeekBar;

import valrarix._engine20.R;

/**
 * A colour picker: hue, saturation and value sliders (alpha too when asked for) over a preview of the
 * colour. OK hands the caller's tag and the colour (ARGB) to the listener; Cancel hands on nothing.
 */
public class DialogColor extends AlertDialog implements SeekBar.OnSeekBarChangeListener, DialogInterface.OnClickListener {
	public interface OnClickListener {
		public void onClick(Object tag, int color);
	}

	private final Object tag;
	private final OnClickListener listener;
	private final View preview;
	private final SeekBar hue;
	private final SeekBar saturation;
	private final SeekBar value;
	private final SeekBar alpha;

	/** A null title gives the default one; theme 0 the default theme. */
	public DialogColor(Context context, String title, boolean showAlpha, Object tag, int color, OnClickListener listener, int theme) {
		super(context, theme);
		this.tag = tag;
		this.listener = listener;
		setTitle(title != null ? title : context.getString(R.string.color_dialog_title));

		View view = getLayoutInflater().inflate(R.layout.color_picker, null);
		preview = view.findViewById(R.id.preview);
		hue = (SeekBar) view.findViewById(R.id.hue);
		saturation = (SeekBar) view.findViewById(R.id.saturation);
		value = (SeekBar) view.findViewById(R.id.value);
		alpha = (SeekBar) view.findViewById(R.id.alpha);
		((View) alpha.getParent()).setVisibility(showAlpha ? View.VISIBLE : View.GONE);

		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		hue.setProgress(Math.round(hsv[0]));
		saturation.setProgress(Math.round(hsv[1] * 255f));
		value.setProgress(Math.round(hsv[2] * 255f));
		alpha.setProgress(Color.alpha(color));
		for (SeekBar bar : new SeekBar[] { hue, saturation, value, alpha }) {
			bar.setOnSeekBarChangeListener(this);
		}
		preview.setBackgroundColor(getColor());

		setView(view);
		setButton(BUTTON_POSITIVE, context.getText(android.R.string.ok), this);
		setButton(BUTTON_NEGATIVE, context.getText(android.R.string.cancel), this);
	}

	/** The colour the sliders show, as ARGB. */
	public int getColor() {
		return Color.HSVToColor(alpha.getProgress(),
				new float[] { hue.getProgress(), saturation.getProgress() / 255f, value.getProgress() / 255f });
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == BUTTON_POSITIVE && listener != null) {
			listener.onClick(tag, getColor());
		}
		dismiss();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		preview.setBackgroundColor(getColor());
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
