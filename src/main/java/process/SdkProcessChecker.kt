package process

/** Tells whether code runs in the app's main process, where the SDK schedules its tasks. */
class SdkProcessChecker
