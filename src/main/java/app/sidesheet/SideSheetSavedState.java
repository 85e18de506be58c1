package app.sidesheet;

import app.parcel.ParcelCreator;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.AbsSavedState;

import app.state.BaseSavedState;

import com.google.android.material.sidesheet.SideSheetBehavior;

/**
 * Saved state for side sheet behavior.
 */
public final class SideSheetSavedState extends BaseSavedState {
    public static final Parcelable.Creator<SideSheetSavedState> CREATOR = new ParcelCreator(8);
    public final int state;

    /**
     * Constructor for restoring the state from a parcel.
     */
    public SideSheetSavedState(Parcel source, ClassLoader loader) {
        // Reads must mirror writeToParcel: the parent state first, then the int.
        super(source, loader);
        state = source.readInt();
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeInt(state);
    }

    /**
     * Constructor that captures the behavior's current state.
     */
    public SideSheetSavedState(AbsSavedState source, SideSheetBehavior behavior) {
        // A null source makes the base constructor throw IllegalArgumentException.
        super(source);
        state = behavior.getState();
    }
}
