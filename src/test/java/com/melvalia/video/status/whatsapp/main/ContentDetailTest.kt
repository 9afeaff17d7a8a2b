package com.melvalia.video.status.whatsapp.main

import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.RecyclerView
import app.prefs.AppConstants
import cn.jzvd.JzvdStd
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.melvalia.video.status.whatsapp.AppHarness
import com.melvalia.video.status.whatsapp.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import server.StubServer

@RunWith(RobolectricTestRunner::class)
class ContentDetailTest {
    private lateinit var server: StubServer

    @Before
    fun start() {
        server = AppHarness.server()
    }

    @After
    fun stop() {
        server.stop()
    }

    @Test
    fun openContentCountsViewShowsRelatedAndLikes() {
        val detail = openFirstContent()
        val item = detail.dataBean!!
        val likes = item.likes
        assertEquals(likes.toString(), detail.findViewById<TextView>(R.id.textViewContentLikes).text.toString())
        val views = server.views(item.id)
        AppHarness.waitUntil { server.views(item.id) == views + 1 }
        val player = detail.findViewById<JzvdStd>(R.id.viewPlayerView)
        assertEquals(item.video!!.folder_path + item.video!!.name, player.jzDataSource.currentUrl)
        val related = detail.findViewById<RecyclerView>(R.id.recyclerViewRelatedContents)
        AppHarness.waitUntil { related.childCount > 0 }

        tap(detail.findViewById(R.id.layoutLikeContent))
        assertEquals((likes + 1).toString(), detail.findViewById<TextView>(R.id.textViewContentLikes).text.toString())
        AppHarness.waitUntil { server.likes(item.id) == likes + 1 }
        val sent = shadowOf(RuntimeEnvironment.getApplication()).broadcastIntents
            .last { it.action == AppConstants.LIKE_UPDATE_ACTION }
        assertEquals(likes + 1, sent.getIntExtra("likes", -1))
    }

    @Test
    fun reportDialogChecksReasonAndMessageThenPosts() {
        val detail = openFirstContent()
        AppConstants.lastClickTime = 0L
        detail.onOptionsItemSelected(RoboMenuItem(R.id.action_report))
        val dialog = ShadowDialog.getLatestDialog() as BottomSheetDialog
        val group = dialog.findViewById<RadioGroup>(R.id.radioGroupReport)!!
        val message = dialog.findViewById<AppCompatEditText>(R.id.edtMessageReport)!!
        val send = dialog.findViewById<View>(R.id.btnSendReport)!!
        assertEquals(5, group.childCount)

        send.performClick()
        AppHarness.waitUntil { texts(dialog.window!!.decorView).contains(detail.getString(R.string.select_report_type)) }

        (group.getChildAt(1) as RadioButton).isChecked = true
        send.performClick()
        assertEquals(detail.getString(R.string.enter_report_message), message.error.toString())

        message.setText("Not a funny video")
        send.performClick()
        assertTrue(detail.progressDialog!!.isShowing)
        AppHarness.waitUntil { !dialog.isShowing }
        val report = server.reports().single()
        assertEquals(group.getChildAt(1).id, report.reasonId)
        assertEquals(detail.dataBean!!.id.toString(), report.mainId)
        assertTrue(report.message.startsWith("Not a funny video\n\nPhone Model : "))
        assertFalse(detail.progressDialog!!.isShowing)
    }

    @Test
    fun relatedTapSwapsTheItem() {
        val detail = openFirstContent()
        val related = detail.findViewById<RecyclerView>(R.id.recyclerViewRelatedContents)
        AppHarness.waitUntil { related.childCount > 0 }
        val first = detail.dataBean!!
        val next = detail.items[0] as com.melvalia.video.status.whatsapp.model.DataBean
        tap(related.getChildAt(0))
        AppHarness.waitUntil { detail.contentId == next.id }
        assertEquals(next.likes.toString(), detail.findViewById<TextView>(R.id.textViewContentLikes).text.toString())
        AppHarness.waitUntil { server.views(next.id) >= 0 && server.requests().contains("views/" + next.id) }
        assertTrue(first.id != next.id)
    }

    @Test
    fun loadMoreAppendsAndStopsAtTheServersCount() {
        val detail = openFirstContent()
        val related = detail.findViewById<RecyclerView>(R.id.recyclerViewRelatedContents)
        AppHarness.waitUntil { related.childCount > 0 }
        val firstPage = detail.items.size
        val scroller = detail.findViewById<androidx.core.widget.NestedScrollView>(R.id.layoutScroller)
        scroller.fullScroll(View.FOCUS_DOWN)
        AppHarness.waitUntil { detail.items.size > firstPage + 1 }
        val count = server.requests().count { it == "contents" }
        scroller.scrollTo(0, 0)
        scroller.fullScroll(View.FOCUS_DOWN)
        AppHarness.waitUntil(3000) { true }
        assertEquals(count, server.requests().count { it == "contents" })
    }

    private fun openFirstContent(): ContentDetailActivity {
        val main = AppHarness.startApp()
        val list = main.findViewById<RecyclerView>(R.id.recyclerViewContents)
        AppHarness.waitUntil { list.childCount > 0 }
        tap(list.getChildAt(0))
        return AppHarness.launch(AppHarness.nextStarted(), ContentDetailActivity::class.java).also { detail ->
            AppHarness.waitUntil { detail.findViewById<TextView>(R.id.textViewContentLikes).text.isNotEmpty() }
        }
    }

    /** A click the 600 ms debounce lets through. */
    private fun tap(view: View) {
        AppConstants.lastClickTime = SystemClock.elapsedRealtime() - 600
        assertTrue(view.performClick())
    }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
