/*
 * Groups a kilobyte amount, a day count and a Scope into one value.
 */
package app.config

import app.filter.Scope

data class DataUsageLimits(
    val kilobytes: Long,
    val days: Long,
    val appStatusMode: Scope
)
