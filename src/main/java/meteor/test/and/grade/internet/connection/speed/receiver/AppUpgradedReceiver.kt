package meteor.test.and.grade.internet.connection.speed.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.executor.ConsentBroadcaster
import app.filter.SdkEntryPoint
import prefs.PreferencesManager

/**
 * Told when a new version of the app has replaced the old one: the SDK of the new version is given
 * the user's stored data collection choice again.
 */
class AppUpgradedReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // Any other broadcast action is ignored.
        if (intent.action != Intent.ACTION_MY_PACKAGE_REPLACED) return
        // The choice is sent only when the SDK entry point is enabled. Otherwise the upgrade does
        // nothing here.
        if (SdkEntryPoint.enabled) {
            ConsentBroadcaster.broadcastConsent(context, PreferencesManager.isDataCollectionEnabled())
        }
    }
}
