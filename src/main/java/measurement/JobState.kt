package measurement

import app.evrovia.ServerResponseTestConfig

/** What a measurement job runs with, handed to it before it is executed. */
class JobState(val testConfig: JobTestConfig)

/** The test settings of one measurement job run. */
class JobTestConfig(val serverResponseTestConfig: ServerResponseTestConfig)
