/*
 * Subclasses supply the layout, the view model and the handlers; collection of the view model's
 * channels is set up before it is initialized, and tracking stops when the view is destroyed.
 */
package mvi

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import base.BaseViewModel
import fragments.BaseFragment
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

/**
 * A screen driven by its view model: while the view is started, each posted state goes to
 * [renderState] and each posted action to [handleAction], in order.
 */
abstract class BaseMviFragment<VM : BaseViewModel<S, A>, S, A> : BaseFragment() {

    abstract fun getLayoutId(): Int

    abstract fun provideViewModel(): VM

    abstract fun renderState(state: S)

    abstract fun handleAction(action: A)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val viewModel = provideViewModel()
        viewLifecycleOwner.lifecycleScope.launch {
            // The block is cancelled when the view stops and run again when it starts; because
            // these are channels, each state or action reaches only one collector, once.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch { viewModel.states.receiveAsFlow().collect { renderState(it) } }
                launch { viewModel.actions.receiveAsFlow().collect { handleAction(it) } }
            }
        }
        // The view is not yet STARTED here, so whatever initialize posts waits in the channels,
        // within their capacity, until the collectors run.
        viewModel.initialize(requireContext())
    }

    override fun onDestroyView() {
        provideViewModel().stopTracking()
        super.onDestroyView()
    }
}
