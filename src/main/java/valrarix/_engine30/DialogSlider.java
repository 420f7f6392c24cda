package valrarix._engine30;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.SeekBar;
import android.widget.TextView;

import valrarix._engine20.R;

/**
 * A slider from min to max under a title, with a label at each end. Its button hands the caller's tag
 * and the chosen value to the listener and closes the dialog.
 */
public class DialogSlider extends Dialog implements View.OnClickListener {
	public interface OnClickListener {
		public void onClick(Object tag, int value);
	}

	private final Object tag;
	private final int min;
	private final OnClickListener listener;
	private final SeekBar bar;

	public DialogSlider(Context context, Object tag, String title, String labelLeft, String labelRight,
			int min, int max, int start, OnClickListener listener) {
		super(context);
		this.tag = tag;
		this.min = min;
		this.listener = listener;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.value_slider);
		((TextView) findViewById(R.id.SliderLabelCenter)).setText(title);
		((TextView) findViewById(R.id.SliderLabelLeft)).setText(labelLeft);
		((TextView) findViewById(R.id.SliderLabelRight)).setText(labelRight);
		bar = (SeekBar) findViewById(R.id.SliderBar);
		bar.setMax(max - min);
		bar.setProgress(start - min);
		findViewById(R.id.slider_close).setOnClickListener(this);
	}

	/** The value the slider shows. */
	public int getValue() {
		return min + bar.getProgress();
	}

	@Override
	public void onClick(View v) {
		if (listener != null) {
			listener.onClick(tag, getValue());
		}
		dismiss();
	}
}
