package app.receiver

import android.content.BroadcastReceiver
import android.content.IntentFilter

/** One of the SDK's broadcast receivers, the broadcasts it takes, and the lowest API it needs. */
class ReceiverEntry(val receiver: BroadcastReceiver, val filter: IntentFilter, val minSdkVersion: Int)
