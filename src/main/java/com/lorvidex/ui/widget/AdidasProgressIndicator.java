/*
 * Draws a row of numbered circles, one per step, and marks each one completed, active or pending.
 * setTotalSteps rebuilds the row from a layout and keeps a StepViewHolder in each circle's tag;
 * setActiveStep then walks the row and updates each holder. Only the active step survives save and
 * restore, through the companion saved-state class.
 */
package com.lorvidex.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lorvidex.ui.UiIds;
import com.lorvidex.ui.UiLayouts;
import com.lorvidex.ui.util.ViewStateUtils;

public class AdidasProgressIndicator extends RelativeLayout {

    protected LinearLayout stepsHolder;

    /**
     * A 1-based step number: circles before it are completed, and the circle equal to it is
     * active.
     */
    protected int activeStep;

    private int totalSteps;
    private Context context;
    private ColorStateList circleTextColor;

    Drawable completedIcon, activeIcon, pendingIcon;

    private void initSteps() {

        stepsHolder = (LinearLayout) findViewById(UiIds.steps_holder);
        // Earlier circles are removed so that calling setTotalSteps again replaces the row instead
        // of appending to it.
        stepsHolder.removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(getContext());

        for (int i = 0; i < this.totalSteps; i++) {
            FrameLayout circleHolder = (FrameLayout) inflater.inflate(UiLayouts.numbered_circle, stepsHolder, false);
            AdidasTextView circleNumber = (AdidasTextView) circleHolder.findViewById(UiIds.circle_number);
            circleNumber.setTextColor(circleTextColor);
            ImageView circleBackground = (ImageView) circleHolder.findViewById(UiIds.circle_background);

            // The holder is stored as the tag so setActiveStep can reach the number and background
            // views without looking them up again.
            circleHolder.setTag(new StepViewHolder(this, circleNumber, circleBackground));
            stepsHolder.addView(circleHolder);
        }


    }


    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof AdidasProgressIndicator$AdidasProgressIndicatorSavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        ViewStateUtils.prepareRestore();

        AdidasProgressIndicator$AdidasProgressIndicatorSavedState ss = (AdidasProgressIndicator$AdidasProgressIndicatorSavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());

        this.activeStep = ss.getActiveStep();

        // Repaints the circles against whatever totalSteps is at restore time; with zero steps
        // nothing is drawn.
        this.setActiveStep(this.activeStep);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        return new AdidasProgressIndicator$AdidasProgressIndicatorSavedState(superState, this.activeStep);

    }

    public void setActiveStep(int step) {
        this.activeStep = step;
        for (int i = 0; i < this.totalSteps; i++) {
            // Relies on setTotalSteps having built exactly totalSteps children. For step 3 of 5,
            // circles 1 and 2 become completed, 3 active, and 4 and 5 pending; a step of 0 leaves
            // all pending, and a step above totalSteps marks all completed.
            StepViewHolder stepViewHolder = (StepViewHolder) stepsHolder.getChildAt(i).getTag();

            if ((i + 1) < step) {
                stepViewHolder.setCompleted();
            } else if ((i + 1) == step) {
                stepViewHolder.setActive(i + 1);
            } else {
                stepViewHolder.setPending(i + 1);
            }

        }

    }


    public void setTotalSteps(int newTotalSteps) {
        this.totalSteps = newTotalSteps;
        initSteps();
    }

    protected AdidasProgressIndicator() {
        super(null);
    }

}
