/*
 * Switches the detail screen to a tapped related item. Inside a Main coroutine it stops the
 * players, detaches the old download's callback and stores the new item. It then shows an
 * interstitial, loads the item's DownloadTable row, derives filePath and calls prepareContent.
 */
package com.melvalia.video.status.whatsapp.main

import com.melvalia.video.status.whatsapp.R
import app.download.Downloader

import com.melvalia.video.status.whatsapp.base.MyApplication
import com.melvalia.video.status.whatsapp.db.DownloadTable
import com.melvalia.video.status.whatsapp.model.DataBean
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.reactiveandroid.query.Select

import cn.jzvd.Jzvd

import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import android.view.View
import android.widget.AdapterView

import androidx.recyclerview.widget.RecyclerView

class SetAdapterItemClickListener(private val activity: ContentDetailActivity) : AdapterView.OnItemClickListener {
    override fun onItemClick(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long) {
        try {
            activity.findViewById<FloatingActionButton>(R.id.fabToTheTop).hide()
            val item = activity.items[position] as DataBean
            item.adapterPosition = position
            activity.launch(Dispatchers.Main) {
                Jzvd.releaseAllVideos()
                // filePath still belongs to the item being left, because it is replaced further
                // down.
                Jzvd.clearSavedProgress(activity, activity.filePath)

                // Clears the progress callback of the previous item's running download before
                // dataBean changes. The download itself keeps going.
                if (activity.dataBean != null && Downloader.isDownloading(activity.contentId.toString())) {
                    Downloader.activeDownloads[activity.contentId.toString()]!!.callback = null
                }
                activity.dataBean = item
                activity.findViewById<AppBarLayout>(R.id.appbarLayoutContent)
                    .setExpanded(true, true)
                activity.findViewById<RecyclerView>(R.id.recyclerViewRelatedContents)
                    .scrollToPosition(0)

                withContext(Dispatchers.IO) { }

                MyApplication.getInstance().pendingCount++
                activity.showInterstitialAd()

                // contentId changes only here, after the old callback was cleared under the old
                // id. The query below uses the new id.
                activity.contentId = item.id
                activity.downloadTable = Select.from(DownloadTable::class.java).where("contentId='" + activity.contentId.toString() + "'").fetchSingle()
                val table = activity.downloadTable
                // A stored download row wins. Otherwise folder_path "dir/" and name "clip.mp4"
                // give "dir/clip.mp4", or the path is empty when the item has no video.
                activity.filePath = if (table != null) table.filePath else if (item.video == null) "" else item.video.folder_path + item.video.name
                activity.prepareContent()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
