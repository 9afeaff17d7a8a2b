package app.list

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.google.android.material.floatingactionbutton.FloatingActionButton

class StaggeredScrollListener(
    private var owner: BaseListAdapter<*>,
    private var layoutManager: StaggeredGridLayoutManager,
    private val button: FloatingActionButton?
) : RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(recyclerView: RecyclerView?, newState: Int) {
        // A new array sized by spanCount is allocated on every call and only its first entry is kept.
        owner.firstVisiblePosition = layoutManager.findFirstVisibleItemPositions(IntArray(layoutManager.spanCount))[0]
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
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
        // Only downward scrolls reach the load check; upward ones leave the stored positions
        // untouched.
        if (dy <= 0)
            return
        owner.totalItemCount = layoutManager.itemCount
        owner.firstVisiblePosition = layoutManager.findFirstVisibleItemPositions(IntArray(layoutManager.spanCount))[0]
        // ask for more items when close to the end of the list
        // totalItemCount is compared with the last item any span shows
        if (!owner.loadingMore && owner.totalItemCount <= layoutManager.findLastVisibleItemPositions(IntArray(layoutManager.spanCount)).max() + owner.loadThreshold) {
            if (owner.loadMoreListener != null)
                owner.loadMoreListener?.onLoadMore()
            // Stays true until reset from outside, so no second request fires meanwhile.
            owner.loadingMore = true
        }
        button?.let {
            if (owner.firstVisiblePosition != -1 && owner.firstVisiblePosition >= 20) {
                it.show()
            } else if (owner.firstVisiblePosition != -1) {
                it.hide()
            } else {
                it.hide()
            }
        }
    }
}
