package measurement

/** One Wi-Fi information element of a scan result: its bytes in Base64, its id and extension id. */
data class WifiElement(
    val encodedBytes: String,
    val elementId: Int,
    val elementExt: Int
)
