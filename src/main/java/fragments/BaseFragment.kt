package fragments

import androidx.fragment.app.Fragment

/** A page of the main screen's pager, told when its page is shown and left. */
abstract class BaseFragment : Fragment() {
    /**
     * Both hooks do nothing unless a page overrides them.
     */
    open fun onPageResumed() {}

    open fun onPagePaused() {}
}
