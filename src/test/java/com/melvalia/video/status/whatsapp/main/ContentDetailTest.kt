/*
 * Exercises the content detail screen opened from the feed. It checks the view count and player
 * source on open, the report bottom sheet, swapping the item from the related list, paging that
 * list and retrying after a lost connection. Each test gets its own stub server, which counts
 * views, reports and contents requests, so effects are checked on the server side as well as on
 * screen. Waits go through AppHarness.waitUntil because loads finish on network threads.
 */
package com.melvalia.video.status.whatsapp.main

import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import app.prefs.AppConstants
import cn.jzvd.JzvdStd
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.melvalia.video.status.whatsapp.AppHarness
import com.melvalia.video.status.whatsapp.R
import com.melvalia.video.status.whatsapp.enums.AdapterItemTypes
import com.melvalia.video.status.whatsapp.model.DataBean
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import server.StubServer

@RunWith(RobolectricTestRunner::class)
class ContentDetailTest {
    /**
     * A var because noConnectionSnackbarRetriesTheLoad replaces it with a new server on the same
     * port; stop then shuts down the replacement.
     */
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
    fun openContentCountsViewAndShowsRelated() {
        val detail = openFirstContent()
        val item = detail.dataBean!!
        assertEquals(item.likes.toString(), detail.findViewById<TextView>(R.id.textViewContentLikes).text.toString())
        // The snapshot is taken once the screen shows its data; the wait expects exactly one more
        // view to be recorded for the item.
        val views = server.views(item.id)
        AppHarness.waitUntil { server.views(item.id) == views + 1 }
        val player = detail.findViewById<JzvdStd>(R.id.viewPlayerView)
        // The player's source is the item's folder_path followed by its name.
        assertEquals(item.video!!.folder_path + item.video!!.name, player.jzDataSource.currentUrl)
        val related = detail.findViewById<RecyclerView>(R.id.recyclerViewRelatedContents)
        AppHarness.waitUntil { related.childCount > 0 }
    }

    @Test
    fun reportDialogChecksReasonAndMessageThenPosts() {
        val detail = openFirstContent()
        // Moves the last click 600 ms back so the debounced menu action runs.
        AppConstants.lastClickTime = SystemClock.elapsedRealtime() - 600
        detail.onOptionsItemSelected(RoboMenuItem(R.id.action_report))
        val dialog = ShadowDialog.getLatestDialog() as BottomSheetDialog
        val group = dialog.findViewById<RadioGroup>(R.id.radioGroupReport)!!
        val message = dialog.findViewById<AppCompatEditText>(R.id.edtMessageReport)!!
        val send = dialog.findViewById<View>(R.id.btnSendReport)!!
        // The sheet offers five report reasons.
        assertEquals(5, group.childCount)

        send.performClick()
        // Sending with no reason chosen shows the select_report_type text inside the sheet's own
        // window.
        AppHarness.waitUntil { texts(dialog.window!!.decorView).contains(detail.getString(R.string.select_report_type)) }

        (group.getChildAt(1) as RadioButton).isChecked = true
        send.performClick()
        // With a reason chosen but no message, the message field gets an error and nothing is
        // sent.
        assertEquals(detail.getString(R.string.enter_report_message), message.error.toString())

        message.setText("Not a funny video")
        send.performClick()
        // A complete report shows the progress dialog at once, and the sheet closes when the post
        // is answered.
        assertTrue(detail.progressDialog!!.isShowing)
        AppHarness.waitUntil { !dialog.isShowing }
        val report = server.reports().single()
        // The reason sent is the checked radio button's view id, and the message has the phone
        // model appended after a blank line.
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
        val next = detail.items[0] as DataBean
        val views = server.views(next.id)
        // Counted before the tap, so exactly one related reload is expected after it.
        val loads = server.requests().count { it == "contents" }
        tap(related.getChildAt(0))
        // The same activity switches its contentId to the tapped item, and the server records one
        // view for that item.
        AppHarness.waitUntil { detail.contentId == next.id && server.views(next.id) == views + 1 }
        assertEquals(next.likes.toString(), detail.findViewById<TextView>(R.id.textViewContentLikes).text.toString())
        val player = detail.findViewById<JzvdStd>(R.id.viewPlayerView)
        assertEquals(next.video!!.folder_path + next.video!!.name, player.jzDataSource.currentUrl)
        assertEquals(loads + 1, server.requests().count { it == "contents" })
    }

    @Test
    fun loadMoreAppendsAndStopsAtTheServersCount() {
        val detail = openFirstContent()
        val related = detail.findViewById<RecyclerView>(R.id.recyclerViewRelatedContents)
        AppHarness.waitUntil { related.childCount > 0 }
        val firstPage = detail.items.size
        // Registered after the first page, so it checks only what paging announces.
        val announced = AppHarness.Announced(related.adapter!!)
        val scroller = detail.findViewById<NestedScrollView>(R.id.layoutScroller)
        scroller.fullScroll(View.FOCUS_DOWN)
        // More than one new entry is required, because a progress row alone would add only one.
        AppHarness.waitUntil { detail.items.size > firstPage + 1 }
        // Paging has reached at least counter, the total the server reports.
        assertTrue(detail.items.size >= detail.counter)
        // the page and the progress row after it are announced where they are
        assertEquals(listOf<String>(), announced.faults)
        assertEquals(detail.items.size, announced.count)
        // an appended entry gets its row view
        val appended = detail.items.indexOfLast { it is DataBean && it.viewType != AdapterItemTypes.TYPE_PROGRESS }
        assertTrue(appended >= firstPage)
        AppHarness.waitUntil { related.findViewHolderForAdapterPosition(appended) != null }
        val loads = server.requests().count { it == "contents" }
        scroller.scrollTo(0, 0)
        scroller.fullScroll(View.FOCUS_DOWN)
        // A second scroll to the bottom must send no further contents request within two seconds,
        // since the server's count has been reached.
        val end = System.currentTimeMillis() + 2000
        AppHarness.waitUntil { System.currentTimeMillis() > end }
        assertEquals(loads, server.requests().count { it == "contents" })
    }

    @Test
    fun noConnectionSnackbarRetriesTheLoad() {
        val main = AppHarness.startApp()
        // The port is kept so that a new server can take the address the app's base_url points to.
        val port = server.port()
        server.stop()
        val detail = openContent(main)
        AppHarness.waitUntil { detail.snackbar?.isShown == true }
        server = StubServer.start(port)
        // The snackbar action retries, and the related list then fills from the restarted server.
        detail.snackbar!!.view.findViewById<View>(R.id.snackbar_action).performClick()
        val related = detail.findViewById<RecyclerView>(R.id.recyclerViewRelatedContents)
        AppHarness.waitUntil { related.childCount > 0 }
    }

    private fun openFirstContent(): ContentDetailActivity = openContent(AppHarness.startApp()).also { detail ->
        AppHarness.waitUntil { detail.findViewById<TextView>(R.id.textViewContentLikes).text.isNotEmpty() }
    }

    /** Taps the feed's first content row and opens the screen it starts. */
    private fun openContent(main: MainActivity): ContentDetailActivity {
        val list = main.findViewById<RecyclerView>(R.id.recyclerViewContents)
        AppHarness.waitUntil { list.childCount > 1 }
        // The first laid-out child whose item has the content row layout as its view type.
        val row = (0 until list.childCount).first { list.adapter!!.getItemViewType(it) == R.layout.list_item_content }
        tap(list.getChildAt(row))
        return AppHarness.launch(AppHarness.nextStarted(), ContentDetailActivity::class.java)
    }

    /** A click the 600 ms debounce lets through. */
    private fun tap(view: View) {
        AppConstants.lastClickTime = SystemClock.elapsedRealtime() - 600
        // assertTrue fails the test when no click listener handled the click.
        assertTrue(view.performClick())
    }

    /**
     * Unlike the helper in StartApp, this one keeps blank texts.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
