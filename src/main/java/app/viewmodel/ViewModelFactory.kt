/*
 * Builds a ViewModel by scanning the entries for a class equal to the requested one and passing
 * the creation extras to its initializer.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras

class ViewModelFactory(
    vararg val initializers: InitializerEntry,
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(
        modelClass: Class<T>,
        extras: CreationExtras,
    ): T {
        var viewModel: T? = null

        // The last matching initializer wins.
        for (entry in initializers) {
            // Matching needs the exact class, so a superclass entry never matches. Every matching
            // initializer runs.
            if (entry.clazz == modelClass) {
                @Suppress("UNCHECKED_CAST")
                val vm = entry.initializer(extras) as T
                viewModel = vm
            }
        }

        // Also throws when the factory holds no entries.
        return viewModel
            ?: throw IllegalArgumentException("No initializer set for given class ${modelClass.name}")
    }
}
