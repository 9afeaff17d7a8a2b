/*
 * Routes a click on an item of ContentsAdapter by mode: mode 0 calls the adapter's like callback
 * and mode 1 its item click listener, both only when the throttle allows. Mode 2 stores rate flags
 * in the adapter's preference store and removes the item at position from the adapter's list. The
 * throttle keeps its timestamp in AppConstants, so clicks on all instances share one 600 ms
 * window.
 */
package app.ui.listeners

import app.prefs.AppConstants
import android.os.SystemClock
import android.view.View
import android.widget.AdapterView

class DebouncedClickListener(private val mode: Int, private val position: Int, private val adapter: ContentsAdapter) : View.OnClickListener {
    override fun onClick(view: View) {
        when (mode) {
            0 -> {
                if (isClickAllowed()) {
                    adapter.likeCallback?.onLikeClick(position)
                }
            }
            1 -> {
                if (isClickAllowed()) {
                    // The AdapterView argument is null and the id is -1, so the receiver can rely
                    // only on the view and position.
                    adapter.itemClickListener?.onItemClick(null, view, position, -1L)
                }
            }
            2 -> {
                adapter.preferenceStore!!.putBoolean(
                    "RATE_VISIBILITY",
                    false
                )
                adapter.preferenceStore!!.putBoolean(
                    "RATE_VISIBILITY",
                    true
                )

                adapter.preferenceStore!!.putBoolean("IS_RATE_SELECTED", true)
                adapter.items.removeAt(position)
                adapter.notifyItemRangeRemoved(position, 1)
                // Items after the removed one shift down one index, so rows from position onward
                // are marked changed.
                adapter.notifyItemRangeChanged(position, adapter.items.size)
            }
            else -> throw NullPointerException()
        }
    }

    // Accepts a click only if at least 600 ms passed since the last accepted one
    private fun isClickAllowed(): Boolean {
        // Last accepted click at 1000 ms and a new click at 1500 ms gives 500, so it is rejected
        // and the timestamp stays. A click at 1600 ms passes and becomes the new reference.
        if (SystemClock.elapsedRealtime() - AppConstants.lastClickTime < 600) {
            return false
        }
        AppConstants.lastClickTime = SystemClock.elapsedRealtime()
        return true
    }
}
