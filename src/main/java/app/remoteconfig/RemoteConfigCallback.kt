package app.remoteconfig

import tasks.OnCompleteListener
import tasks.OnFailureListener
import tasks.Task

internal class RemoteConfigCallback(private val owner: FetchCallback?) : OnFailureListener, OnCompleteListener<Boolean> {

    override fun onFailure(it: Exception) {
        owner?.onFetchFailed()
    }

    // Called once the fetch has finished, whether it succeeded or not.
    override fun onComplete(it: Task<Boolean>) {
        // onComplete fires after failures too, so a failed fetch reports both onFetchFailed and
        // onFetchSucceeded.
        owner?.onFetchSucceeded()
    }
}
