/*
 * Turns gaining focus into a click, so a view runs its click listener when focused; losing focus
 * does nothing.
 */
package app.ui.handlers;

import android.view.View;

public final class FocusClickListener implements View.OnFocusChangeListener {
    @Override
    public final void onFocusChange(View view, boolean z) {
        if (z) {
            view.performClick();
        }
    }
}
