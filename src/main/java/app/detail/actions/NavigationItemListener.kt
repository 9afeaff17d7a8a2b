/*
 * Reacts when the user taps the bottom navigation item that is already selected. After the same
 * 600 ms debounce as FabScrollListener, sharing AppConstants.lastClickTime, it expands the app bar
 * with animation and scrolls the matching pager fragment to the top. Each menu id maps to a fixed
 * fragment index, so the adapter's fragment list must hold at least three entries in that order.
 */
package app.detail.actions

import android.os.SystemClock
import android.view.MenuItem
import app.ViewIds
import app.contents.list.ContentsFragment
import app.contents.list.SavedVideosFragment
import app.prefs.AppConstants
import com.melvalia.video.status.whatsapp.R
import com.melvalia.video.status.whatsapp.main.MainActivity
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomnavigation.BottomNavigationView

class NavigationItemListener(private val activity: MainActivity) : BottomNavigationView.OnNavigationItemReselectedListener {
    /**
     * Only a tap on the already selected item reaches this listener, and menu ids other than the
     * three below are ignored.
     */
    override fun onNavigationItemReselected (item: MenuItem) {
        when (item.itemId) {
            R.id.navigation_watched -> {
                // Taps within 600 ms of the previous one are ignored
                val clickTime = SystemClock.elapsedRealtime()
                val shouldProceed = clickTime - AppConstants.lastClickTime >= 600L

                if (shouldProceed) {
                    AppConstants.lastClickTime = SystemClock.elapsedRealtime()
                    // Expanding the app bar first brings the header back into view while the list
                    // scrolls up.
                    activity.findViewById<AppBarLayout>(ViewIds.appbarLayout).setExpanded(true, true)
                    // Watched maps to index 2, the SavedVideosFragment. The all and images items
                    // below map to indexes 0 and 1, both of which are ContentsFragment.
                    MainActivity.getBottomPageAdapter(activity).fragments[2].let { currentFragment ->
                        (currentFragment as SavedVideosFragment).scrollToTop()
                    }

                }
            }
            R.id.navigation_all -> {
                val clickTime = SystemClock.elapsedRealtime()
                val shouldProceed = clickTime - AppConstants.lastClickTime >= 600L

                if (shouldProceed) {
                    AppConstants.lastClickTime = SystemClock.elapsedRealtime()
                    activity.findViewById<AppBarLayout>(ViewIds.appbarLayout).setExpanded(true, true)
                    MainActivity.getBottomPageAdapter(activity).fragments[0].let { currentFragment ->
                        (currentFragment as ContentsFragment).scrollToTop()
                    }
                }
            }

            R.id.navigation_images -> {
                val clickTime = SystemClock.elapsedRealtime()
                val shouldProceed = clickTime - AppConstants.lastClickTime >= 600L

                if (shouldProceed) {
                    AppConstants.lastClickTime = SystemClock.elapsedRealtime()
                    activity.findViewById<AppBarLayout>(ViewIds.appbarLayout).setExpanded(true, true)
                    MainActivity.getBottomPageAdapter(activity).fragments[1].let { currentFragment ->
                        (currentFragment as ContentsFragment).scrollToTop()
                    }
                }
            }
        }
    }

}
