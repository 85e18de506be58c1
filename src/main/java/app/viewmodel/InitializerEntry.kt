/*
 * Pairs a class with the function ViewModelFactory calls to build it.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewmodel.CreationExtras

class InitializerEntry(
    val clazz: Class<*>,
    val initializer: (CreationExtras) -> ViewModel,
)
