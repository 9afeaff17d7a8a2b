package app.detail.actions

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.R
import com.melvalia.video.status.whatsapp.main.ContentDetailActivity
import com.google.android.material.floatingactionbutton.FloatingActionButton

class RelatedScrollListener(private val activity: ContentDetailActivity) : NestedScrollView.OnScrollChangeListener {

    override fun onScrollChange(v: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        // Only the last child is measured. With no children the button takes the hide() call.
        if (v.getChildAt(v.childCount - 1) != null) {
            // True when scrolling down at the bottom, where scrollY reaches the child height minus
            // the viewport height. For example, 3000 - 1800 = 1200.
            if (scrollY >= v.getChildAt(v.childCount - 1).measuredHeight -
                    v.measuredHeight && scrollY > oldScrollY) {

                val firstVisibleItem: Int = (activity.findViewById<RecyclerView>(R.id.recyclerViewRelatedContents).layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                (activity.findViewById<RecyclerView>(R.id.recyclerViewRelatedContents).layoutManager as LinearLayoutManager).itemCount

                // The list does not scroll itself inside the scroller, so reaching the end asks
                // the adapter's load-more listener here, once until the page has landed.
                val adapter = activity.relatedAdapter
                if (adapter != null && !adapter.loadingMore) {
                    adapter.loadingMore = true
                    adapter.loadMoreListener?.onLoadMore()
                }

                // Takes show() only for a real position of at least 20. NO_POSITION and smaller
                // values take hide().
                if (firstVisibleItem != RecyclerView.NO_POSITION && firstVisibleItem >= 20) {
                    activity.findViewById<FloatingActionButton>(R.id.fabToTheTop).show()
                } else {
                    activity.findViewById<FloatingActionButton>(R.id.fabToTheTop).hide()
                }
            } else {
                // Scrolling up or stopping short of the bottom takes the same call as the
                // low-position case.
                activity.findViewById<FloatingActionButton>(R.id.fabToTheTop).hide()
            }
        } else {
            activity.findViewById<FloatingActionButton>(R.id.fabToTheTop).hide()
        }
    }
}
