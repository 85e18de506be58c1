/*
 * Acts as a CreationExtras whose entries can be read and written by typed key. Construction adds
 * the given extras' entries to its own, or starts from EmptyCreationExtras.
 */
package app.viewmodel

class MutableCreationExtras : CreationExtras {
    constructor() : this(EmptyCreationExtras)
    constructor(initialExtras: CreationExtras) : super() {
        extras += initialExtras.extras
    }

    @Suppress("UNCHECKED_CAST")
    public operator fun <T> get(key: CreationExtrasKey<T>): T? = extras[key] as T?

    /**
     * Associates the given key with a value.
     */
    public operator fun <T> set(key: CreationExtrasKey<T>, value: T) {
        extras[key] = value
    }
}
