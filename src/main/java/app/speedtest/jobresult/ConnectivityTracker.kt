/*
 * Holds the state shared with the job-result listener: the application, a JOB_RESULT category, a
 * dispatcher built from this tracker with 1, and the nullable session, pending session, listener,
 * collector and started flag.
 */
package app.speedtest.jobresult

import jobs.JobCategory

import android.app.Application

import app.jobs.scheduling.TestResultCollector

import dispatch.ResultDispatcher

import runner.SpeedTestRunner

internal class ConnectivityTracker(val application: Application) {
    val category: JobCategory = JobCategory.JOB_RESULT
    val dispatcher: ResultDispatcher = ResultDispatcher(this, 1)

    var session: SpeedTestRunner? = null
    var pendingSession: SpeedTestRunner? = null
    var listener: JobResultListenerStub? = null
    var started: Boolean = false
    var resultCollector: TestResultCollector? = null
}
