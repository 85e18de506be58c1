/*
 * A search card that inflates a layout holding an autocomplete field, a clear icon and a close
 * button, and passes the field's editor actions, item picks and close taps to nullable callback
 * properties, which do nothing while null. The constructor looks up the three child views,
 * throwing NullPointerException if any is missing, stores the field and clear icon in the binding,
 * and wires the listeners. It then applies styled attributes through setters that write to the
 * field. Hiding the card empties the field's text.
 */
package meteor.test.and.grade.internet.connection.speed

import androidx.viewbinding.ViewBindings
import app.coveragemap.CityAdapter
import databinding.ComponentSearchCardViewBinding

import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView

class SearchCardView(
    context: Context,
    attrs: AttributeSet?
) : CardView(context, attrs, DEFAULT_STYLE) {

    /**
     * Called for each editor action. The wrapping listener always returns false, so the field's
     * default handling of the action still runs.
     */
    var editorActionListener: ((TextView, Int, KeyEvent?) -> Unit)? = null
    /**
     * Setting this hands the adapter to the autocomplete field, which draws its suggestions from
     * it.
     */
    var adapter: CityAdapter? = null
        set(value) {
            (binding.etAutocomplete as AppCompatAutoCompleteTextView).setAdapter(value)
            field = value
        }

    /**
     * Receives the adapter item at the picked position, not the position itself.
     */
    var itemClick: ((Any) -> Unit)? = null
    var closeClick: (() -> Unit)? = null
    var hintText: String = ""
        set(value) {
            (binding.etAutocomplete as AppCompatAutoCompleteTextView).hint = value
            field = value
        }
    var textColor: Int = Color.BLACK
        set(value) {
            (binding.etAutocomplete as AppCompatAutoCompleteTextView).setTextColor(value)
            field = value
        }
    var hintTextColor: Int = Color.DKGRAY
        set(value) {
            (binding.etAutocomplete as AppCompatAutoCompleteTextView).setHintTextColor(value)
            field = value
        }

    val binding: ComponentSearchCardViewBinding


    init {
        val view = LayoutInflater.from(context).inflate(R.layout.component_search_card_view, this, false)
        addView(view)

        val clearIcon = ViewBindings.findChildViewById<View>(view, R.id.iv_clear) as AppCompatImageView?
            ?: throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.iv_clear)))
        val closeIcon = ViewBindings.findChildViewById<View>(view, R.id.ib_close) as AppCompatImageButton?
            ?: throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.ib_close)))
        val autoEditText = ViewBindings.findChildViewById<View>(view, R.id.et_autocomplete) as AppCompatAutoCompleteTextView?
            ?: throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.et_autocomplete)))
        // Only the clear icon and the text field go into the binding; the close icon is reached
        // only through its click listener.
        binding = ComponentSearchCardViewBinding().apply {
            ivClear = clearIcon
            etAutocomplete = autoEditText
        }

        autoEditText.setOnEditorActionListener { v, actionId, event ->
            editorActionListener?.invoke(v, actionId, event)
            false
        }

        autoEditText.setOnItemClickListener { parent, view, position, id ->
            itemClick?.invoke(parent.getItemAtPosition(position))
        }
        autoEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {}
        })
        closeIcon.setOnClickListener { closeClick?.invoke() }
        // Empties the field but does not call closeClick, so the card stays shown.
        clearIcon.setOnClickListener {
            autoEditText.setText("")
        }

        // Styled attributes are applied after binding is assigned, because the setters write to
        // binding.etAutocomplete.
        val ta = context.obtainStyledAttributes(attrs, R.styleable.SearchCardView, 0, 0)
        // Without the attribute the hint keeps its empty default and the setter is not run.
        if (ta.hasValue(R.styleable.SearchCardView_nameHint)) {
            hintText = ta.getString(R.styleable.SearchCardView_nameHint)!!
        }
        // Each color falls back to the property's current value, so an absent attribute still runs
        // the setter with the default: black for the text, dark gray for the hint.
        textColor = ta.getColor(R.styleable.SearchCardView_textColor, textColor)
        hintTextColor = ta.getColor(R.styleable.SearchCardView_hintTextColor, hintTextColor)
        setBackgroundColor(resources.getColor(android.R.color.transparent))
        ta.recycle()
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // Only hiding clears the text; turning VISIBLE again leaves the field as it is.
        if (visibility == INVISIBLE || visibility == GONE) {
            // Also called from the super constructor, before the binding is set.
            val binding: ComponentSearchCardViewBinding? = this.binding
            if (binding != null) {
                (binding.etAutocomplete as AppCompatAutoCompleteTextView).setText("")
            }
        }
    }

    companion object {
        /**
         * Passed to CardView as defStyleAttr; 0 means no theme attribute supplies default styling.
         */
        const val DEFAULT_STYLE = 0
    }
}
