package loader

/**
 * Loads the SDK's config; the service locator keeps the one instance.
 */
class ConfigLoader
