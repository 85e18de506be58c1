package callbacks

import androidx.fragment.app.Fragment

/** The activity holding the main screen's pages; each page reports itself once its view exists. */
interface CoverageMapHost {
    /**
     * Implementations must accept null as well as a fragment.
     */
    fun onFragmentAttached(fragment: Fragment?)
}
