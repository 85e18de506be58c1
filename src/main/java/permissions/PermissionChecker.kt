/*
 * Answers runtime permission questions against the given context. Every check goes through
 * isGranted, which compares ContextCompat's result with PERMISSION_GRANTED, and the fragment
 * variant asks whether a rationale is due.
 */
package permissions

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.core.DeviceSdkInfo

/** Runtime permission checks. */
class PermissionChecker(val context: Context, val sdkChecker: DeviceSdkInfo) {

    fun isGranted(permission: String): Boolean =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    /**
     * True for an empty argument list, since all over no items is true; it stops at the first
     * permission that is missing.
     */
    fun hasPermissions(vararg permissions: String): Boolean = permissions.all { isGranted(it) }

    /** Coarse or fine location. */
    fun hasLocationPermission(): Boolean =
        isGranted(Manifest.permission.ACCESS_COARSE_LOCATION) || isGranted(Manifest.permission.ACCESS_FINE_LOCATION)

    /**
     * Gives the same answer as hasLocationPermission, so either coarse or fine location is enough.
     */
    fun hasPermission(): Boolean = hasLocationPermission()

    /**
     * True when at least one permission needs a rationale; false when none are given.
     */
    fun shouldShowRationale(fragment: Fragment, vararg permissions: String): Boolean =
        permissions.any { fragment.shouldShowRequestPermissionRationale(it) }
}
