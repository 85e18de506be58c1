/*
 * Holds one nullable priority list stored as a single string.
 */
package app.evrovia

data class SdkInSdkConfig(
    val priorityList: String?
)
