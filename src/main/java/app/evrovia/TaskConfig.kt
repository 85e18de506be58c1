/*
 * Holds untyped cross-task delay entries, which default to an empty list when omitted.
 */
package app.evrovia

data class TaskConfig(
    val crossTaskDelays: List<Any>  = emptyList()
)
