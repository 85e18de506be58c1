package measurement

/** How the speed test picks its server, by the config's upper-cased "server_selection_method" name. */
enum class SpeedTestType
