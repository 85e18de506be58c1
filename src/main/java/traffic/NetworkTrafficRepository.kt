package traffic

import android.content.Context
import android.net.ConnectivityManager
import java.util.concurrent.atomic.AtomicBoolean

/** Whether the user has data saver on, read from the connectivity service at each access. */
class NetworkTrafficRepository(context: Context) {

    /**
     * The manager is null when there is no connectivity service, and data saver then reads as off.
     * Each read returns a new AtomicBoolean.
     */
    private val connectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?

    val dataSaverEnabled: AtomicBoolean
        get() = AtomicBoolean(
            connectivityManager?.restrictBackgroundStatus == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED
        )
}
