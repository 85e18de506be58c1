package callback

import measurement.VideoTestJob
import videoplayer.VideoMeasurement

/** The player's way back to its job: the finished run's measurement stops the job, which reports it. */
class ConnectionDetailsFetcher(private val job: VideoTestJob) {
    fun onMeasurement(measurement: VideoMeasurement) {
        // The measurement is stored before onFinish, so the job reports this run's result.
        job.stats = measurement
        job.onFinish(job.taskId, job.getTaskName())
    }
}
