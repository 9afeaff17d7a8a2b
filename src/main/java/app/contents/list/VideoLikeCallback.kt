/*
 * Toggles the like on the list item at a position, after counting the tap in pendingCount and
 * asking MainActivity for an interstitial. The local LikeTable row decides the direction. If a row
 * exists, it is deleted, the server is told to remove the like and the count drops by one. If none
 * exists, toggleLike records the like, the server gets addLike and the count rises by one. Only
 * that one row is then redrawn, and any exception is printed and swallowed.
 */
package app.contents.list

import app.status.db.toggleLike
import com.melvalia.video.status.whatsapp.base.MyApplication
import com.melvalia.video.status.whatsapp.db.LikeTable
import com.melvalia.video.status.whatsapp.main.MainActivity
import com.melvalia.video.status.whatsapp.model.DataBean
import com.melvalia.video.status.whatsapp.retrofit.RetrofitHelper
import com.reactiveandroid.query.Select
import app.listeners.LikeCallback

class VideoLikeCallback(val fragment: ContentsFragment) : LikeCallback {
    override fun onLikeClick(position: Int) {
        try {
            MyApplication.getInstance().pendingCount++
            (fragment.activity as MainActivity).showInterstitialAd()

            val contentId = (fragment.items[position] as DataBean).id.toString()
            var likeRow: LikeTable? = Select.from<LikeTable>(LikeTable::class.java)
                .where("contentId='$contentId'").fetchSingle()

            if (likeRow != null) {
                // Unlike
                likeRow.delete()
                RetrofitHelper().removeLike((fragment.items[position] as DataBean).id.toString())
                (fragment.items[position] as DataBean).likes = ((fragment.items[position] as DataBean).likes - 1)
            } else {
                // Like
                toggleLike(fragment.items[position] as DataBean)
                RetrofitHelper().addLike((fragment.items[position] as DataBean).id.toString())
                (fragment.items[position] as DataBean).likes = ((fragment.items[position] as DataBean).likes + 1)
            }
            fragment.adapter!!.notifyItemRangeChanged(
                position, 1
            )
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }
}
