package assistant.recipe

/** One rule of a recipe: the named field compared by op against the expected value (kept in its JSON type). */
data class FieldCondition(
    val expectedValue: Any,
    val name: String,
    val op: String
)
