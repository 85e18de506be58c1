package app.scheduler

/**
 * Settings the test runner gets on Android 11 (API 30) and above; kind 0 is the speed test
 * screen's own runner.
 */
class ScheduledTestConfig(val kind: Int)
