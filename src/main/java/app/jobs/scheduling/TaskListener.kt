package app.jobs.scheduling

import android.os.IInterface

/**
 * What the SDK's task service tells a client bound to a running task (across processes, as a
 * binder): the ping's start, a phase's error, and each job's result, progress, end or error, with
 * the job's result JSON; and, to listeners of the task store, a task's event.
 */
interface TaskListener : IInterface {
    /**
     * Every call carries its time. Through the binder, calls from another process arrive on a
     * binder thread, not the main thread.
     */
    fun onPingStarted(time: Long, taskName: String)
    fun onPhaseError(time: Long, taskName: String)
    fun onSpeedResult(time: Long, jobId: String, result: String)
    fun onJobProgress(time: Long, jobId: String, result: String)
    /**
     * result is the job's result JSON as a string, left for the listener to parse.
     */
    fun onJobFinished(time: Long, jobId: String, result: String)
    fun onJobError(time: Long, jobId: String, error: String)

    /** A task's event at [time]; a listener of a running test's jobs does not follow tasks. */
    fun onTaskEvent(time: Long, taskId: Long, taskType: String) {}
}
