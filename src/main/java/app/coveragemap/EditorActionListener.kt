package app.coveragemap

import android.view.KeyEvent
import android.widget.TextView
import ui.AppUtils

/**
 * Hides the keyboard when an editor action is performed.
 */
class EditorActionListener : (TextView, Int, KeyEvent?) -> Unit {
    /**
     * Ignores the action id and event, so every editor action hides the keyboard.
     */
    override fun invoke(textView: TextView, actionId: Int, event: KeyEvent?) {
        AppUtils.hideKeyboard(textView)
    }
}
