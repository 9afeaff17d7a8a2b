/*
 * Routes clicks on the content detail screen's download controls by kind. Kind 0 cancels a running
 * download or else asks for download permission. Kind 1 only cancels. Kinds 2 and 3 ask for
 * permission with the WhatsApp and share-all types. Each accepted click first passes the shared
 * 600 ms throttle, increments pendingCount and calls showInterstitialAd on the target.
 */
package com.melvalia.video.status.whatsapp.main

import android.os.SystemClock
import android.view.View
import android.widget.ProgressBar

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout

import com.melvalia.video.status.whatsapp.R
import com.melvalia.video.status.whatsapp.base.MyApplication
import app.download.Downloader
import com.melvalia.video.status.whatsapp.enums.DownloadTypes
import app.prefs.AppConstants

/**
 * kind must be 0 to 3, since any other value throws. target is cast to ContentDetailActivity in
 * every branch, so another type fails with a ClassCastException on an accepted click.
 */
class ActionClickListener(private val kind: Int, private val target: Any) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            0 -> {
                if (isClickAllowed()) {
                    val c = target as ContentDetailActivity
                    MyApplication.getInstance().pendingCount++
                    c.showInterstitialAd()
                    // The download is looked up and cancelled by the contentId string. The
                    // downloading panel is then swapped back to the download panel, and the
                    // progress text and bar return to 0.
                    if (Downloader.isDownloading(c.contentId.toString())) {
                        Downloader.cancelDownload(c.contentId.toString())
                        c.findViewById<ConstraintLayout>(R.id.layoutDownloadingContent).visibility =
                            View.GONE
                        c.findViewById<ConstraintLayout>(R.id.layoutDownloadContent).visibility =
                            View.VISIBLE
                        c.findViewById<AppCompatTextView>(R.id.textViewContentDownloadingProgress).text =
                                "0%"
                        c.findViewById<ProgressBar>(R.id.progressBarDownloadingProgress).progress =
                            0
                        // The partly written local file is deleted and the reference cleared, so
                        // later code does not find it through localFile.
                        if (c.localFile != null && c.localFile!!.exists()) {
                            c.localFile!!.delete()
                            c.localFile = null
                        }
                    } else {
                        ContentDetailActivity.requestDownloadPermission(target, DownloadTypes.TYPE_DOWNLOAD)
                    }
                }
            }
            // Unlike kind 0, this branch does nothing beyond the ad and the counter when no
            // download is running.
            1 -> {
                if (isClickAllowed()) {
                    val c = target as ContentDetailActivity
                    MyApplication.getInstance().pendingCount++
                    c.showInterstitialAd()
                    if (Downloader.isDownloading(c.contentId.toString())) {
                        Downloader.cancelDownload(c.contentId.toString())
                        c.findViewById<ConstraintLayout>(R.id.layoutDownloadingContent).visibility =
                            View.GONE
                        c.findViewById<ConstraintLayout>(R.id.layoutDownloadContent).visibility =
                            View.VISIBLE
                        c.findViewById<AppCompatTextView>(R.id.textViewContentDownloadingProgress).text =
                                "0%"
                        c.findViewById<ProgressBar>(R.id.progressBarDownloadingProgress).progress =
                            0
                        if (c.localFile != null && c.localFile!!.exists()) {
                            c.localFile!!.delete()
                            c.localFile = null
                        }
                    }
                }
            }
            2 -> {
                if (isClickAllowed()) {
                    MyApplication.getInstance().pendingCount++
                    val c = target as ContentDetailActivity
                    c.showInterstitialAd()
                    ContentDetailActivity.requestDownloadPermission(target, DownloadTypes.TYPE_WHATSAPP)
                }
            }
            3 -> {
                if (isClickAllowed()) {
                    MyApplication.getInstance().pendingCount++
                    val c = target as ContentDetailActivity
                    c.showInterstitialAd()
                    ContentDetailActivity.requestDownloadPermission(target, DownloadTypes.TYPE_SHARE_ALL)
                }
            }
            else -> throw NullPointerException()
        }
    }

    // Lets a click through only if at least 600 ms passed since the last accepted one
    private fun isClickAllowed(): Boolean {
        val now = SystemClock.elapsedRealtime()
        // lastClickTime is kept in AppConstants, so every instance of this listener shares one
        // throttle. For example, with the last accepted click at 1000 ms, a click at 1500 ms is
        // rejected (500 < 600) and one at 1600 ms is accepted.
        if (now - AppConstants.lastClickTime >= 600) {
            AppConstants.lastClickTime = SystemClock.elapsedRealtime()
            return true
        }
        return false
    }
}
