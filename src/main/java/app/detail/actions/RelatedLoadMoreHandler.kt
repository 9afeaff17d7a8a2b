/*
 * Responds to the related list reaching its end by removing the trailing progress row, appending a
 * fresh one and asking the activity for more contents. It acts only while the activity's
 * firstLaunch is set and loaded is not. The adapter work is posted to the RecyclerView's queue
 * rather than run inside this callback. The shared state lives on the activity: items,
 * relatedAdapter, counter and mode. mode is incremented just before loadContents(activity, false)
 * is called.
 */
package app.detail.actions

import android.content.Context
import android.net.ConnectivityManager
import androidx.recyclerview.widget.RecyclerView
import com.melvalia.video.status.whatsapp.enums.AdapterItemTypes
import com.melvalia.video.status.whatsapp.main.ContentDetailActivity
import com.melvalia.video.status.whatsapp.model.DataBean
import app.prefs.AppConstants
import app.ViewIds
import app.listeners.LoadMoreCallback

class RelatedLoadMoreHandler(
    private val activity: ContentDetailActivity
) : LoadMoreCallback {

    override fun onLoadMore() {
        if (activity.firstLaunch && !activity.loaded) {
            (activity.findCachedViewById(ViewIds.recyclerViewRelatedContents) as RecyclerView).post {
                // Loading goes on only while fewer items are held than counter, for example 15
                // items against a counter of 40. An empty list, or one that has reached counter,
                // stops here.
                if (activity.items.size > 0 && activity.items.size < activity.counter) {
                    var foundProgress = false
                    var progressIndex = -1
                    // The scan keeps overwriting progressIndex, so if several progress rows exist,
                    // the last one is removed.
                    for (index in 0 until activity.items.size) {
                        val item = activity.items[index]
                        if (item is DataBean && item.viewType == AdapterItemTypes.TYPE_PROGRESS) {
                            foundProgress = true
                            progressIndex = index
                        }
                    }

                    if (foundProgress && progressIndex != -1) {
                        activity.items.removeAt(progressIndex)
                        activity.relatedAdapter!!.notifyItemRangeRemoved(progressIndex, 1)
                        (activity.findCachedViewById(ViewIds.recyclerViewRelatedContents) as RecyclerView).post {
                            // This change notice is posted again, so it runs after the removal has
                            // been handled. Its count is the whole list size.
                            activity.relatedAdapter!!.notifyItemRangeChanged(progressIndex, activity.items.size)
                        }
                    }

                    if (activity.firstLaunch) {
                        // Without a context the connectivity check cannot run, and no further
                        // contents are requested.
                        val context: Context? = activity.activity
                        var isConnected = false
                        if (context != null) {
                            // Any error while reading connectivity leaves isConnected false, so it
                            // counts as offline.
                            try {
                                val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                                if (cm.activeNetworkInfo != null && cm.activeNetworkInfo!!.isConnected) {
                                    isConnected = true
                                }
                            } catch (e: Exception) {
                                // ignore, isConnected remains false
                            }

                            if (isConnected) {
                                // The marker is added at the end, so after insertion its index is
                                // size - 1. For example, a list that grew to 17 items has the
                                // marker at index 16.
                                activity.items.add(AppConstants.PROGRESS_MARKER)
                                activity.relatedAdapter!!.notifyItemRangeInserted(activity.items.size - 1, 1)
                                (activity.findCachedViewById(ViewIds.recyclerViewRelatedContents) as RecyclerView).post {
                                    activity.relatedAdapter!!.notifyItemRangeChanged(activity.items.size - 1, activity.items.size)
                                }
                                activity.mode++
                                ContentDetailActivity.loadContents(activity, false)
                            }
                        }
                    }
                }
            }
        }
    }
}
