package app.evrovia

/** How many context records are kept, how often one is taken at the same location, and the Wi-Fi information-element limits. */
data class ContextConfig(
    val count: Int,
    val sameLocationIntervalMs: Long,
    val enableInformationElements: Boolean,
    val informationElementsCount: Int,
    val informationElementsByteLimit: Int
)
