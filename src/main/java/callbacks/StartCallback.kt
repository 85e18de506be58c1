package callbacks

import android.Manifest
import android.view.View
import actions.MonsterAction
import app.speedtest.LocationPermissionClickListener
import app.speedtest.SpeedtestFragment
import meteor.test.and.grade.internet.connection.speed.R
import monster.dialog.SimpleMonsterDialog
import pub.devrel.easypermissions.EasyPermissions
import ui.AppUtils

/**
 * The speed test screen's location prompt, shown once the monster is on screen: allow asks for
 * location (or opens the app's settings page once it was permanently denied); when startTest is
 * set, "not now" starts the test without it.
 */
class StartCallback(@JvmField val owner: SpeedtestFragment, @JvmField val startTest: Boolean) : MonsterAction {

    override fun showMonsterDialog() {
        val fragment = owner
        // Nothing is shown unless the fragment is active.
        if (!AppUtils.isFragmentActive(fragment)) return
        // Once location was asked for, shouldRequestLocation offers the prompt once per screen.
        fragment.isLocationRequested.set(true)
        // Without a rationale to show, a permission that was asked for before is permanently denied
        // (before the first request there is no rationale either).
        val prefs = fragment.requireContext().applicationContext.getSharedPreferences("preferences", 0)
        // Mode 0 is MODE_PRIVATE. The flag stays false until "allow" has been tapped once.
        val asked = prefs.getBoolean("pref_should_request_location_permission", false)
        val permanentlyDenied = asked && EasyPermissions.somePermissionPermanentlyDenied(
            fragment,
            listOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        )
        // The dialog is built once per fragment and reused on later prompts.
        if (fragment.dialogBuilder == null) {
            fragment.dialogBuilder = SimpleMonsterDialog(fragment.monsterController)
        }
        val dialog = fragment.dialogBuilder!!
        dialog.setPrimaryButton(
            fragment.getString(if (permanentlyDenied) R.string.location_permission_manage else R.string.location_permission_grant),
            View.OnClickListener { view ->
                prefs.edit().putBoolean("pref_should_request_location_permission", true).apply()
                // The flag is stored before the click is handled, so the next prompt can recognise
                // a permanent denial.
                LocationPermissionClickListener(this, permanentlyDenied).onClick(view)
            }
        )
        dialog.setSecondaryButton(fragment.getString(R.string.not_now), View.OnClickListener {
            // Without startTest, "not now" leaves the test unstarted.
            if (startTest) fragment.startTest()
        })
        dialog.show(0, fragment.getString(R.string.location_prompt_title), fragment.getString(R.string.location_prompt_desc))
    }
}
