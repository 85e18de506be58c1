package app.base

import androidx.appcompat.app.ActionBar

/** The activity that hosts the main screen's pages; a page sets the action bar title through it. */
interface BaseActivity {
    /**
     * Null when the activity has no action bar, so callers must check.
     */
    fun getActionBarHelper(): ActionBar?
}
