/*
 * Handles a like tap on a related-content row by flipping its liked state. It looks the item up in
 * the local LikeTable, then deletes or adds the record, tells the server through RetrofitHelper,
 * changes the item's like count by one and redraws that row. Every step reads the activity's items
 * list and relatedAdapter, so position must point at a DataBean in both.
 */
package app.detail.actions

import com.melvalia.video.status.whatsapp.base.MyApplication
import com.melvalia.video.status.whatsapp.db.LikeTable
import com.melvalia.video.status.whatsapp.main.ContentDetailActivity
import com.melvalia.video.status.whatsapp.model.DataBean
import com.melvalia.video.status.whatsapp.retrofit.RetrofitHelper
import com.reactiveandroid.Model
import com.reactiveandroid.query.Select
import app.status.db.toggleLike
import app.listeners.LikeCallback

class LikeToggleHandler(
    private val activity: ContentDetailActivity
) : LikeCallback {

    override fun onLikeClick(position: Int) {
        try {
            // Increment the pending counter
            MyApplication.getInstance().pendingCount++
            activity.showInterstitialAd()

            // Check if the content is already liked in DB
            val itemId = (activity.items[position] as DataBean).id.toString()
            // A stored row for this content id means the item is already liked, so this tap
            // unlikes it.
            val model: Model? = Select
                .from(LikeTable::class.java)
                .where("contentId = ?", itemId)
                .fetchSingle()

            if (model != null) {
                // Unlike: remove from DB and notify remote
                model.delete()
                // The like count changes locally right away without waiting for the server. For
                // example, 10 becomes 9 in this branch and 11 in the like branch.
                val helper = RetrofitHelper()
                helper.removeLike((activity.items[position] as DataBean).id.toString())
                (activity.items[position] as DataBean).likes = (activity.items[position] as DataBean).likes - 1
            } else {
                // Like: add to DB and notify remote
                toggleLike(activity.items[position] as DataBean)
                val helper = RetrofitHelper()
                helper.addLike((activity.items[position] as DataBean).id.toString())
                (activity.items[position] as DataBean).likes = (activity.items[position] as DataBean).likes + 1
            }

            // Update adapter item
            activity.relatedAdapter!!.notifyItemRangeChanged(position, 1)
        } catch (e: Exception) {
            // Any failure, such as a non-DataBean at position, skips the steps that remain.
            // Database changes made before the failure stay, without the matching count update.
            e.printStackTrace()
        }
    }
}
