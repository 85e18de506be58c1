package tasks

/** The fields every task result carries: which task ran, of what type, and when. */
interface TaskResult {
    /**
     * parseCommonResultInfo throws JSONException when any of the six keys is missing or the wrong
     * type.
     */
    val taskId: Long
    val taskName: String
    val taskType: String
    val startTime: Long
    val endTime: Long
    /**
     * durationMillis is kept as given; nothing here checks that it equals endTime minus startTime.
     */
    val durationMillis: Long
}

/** The common fields alone, as read back from a result's JSON. */
data class CommonResultInfo(
    override val taskId: Long,
    override val taskName: String,
    override val taskType: String,
    override val startTime: Long,
    override val endTime: Long,
    override val durationMillis: Long
) : TaskResult

/** Reads the common fields that LocationPermissionAction.serialize writes. */
fun parseCommonResultInfo(input: org.json.JSONObject): CommonResultInfo = CommonResultInfo(
    taskId = input.getLong("TASK_ID"),
    taskName = input.getString("TASK_NAME"),
    taskType = input.getString("TASK_TYPE"),
    startTime = input.getLong("START_TIME"),
    endTime = input.getLong("END_TIME"),
    durationMillis = input.getLong("DURATION_MILLIS")
)
