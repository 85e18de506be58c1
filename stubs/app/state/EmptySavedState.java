package app.state;

/**
 * Stand-in for androidx AbsSavedState's anonymous EMPTY_STATE class, for the copy BaseSavedState:
 * the saved state of a view with no parent state, written to a parcel as a null parent.
 */
public final class EmptySavedState extends BaseSavedState {
    EmptySavedState() {
        super();
    }
}
