package app.detail.actions

import android.view.ViewTreeObserver
import cn.jzvd.Jzvd
import cn.jzvd.JzvdStd
import com.bumptech.glide.Glide
import com.melvalia.video.status.whatsapp.R
import com.melvalia.video.status.whatsapp.main.ContentDetailActivity

/**
 * Runs once the player is laid out: sets it up with the item's video (filePath) and thumbnail and
 * registers the player's user-action listener.
 */
class ContentDetailLayoutListener(private val activity: ContentDetailActivity) :
    ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        val player = activity.findViewById<JzvdStd>(R.id.viewPlayerView)
        player.viewTreeObserver.removeOnGlobalLayoutListener(this)
        try {
            val video = activity.dataBean!!.video!!
            player.setUp(activity.filePath, activity.dataBean!!.title, Jzvd.SCREEN_WINDOW_NORMAL)
            Glide.with(activity).load(video.thumb!!.folder_path + video.thumb.name).into(player.thumbImageView)
            Jzvd.setJzUserAction(activity.PlayerEventListener())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
