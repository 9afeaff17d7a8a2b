/*
 * Scroll listener for linear lists that keeps the owning adapter's firstVisiblePosition and
 * totalItemCount current. It calls the adapter's load-more callback once per loadingMore cycle and
 * shows or hides an optional scroll-to-top button.
 */
package app.list

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton

class LinearScrollListener(
    private var owner: BaseListAdapter<*>,
    private var layoutManager: LinearLayoutManager,
    private val button: FloatingActionButton?
) : RecyclerView.OnScrollListener() {

    override fun onScrollStateChanged(recyclerView: RecyclerView?, newState: Int) {
        // findFirstVisibleItemPosition returns -1 when nothing is laid out, and the button logic
        // below leaves the button unchanged in that case.
        owner.firstVisiblePosition = layoutManager.findFirstVisibleItemPosition()
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            // totalItemCount is only updated here when the scroll state is idle.
            owner.totalItemCount = layoutManager.itemCount
        }
        // the scroll-to-top button shows once the list is 20 items down
        button?.let {
            if (owner.firstVisiblePosition != -1 && owner.firstVisiblePosition >= 20) {
                it.show()
            } else if (owner.firstVisiblePosition != -1) {
                it.hide()
            }
        }
    }

    override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
        // Upward or zero scrolls return before any update, so only onScrollStateChanged adjusts
        // the button for them.
        if (dy <= 0)
            return
        owner.totalItemCount = layoutManager.itemCount
        owner.firstVisiblePosition = layoutManager.findFirstVisibleItemPosition()
        // ask for more items when close to the end of the list
        if (!owner.loadingMore && owner.totalItemCount <= owner.firstVisiblePosition + owner.loadThreshold) {
            if (owner.loadMoreListener != null)
                owner.loadMoreListener?.onLoadMore()
            // loadingMore is set even when no listener exists, so no further request fires until
            // other code clears it.
            owner.loadingMore = true
        }
        button?.let {
            // Within the first 20 positions the button hides, while -1 leaves it as it was.
            if (owner.firstVisiblePosition != -1 && owner.firstVisiblePosition >= 20) {
                it.show()
            } else if (owner.firstVisiblePosition != -1) {
                it.hide()
            }
        }
    }
}
