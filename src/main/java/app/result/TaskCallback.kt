package app.result

import app.config.Task

/** A callback waiting on a task's results; kind 0 waits for the results of a manual run. */
class TaskCallback(val task: Task, val kind: Int)
