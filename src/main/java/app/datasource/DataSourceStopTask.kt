package app.datasource

/** Stops a data source, run on that source's executor. */
class DataSourceStopTask(private val clearData: Boolean, private val source: DataSource) : Runnable {
    /**
     * The flag is fixed at construction, so one task always stops with the same clearing choice.
     */
    override fun run() = source.stop(clearData)
}
