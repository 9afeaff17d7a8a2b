/*
 * Handles taps on the scroll-to-top floating button. After a 600 ms debounce it hides the button,
 * then posts work that scrolls the fragment of the current main pager page back to the top. Pages
 * 0 and 1 hold ContentsFragment instances and page 2 holds a SavedVideosFragment. Any other page,
 * or an empty fragment list, does nothing.
 */
package app.detail.actions

import android.os.SystemClock
import android.view.View
import app.ViewIds
import app.contents.list.ContentsFragment
import app.contents.list.SavedVideosFragment
import app.prefs.AppConstants
import com.melvalia.video.status.whatsapp.main.MainActivity
import com.melvalia.video.status.whatsapp.views.CustomViewPager
import com.google.android.material.floatingactionbutton.FloatingActionButton

class FabScrollListener(private val activity: MainActivity): View.OnClickListener {
    override fun onClick(view: View?) {
        try {
            // Taps within 600 ms of the previous one are ignored
            val clickTime = SystemClock.elapsedRealtime()
            // lastClickTime is shared with NavigationItemListener, so a tap on either one
            // throttles both. For example, with the last accepted tap at 1000 ms, a tap at 1500
            // gives 500 and is dropped, while a tap at 1700 gives 700 and proceeds.
            val shouldProceed = clickTime - AppConstants.lastClickTime >= 600L

            if (shouldProceed) {
                AppConstants.lastClickTime = SystemClock.elapsedRealtime()
                (activity.activity as MainActivity).findViewById<FloatingActionButton>(ViewIds.fabToTheTop).hide()

                (activity.activity as MainActivity).findViewById<FloatingActionButton>(ViewIds.fabToTheTop).post(
                    object : Runnable {
                        // This runs later from the button's message queue, so the scroll happens
                        // after the hide call and outside the try block below, which does not
                        // catch exceptions thrown here.
                        override fun run() {
                            if (MainActivity.getBottomPageAdapter(activity).fragments.size > 0) {
                                if (activity.findViewById<CustomViewPager>(ViewIds.viewPagerMain).currentItem == 0 ||
                                    activity.findViewById<CustomViewPager>(ViewIds.viewPagerMain).currentItem == 1
                                ) {
                                    val currentFragment =
                                        MainActivity.getBottomPageAdapter(activity).fragments[activity.findViewById<CustomViewPager>(ViewIds.viewPagerMain).currentItem]
                                    (currentFragment as ContentsFragment).scrollToTop()
                                } else if (activity.findViewById<CustomViewPager>(ViewIds.viewPagerMain).currentItem == 2) {

                                    val currentFragment =
                                        MainActivity.getBottomPageAdapter(activity).fragments[activity.findViewById<CustomViewPager>(ViewIds.viewPagerMain).currentItem]
                                    (currentFragment as SavedVideosFragment).scrollToTop()
                                }
                            }
                        }
                    }
                )
            }
        }
        catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
