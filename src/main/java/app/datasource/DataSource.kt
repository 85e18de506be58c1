package app.datasource

import java.util.concurrent.Executor

/** Something the SDK collects from while it has consent; it starts and stops on its own executor. */
abstract class DataSource(val executor: Executor) {
    /**
     * Nothing here moves the work to executor. start and stop run on whichever thread calls them.
     */
    abstract fun start()

    /** Stops collecting; with clearData, what was collected is dropped too. */
    abstract fun stop(clearData: Boolean)
}

/** The SDK's data sources by name, in the order they start. */
class DataSources(val sources: LinkedHashMap<String, DataSource>)
