/*
 * Requests the next page when the list signals that it needs more rows. The checks run twice: once
 * on the call, and again inside a runnable posted to the RecyclerView, which is where the list is
 * changed. An existing progress row is removed. If the device is online, a new progress row is
 * appended at the end, the page number grows by one and loadContents(false) starts. isLoading
 * stays true until AppendItemsTask clears it after the page arrives.
 */
package app.contents.list

import android.content.Context
import android.net.ConnectivityManager
import androidx.recyclerview.widget.RecyclerView
import app.ViewIds
import app.listeners.LoadMoreCallback
import app.prefs.AppConstants
import com.melvalia.video.status.whatsapp.enums.AdapterItemTypes
import com.melvalia.video.status.whatsapp.model.DataBean

class LoadMoreListener(val fragment: ContentsFragment) : LoadMoreCallback {


    override fun onLoadMore() {
        // Both flags must allow paging, so a false hasMore or a true isLoading makes the call do
        // nothing.
        if (fragment.hasMore && !fragment.isLoading) {
            fragment.requireView().findViewById<RecyclerView>(ViewIds.recyclerViewContents).post(Runnable {
                // Paging happens only for a non-empty list below totalCount, and not while an
                // earlier runnable's page is still loading. At totalCount or above, nothing more is
                // requested.
                if (!fragment.isLoading && fragment.items.size > 0
                    && fragment.items.size < fragment.totalCount
                ) {
                    var position = -1;
                    val items = fragment.items
                    var hasProgress = false
                    // Only the last progress row's index is kept. AdView items are skipped, and
                    // any other item must be a DataBean or the cast throws.
                    for (i in 0 until items.size) {
                        if (!(items[i] is com.google.android.gms.ads.AdView)) {
                            if ((items[i] as DataBean).viewType == AdapterItemTypes.TYPE_PROGRESS) {
                                hasProgress = true
                                position = i
                            }
                        }
                    }
                    if (hasProgress) {
                        if (position != -1) {
                            items.removeAt(position)
                            fragment.adapter!!.notifyItemRangeRemoved(position, 1)
                            fragment.requireView().findViewById<RecyclerView>(ViewIds.recyclerViewContents)
                                .post {
                                    fragment.adapter!!.notifyItemRangeChanged(position, fragment.items.size)
                                }
                        }
                    }
                    if (fragment.hasMore) {
                        val context = fragment.requireContext()
                        // Any failure while reading the network state counts as offline
                        val connected = try {
                            val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                            manager.activeNetworkInfo != null && manager.activeNetworkInfo!!.isConnected
                        } catch (e: Exception) {
                            false
                        }
                        // When offline, no marker is added and isLoading stays false, so the next
                        // onLoadMore call tries again. For example, with 20 rows and a progress
                        // row at index 19, that row is removed, a new marker goes in at index 19
                        // and pageNumber moves from 1 to 2.
                        if (connected) {
                            items.add(AppConstants.PROGRESS_MARKER)
                            fragment.adapter!!.notifyItemRangeInserted(items.size - 1, 1)
                            fragment.requireView().findViewById<RecyclerView>(ViewIds.recyclerViewContents)
                                .post {
                                    fragment.adapter!!.notifyItemRangeChanged(
                                        fragment.items.size - 1,
                                        fragment.items.size
                                    )
                                }
                            fragment.pageNumber += 1
                            fragment.isLoading = true
                            fragment.loadContents(false)
                        }
                    }
                }
            })
        }
    }
}
