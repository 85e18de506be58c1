package app.evrovia

/** Report file settings: on/off, report name, size limit, write threshold, context count and export URL. */
data class ReportConfig(
    val isEnabled: Boolean,
    val report: String,
    val hardFileSizeLimitBytes: Int,
    val writeThreshold: String,
    val contextMaximumCount: Int,
    val exportUrl: String
)
