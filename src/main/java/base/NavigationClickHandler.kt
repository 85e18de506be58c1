package base

import android.app.Activity
import android.view.View
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import meteor.test.and.grade.internet.connection.speed.R

/** The toolbar's navigation button on the main screen: opens the navigation drawer. */
class NavigationClickHandler(val activity: Activity, val kind: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        // Without a drawerLayout in the activity, the click does nothing. START is the left edge,
        // or the right edge in right-to-left layouts.
        activity.findViewById<DrawerLayout>(R.id.drawerLayout)?.openDrawer(GravityCompat.START)
    }
}
