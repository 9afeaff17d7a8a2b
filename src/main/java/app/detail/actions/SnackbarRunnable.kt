/*
 * Shows the exit snackbar, which is built once and cached in activity.exitSnackbar so later runs
 * reuse it. The work is posted to the coordinator layout so it runs from its message queue. The
 * snackbar is indefinite, has a yellow action and is anchored to the bottom navigation at bottom
 * gravity. It is shown only when not already visible.
 */
package app.detail.actions

import android.graphics.Color
import android.view.Gravity
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import app.ViewIds
import com.melvalia.video.status.whatsapp.R
import com.melvalia.video.status.whatsapp.main.MainActivity
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import java.util.ArrayList

class SnackbarRunnable(private val activity: MainActivity) : Runnable {

    override fun run()
    {
        activity.findViewById<CoordinatorLayout>(ViewIds.coordinatorLayout).post(
            Runnable {
                if (activity.exitSnackbar == null) {
                    activity.exitSnackbar = Snackbar.make(activity.findViewById<CoordinatorLayout>(ViewIds.coordinatorLayout), activity.getString(R.string.snackbar_content), BaseTransientBottomBar.LENGTH_INDEFINITE)
                    activity.exitSnackbar!!.setActionTextColor(Color.YELLOW)
                    // setAction needs a non-null listener for the action button to appear, so
                    // NoOpClickListener holds the place until onShown swaps in
                    // ShareButtonListener.
                    activity.exitSnackbar!!.setAction(activity.getString(R.string.snackbar_close), NoOpClickListener)

                    // Once shown, the action button gets its own click listener
                    val snackBarShownCallback = object :
                        BaseTransientBottomBar.BaseCallback<Snackbar>() {
                            // onShown fires on every show, so the action's listener is set again
                            // each time the cached snackbar reappears.
                            override fun onShown(transientBottomBar: Snackbar) {
                                transientBottomBar.view.findViewById<View>(R.id.snackbar_action).setOnClickListener(ShareButtonListener(activity))
                            }
                        }
                    activity.exitSnackbar!!.addCallback(snackBarShownCallback)

                    val snackBarView = activity.exitSnackbar!!.view

                    // Anchor the snackbar to the bottom navigation
                    val params = snackBarView.layoutParams as CoordinatorLayout.LayoutParams
                    params.anchorId = ViewIds.bottomNavigationView
                    params.anchorGravity = Gravity.BOTTOM
                    params.gravity = Gravity.BOTTOM

                    activity.exitSnackbar!!.view.setLayoutParams(params)
                }

                // Skipping show while the snackbar is visible keeps repeated runs from restarting
                // it.
                if (!activity.exitSnackbar!!.isShown) {
                    activity.exitSnackbar!!.show()
                }
            }
        )

    }

}
