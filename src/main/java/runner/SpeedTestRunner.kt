package runner

import app.session.ResultsRepository
import app.speedtest.jobresult.ConnectivityTracker

/**
 * The speed test run of a results repository on a task service client (the tracker): while a test
 * runs, the tracker's session is this runner, and [jobWrapper] the run whose repository the job
 * callbacks update.
 */
internal class SpeedTestRunner(val connectivityTracker: ConnectivityTracker) {
    /**
     * Volatile, so callbacks on other threads see the current run.
     */
    @Volatile
    var jobWrapper: Run? = null

    /** A running test and the repository it reports to. */
    inner class Run(val target: ResultsRepository) {
        /** A job of the run has ended; after SEND_RESULTS the run is over and later callbacks are dropped. */
        fun runJob(jobId: String?) {
            // The identity check leaves alone a session that another runner has since taken.
            if (jobId == "SEND_RESULTS" && connectivityTracker.session === this@SpeedTestRunner) {
                connectivityTracker.session = null
            }
        }
    }
}
