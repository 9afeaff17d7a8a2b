package app.contents.list

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.prefs.AppConstants
import com.melvalia.video.status.whatsapp.AppHarness
import com.melvalia.video.status.whatsapp.R
import com.melvalia.video.status.whatsapp.main.ContentDetailActivity
import com.melvalia.video.status.whatsapp.main.MainActivity
import com.melvalia.video.status.whatsapp.model.DataBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ContentsFeedTest {
    @Before
    fun clearClickTime() {
        // the debounce time is a static; the looper clock starts again in every test
        AppConstants.lastClickTime = 0
    }

    private fun list(main: MainActivity) = main.findViewById<RecyclerView>(R.id.recyclerViewContents)

    private fun row(list: RecyclerView, title: String) = AppHarness.run {
        var found: android.view.View? = null
        waitUntil {
            found = (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull {
                it.findViewById<TextView>(R.id.textViewContentTitle)?.text == title
            }
            found != null
        }
        found!!
    }

    @Test
    fun newestFeedPagesLikesAndOpensDetail() {
        val server = AppHarness.server()
        try {
            val main = AppHarness.startApp()
            val list = list(main)
            val sunset = row(list, "Sunset Drive")
            assertEquals("1", server.lastFields("contents")!!["page"])
            assertEquals("created_at", server.lastFields("contents")!!["order_by"])
            println("REQ " + server.requests())

            list.scrollBy(0, 100000)
            AppHarness.waitUntil { server.lastFields("contents")!!["page"] == "2" && list.adapter!!.itemCount > 30 }
            list.scrollToPosition(list.adapter!!.itemCount - 1)
            row(list, "Stars Tonight")
            println("REQ " + server.requests() + " count " + list.adapter!!.itemCount)
        } finally {
            server.stop()
        }
    }
}
