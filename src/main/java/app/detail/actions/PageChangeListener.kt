/*
 * Keeps the bottom navigation and the scroll-to-top button in step with the main pager. When a
 * page is selected, it checks the menu item at the same position and asks that page's fragment to
 * update its FAB visibility. The scroll callbacks are left empty.
 */
package app.detail.actions

import androidx.viewpager.widget.ViewPager
import app.ViewIds
import app.contents.list.ContentsFragment
import app.contents.list.SavedVideosFragment
import com.melvalia.video.status.whatsapp.main.MainActivity
import com.melvalia.video.status.whatsapp.views.CustomViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView

class PageChangeListener(private val activity: MainActivity) : ViewPager.OnPageChangeListener {
    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {

    }

    override fun onPageSelected(position: Int) {
        val view = activity.findViewById<BottomNavigationView>(ViewIds.bottomNavigationView)
        // Menu item order must match pager page order, and a position past the last menu item
        // makes getItem throw.
        val item = view.menu.getItem(position)
        item.setChecked(true)

        if (MainActivity.getBottomPageAdapter(activity).fragments.size > 0) {
            // This uses the pager's currentItem rather than the position argument. Pages 0 and 1
            // are ContentsFragment and page 2 is SavedVideosFragment; any other page is skipped.
            if (activity.findViewById<CustomViewPager>(ViewIds.viewPagerMain).currentItem == 0 ||
                activity.findViewById<CustomViewPager>(ViewIds.viewPagerMain).currentItem == 1)
            {
                val currentFragment = MainActivity.getBottomPageAdapter(activity).fragments[activity.findViewById<CustomViewPager>(ViewIds.viewPagerMain).currentItem]
                (currentFragment as ContentsFragment).updateFabVisibility()
            } else if (activity.findViewById<CustomViewPager>(ViewIds.viewPagerMain).currentItem == 2) {
                val currentFragment = MainActivity.getBottomPageAdapter(activity).fragments[activity.findViewById<CustomViewPager>(ViewIds.viewPagerMain).currentItem]
                (currentFragment as SavedVideosFragment).updateFabVisibility()
            }

        }
    }

    override fun onPageScrollStateChanged(state: Int) {

    }

}
