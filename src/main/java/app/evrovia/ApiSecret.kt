/*
 * Immutable bundle of credential strings and endpoint strings, compared by all eight fields.
 */
package app.evrovia

data class ApiSecret(
    val hmac: String,
    val id: String,
    val secret: String,
    val code: String,
    val sentryUrl: String,
    val tutelaApiKey: String,
    val apiEndpoint: String,
    val dataEndpoint: String
)
