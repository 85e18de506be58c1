package model

/** The current connection: its id and when it started. */
class DataSourceHolder(
    @JvmField val a: String?, // CONNECTION_ID
    @JvmField val b: Long?, // CONNECTION_START_TIME
)
