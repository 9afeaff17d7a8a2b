/*
 * Toggles the like on the content shown in a ContentDetailActivity. A click is accepted only if at
 * least 600 ms have passed since the last accepted one, timed by a timestamp shared through
 * AppConstants. The local LikeTable row for the content picks the direction: if the row exists it
 * is deleted and the server is told to remove the like, otherwise toggleLike records it and the
 * server is told to add it. The count and icon on screen then follow, and a broadcast carries the
 * new count to other screens.
 */
package app.detail.actions

import android.content.Intent
import android.os.SystemClock
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import app.R
import app.status.db.toggleLike
import app.prefs.AppConstants
import com.melvalia.video.status.whatsapp.base.MyApplication
import com.melvalia.video.status.whatsapp.db.LikeTable
import com.melvalia.video.status.whatsapp.main.ContentDetailActivity
import com.melvalia.video.status.whatsapp.retrofit.RetrofitHelper
import com.reactiveandroid.Model
import com.reactiveandroid.query.Select

class LikeClickListener(private val activity: ContentDetailActivity) : View.OnClickListener {

    override fun onClick(view: View?) {
        val now = SystemClock.elapsedRealtime()
        // For example, a last accepted click at 1000 ms and now at 1500 ms gives 500, so the click
        // is dropped and the timestamp stays at 1000.
        val clickOk = now - AppConstants.lastClickTime >= 600
        if (clickOk) {
            AppConstants.lastClickTime = SystemClock.elapsedRealtime()
        }

        if (clickOk) {
            // Without loaded content data the click does nothing, and no ad is shown.
            if (activity.dataBean != null) {
                MyApplication.getInstance().pendingCount++
                activity.showInterstitialAd()

                val existing: Model? = Select.from(LikeTable::class.java).where(
                        "contentId=?", activity.contentId.toString()).fetchSingle()

                if (existing != null) {
                    // remove the record
                    existing.delete()
                    RetrofitHelper().removeLike(activity.contentId.toString())
                    // The shown count moves by one here rather than being read back from the
                    // server.
                    activity.dataBean!!.likes = activity.dataBean!!.likes - 1
                    activity.findViewById<AppCompatTextView>(R.id.textViewContentLikes).text = activity.dataBean!!.likes.toString()
                    activity.findViewById<AppCompatImageView>(R.id.imageViewLikes).isSelected = false
                } else {
                    // insert the record
                    toggleLike(activity.dataBean!!)
                    RetrofitHelper().addLike(activity.contentId.toString())
                    activity.dataBean!!.likes = activity.dataBean!!.likes + 1
                    activity.findViewById<AppCompatTextView>(R.id.textViewContentLikes).text = activity.dataBean!!.likes.toString()
                    activity.findViewById<AppCompatImageView>(R.id.imageViewLikes).isSelected = true
                }

                // Sends the content's id and the new count so each tab can update the row that holds it.
                val intent = Intent()
                intent.action = AppConstants.LIKE_UPDATE_ACTION
                // Receivers get the list position, the content id and the new count, so they can
                // find the row either way.
                intent.putExtra("index", activity.listIndex)
                intent.putExtra("id", activity.contentId)
                intent.putExtra("likes", activity.dataBean!!.likes)
                activity.activity.sendBroadcast(intent)
            }
        }
    }
}
