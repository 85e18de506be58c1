package app.state;

/**
 * The saved state of a view with no parent state: BaseSavedState.EMPTY_STATE, written to a parcel
 * as a null parent.
 */
public final class EmptySavedState extends BaseSavedState {
    EmptySavedState() {
        super();
    }
}
