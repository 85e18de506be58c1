package app.viewmodel

import androidx.lifecycle.S_2
import androidx.lifecycle.V_2

class ViewModelFactory(
    vararg val initializers: InitializerEntry,
) : V_2 {
    override fun R(
        modelClass: Class<*>,
        extras: MutableCreationExtras,
    ): S_2 {
        var viewModel: S_2? = null

        // The last matching initializer wins.
        for (entry in initializers) {
            if (entry.clazz == modelClass) {
                val vm = entry.initializer(extras) as S_2
                viewModel = vm
            }
        }

        // Throws when no entry's clazz equals modelClass exactly; a subclass or superclass of a
        // registered class does not match.
        return viewModel
            ?: throw IllegalArgumentException("No initializer set for given class ${modelClass.name}")
    }
}
