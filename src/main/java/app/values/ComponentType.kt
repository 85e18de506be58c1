/*
 * Wraps one string and prints it as just that string.
 */
package app.values

data class ComponentType(val value: String) {
    override fun toString() = value
}
