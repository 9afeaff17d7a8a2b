package app.detail.actions

import androidx.recyclerview.widget.RecyclerView
import app.R
import app.prefs.AppConstants
import com.melvalia.video.status.whatsapp.enums.AdapterItemTypes
import com.melvalia.video.status.whatsapp.main.ContentDetailActivity
import com.melvalia.video.status.whatsapp.model.DataBean

class RelatedContentsUpdater(val activity: ContentDetailActivity,
                             val items: ArrayList<Any>) : Runnable {

    override fun run() {
        if (activity.relatedAdapter != null) {
            var hasProgress = false
            var progressIndex = -1
            // Keeps the last index whose item is a progress row, with -1 meaning none. Ad rows are
            // not DataBean entries and are skipped.
            for (index in activity.items.indices) {
                if ((activity.items[index] as? DataBean)?.viewType ===
                        AdapterItemTypes.TYPE_PROGRESS) {
                    hasProgress = true
                    progressIndex = index
                }
            }
            // The old progress row is removed and announced before appending, so the insert range
            // starts where it was. For example, with 10 items, the progress row at 9 and 5 new
            // items, removal leaves 9, appending gives 14, and the range starts at 9; a new
            // progress row is part of the range.
            if (hasProgress && progressIndex != -1) {
                activity.items.removeAt(progressIndex)
                activity.relatedAdapter!!.notifyItemRangeRemoved(progressIndex, 1)

                val start = activity.items.size
                activity.items.addAll(items)
                // A new progress row is appended after the new items only once the list has
                // reached counter.
                if (activity.items.size >= activity.counter) {
                    activity.items.add(AppConstants.PROGRESS_MARKER)
                }

                activity.relatedAdapter!!.notifyItemRangeInserted(start, activity.items.size - start)

                activity.findViewById<RecyclerView>(R.id.recyclerViewRelatedContents).post(NotifyRangeRunnable(0, this))

                activity.relatedAdapter!!.loadingMore = false
            } else {
                val start = activity.items.size
                activity.items.addAll(items)
                if (activity.items.size >= activity.counter) {
                    activity.items.add(AppConstants.PROGRESS_MARKER)
                }

                activity.relatedAdapter!!.notifyItemRangeInserted(start, activity.items.size - start)

                activity.findViewById<RecyclerView>(R.id.recyclerViewRelatedContents).post(NotifyRangeRunnable(1, this))

                activity.relatedAdapter!!.loadingMore = false
            }
        }

        // These flags are reset whether or not an adapter exists.
        activity.loaded = false
        activity.firstLaunch = true
    }
}
