package app.evrovia

/** The NR-ARFCN range of 5G cells and how old cell data may be. */
data class FreshnessConfig(
    val nrCellMinNrarfcn: Long,
    val nrCellMaxNrarfcn: Long,
    val freshnessMs: Long
)
