package app.remoteconfig

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.Task

internal class RemoteConfigCallback(private val owner: FetchCallback?) : OnFailureListener, OnCompleteListener<Boolean> {

    override fun onFailure(it: Exception) {
        owner?.onFetchFailed()
    }

    // Called once the fetch has finished, whether it succeeded or not.
    override fun onComplete(it: Task<Boolean>) {
        // onComplete fires after failures too, so success is reported only for a successful task;
        // failures are reported through onFailure.
        if (it.isSuccessful) {
            owner?.onFetchSucceeded()
        }
    }
}
