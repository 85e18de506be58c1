package networkstats

/** Makes the collector that measures a task's data usage while it runs. */
class TaskNetworkStatsCollectorFactory
