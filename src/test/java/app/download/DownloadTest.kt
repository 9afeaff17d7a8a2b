/*
 * Drives the download, share and WhatsApp actions of the content detail screen end to end under
 * Robolectric, each test against its own stub server. A test starts the app through AppHarness,
 * opens a feed row with open and presses controls with tap. It then checks the result in the
 * notifications, the snackbar texts that messages captures, the chooser intent that shared reads,
 * the file at video and the DownloadTable row. Most tests grant storage permission up front, so
 * taps go ahead without a prompt. Results that depend on network threads are checked through
 * AppHarness.waitUntil, which also runs the main looper.
 */
package app.download

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.prefs.AppConstants
import com.melvalia.video.status.whatsapp.AppHarness
import com.melvalia.video.status.whatsapp.R
import com.melvalia.video.status.whatsapp.db.DownloadTable
import com.melvalia.video.status.whatsapp.main.ContentDetailActivity
import com.melvalia.video.status.whatsapp.main.MainActivity
import com.melvalia.video.status.whatsapp.model.DataBean
import com.reactiveandroid.query.Select
import org.junit.After
import org.junit.Assert.assertArrayEquals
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
import java.net.URL
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class DownloadTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var server: StubServer
    /**
     * A getter, so the path is resolved against the external storage directory each time it is
     * read rather than once when the test instance is built.
     */
    private val video get() = File(Environment.getExternalStorageDirectory(), "Video/Funny Video Status/Funny_Video_sunset_drive.mp4")

    @Before
    fun start() {
        // Started before every test on the port of the app's base_url string and stopped after it,
        // so each test talks to its own server.
        server = AppHarness.server()
    }

    @After
    fun stop() = server.stop()

    @Test
    fun downloadFromTheDetailScreen() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val detail = open(AppHarness.startApp(), 0)
        // Registered before the tap so the completion snackbar is caught; the listener sees only
        // views added from here on.
        val shown = messages(detail)
        tap(detail.findViewById(R.id.layoutDownloadContent))
        // The switch to the downloading layout happens inside the click itself, before any looper
        // idling.
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.layoutDownloadingContent).visibility)
        // Right after the tap there is exactly one active notification, and it carries the
        // in-progress text.
        assertEquals(listOf(app.getString(R.string.download_in_progress)), notifications())

        AppHarness.waitUntil { text(detail, R.id.textViewContentDownloads) == app.getString(R.string.downloaded) }
        // Compares the saved file byte for byte with a direct fetch of the same server path.
        assertArrayEquals(URL(server.baseUrl() + "files/sunset_drive.mp4").readBytes(), video.readBytes())
        // The list still has a single entry, so the completed notification replaced the
        // in-progress one rather than joining it.
        assertEquals(listOf(app.getString(R.string.download_completed)), notifications())
        // single() fails unless exactly one notification is active; its content intent must open
        // the detail screen.
        val opens = shadowOf(notificationManager().activeNotifications.single().notification.contentIntent).savedIntent
        assertEquals(ContentDetailActivity::class.java.name, opens.component!!.className)
        assertEquals(video.absolutePath, downloadRow()!!.filePath)
        val sent = shadowOf(app).broadcastIntents.map { it.action }
        // containsAll passes whatever the order of the broadcasts and whatever other broadcasts
        // were sent.
        assertTrue(sent.containsAll(listOf(AppConstants.downloadAction, AppConstants.REFRESH_ACTION)))
        AppHarness.waitUntil { shown.contains(app.getString(R.string.download_completed)) }
    }

    @Test
    fun twoDownloadsAtOnceAndTheSameItemWaits() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val main = AppHarness.startApp()
        // Three detail screens on feed items 0, 1 and 2, all open at once.
        val (first, second, third) = (0..2).map { open(main, it) }
        val shown = messages(third)
        tap(first.findViewById(R.id.layoutDownloadContent))
        tap(second.findViewById(R.id.layoutDownloadContent))
        tap(third.findViewById(R.id.layoutDownloadContent))
        // The third tap starts no download: only two notifications exist, one per running
        // download.
        assertEquals(2, notifications().size)
        AppHarness.waitUntil { shown.contains(app.getString(R.string.download_limit_exceed)) }
        AppHarness.waitUntil { notifications().count { it == app.getString(R.string.download_completed) } == 2 }
        // activeDownloads must drain before the notification intents are read, so both completions
        // are in place.
        AppHarness.waitUntil { Downloader.activeDownloads.isEmpty() }
        // each completion opens its own item
        val opens = notificationManager().activeNotifications.map {
            (shadowOf(it.notification.contentIntent).savedIntent.getSerializableExtra("item") as DataBean).id
        }
        // Compared as sets because the two downloads may finish in either order.
        assertEquals(setOf(first.dataBean!!.id, second.dataBean!!.id), opens.toSet())

        // the same item again while it downloads
        AppHarness.waitUntil { third.findViewById<View>(R.id.snackbar_text) == null }
        // Starts the third download, now within the limit, and at once asks to send the same item
        // while it is still running.
        tap(third.findViewById(R.id.layoutDownloadContent))
        tap(third.findViewById(R.id.layoutWhatsappContent))
        AppHarness.waitUntil { shown.contains(app.getString(R.string.wait_for_download_complete)) }
        // Only the third item's single download completes, which makes three completed
        // notifications in all.
        AppHarness.waitUntil { notifications().count { it == app.getString(R.string.download_completed) } == 3 }
    }

    @Test
    fun anAlreadyDownloadedItemIsNotFetchedAgain() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val detail = open(AppHarness.startApp(), 0)
        val shown = messages(detail)
        tap(detail.findViewById(R.id.layoutDownloadContent))
        AppHarness.waitUntil { text(detail, R.id.textViewContentDownloads) == app.getString(R.string.downloaded) }
        // The completion snackbar has to be gone so that the already-downloaded snackbar is added
        // as a new view and recorded.
        AppHarness.waitUntil { detail.findViewById<View>(R.id.snackbar_text) == null }
        tap(detail.findViewById(R.id.layoutDownloadContent))
        AppHarness.waitUntil { shown.contains(app.getString(R.string.already_downloaded)) }

        // A new screen built from the same intent shows the downloaded label from what the first
        // download stored.
        val reopened = AppHarness.launch(detail.intent, ContentDetailActivity::class.java)
        AppHarness.waitUntil { text(reopened, R.id.textViewContentDownloads) == app.getString(R.string.downloaded) }
        tap(reopened.findViewById(R.id.layoutShareContent))
        // A share with no package set leaves the choice of app to the chooser; shared() has
        // already checked that it carries the saved file.
        assertEquals(null, shared().`package`)
        // Two download taps, a relaunch and a share led to a single fetch of the file.
        assertEquals(1, server.requests().count { it == "files/sunset_drive.mp4" })
    }

    @Test
    fun whatsAppPresentBusinessOnlyOrMissing() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val detail = open(AppHarness.startApp(), 0)
        val shown = messages(detail)
        // downloads first, then finds no WhatsApp
        tap(detail.findViewById(R.id.layoutWhatsappContent))
        AppHarness.waitUntil { shown.contains(app.getString(R.string.need_wa_install)) }
        assertTrue(video.exists())

        // With only the business package installed, the send targets it.
        AppHarness.installApp("com.whatsapp.w4b")
        tap(detail.findViewById(R.id.layoutWhatsappContent))
        assertEquals("com.whatsapp.w4b", shared().`package`)
        // Once both packages exist, the regular one is chosen.
        AppHarness.installApp("com.whatsapp")
        tap(detail.findViewById(R.id.layoutWhatsappContent))
        assertEquals("com.whatsapp", shared().`package`)
        assertEquals(1, server.requests().count { it == "files/sunset_drive.mp4" })
    }

    @Test
    fun storagePermissionContinuesTheChosenAction() {
        val detail = open(AppHarness.startApp(), 0)
        // Without storage permission the tap asks for it under requestShareAll and starts nothing,
        // so no notification appears.
        tap(detail.findViewById(R.id.layoutShareContent))
        assertEquals(detail.requestShareAll, shadowOf(detail).lastRequestedPermission.requestCode)
        assertTrue(notifications().isEmpty())
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Delivers the grant by hand (0 is PackageManager.PERMISSION_GRANTED), and the screen then
        // carries on with the share that was asked for.
        detail.onRequestPermissionsResult(detail.requestShareAll, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), intArrayOf(0))
        assertEquals(null, shared().`package`)

        // after an earlier denial, a dialog explains before the prompt
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Denied again and flagged for a rationale, the WhatsApp tap first shows a dialog; its
        // positive button leads to a request under requestWhatsapp.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true)
        tap(detail.findViewById(R.id.layoutWhatsappContent))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppHarness.waitUntil { shadowOf(detail).lastRequestedPermission.requestCode == detail.requestWhatsapp }
    }

    @Test
    fun aFailedDownloadLeavesNoFile() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val detail = open(AppHarness.startApp(), 0)
        // The next request for the file is answered with HTTP 500.
        server.failNext("files/sunset_drive.mp4", 500)
        tap(detail.findViewById(R.id.layoutDownloadContent))
        AppHarness.waitUntil { notifications() == listOf(app.getString(R.string.download_failed)) }
        AppHarness.waitUntil { detail.findViewById<View>(R.id.layoutDownloadContent).visibility == View.VISIBLE }
        assertFalse(video.exists())
        // Neither a file nor a database row is left behind.
        assertNull(downloadRow())
        assertEquals(app.getString(R.string.download), text(detail, R.id.textViewContentDownloads))
    }

    @Test
    fun cancellingARunningDownload() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val detail = open(AppHarness.startApp(), 0)
        // a slow network: the request stays queued until the user has cancelled
        val pool = Downloader.httpClient.threadPool
        val gate = CountDownLatch(1)
        // The replacement has one thread, and its first task blocks on gate, so the download
        // request queues behind it and cannot reach the server yet.
        Downloader.httpClient.threadPool = Executors.newSingleThreadExecutor().also { it.submit { gate.await() } }
        try {
            tap(detail.findViewById(R.id.layoutDownloadContent))
            assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.layoutDownloadingContent).visibility)
            tap(detail.findViewById(R.id.imageViewCancelDownload))
            assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.layoutDownloadContent).visibility)
            assertEquals("0%", text(detail, R.id.textViewContentDownloadingProgress))
            AppHarness.waitUntil { notifications().isEmpty() }
            // Releases the queued request after the cancel; the 1.5 s of real time that follows
            // gives it the chance to run before the checks.
            gate.countDown()
            val settled = System.currentTimeMillis() + 1500
            AppHarness.waitUntil { System.currentTimeMillis() > settled }
        } finally {
            // Counted down again in case an assertion failed before the release, so the blocked
            // thread is not left parked.
            gate.countDown()
            Downloader.httpClient.threadPool = pool
        }
        assertTrue(notifications().isEmpty())
        assertFalse(video.exists())
        assertNull(downloadRow())
        assertEquals(app.getString(R.string.download), text(detail, R.id.textViewContentDownloads))
        // The request queued before the cancel never reached the server.
        assertEquals(0, server.requests().count { it == "files/sunset_drive.mp4" })
    }

    /** Taps the feed's [n]th content row and opens the detail screen it starts. */
    private fun open(main: MainActivity, n: Int): ContentDetailActivity {
        val list = main.findViewById<RecyclerView>(R.id.recyclerViewContents)
        // Recomputed on each call because the adapter fills in asynchronously; it keeps only the
        // positions whose view type is the content row layout, so with another row type at
        // position 0, n = 0 maps to position 1.
        val contents = { (0 until (list.adapter?.itemCount ?: 0)).filter { list.adapter!!.getItemViewType(it) == R.layout.list_item_content } }
        AppHarness.waitUntil { contents().size > n }
        val position = contents()[n]
        // Scrolling lays the row out so that it gets a view holder to tap.
        list.scrollToPosition(position)
        AppHarness.waitUntil { list.findViewHolderForAdapterPosition(position) != null }
        tap(list.findViewHolderForAdapterPosition(position)!!.itemView)
        // launch checks that the started intent names the detail activity, then builds that
        // activity with it.
        val detail = AppHarness.launch(AppHarness.nextStarted(), ContentDetailActivity::class.java)
        // Waits for the share control's click listener, since tap fails when performClick reaches
        // none.
        AppHarness.waitUntil { detail.findViewById<View>(R.id.layoutShareContent).hasOnClickListeners() }
        return detail
    }

    /** A click the 600 ms debounce lets through. */
    private fun tap(view: View) {
        // The last click is set 600 ms in the past so this click counts as far enough from the
        // previous one; assertTrue fails when no click listener ran.
        AppConstants.lastClickTime = SystemClock.elapsedRealtime() - 600
        assertTrue(view.performClick())
    }

    /** The snackbar messages the screen shows from now on. */
    private fun messages(detail: ContentDetailActivity): List<String> {
        val shown = ArrayList<String>()
        // Snackbars are added as children of this coordinator layout; each added child that holds
        // a snackbar_text has its text appended, and removals are ignored so the list keeps every
        // message shown.
        detail.findViewById<ViewGroup>(R.id.coordinatorLayoutContent).setOnHierarchyChangeListener(object : ViewGroup.OnHierarchyChangeListener {
            override fun onChildViewAdded(parent: View?, child: View?) {
                child?.findViewById<TextView>(R.id.snackbar_text)?.let { shown.add(it.text.toString()) }
            }

            override fun onChildViewRemoved(parent: View?, child: View?) {}
        })
        return shown
    }

    /** The item shared through the chooser the app started; it carries the downloaded file. */
    private fun shared(): Intent {
        val chooser = AppHarness.nextStarted()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the real share intent in EXTRA_INTENT, and that inner intent must
        // carry the saved video as a file Uri in EXTRA_STREAM.
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Uri.fromFile(video), share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
        return share
    }

    private fun notificationManager() = app.getSystemService(NotificationManager::class.java)

    private fun notifications(): List<String> =
        notificationManager().activeNotifications.map { it.notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString() }

    private fun text(detail: ContentDetailActivity, id: Int) = detail.findViewById<TextView>(id).text.toString()

    private fun downloadRow() =
        Select.from(DownloadTable::class.java).where("contentId='101'").fetchSingle() as DownloadTable?
}
