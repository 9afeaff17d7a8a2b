/*
 * Robolectric tests for the saved-downloads tab: how it lists and deletes downloads, sends a file
 * to WhatsApp or to a share chooser, moves data from the old database into the new tables, and
 * shows its empty text. Before each test the old-database handle and the click time are reset and
 * a stub server is started; it is stopped after each test. The download helper fetches a content
 * item from that server through the app's Retrofit service, writes a small file under external
 * storage and saves the row with saveDownload, so the tab reads what a real download would leave.
 * openSaved moves the main pager to page 2 and then looks up the tab's list.
 */
package app.contents.list

import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.DialogInterface
import android.net.Uri
import android.widget.TextView
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.ViewIds
import app.prefs.AppConstants
import app.prefs.PreferenceStore
import app.status.db.VideoDatabase
import app.status.db.saveDownload
import com.google.gson.Gson
import com.melvalia.video.status.whatsapp.AppHarness
import com.melvalia.video.status.whatsapp.R
import com.melvalia.video.status.whatsapp.db.DownloadTable
import com.melvalia.video.status.whatsapp.db.LikeTable
import com.melvalia.video.status.whatsapp.main.MainActivity
import com.melvalia.video.status.whatsapp.model.DataBean
import com.melvalia.video.status.whatsapp.retrofit.RetrofitHelper
import com.reactiveandroid.query.Select
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.StubServer
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SavedVideosTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Assigned in start before every test; stop depends on that.
     */
    private lateinit var server: StubServer

    @Before
    fun start() {
        // a fresh process: no old-database handle and no recent click kept from another test
        VideoDatabase.database = null
        AppConstants.lastClickTime = 0
        server = AppHarness.server()
    }

    @After
    fun stop() = server.stop()

    /** A finished download of content [id]: its file written and its row saved as the app saves it. */
    private fun download(id: Int): File {
        val helper = RetrofitHelper()
        // The app's own Retrofit service and parameters are used, so the saved item matches what
        // the stub server serves for this id.
        val body = helper.apiService.postForm("contents/$id", helper.params).execute().body()!!.string()
        // Only the response's "data" object is turned into the DataBean.
        val bean = Gson().fromJson(JSONObject(body).getJSONObject("data").toString(), DataBean::class.java)
        val file = File(Environment.getExternalStorageDirectory(), "Video/Funny Video Status/Funny_Video_$id.mp4")
        file.parentFile!!.mkdirs()
        // A few bytes are written so the file exists with some content.
        file.writeBytes(byteArrayOf(0, 0, 0, 24, 'f'.code.toByte(), 't'.code.toByte(), 'y'.code.toByte(), 'p'.code.toByte()))
        // The row keeps the file's absolute path, which the delete test checks against the file on
        // disk.
        saveDownload(bean, file.absolutePath)
        return file
    }

    private fun openSaved(main: MainActivity): RecyclerView {
        // Page 2 of the main pager is the saved tab.
        main.findViewById<ViewPager>(ViewIds.viewPagerMain).currentItem = 2
        AppHarness.waitUntil(1000) { true }
        return main.findViewById(ViewIds.recyclerViewSaved)
    }

    private fun emptyText(main: MainActivity) = main.findViewById<AppCompatTextView>(ViewIds.textViewEmptySaved)

    /** Clicks as a user does, past the adapter's 600 ms guard against double taps. */
    private fun click(view: View) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700))
        view.performClick()
    }

    /**
     * Content ids of every saved row in fetch order, used to check what was deleted or moved.
     */
    private fun savedIds() = Select.from(DownloadTable::class.java).fetch().map { it.contentId }

    @Test
    fun savedTabListsDownloadsNewestFirstAndDeletesThroughTheDialog() {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE)
        // 101 is saved before 109, so 109 is the newer download and is expected in row 0.
        val older = download(101)
        val newer = download(109)
        val main = AppHarness.startApp()
        val list = openSaved(main)
        AppHarness.waitUntil { list.childCount == 2 }
        // the thumbnail keeps the stored item's ratio (160 x 90)
        val thumb = list.getChildAt(0).findViewById<View>(R.id.imageViewSaved)
        assertTrue(thumb.width > 0)
        // For a width of 320 the expected height is 320 × 90 / 160 = 180, with 1 px of tolerance.
        assertEquals(thumb.width * 90 / 160.0, thumb.height.toDouble(), 1.0)
        // the newest download is first: tapping it opens the detail screen with its stored item
        click(list.getChildAt(0))
        assertEquals(109, (AppHarness.nextStarted().getSerializableExtra("item") as DataBean).id)

        // delete the older one: the dialog's positive button cancels, its negative deletes
        click(list.getChildAt(1).findViewById(R.id.imageViewDeleteSaved))
        // the shown dialog takes key events, back among them
        val flags = ShadowDialog.getLatestDialog().window!!.attributes.flags
        // The FLAG_NOT_FOCUSABLE bit must be clear on the dialog's window.
        assertEquals(0, flags and WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppHarness.waitUntil(1000) { true }
        // The positive button only closes the dialog, so both rows are still listed.
        assertEquals(2, list.adapter!!.itemCount)
        click(list.getChildAt(1).findViewById(R.id.imageViewDeleteSaved))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        AppHarness.waitUntil { list.childCount == 1 }
        // The negative button removes the file as well as the row: 101's file and id are gone, and
        // 109 stays.
        assertFalse(older.exists())
        assertTrue(newer.exists())
        assertEquals(listOf("109"), savedIds())
        assertEquals(1, list.adapter!!.itemCount)
        assertEquals(View.GONE, emptyText(main).visibility)
    }

    @Test
    fun whatsappAndShareSendTheStoredFile() {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE)
        val file = download(109)
        // a stored item without its thumbnail data still gets a row that acts on its file
        Select.from(DownloadTable::class.java).fetch().single().apply { contentJson = "" }.save()
        val main = AppHarness.startApp()
        val list = openSaved(main)
        AppHarness.waitUntil { list.childCount == 1 }
        // without WhatsApp: the install message
        click(list.getChildAt(0).findViewById(R.id.imageViewWhatsappSaved))
        AppHarness.waitUntil(1000) { true }
        // With no WhatsApp package installed, the snackbar shows the install message instead of
        // starting anything.
        assertEquals(app.getString(R.string.need_wa_install),
            main.findViewById<TextView>(com.google.android.material.R.id.snackbar_text).text.toString())
        // with only WhatsApp Business installed, it is the fallback
        val pkg = "com.whatsapp.w4b"
        AppHarness.installApp(pkg)
        // Both buttons open a chooser that wraps a send intent carrying the file's Uri; the
        // WhatsApp one is bound to the installed Business package, while share leaves the package
        // null so that any app can take it.
        for ((button, target) in listOf(R.id.imageViewWhatsappSaved to pkg, R.id.imageViewShareSaved to null)) {
            click(list.getChildAt(0).findViewById(button))
            val chooser = AppHarness.nextStarted()
            assertEquals(Intent.ACTION_CHOOSER, chooser.action)
            val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertEquals(target, send.`package`)
            assertEquals(Uri.fromFile(file), send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
        }
    }

    @Test
    fun oldDatabaseMovesFavouritesToLikesAndDownloadsToRows() {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE)
        // The old database is filled before the app starts, so the migration runs on the first
        // launch.
        val old = VideoDatabase(app).writableDatabase
        old.execSQL("INSERT INTO fav_video(video_id, thumb_image, video_path) VALUES (103, 't.jpg', '')")
        // the new file name comes from the old one's end, also under a folder with dots in its name
        for ((id, folder) in listOf(102 to "/old", 105 to "/data/com.example.old/files")) {
            // Two downloads: one under a plain folder and one under a folder whose name has dots.
            old.execSQL("INSERT INTO downloaded_video(video_id, thumb_image, video_path) VALUES ($id, 't.jpg', '$folder/clip$id.mp4')")
        }
        val main = AppHarness.startApp()
        val prefs = PreferenceStore(app)
        // The test waits for both the migrated flag and a like row, since it then reads the like
        // table.
        AppHarness.waitUntil { prefs.getBoolean("DB_MIGRATED") && Select.from(LikeTable::class.java).fetch().isNotEmpty() }
        assertEquals(listOf("103"), Select.from(LikeTable::class.java).fetch().map { it.contentId })
        assertEquals(setOf("102", "105"), savedIds().toSet())
        val saved = Select.from(DownloadTable::class.java).fetch().map { File(it.filePath).name }
        // For example, /old/clip102.mp4 becomes Funny_Video_p102.mp4, and the dotted folder gives
        // the same pattern for 105.
        assertEquals(setOf("Funny_Video_p102.mp4", "Funny_Video_p105.mp4"), saved.toSet())
        // Each migrated download fetches its content item from the server to fill the new row.
        assertTrue(server.requests().containsAll(listOf("contents/102", "contents/105")))
        for (table in listOf("fav_video", "downloaded_video")) {
            // After the migration both old tables are empty.
            old.rawQuery("SELECT * FROM $table", null).use { assertEquals(0, it.count) }
        }
        val list = openSaved(main)
        AppHarness.waitUntil { list.adapter?.itemCount == 2 }
    }

    @Test
    fun nothingSavedTextWhenNoneIsSavedOrWithoutPermission() {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE)
        var main = AppHarness.startApp()
        openSaved(main)
        // With the permission granted and nothing saved, the tab shows its empty text.
        assertEquals(View.VISIBLE, emptyText(main).visibility)
        assertEquals(app.getString(R.string.nothing_saved_txt), emptyText(main).text.toString())

        // without the permission a saved download is not listed, also when the tab is opened
        shadowOf(app).denyPermissions(WRITE_EXTERNAL_STORAGE)
        download(101)
        main = AppHarness.startApp()
        val list = openSaved(main)
        // Without the permission the list never gets an adapter.
        assertNull(list.adapter)
        assertEquals(View.VISIBLE, emptyText(main).visibility)
        assertEquals(app.getString(R.string.nothing_saved_txt), emptyText(main).text.toString())
    }

    @Test
    fun refreshBroadcastReloadsTheList() {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE)
        val main = AppHarness.startApp()
        val list = openSaved(main)
        assertEquals(View.VISIBLE, emptyText(main).visibility)
        // The download is saved after the tab has loaded, so only the broadcast can bring it into
        // the list.
        download(104)
        app.sendBroadcast(Intent(AppConstants.REFRESH_ACTION))
        AppHarness.waitUntil { list.childCount == 1 }
        assertEquals(View.GONE, emptyText(main).visibility)
    }
}
