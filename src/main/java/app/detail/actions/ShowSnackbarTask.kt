/*
 * Shows a Snackbar with indefinite duration on the detail screen. It builds the bar once and
 * stores it in activity.snackbar, so later runs reuse the same instance. The work is posted to the
 * coordinator layout and runs from that view's queue. Each time the bar is shown, the action
 * button's click listener is replaced with a SnackbarActionListener, which handles taps from then
 * on.
 */
package app.detail.actions

import android.graphics.Color
import android.view.Gravity
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.melvalia.video.status.whatsapp.main.ContentDetailActivity
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import app.ViewIds
import com.melvalia.video.status.whatsapp.R

class ShowSnackbarTask(
    val activity: ContentDetailActivity
) : Runnable {

    override fun run() {
        (activity.findCachedViewById(ViewIds.coordinatorLayoutContent) as CoordinatorLayout)
            .post {
                if (activity.snackbar == null) {
                    activity.snackbar = Snackbar.make(
                        activity.findCachedViewById(ViewIds.coordinatorLayoutContent) as CoordinatorLayout,
                        activity.getString(R.string.snackbar_content),
                        Snackbar.LENGTH_INDEFINITE
                    )
                    activity.snackbar!!.setActionTextColor(Color.YELLOW)
                    // Setting an action makes the action button appear. Its no-op listener is
                    // swapped out in onShown.
                    activity.snackbar!!.setAction(activity.getString(R.string.snackbar_close), SnackbarDismissListener)
                    activity.snackbar!!.addCallback(object : BaseTransientBottomBar.BaseCallback<Snackbar>() {
                        override fun onShown(transientBottomBar: Snackbar) {
                            val snackbarLayout = transientBottomBar.view
                            val viewById =
                                snackbarLayout.findViewById<View>(R.id.snackbar_action)
                            viewById.setOnClickListener(SnackbarActionListener(this@ShowSnackbarTask))
                        }
                    })
                    // Bottom gravity keeps the bar at the bottom edge of the coordinator layout.
                    val layoutParams =
                        activity.snackbar!!.view.layoutParams as CoordinatorLayout.LayoutParams
                    layoutParams.anchorGravity = Gravity.BOTTOM
                    layoutParams.gravity = Gravity.BOTTOM
                    activity.snackbar!!.view.layoutParams = layoutParams
                }
                // Skipping show when the bar is already visible means repeated runs do not show it
                // again.
                if (!activity.snackbar!!.isShown)
                    activity.snackbar!!.show()
            }
    }
}
