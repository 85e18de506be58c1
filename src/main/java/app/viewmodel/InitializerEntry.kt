package app.viewmodel

import androidx.lifecycle.L_2

/**
 * ViewModelFactory matches clazz by equality and calls initializer with the creation extras.
 */
class InitializerEntry(
    val clazz: Class<*>,
    val initializer: L_2,
)
