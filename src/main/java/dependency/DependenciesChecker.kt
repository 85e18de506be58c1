package dependency

import app.config.Task
import dependencies.FailedRouteStore
import playerlib.ExoPlayerLibrary
import playerlib.Media3Library
import playerlib.PlayerLibrary

/**
 * The VIDEO-job dependency check of the merged diagnostics.FailedRouteStore (its hasRequiredJobs):
 * a task may run only while each of its jobs has at least one of the libraries it requires.
 */
class DependenciesChecker(private val libraries: FailedRouteStore = FailedRouteStore()) {

    // Returns false when some job of the task has requirements and none of them is available.
    fun areDependenciesMet(task: Task): Boolean {
        // A task with no commands always passes.
        for (job in task.commands) {
            // Names are compared exactly, so "video" has no requirements.
            val jobName = job.name
            // Only jobs named "VIDEO" have requirements, and either of the two dependencies
            // satisfies them.
            val required: List<PlayerLibrary> = if (jobName == "VIDEO") {
                // Either library satisfies the job, so list order only affects which one is tried
                // first.
                listOf(ExoPlayerLibrary.EXOPLAYER, Media3Library.MEDIA3)
            } else {
                emptyList()
            }
            if (required.isEmpty()) {
                continue
            }
            // Availability is checked by class loading on every call, for each job.
            if (required.none { libraries.isAvailable(it) }) {
                return false
            }
        }
        return true
    }
}
