package app.config

/**
 * Holds the SDK config in force; null until a config has been received or built from defaults.
 */
class ConfigRepository {
    @Volatile
    var currentConfig: SdkConfig? = null
}
