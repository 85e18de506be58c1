package datausage

/**
 * Maps the SDK-wide data usage limits of the config; the task usage calculator keeps one.
 */
class SdkDataUsageLimitsMapper
