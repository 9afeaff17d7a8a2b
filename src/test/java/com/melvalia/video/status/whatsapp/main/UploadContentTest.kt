/*
 * Robolectric tests for the video upload screen opened from the main menu: picking a video through
 * the permission request and the picker, the size limit, the upload to a StubServer, and the
 * failure, cancel and back-press paths. Each test opens the screen with openUpload, makes a file
 * of seeded random bytes with video, hands it in as the picker's result with deliver, and starts
 * the upload with pickAndUpload or a button click. The tests read the server's requests() and
 * uploads(), and failNext makes its next upload answer with a given status. The activity's
 * isUploading and apiCall fields are read to follow a running upload.
 */
package com.melvalia.video.status.whatsapp.main

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.prefs.AppConstants
import com.melvalia.video.status.whatsapp.AppHarness
import com.melvalia.video.status.whatsapp.R
import org.junit.After
import org.junit.Assert.assertArrayEquals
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
import java.io.File
import java.util.Random

@RunWith(RobolectricTestRunner::class)
class UploadContentTest {
    private lateinit var server: StubServer
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Static state outlives each test; zeroing lastBackClickTime keeps a back-press time left
        // by another test from carrying into this one.
        AppConstants.lastBackClickTime = 0
        server = AppHarness.server()
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun uploadsAPickedVideoWithNameAndEmail() {
        val upload = openUpload()
        val file = video("clip.mp4", 1024 * 1024)
        upload.findViewById<View>(R.id.textView_select_video).performClick()
        // Without the permission, the select click asks for it under request code 99 instead of
        // opening the picker.
        val asked = shadowOf(upload).lastRequestedPermission
        assertEquals(99, asked.requestCode)
        // Robolectric does not answer the request by itself, so the test grants the permission and
        // calls onRequestPermissionsResult with the matching code; the picker then opens.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        upload.onRequestPermissionsResult(99, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), intArrayOf(PackageManager.PERMISSION_GRANTED))
        deliver(upload, file)
        // The label takes the picked file's name.
        assertEquals("clip.mp4", text(upload, R.id.textView_select_video))

        upload.findViewById<EditText>(R.id.editTextName).setText("Asha")
        upload.findViewById<EditText>(R.id.editTextEmail).setText("asha@example.com")
        // The click disables the button at once; the success snackbar marks the end of the upload.
        upload.findViewById<View>(R.id.buttonUploadVideo).performClick()
        assertFalse(upload.findViewById<View>(R.id.buttonUploadVideo).isEnabled)
        AppHarness.waitUntil { snackbar(upload) == upload.getString(R.string.upload_success) }

        // Exactly one upload arrived, carrying the file's bytes, its name, and the name and email
        // as form fields.
        val sent = server.uploads().single()
        assertArrayEquals(file.readBytes(), sent.bytes())
        assertEquals("clip.mp4", sent.fileName())
        assertEquals(mapOf("name" to "Asha", "email" to "asha@example.com"), sent.fields())
        // After success the count reads 100%, the form is cleared, the label goes back to
        // select_video, the bar hides and the button is on again.
        assertEquals("100%", text(upload, R.id.textView_progress_count))
        assertEquals("", text(upload, R.id.editTextName))
        assertEquals("", text(upload, R.id.editTextEmail))
        assertEquals(upload.getString(R.string.select_video), text(upload, R.id.textView_select_video))
        assertEquals(View.GONE, upload.findViewById<View>(R.id.progressBar_video_upload).visibility)
        assertTrue(upload.findViewById<View>(R.id.buttonUploadVideo).isEnabled)
    }

    @Test
    fun videosOverTenMegabytesAreRefused() {
        val upload = openUpload()
        // Granted before the click, so the picker opens with no request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        upload.findViewById<View>(R.id.textView_select_video).performClick()
        // 11 * 1024 * 1024 = 11,534,336 bytes is over the limit: the upload_limit snackbar shows
        // and no video is kept, so the upload click below starts nothing.
        deliver(upload, video("big.mp4", 11 * 1024 * 1024))
        AppHarness.waitUntil { snackbar(upload) == upload.getString(R.string.upload_limit) }
        assertEquals(upload.getString(R.string.select_video), text(upload, R.id.textView_select_video))
        upload.findViewById<View>(R.id.buttonUploadVideo).performClick()
        assertFalse(upload.isUploading)
        assertTrue(upload.findViewById<View>(R.id.buttonUploadVideo).isEnabled)

        upload.findViewById<View>(R.id.textView_select_video).performClick()
        // Exactly 10 * 1024 * 1024 = 10,485,760 bytes is accepted, so a file of that size passes
        // the limit.
        deliver(upload, video("ten.mp4", 10 * 1024 * 1024))
        assertEquals("ten.mp4", text(upload, R.id.textView_select_video))
    }

    @Test
    fun deniedPermissionOffersTheAppSettings() {
        val upload = openUpload()
        upload.findViewById<View>(R.id.textView_select_video).performClick()
        // On denial a dialog explains the need, and its positive button opens this app's details
        // page in system settings.
        upload.onRequestPermissionsResult(99, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), intArrayOf(PackageManager.PERMISSION_DENIED))
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(upload.getString(R.string.need_permission_content), dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val settings = AppHarness.nextStarted()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals(Uri.fromParts("package", app.packageName, null), settings.data)
    }

    @Test
    fun failedAndNon200UploadsEndInState4() {
        val upload = openUpload()
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val button = upload.findViewById<View>(R.id.buttonUploadVideo)
        // The next upload answers 500; once isUploading drops, the button is on and the bar gone.
        server.failNext("upload", 500)
        pickAndUpload(upload, video("a.mp4", 64 * 1024))
        AppHarness.waitUntil { !upload.isUploading }
        assertTrue(button.isEnabled)
        assertEquals(View.GONE, upload.findViewById<View>(R.id.progressBar_video_upload).visibility)

        // a 201 ends as a failure does: the button is on again for another try
        server.failNext("upload", 201)
        pickAndUpload(upload, video("b.mp4", 64 * 1024))
        AppHarness.waitUntil { !upload.isUploading }
        assertTrue(button.isEnabled)
        // The label also goes back to select_video.
        assertEquals(upload.getString(R.string.select_video), text(upload, R.id.textView_select_video))
        // Both requests reached the server, yet neither is among its uploads.
        assertEquals(2, server.requests().count { it == "upload" })
        assertTrue(server.uploads().isEmpty())
    }

    @Test
    fun cancelStopsTheRunningUpload() {
        val upload = openUpload()
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // A 10 MiB body keeps the upload running long enough to cancel it.
        pickAndUpload(upload, video("long.mp4", 10 * 1024 * 1024))
        // apiCall is set from a task on the main looper, so tasks run one at a time until it
        // appears, leaving the upload itself in flight.
        while (upload.apiCall == null) shadowOf(Looper.getMainLooper()).runOneTask()
        val call = upload.apiCall!!
        upload.findViewById<View>(R.id.imageView_upload_cancel).performClick()
        assertTrue(call.isCanceled)
        // Real time passes for the cancelled call off the main thread before idle() runs any
        // callbacks posted meanwhile; then the screen is back at rest with nothing stored on the
        // server.
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(server.uploads().isEmpty())
        assertFalse(upload.isUploading)
        assertTrue(upload.findViewById<View>(R.id.buttonUploadVideo).isEnabled)
        assertEquals(View.GONE, upload.findViewById<View>(R.id.imageView_upload_cancel).visibility)
        assertEquals(upload.getString(R.string.select_video), text(upload, R.id.textView_select_video))
    }

    @Test
    fun backWhileUploadingStaysAndOtherwiseLeaves() {
        val upload = openUpload()
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        server.failNext("upload", 500) // no answer's snackbar can take the place of the back's message
        pickAndUpload(upload, video("c.mp4", 64 * 1024))
        // Back during an upload only shows video_upload_in_progress and keeps the screen open.
        upload.onBackPressed()
        AppHarness.waitUntil { snackbar(upload) != null }
        assertEquals(upload.getString(R.string.video_upload_in_progress), snackbar(upload))
        assertFalse(upload.isFinishing)
        AppHarness.waitUntil { !upload.isUploading }
        // Once the upload has ended, the home item finishes the screen.
        upload.onOptionsItemSelected(RoboMenuItem(android.R.id.home))
        assertTrue(upload.isFinishing)
    }

    private fun openUpload(): UploadContentActivity {
        // The screen is reached through the main menu's upload item, and the intent that click
        // started is launched as the upload screen.
        val main = AppHarness.startApp()
        main.onOptionsItemSelected(RoboMenuItem(R.id.action_upload))
        return AppHarness.launch(AppHarness.nextStarted(), UploadContentActivity::class.java)
    }

    /** The video picker answers with a file:// uri of [file]. */
    private fun deliver(upload: UploadContentActivity, file: File) {
        // Takes the picker request the screen started, checks it is ACTION_PICK and answers
        // RESULT_OK with the file's uri.
        val picker = shadowOf(upload).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, picker.intent.action)
        shadowOf(upload).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    private fun pickAndUpload(upload: UploadContentActivity, file: File) {
        upload.findViewById<View>(R.id.textView_select_video).performClick()
        deliver(upload, file)
        upload.findViewById<View>(R.id.buttonUploadVideo).performClick()
        // The upload starts within the click, so isUploading is already true when the click
        // returns.
        assertTrue(upload.isUploading)
    }

    private fun video(name: String, size: Int): File {
        val file = File(app.cacheDir, name)
        // Seeded with the size, so a given size always gives the same bytes.
        file.writeBytes(ByteArray(size).also { Random(size.toLong()).nextBytes(it) })
        return file
    }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * Null while no snackbar is shown.
     */
    private fun snackbar(activity: Activity) =
        activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()
}
