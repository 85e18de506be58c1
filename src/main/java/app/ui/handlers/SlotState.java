/*
 * Slot states for the app chooser drag code; EMPTY slots ignore touches.
 */
package app.ui.handlers;

public enum SlotState {
    CHOOSEABLE,
    CHOSEN,
    EMPTY
}
