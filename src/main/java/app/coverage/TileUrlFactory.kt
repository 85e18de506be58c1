package app.coverage

/**
 * Builds the coverage tile URL for one tile and the current filter, with the device parameters the
 * coverage API asks for.
 */
class TileUrlFactory(val deviceInfo: DeviceInfo) {

    /**
     * Zoom comes first in the path: x=3, y=5, zoom 4 gives "/tiles/4/3/5.png". Every value goes in
     * as given, with no encoding.
     */
    fun buildUrl(tileParams: TileParams, settings: CoverageMapFilterSettings): String {
        val types = NetworkTypeFormatter.networkTypesFromCompat(settings).joinToString(",")
        return "$baseUrl/tiles/${tileParams.zoom}/${tileParams.x}/${tileParams.y}.png" +
            "?networkTypes=$types" +
            "&fiveG=${if (settings.is5gSelected) 1 else 0}" +
            "&networkId=${settings.selectedNetworkId}" +
            "&colorBlind=${if (settings.isColorBlindMap) 1 else 0}" +
            "&versionCode=${deviceInfo.versionCode}" +
            "&deviceId=${deviceInfo.deviceId}" +
            "&deviceType=${deviceInfo.deviceType}" +
            "&apiLevel=${deviceInfo.apiLevel}"
    }

    /**
     * Read on each access. Trailing slashes are trimmed so the "/tiles" path never gets a doubled
     * slash.
     */
    companion object {
        /**
         * Base URL of the coverage API (tiles and operator networks). The first commit names no
         * host, so it is a setting: the system property "coverage.api.url".
         */
        @JvmStatic
        val baseUrl: String
            get() = System.getProperty("coverage.api.url", "https://coverage.invalid").trimEnd('/')
    }
}
