package assistant.recipe

/** An assistant recipe: it matches when all AND rules and any OR rule hold, and then gives its result. */
data class Recipe(
    val type: String,
    val recipeName: String,
    val andFields: List<FieldCondition>,
    val orFields: List<FieldCondition>,
    val assistantResult: AssistantResult
)
