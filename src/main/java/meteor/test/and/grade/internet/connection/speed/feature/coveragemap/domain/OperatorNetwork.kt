/*
 * Describes a network operator by id and name, with four optional strings that default to empty
 * text.
 */
package meteor.test.and.grade.internet.connection.speed.feature.coveragemap.domain

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class OperatorNetwork(
    val networkId: Int,
    val name: String,
    val hexColor: String? = "",
    val twitterHandle: String? = "",
    val logoUrlSmall: String? = "",
    val logoUrlLarge: String? = "",
)
