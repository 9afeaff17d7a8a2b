package app.list

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton

class GridScrollListener(
    private var owner: BaseListAdapter<*>,
    private var layoutManager: GridLayoutManager,
    private val button: FloatingActionButton?
) : RecyclerView.OnScrollListener() {

    override fun onScrollStateChanged(recyclerView: RecyclerView?, newState: Int) {
        owner.firstVisiblePosition = layoutManager.findFirstVisibleItemPosition()
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            // totalItemCount is refreshed here only once scrolling has stopped.
            owner.totalItemCount = layoutManager.itemCount
        }
        // the scroll-to-top button shows once the list is 20 items down
        button?.let {
            // A position of -1 leaves the button unchanged.
            if (owner.firstVisiblePosition != -1 && owner.firstVisiblePosition >= 20) {
                it.show()
            } else if (owner.firstVisiblePosition != -1) {
                it.hide()
            }
        }
    }

    override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
        // Only downward scrolls (dy above zero) refresh positions or request more; scrolling up
        // leaves them as last set.
        if (dy <= 0)
            return
        owner.totalItemCount = layoutManager.itemCount
        owner.firstVisiblePosition = layoutManager.findFirstVisibleItemPosition()
        // ask for more items when close to the end of the list
        if (!owner.loadingMore && owner.totalItemCount <= layoutManager.findLastVisibleItemPosition() + owner.loadThreshold) {
            // Fires when the last visible item is within
            // loadThreshold of the end, e.g. last visible 30 of 40 items or less with the threshold
            // of 10, however many items the grid shows.
            if (owner.loadMoreListener != null)
                owner.loadMoreListener?.onLoadMore()
            // Set even with no listener, and only cleared from outside, so one request goes out
            // per reset.
            owner.loadingMore = true
        }
        button?.let {
            if (owner.firstVisiblePosition != -1 && owner.firstVisiblePosition >= 20) {
                it.show()
            } else if (owner.firstVisiblePosition != -1) {
                it.hide()
            }
        }
    }
}
