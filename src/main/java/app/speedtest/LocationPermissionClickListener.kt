/*
 * Handles a tap on the location permission prompt of the speed test screen: it first syncs the
 * monster's visibility with the stored preference, then either opens the app's system settings
 * page or asks for coarse and fine location through EasyPermissions. The openSettings flag chosen
 * at construction picks the branch.
 */
package app.speedtest

import meteor.test.and.grade.internet.connection.speed.R
import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View
import callbacks.StartCallback
import prefs.PreferencesManager
import pub.devrel.easypermissions.EasyPermissions
import pub.devrel.easypermissions.PermissionRequest
import pub.devrel.easypermissions.helper.PermissionHelper

class LocationPermissionClickListener(val fragmentHolder: StartCallback, val openSettings: Boolean): View.OnClickListener {
    override fun onClick(v: View?) {
        (fragmentHolder.owner as SpeedtestFragment).monsterController?.let {
            if (PreferencesManager.getInstance().isMonsterEnabled()) {
                it.showMonster()
            } else {
                it.hideMonster()
            }
        }

        (fragmentHolder.owner as SpeedtestFragment).let {
            if (openSettings) {
                val context: Context = it.requireActivity()
                // The package: URI points the application details screen at this app.
                val uri = Uri.parse("package:" + context.packageName)
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri)
                intent.addCategory(Intent.CATEGORY_DEFAULT)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)
            } else {
                val permissions = arrayOf(
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION
                )
                val host = PermissionHelper.newInstance(it)
                val rationale = host.getContext().getString(R.string.location_permission_rationale_short)
                val positiveText = host.getContext().getString(android.R.string.ok)
                val negativeText = host.getContext().getString(android.R.string.cancel)
                // The request uses code 1, which the fragment's EasyPermissions result callbacks
                // receive; the rationale and button texts are used when the rationale dialog is
                // shown.
                EasyPermissions.requestPermissions(
                    PermissionRequest.Builder(it, 1, *permissions).setRationale(rationale)
                        .setPositiveButtonText(positiveText).setNegativeButtonText(negativeText).setTheme(-1).build()
                )
            }
        }
    }
}
