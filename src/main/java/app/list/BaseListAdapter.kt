/*
 * Base RecyclerView adapter that maps each position of data to a view type through getItemType().
 * It inflates that type as a layout resource id and passes the view to createItemHolder(). The
 * constructor attaches a scroll listener chosen by the RecyclerView's layout manager. Those
 * listeners write firstVisiblePosition, totalItemCount and loadingMore back into this adapter, and
 * they call loadMoreListener when the list nears its end.
 */
package app.list

import android.app.Activity
import android.util.SparseBooleanArray
import android.util.SparseIntArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.listeners.LoadMoreCallback
import app.prefs.PreferenceStore
import com.melvalia.video.status.whatsapp.enums.AdapterItemTypes
import com.google.android.material.floatingactionbutton.FloatingActionButton

abstract class BaseListAdapter<T>(
    activity: Activity,
    data: ArrayList<T>,
    view: RecyclerView,
    adapterItemTypes: AdapterItemTypes,
    button: FloatingActionButton?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * This is the number of items from the end at which more are requested. For example, with 40
     * items a reference position of 30 or more triggers a request.
     */
    val loadThreshold = 10
    /**
     * A scroll listener sets this to true when it requests more, and nothing here clears it.
     * Further requests stay blocked until other code resets it.
     */
    var loadingMore: Boolean = false
    var firstVisiblePosition = 0
    var totalItemCount = 0

    var activity: Activity
    var preferenceStore: PreferenceStore
    var items = arrayListOf<Any>()
    var data: ArrayList<T>

    var loadMoreListener: LoadMoreCallback? = null
    var itemClickListener: AdapterView.OnItemClickListener? = null

    /**
     * The returned value is used directly as a layout resource id when onCreateViewHolder inflates
     * the row.
     */
    abstract fun getItemType(
        position: Int,
        item: T
    ): Int

    abstract fun createItemHolder(
        view: View,
        type: Int
    ): RecyclerView.ViewHolder

    init {
        SparseIntArray()
        SparseBooleanArray()
        this.activity = activity
        this.data = data
        preferenceStore = PreferenceStore(activity)

        // GridLayoutManager extends LinearLayoutManager, so it is checked first
        if (view.layoutManager is GridLayoutManager) {
            (view.layoutManager as GridLayoutManager).run {
                view.addOnScrollListener(GridScrollListener(this@BaseListAdapter, this, button))
            }
        } else if (view.layoutManager is LinearLayoutManager) {
            (view.layoutManager as LinearLayoutManager).run {
                view.addOnScrollListener(LinearScrollListener(this@BaseListAdapter, this, button))
            }
        } else if (view.layoutManager is StaggeredGridLayoutManager) {
            (view.layoutManager as StaggeredGridLayoutManager).run {
                // Any other layout manager, or none at all, gets no scroll listener, so load-more
                // and the button never fire.
                view.addOnScrollListener(StaggeredScrollListener(this@BaseListAdapter, this, button))
            }
        }
    }

    override fun onCreateViewHolder(group: ViewGroup, layout: Int): RecyclerView.ViewHolder {
        // attachToRoot is false because RecyclerView adds the inflated view to the group itself.
        val itemView = LayoutInflater.from(group.context)
            .inflate(layout, group, false)
        return createItemHolder(itemView, layout)
    }

    override fun getItemViewType(position: Int): Int {
        // Positions outside data get -1 instead of reading data[position]. For example, position 5
        // with 5 items returns -1.
        return if (position >= data.size || position < 0) {
            -1
        } else if ((position in 0 until data.size)) {
            getItemType(position, data[position])
        } else
            -1
    }
}
