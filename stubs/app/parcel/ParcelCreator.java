package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import app.sidesheet.SideSheetSavedState;
import app.state.BaseSavedState;

/**
 * Stand-in for the R8-merged Parcelable creator of the copied saved view states (androidx
 * AbsSavedState.CREATOR and Material SideSheetBehavior.SavedState.CREATOR, typed for the copies),
 * by kind: 7 the empty BaseSavedState (its parcel holds no parent state), 8 SideSheetSavedState.
 */
public final class ParcelCreator implements Parcelable.ClassLoaderCreator {
    private final int kind;

    public ParcelCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public Object createFromParcel(Parcel source) {
        return createFromParcel(source, null);
    }

    @Override
    public Object createFromParcel(Parcel source, ClassLoader loader) {
        if (kind == 8) {
            return new SideSheetSavedState(source, loader);
        }
        if (source.readParcelable(loader) != null) {
            throw new IllegalStateException("superState must be null");
        }
        return BaseSavedState.EMPTY_STATE;
    }

    @Override
    public Object[] newArray(int size) {
        return kind == 8 ? new SideSheetSavedState[size] : new BaseSavedState[size];
    }
}
