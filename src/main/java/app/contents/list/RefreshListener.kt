/*
 * Reloads the saved downloads on a swipe-to-refresh gesture; if loading throws, the refresh
 * spinner is switched off here and the stack trace is printed.
 */
package app.contents.list

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.ViewIds

class RefreshListener(val fragment: SavedVideosFragment) : SwipeRefreshLayout.OnRefreshListener {
    override fun onRefresh() {
        try {
            fragment.loadDownloads()
        } catch (ex: Exception) {
            fragment.requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayoutSaved)!!
                .isRefreshing = false
            ex.printStackTrace()
        }
    }
}
