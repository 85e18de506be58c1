/*
 * Wraps a recipe list whose elements are Any, so callers must cast each entry.
 */
package app.evrovia

data class AssistantConfig(
    val recipeList: List<Any>
)
