/*
 * Carries the indicator's active step number through a Parcel alongside the base view state.
 * writeToParcel writes the superclass state and then the step as an int, and the Parcel
 * constructor reads them back in that same order, so the two must change together.
 */
package com.lorvidex.ui.widget;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

public class AdidasProgressIndicator$AdidasProgressIndicatorSavedState extends View.BaseSavedState {
    public static final Parcelable.Creator CREATOR = new SavedStateCreator();
    private int activeStep = 1;

    AdidasProgressIndicator$AdidasProgressIndicatorSavedState(Parcel source) {
        super(source);

        this.activeStep = source.readInt();
    }

    AdidasProgressIndicator$AdidasProgressIndicatorSavedState(Parcelable superState, int activeStep) {
        super(superState);
        this.activeStep = activeStep;
    }

    public int getActiveStep() {
        return this.activeStep;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);

        out.writeInt(this.activeStep);
    }
}
