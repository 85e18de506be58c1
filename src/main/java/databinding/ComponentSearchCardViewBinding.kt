package databinding

import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import androidx.appcompat.widget.AppCompatImageView

/** The views of R.layout.component_search_card_view that SearchCardView keeps. */
class ComponentSearchCardViewBinding {
    /**
     * Both views stay null until the search card sets them, so callers must null-check them.
     */
    var ivClear: AppCompatImageView? = null
    var etAutocomplete: AppCompatAutoCompleteTextView? = null
}
