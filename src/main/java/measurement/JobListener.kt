package measurement

/** Hears a measurement job's result: once it is ready, and again when the job has completed. */
interface JobListener {
    fun onResultReady(jobType: String, result: Any)
    fun onJobCompleted(jobType: String, result: Any)
}
