/*
 * Command parameters that wrap JobParameters and hand their transient extras to CommandBase.
 */
package app.jobs.scheduling

import android.app.job.JobParameters
import app.command.CommandBase

class JobCommandParameters(
    val jobParameters: JobParameters,
) : CommandBase(jobParameters.transientExtras)
