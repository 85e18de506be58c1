/*
 * Page title and position; initialPosition is declared in the class body, so equals and hashCode
 * ignore it.
 */
package app.screen

data class ScreenPage(
    val title: String,
    val position: Int,
) {
    val initialPosition: Int = position
}
