/*
 * Looks up the active tasks and, if a GET_TASKS listener holding a remote result listener is
 * registered, sends the whole list to it in one binder transaction on the calling thread.
 * Equality, hashing and the string form depend only on the service locator.
 */
package app.command

import android.os.Parcel
import android.os.Parcelable
import app.core.SdkServiceLocator
import app.jobs.scheduling.Command
import app.listener.ListenerType
import app.listener.TasksResultCallback
import app.model.CommandResultListener
import java.util.concurrent.ConcurrentHashMap

public class GetTasksCommand(public val serviceLocator: SdkServiceLocator) : Command {
    override fun run() {
        val s0 = serviceLocator
        val tasksList = s0.provideActiveTasksRepository().getTasks()
        // A missing entry, or one that is not a CommandResultListener, gives null, and the command
        // then sends nothing.
        val listener = (s0.commandListeners().listeners as ConcurrentHashMap<ListenerType, Any>)[ListenerType.GET_TASKS] as? CommandResultListener
        if (listener != null) {
            val tasksResultListener = (listener as TasksResultCallback).tasksResultListener
            if (tasksResultListener != null) {
                // Hands the task list to the remote listener over its binder
                val data = Parcel.obtain()
                val reply = Parcel.obtain()
                try {
                    data.writeInterfaceToken("com.raltatia.sdk.data.task.OnTasksResultListener")
                    val size = tasksList.size
                    data.writeInt(size)
                    // Each entry is written as a 1 marker followed by its fields, or as a lone 0
                    // marker when it is null; for example, two tasks with the second null give
                    // count 2, then 1, the fields, then 0.
                    for (index in 0 until size) {
                        val parcelable = tasksList[index] as Parcelable?
                        if (parcelable != null) {
                            data.writeInt(1)
                            parcelable.writeToParcel(data, 0)
                        } else {
                            data.writeInt(0)
                        }
                    }
                    tasksResultListener.remote.transact(1, data, reply, 0)
                    // Rethrows any exception the remote side wrote into the reply; the finally
                    // block still recycles both parcels.
                    reply.readException()
                } finally {
                    reply.recycle()
                    data.recycle()
                }
            }
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GetTasksCommand) return false
        if (serviceLocator != other.serviceLocator) return false

        return true
    }

    override fun hashCode(): Int = serviceLocator.hashCode()

    override fun toString(): String = "GetTasksCommand(serviceLocator=$serviceLocator)"
}
