/*
 * Pairs a server endpoint string with its name; equality compares both values.
 */
package app.evrovia

data class TestServer(
    val endpoint: String,
    val name: String
)
