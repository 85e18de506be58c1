package app.state;

import app.parcel.ParcelCreator;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Base class for saving Android View state.
 */
public abstract class BaseSavedState implements Parcelable {

    /** Empty saved state singleton for base state. */
    public static final EmptySavedState EMPTY_STATE = new EmptySavedState();

    /** Parcelable creator for BaseSavedState. */
    public static final Creator<BaseSavedState> CREATOR = new ParcelCreator(7);

    public final Parcelable superState;

    /** Creates a state without a parent state. */
    public BaseSavedState() {
        superState = null;
    }

    /**
     * Constructor for creating saved state with parent state.
     *
     * @param superState The saved state of the parent class.
     */
    public BaseSavedState(Parcelable superState) {
        // A null parent is rejected, and EMPTY_STATE is stored as null, so the placeholder is
        // never written to a parcel.
        if (superState == null) {
            throw new IllegalArgumentException("superState must not be null");
        }
        this.superState = superState == EMPTY_STATE ? null : superState;
    }

    /**
     * Constructor for restoring saved state from a Parcel.
     *
     * @param source The parcel to read from.
     * @param loader The ClassLoader to use for reading.
     */
    public BaseSavedState(Parcel source, ClassLoader loader) {
        Parcelable state = source.readParcelable(loader);
        // A parcel with no parent state yields EMPTY_STATE rather than null.
        superState = state != null ? state : EMPTY_STATE;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Subclasses must call this first and then write their own fields, in the same order their
        // parcel constructor reads them.
        dest.writeParcelable(superState, flags);
    }
}
