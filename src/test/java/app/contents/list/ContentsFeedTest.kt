package app.contents.list

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.list.BaseListAdapter
import app.prefs.AppConstants
import app.prefs.PreferenceStore
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import com.melvalia.video.status.whatsapp.AppHarness
import com.melvalia.video.status.whatsapp.R
import com.melvalia.video.status.whatsapp.main.ContentDetailActivity
import com.melvalia.video.status.whatsapp.main.MainActivity
import com.melvalia.video.status.whatsapp.main.SplashActivity
import com.melvalia.video.status.whatsapp.model.DataBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ContentsFeedTest {
    @Before
    fun clearClickTime() {
        // the debounce time is a static, while the looper clock starts again in every test
        AppConstants.lastClickTime = 0
    }

    private fun tab(main: MainActivity, index: Int) =
        MainActivity.getBottomPageAdapter(main).fragments[index].requireView()

    private fun list(main: MainActivity, index: Int = 0) = tab(main, index).findViewById<RecyclerView>(R.id.recyclerViewContents)

    private fun title(row: View) = row.findViewById<TextView>(R.id.textViewContentTitle)?.text?.toString()

    /** The shown row with this title, scrolling down until it comes into view. */
    private fun row(list: RecyclerView, title: String): View {
        var found: View? = null
        AppHarness.waitUntil {
            found = (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { title(it) == title }
            if (found == null) {
                // a little back first, so that even at the end there is a downward scroll
                list.scrollBy(0, -50)
                list.scrollBy(0, 350)
            }
            found != null
        }
        return found!!
    }

    /** The row the user sees at this position of the list. */
    private fun rowAt(list: RecyclerView, position: Int): View {
        list.scrollToPosition(position)
        AppHarness.waitUntil { list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun contentsRequests(server: server.StubServer) = server.requests().count { it == "contents" }

    /** Lets ms pass on the looper's clock and in real time, so answers arrive meanwhile. */
    private fun idle(ms: Long) {
        val end = System.currentTimeMillis() + ms
        AppHarness.waitUntil(ms + 5000) { System.currentTimeMillis() >= end }
    }

    private fun emptyText(main: MainActivity) = tab(main, 0).findViewById<TextView>(R.id.textViewEmptyContents)

    @Test
    fun newestFeedPagesLikesAndOpensTheDetail() {
        val server = AppHarness.server()
        try {
            val main = AppHarness.startApp()
            val list = list(main)
            // page 1, newest first, under the promo row
            AppHarness.waitUntil { (list.adapter?.itemCount ?: 0) > 20 }
            assertEquals("Sunset Drive", title(rowAt(list, 1)))
            assertEquals("Rainy Window", title(rowAt(list, 2)))
            // scrolling to the end loads page 2 of the same order; its rows and the footer that
            // the server's count brings are announced where they are
            val announced = AppHarness.Announced(list.adapter!!)
            row(list, "New Year Wishes")
            assertEquals("2", server.lastFields("contents")!!["page"])
            assertEquals("created_at", server.lastFields("contents")!!["order_by"])
            assertEquals(listOf<String>(), announced.faults)
            assertEquals(list.adapter!!.itemCount, announced.count)

            list.scrollToPosition(0)
            val sunset = row(list, "Sunset Drive")
            sunset.findViewById<View>(R.id.layoutLikeContent).performClick()
            AppHarness.waitUntil { server.likes(101) == 203 }
            val liked = row(list, "Sunset Drive")
            assertEquals("203", liked.findViewById<TextView>(R.id.textViewContentLikes).text.toString())
            assertTrue(liked.findViewById<View>(R.id.imageViewLikes).isSelected)

            idle(700)
            liked.performClick()
            val detail = AppHarness.nextStarted()
            assertEquals(ContentDetailActivity::class.java.name, detail.component!!.className)
            assertEquals(101, (detail.getSerializableExtra("item") as DataBean).id)
            assertEquals(1, detail.getIntExtra("index", -1))
            // coming back to the tab (it resumes again) keeps the rows as they were
            val rows = list.adapter!!.itemCount
            val requests = contentsRequests(server)
            val navigation = main.findViewById<BottomNavigationView>(R.id.bottomNavigationView)
            navigation.selectedItemId = R.id.navigation_images
            idle(500)
            navigation.selectedItemId = R.id.navigation_all
            idle(3000)
            assertEquals(rows, list.adapter!!.itemCount)
            assertEquals(requests, contentsRequests(server))
        } finally {
            server.stop()
        }
    }

    @Test
    fun pagingRetriesAFailedPageAndStopsAtTheServersCount() {
        val server = AppHarness.server()
        try {
            val main = AppHarness.startApp()
            val list = list(main)
            AppHarness.waitUntil { (list.adapter?.itemCount ?: 0) > 20 }
            server.failNext("contents", 500)
            list.scrollBy(0, 100000)
            AppHarness.waitUntil { contentsRequests(server) == 3 }
            // the failed page 2 is asked for again when the end is reached, once even when the
            // end is reported twice before the load starts
            idle(2500)
            assertEquals(View.GONE, emptyText(main).visibility)
            val more = (list.adapter as BaseListAdapter<*>).loadMoreListener!!
            more.onLoadMore()
            more.onLoadMore()
            row(list, "New Year Wishes")
            assertEquals(4, contentsRequests(server))
            assertEquals("2", server.lastFields("contents")!!["page"])
            // 40 contents and their ad rows reach the server's count of 45: no page 3
            list.scrollBy(0, -300)
            list.scrollBy(0, 100000)
            idle(2000)
            assertEquals(4, contentsRequests(server))
        } finally {
            server.stop()
        }
    }

    @Test
    fun rateRowAndPromoComeFirstInTheNewestTabOnly() {
        val server = AppHarness.server()
        try {
            // a fresh install: no rate row on the first open, then on the second
            val first = list(AppHarness.startApp())
            AppHarness.waitUntil { (first.adapter?.itemCount ?: 0) > 20 }
            assertEquals("Sunset Drive", title(rowAt(first, 1)))
            val main = AppHarness.startApp()
            val list = list(main)
            AppHarness.waitUntil { (list.adapter?.itemCount ?: 0) > 20 }
            assertEquals("Photo Frames", title(rowAt(list, 0)))
            assertEquals("Sunset Drive", title(rowAt(list, 2)))
            rowAt(list, 1).findViewById<View>(R.id.buttonRateDismiss).performClick()
            assertTrue(PreferenceStore(main).getBoolean("IS_RATE_SELECTED"))
            AppHarness.waitUntil { title(rowAt(list, 1)) == "Sunset Drive" }

            rowAt(list, 0).performClick()
            val link = AppHarness.nextStarted()
            assertEquals(Intent.ACTION_VIEW, link.action)
            assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.example.photoframes"), link.data)

            // the popular tab: most liked of the last 7 days, no promo, no rate row
            main.findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = R.id.navigation_images
            val popular = list(main, 1)
            AppHarness.waitUntil { (popular.adapter?.itemCount ?: 0) > 0 }
            assertEquals("Late Night Drive", title(rowAt(popular, 0)))
            assertEquals("Dosti Zindabad", title(rowAt(popular, 1)))
            // 11 contents of the last 7 days and an ad row
            assertEquals(12, popular.adapter!!.itemCount)
            // a pull-to-refresh loads page 1 again in place of the rows
            val requests = contentsRequests(server)
            val swipe = tab(main, 1).findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutContents)
            val refresh = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            (refresh.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
            AppHarness.waitUntil { contentsRequests(server) > requests && !swipe.isRefreshing }
            assertEquals(12, popular.adapter!!.itemCount)
        } finally {
            server.stop()
        }
    }

    @Test
    fun emptyAndFailedLoadsShowTheirTextsAndTheSnackbarRetries() {
        val data = File.createTempFile("contents", ".json")
        val doc = JsonParser.parseString(File("stubs/server/contents.json").readText()).asJsonObject
        doc.add("contents", JsonArray())
        data.writeText(doc.toString())
        System.setProperty("stub.server.data", data.path)
        var server = AppHarness.server()
        try {
            System.clearProperty("stub.server.data")
            var main = AppHarness.startApp()
            AppHarness.waitUntil { emptyText(main).text == main.getString(R.string.no_contents_found_for_you) }
            assertEquals(View.VISIBLE, emptyText(main).visibility)
            server.stop()

            server = AppHarness.server()
            server.failNext("contents", 500)
            server.failNext("contents", 500)
            main = AppHarness.startApp()
            AppHarness.waitUntil { emptyText(main).text == main.getString(R.string.contents_not_available) }

            // no connection: the text, then the snackbar above the bottom navigation
            Robolectric.buildActivity(SplashActivity::class.java).setup()
            val started = AppHarness.nextStarted()
            server.stop()
            main = AppHarness.launch(started, MainActivity::class.java)
            AppHarness.waitUntil { emptyText(main).text == main.getString(R.string.something_went_wrong) }
            AppHarness.waitUntil { main.exitSnackbar?.isShown == true }
            val bar = main.exitSnackbar!!
            assertEquals(R.id.bottomNavigationView, (bar.view.layoutParams as CoordinatorLayout.LayoutParams).anchorId)

            // its action loads the list again once the server answers
            server = AppHarness.server()
            bar.view.findViewById<View>(R.id.snackbar_action).performClick()
            AppHarness.waitUntil { !bar.isShown }
            row(list(main), "Sunset Drive")
            assertEquals(View.GONE, emptyText(main).visibility)
        } finally {
            server.stop()
            data.delete()
        }
    }

    @Test
    fun likeOnTheDetailScreenUpdatesItsRow() {
        val server = AppHarness.server()
        try {
            val main = AppHarness.startApp()
            val list = list(main)
            val navigation = main.findViewById<BottomNavigationView>(R.id.bottomNavigationView)
            navigation.selectedItemId = R.id.navigation_images
            val popular = list(main, 1)
            AppHarness.waitUntil { (popular.adapter?.itemCount ?: 0) > 0 }
            navigation.selectedItemId = R.id.navigation_all
            // Rainy Window is row 2 of the newest tab; row 2 of the popular tab is another content
            row(list, "Rainy Window").performClick()
            val detail = AppHarness.launch(AppHarness.nextStarted(), ContentDetailActivity::class.java)
            val like = detail.findViewById<View>(R.id.layoutLikeContent)
            AppHarness.waitUntil { like.hasOnClickListeners() }
            idle(700)
            like.performClick()
            AppHarness.waitUntil { server.likes(102) == 49 }
            AppHarness.waitUntil { row(list, "Rainy Window").findViewById<TextView>(R.id.textViewContentLikes).text == "49" }
            navigation.selectedItemId = R.id.navigation_images
            AppHarness.waitUntil { row(popular, "Rainy Window").findViewById<TextView>(R.id.textViewContentLikes).text == "49" }
            val other = rowAt(popular, 2)
            assertEquals("Morning Chai", title(other))
            assertEquals("259", other.findViewById<TextView>(R.id.textViewContentLikes).text.toString())
        } finally {
            server.stop()
        }
    }
}
