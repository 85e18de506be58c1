package throttling

/** Handed to the speed test's results repository; nothing reads a member of it yet. */
class NetworkEventLogger
