/*
 * Does one of two jobs, picked by which constructor ran: the (Uri, Long) form deletes provider
 * rows older than a cutoff time and returns the count, while the (Long, TaskResult) form reports a
 * task event to a TaskListener.
 */
package app.provider

import android.content.ContentProviderClient
import android.net.Uri
import app.jobs.scheduling.TaskListener
import kotlin.jvm.functions.Function1
import tasks.TaskResult as TaskInfo

class ExpiredDeleter : Function1<Any?, Any?> {
    /**
     * 0 selects the delete path and 1 the listener path; only the constructors set it.
     */
    private val taskId: Int

    /**
     * Cutoff in milliseconds for the delete path, or the first value passed to onTaskEvent.
     */
    private val factory: Long

    private val target: Any

    constructor(factory: Long, target: TaskInfo) {
        this.taskId = 1
        this.factory = factory
        this.target = target
    }

    constructor(target: Uri, factory: Long) {
        this.taskId = 0
        this.factory = factory
        this.target = target
    }

    override fun invoke(client: Any?): Any? {
        when (taskId) {
            0 -> { val client = client as ContentProviderClient?
                if (client != null) {
                    val baseUri = target as Uri
                    // With factory 1000, rows whose time_in_millis is 999 are deleted and rows at
                    // 1000 are kept.
                    return client.delete(baseUri, "time_in_millis<?", arrayOf(factory.toString()))
                }
                return 0
            }

            else -> { val task = client as TaskListener
                val baseUri = target as TaskInfo
                val taskId = baseUri.taskId
                val taskType = baseUri.taskType
                task.onTaskEvent(factory, taskId, taskType)
            }
        }
        return Unit
    }
}
