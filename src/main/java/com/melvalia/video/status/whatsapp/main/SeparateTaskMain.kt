package com.melvalia.video.status.whatsapp.main

import com.melvalia.video.status.whatsapp.R
import com.melvalia.video.status.whatsapp.base.MyApplication

import androidx.constraintlayout.widget.ConstraintLayout

import cn.jzvd.JzvdStd

import kotlinx.android.synthetic.main.activity_content_detail.*
import kotlinx.coroutines.withContext
import kotlinx.coroutines.Dispatchers

internal suspend fun ContentDetailActivity.separateTaskMain() {

    resetViews()
    ContentDetailActivity.setupToolbar(this)

    // Suspends once on the IO dispatcher and returns; no work is done there.
    withContext(Dispatchers.IO) { }

    if (MyApplication.getInstance().adLoader != null) {
        // Runs only when adLoader is set, and the banner is posted 100 ms later through the player
        // view.
        findViewById<JzvdStd>(R.id.viewPlayerView).postDelayed({ MyApplication.getInstance().adLoader!!.showBanner(findViewById<ConstraintLayout>(R.id.layoutBanner), getString(R.string.admob_detail_banner_id)) }, 100)
    }

}

// The screen's own view resets: the to-the-top button hidden, the scroller at the top and the app
// bar expanded.
private fun ContentDetailActivity.resetViews() {
    fabToTheTop.hide()
    layoutScroller.scrollTo(0, 0)
    appbarLayoutContent.setExpanded(true, false)
}
