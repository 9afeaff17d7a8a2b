package app.contents.list

import androidx.recyclerview.widget.RecyclerView
import app.ViewIds
import app.prefs.AppConstants
import com.melvalia.video.status.whatsapp.enums.AdapterItemTypes
import com.melvalia.video.status.whatsapp.model.DataBean

/**
 * Appends a loaded page to fragment.items, dropping a progress row first if one exists, then
 * clears the loading flag and sets hasMore.
 */
class AppendItemsTask(val fragment: ContentsFragment, val newItems: ArrayList<out Any>) : Runnable {
        override fun run() {

            fragment.adapter?.let { adapter ->
                val items = fragment.items
                var hasProgress = false
                var pos = -1
                // Keeps the last progress row's index. Items of type AdView are skipped.
                // Every other item is cast to DataBean, so any other type throws here.
                for (i in 0 until items.size) {
                    if (!(items[i] is com.google.android.gms.ads.AdView)) {
                        if ((items[i] as DataBean).viewType == AdapterItemTypes.TYPE_PROGRESS) {
                            hasProgress = true
                            pos = i
                        }
                    }
                }
                if (!hasProgress || pos == -1) {
                    val start = items.size
                    items.addAll(newItems)
                    // The footer is added once the list reaches totalCount. For example, with
                    // totalCount 40, 30 items plus 10 new gives 40, so a footer follows; the insert
                    // reported covers the new items and the footer.
                    if (items.size >= fragment.totalCount)
                        items.add(AppConstants.PROGRESS_MARKER)
                    adapter.notifyItemRangeInserted(start, items.size - start)
                    fragment.requireView().findViewById<RecyclerView>(ViewIds.recyclerViewContents)
                        .post(NotifyChangedRunnable(1, this))
                    adapter.loadingMore = false
                } else {
                    // Drop the progress row before appending the new page
                    items.removeAt(pos)
                    // The removal is reported before the insert, so the adapter's positions match
                    // the list when the insert range is computed.
                    adapter.notifyItemRangeRemoved(pos, 1)
                    val start = items.size
                    items.addAll(newItems)
                    if (items.size >= fragment.totalCount)
                        items.add(AppConstants.PROGRESS_MARKER)
                    adapter.notifyItemRangeInserted(start, items.size - start)
                    fragment.requireView().findViewById<RecyclerView>(ViewIds.recyclerViewContents)
                        .post(NotifyChangedRunnable(0, this))
                    adapter.loadingMore = false
                }

            }
            // These flags are reset even when the adapter is null and nothing was appended.
            fragment.isLoading = false
            fragment.hasMore = true

        }

        /**
         * Modes 0 and 1 do the same thing. Any other mode throws NullPointerException.
         */
        class NotifyChangedRunnable(private val mode: Int, private val task: AppendItemsTask) : Runnable {
            override fun run() {
                when (mode) {
                    0 -> {
                        // This runs on a later frame and reads items.size at that time, not at the
                        // moment of posting.
                        task.fragment.adapter!!.notifyItemRangeChanged(
                            task.fragment.items.size - task.newItems.size,
                            task.newItems.size
                        )
                    }
                    1 -> {
                        task.fragment.adapter!!.notifyItemRangeChanged(
                            task.fragment.items.size - task.newItems.size,
                            task.newItems.size
                        )
                    }
                    else -> {
                        throw NullPointerException()
                    }
                }
            }

        }



    }
