/*
 * Lets the user pick a video, checks that it is small enough, and uploads it with a name and email
 * as a multipart form, with an interstitial ad step in between. pickVideo asks for storage
 * permission under request code 99 or opens a picker under code 1. onActivityResult resolves the
 * chosen file into selectedFile and moves the form to state 1. showAdOrDismiss and the delayed
 * dismissAdRunnable share handler, and the companion's proceedAfterAd builds and enqueues the
 * request, storing it in apiCall. The integer states of setUploadState drive every form view, and
 * job must exist (from onCreate) before coroutineContext is read.
 */
package com.melvalia.video.status.whatsapp.main

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.provider.Settings
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.R
import app.ViewIds
import app.detail.actions.UploadViewCallbacks
import app.detail.actions.UploadProgressListener
import app.detail.actions.UploadResponseHandler
import app.list.HomeActivity
import app.prefs.AppConstants
import app.prefs.UriPathResolver
import app.status.download.ProgressRequestBody
import com.melvalia.video.status.whatsapp.base.MyApplication
import com.google.android.material.snackbar.Snackbar
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File
import java.util.ArrayList
import java.util.HashMap
import kotlin.coroutines.CoroutineContext

class UploadContentActivity : HomeActivity(), CoroutineScope {
    /**
     * Set by onActivityResult once the picked path resolves, and cleared by upload states 0 and 2;
     * proceedAfterAd sends nothing while it is null.
     */
    var selectedFile: File? = null
    /**
     * Read by onBackPressed to refuse leaving the screen; states 0, 1, 2 and 4 of setUploadState
     * set it back to false.
     */
    var isUploading: Boolean = false
    /**
     * Assigned a fresh Job in onCreate; reading coroutineContext before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var job: Job

    init {
        // The error handler is created but not added to the coroutine context
        CoroutineErrorHandler(CoroutineExceptionHandler)
    }

    /**
     * The Main dispatcher plus job, so coroutines launched in this scope run on the UI thread and
     * can all be cancelled through job.
     */
    override val coroutineContext: CoroutineContext
    get() = Dispatchers.Main + job

    fun pickVideo() {
        // Only WRITE_EXTERNAL_STORAGE is checked; request code 99 is what
        // onRequestPermissionsResult matches to re-enter this method.
        val writeExternalAllowed = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
        val permissionsNeeded = ArrayList<String>()
        if (!writeExternalAllowed) {
            permissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
        if (permissionsNeeded.isNotEmpty()) {
            ActivityCompat.requestPermissions(activity, permissionsNeeded.toTypedArray(),99)
        } else {
            // Request code 1 is the one onActivityResult accepts. If starting the ACTION_PICK
            // intent throws (for example, when no app handles it), the ACTION_VIEW intent on
            // internal media is tried with the same code.
            try {
                val intent = Intent()
                intent.setDataAndType(Uri.parse("content://media/external/videos/media"), "video/MP4")
                intent.action = Intent.ACTION_PICK
                startActivityForResult(intent, 1)
            } catch (e: Exception) {
                try {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("content://media/internal/videos/media")).setType("video/MP4")
                    startActivityForResult(intent, 1)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

    }
    /**
     * Codes other than 99 go to super. For 99, any denied entry shows a non-cancelable dialog
     * whose OK button opens this app's settings page. Otherwise pickVideo runs again, now finds
     * the permission and opens the picker. An empty grantResults array has no denied entry, so it
     * also takes the pickVideo path.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String?>, grantResults: IntArray) {
        if (requestCode != 99) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        } else {
            val deniedPermission =  grantResults.any { it == PackageManager.PERMISSION_DENIED }
            if (deniedPermission){
                // Show an alert dialog
                val message = getString(R.string.need_permission_content)

                val clickListener = DialogInterface.OnClickListener { dialog, which ->
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null))
                    // The settings screen is started in its own task rather than on top of this
                    // activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(intent)
                }

                val alert = AlertDialog.Builder(activity).setMessage(message).setPositiveButton(getString(R.string.ok), clickListener).setCancelable(false).create()
                alert.show()
            } else {
                pickVideo()
            }
        }

    }
    /**
     * The no-argument constructor binds to the Looper of the thread that constructs the activity;
     * it runs dismissAdRunnable.
     */
    internal val handler = Handler()

    /**
     * Removes a pending dismissAdRunnable so the 6 s timeout cannot fire after the upload has
     * started; proceedAfterAd calls this first.
     */
    fun cancelAdTimeout() {
        try {
            handler.removeCallbacks(dismissAdRunnable)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * If an interstitial is ready the upload goes on and it is shown at once, as on a load;
     * otherwise loading starts and dismissAdRunnable gets 6000 ms (6 s) to fire.
     */
    fun showAdOrDismiss() {
        try {
            // With no adLoader, nothing further happens here: no upload is started and no timeout
            // is armed.
            val adLoader =  MyApplication.getInstance().adLoader ?: return
            // The listener is attached before show or load, so events from this ad cycle reach
            // UploadViewCallbacks for this activity.
            adLoader.interstitialListener = UploadViewCallbacks(this)
            if (adLoader.isLoaded) {
                proceedAfterAd(this)
                adLoader.show()
                // The progress dialog is owned by the base activity and is dismissed only if it is
                // still showing.
                if (progressDialog != null && progressDialog!!.isShowing) {
                    progressDialog!!.dismiss()
                }
            } else {
                adLoader.load()
                handler.postDelayed(dismissAdRunnable, 6000)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Detaches the listener after an error so later ad events no longer call back into
            // this screen.
            MyApplication.getInstance().adLoader?.interstitialListener = null
            if (progressDialog != null && progressDialog!!.isShowing) {
                progressDialog!!.dismiss()
            }
        }

    }

    /**
     * Runs 6 s after a load started in showAdOrDismiss. If the ad still is not loaded, it detaches
     * the listener, starts a fresh load and dismisses the progress dialog. If the ad did load, it
     * does nothing and leaves the listener attached. It never starts the upload itself.
     */
    private val  dismissAdRunnable = Runnable {
        val adLoader = MyApplication.getInstance().adLoader
        if (adLoader != null && !adLoader.isLoaded)
        {
            adLoader.interstitialListener = null
            adLoader.load()
            if (progressDialog != null && progressDialog!!.isShowing) {
                progressDialog!!.dismiss()
            }
        }
    }

    /**
     * Fed by the companion's updateProgress. The label colour switches at 50: a progress of 49
     * uses colorItemSubHeader and 50 uses colorItemFooter. View lookups that fail are caught and
     * only logged.
     */
    fun updateProgressView(progress: Int) {
        try {
            val view = findViewById<ProgressBar>(ViewIds.progressBar_video_upload)
            view.progress = progress
            findViewById<AppCompatTextView>(ViewIds.textView_progress_count).text = "$progress%"
            if (progress < 50)
                findViewById<AppCompatTextView>(ViewIds.textView_progress_count).setTextColor(ContextCompat.getColor(activity, R.color.colorItemSubHeader))
            else
                findViewById<AppCompatTextView>(ViewIds.textView_progress_count).setTextColor(ContextCompat.getColor(activity, R.color.colorItemFooter))
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun isVideoSizeAllowed(): Boolean {
        try {
            // Integer division truncates toward zero, so a file of 11,533,312 bytes (just under 11
            // MiB) gives 10 and passes, while 11,534,336 bytes gives 11 and fails. A null
            // selectedFile throws, is caught, and yields false. File.length() returns 0 for a
            // missing file, which passes.
            val fileSizeInMB = selectedFile!!.length()/1024/1024
            if (fileSizeInMB <= 10) {
                return true
            } else {
                return false
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }
    fun setUploadState(state: Int) {
        try {
            // A state value other than 0 to 4 matches no branch and leaves every view unchanged.
            when (state) {
                // Full reset: it restores the picker label, hides progress and the cancel icon,
                // clears both text fields and selectedFile, and re-enables the upload button at
                // full opacity.
                0 -> {
                    findViewById<AppCompatTextView>(ViewIds.textView_select_video).text =
                        getString(R.string.select_video)
                    findViewById<AppCompatTextView>(ViewIds.textView_select_video).isEnabled =
                        true
                    findViewById<AppCompatTextView>(ViewIds.textView_select_video).visibility =
                        View.VISIBLE
                    findViewById<ProgressBar>(ViewIds.progressBar_video_upload).visibility =
                        View.GONE
                    findViewById<AppCompatTextView>(ViewIds.textView_progress_count).visibility =
                        View.GONE
                    findViewById<ProgressBar>(ViewIds.progressBar_video_upload).progress =
                        0
                    findViewById<AppCompatTextView>(ViewIds.textView_select_content).visibility =
                        View.VISIBLE
                    findViewById<AppCompatImageView>(ViewIds.imageView_upload_cancel).visibility =
                        View.GONE
                    findViewById<AppCompatEditText>(ViewIds.editTextName).setText("")
                    findViewById<AppCompatEditText>(ViewIds.editTextEmail).setText("")
                    isUploading = false
                    selectedFile = null
                    findViewById<AppCompatButton>(ViewIds.buttonUploadVideo).isEnabled = true
                    findViewById<AppCompatButton>(ViewIds.buttonUploadVideo).alpha =
                        1.0f
                }
                // The in-progress layout: the picker is disabled and invisible, the bar and count
                // are visible from 0, and the upload button is disabled at half opacity.
                // isUploading is not touched here.
                3 -> {
                    findViewById<AppCompatTextView>(ViewIds.textView_select_video).isEnabled =
                        false
                    findViewById<AppCompatTextView>(ViewIds.textView_select_video).visibility =
                        View.INVISIBLE
                    findViewById<ProgressBar>(ViewIds.progressBar_video_upload).progress =
                        0
                    findViewById<AppCompatTextView>(ViewIds.textView_progress_count).visibility =
                        View.VISIBLE
                    findViewById<ProgressBar>(ViewIds.progressBar_video_upload).visibility =
                        View.VISIBLE
                    findViewById<AppCompatTextView>(ViewIds.textView_select_content).visibility =
                        View.VISIBLE
                    findViewById<AppCompatImageView>(ViewIds.imageView_upload_cancel).visibility =
                        View.VISIBLE
                    findViewById<AppCompatButton>(ViewIds.buttonUploadVideo).isEnabled = false
                    findViewById<AppCompatButton>(ViewIds.buttonUploadVideo).alpha = 0.5f
                }
                // A file is chosen: the picker label keeps the file name that onActivityResult set
                // just before, the cancel icon shows, and the upload button state is left as it
                // was.
                1 -> {
                    isUploading = false
                    findViewById<AppCompatTextView>(ViewIds.textView_select_video).isEnabled =
                        true
                    findViewById<AppCompatTextView>(ViewIds.textView_select_video).visibility =
                        View.VISIBLE
                    findViewById<ProgressBar>(ViewIds.progressBar_video_upload).visibility =
                        View.GONE
                    findViewById<AppCompatTextView>(ViewIds.textView_progress_count).visibility =
                        View.GONE
                    findViewById<ProgressBar>(ViewIds.progressBar_video_upload).progress =
                        0
                    findViewById<AppCompatTextView>(ViewIds.textView_select_content).visibility =
                        View.VISIBLE
                    findViewById<AppCompatImageView>(ViewIds.imageView_upload_cancel).visibility =
                        View.VISIBLE
                }
                // Drops the chosen file and clears the name field, but the email text and the
                // upload button state stay as they were.
                2 -> {
                    isUploading = false
                    findViewById<AppCompatTextView>(ViewIds.textView_select_video).isEnabled =
                        true
                    findViewById<AppCompatTextView>(ViewIds.textView_select_video).text =
                        getString(R.string.select_video)
                    findViewById<AppCompatTextView>(ViewIds.textView_select_video).visibility =
                        View.VISIBLE
                    findViewById<ProgressBar>(ViewIds.progressBar_video_upload).visibility =
                        View.GONE
                    findViewById<AppCompatTextView>(ViewIds.textView_progress_count).visibility =
                        View.GONE
                    findViewById<ProgressBar>(ViewIds.progressBar_video_upload).progress =
                        0
                    findViewById<AppCompatTextView>(ViewIds.textView_select_content).visibility =
                        View.VISIBLE
                    findViewById<AppCompatImageView>(ViewIds.imageView_upload_cancel).visibility =
                        View.GONE
                    findViewById<AppCompatEditText>(ViewIds.editTextName).setText("")
                    selectedFile = null
                }
                // Like 2 in its views, but it keeps selectedFile and both text fields, and leaves
                // the upload button disabled at half opacity.
                4 -> {
                    isUploading = false
                    findViewById<AppCompatTextView>(ViewIds.textView_select_video).isEnabled =
                        true
                    findViewById<AppCompatTextView>(ViewIds.textView_select_video).text = getString(R.string.select_video)
                    findViewById<AppCompatTextView>(ViewIds.textView_select_video).visibility =
                        View.VISIBLE
                    findViewById<ProgressBar>(ViewIds.progressBar_video_upload).progress = 0
                    findViewById<ProgressBar>(ViewIds.progressBar_video_upload).visibility = View.GONE
                    findViewById<AppCompatTextView>(ViewIds.textView_progress_count).visibility =
                        View.GONE
                    findViewById<AppCompatTextView>(ViewIds.textView_select_content).visibility =
                        View.VISIBLE
                    findViewById<AppCompatImageView>(ViewIds.imageView_upload_cancel).visibility =
                        View.GONE
                    findViewById<AppCompatButton>(ViewIds.buttonUploadVideo).isEnabled = false
                    findViewById<AppCompatButton>(ViewIds.buttonUploadVideo).alpha = 0.5f
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
    /**
     * Only a successful picker result (code 1) is handled. A null data or unresolvable path throws
     * before selectedFile changes and is caught. An oversized file stays in selectedFile, but the
     * label and state are not updated and only a snackbar is shown.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {

            try {
                val path = UriPathResolver.getPath(this, data?.data!!)
                selectedFile = File(path!!)
                if (isVideoSizeAllowed()) {
                    findViewById<AppCompatTextView>(ViewIds.textView_select_video).text = selectedFile!!.name
                    setUploadState(1)
                } else {
                    try {
                        val snackBar = Snackbar.make(findViewById<CoordinatorLayout>(ViewIds.coordinatorLayoutUploadContent), getString(R.string.upload_limit), Snackbar.LENGTH_SHORT)
                        snackBar.show()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Back never calls super here. During an upload it only shows a message; otherwise it cancels
     * any pending apiCall and UploadSessionHelper.reset() leaves the screen.
     */
    public override fun onBackPressed() {
        if (this.isUploading) {
            try {
                val snackBar = Snackbar.make(findViewById<CoordinatorLayout>(ViewIds.coordinatorLayoutUploadContent), getString(R.string.video_upload_in_progress), Snackbar.LENGTH_SHORT)
                snackBar.show()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        } else {
            // apiCall is set by proceedAfterAd and is cancelled only if it exists and is not
            // already cancelled.
            if (apiCall != null && !apiCall!!.isCanceled) {
                apiCall!!.cancel()
            }
            findViewById<AppCompatTextView>(ViewIds.textView_select_video).isEnabled = true
            findViewById<AppCompatTextView>(ViewIds.textView_select_video).visibility = View.VISIBLE
            // INVISIBLE keeps the bar's layout space, unlike the GONE used by setUploadState.
            findViewById<ProgressBar>(ViewIds.progressBar_video_upload).visibility = View.INVISIBLE
            UploadSessionHelper.reset()

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.page_upload)
        // A new Job is made on each creation, so a recreated activity gets its own scope.
        this.job = Job()
        try {
            setSupportActionBar(findViewById<Toolbar>(ViewIds.toolBarUploadContent))
            // The !! calls throw when no action bar is set; the catch below then skips the click
            // listener setup that follows.
            supportActionBar!!.title = ""
            supportActionBar!!.subtitle = ""
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            // The three clickable views share ViewClickListener, told apart only by the index
            // passed: 0, 1 and 2.
            findViewById<AppCompatImageView>(ViewIds.imageView_upload_cancel).setOnClickListener(
                ViewClickListener(0, this)
            )
            findViewById<AppCompatTextView>(ViewIds.textView_select_video).setOnClickListener(
                ViewClickListener(1, this)
            )
            findViewById<AppCompatButton>(ViewIds.buttonUploadVideo).setOnClickListener(
                ViewClickListener(2, this)
            )


        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Returns true without inflating anything, so the options menu has no items.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == android.R.id.home) {
            var isClicked : Boolean
            val nowClickTime = SystemClock.elapsedRealtime()
            // A 600 ms debounce on a shared AppConstants time. For example, a tap at 1000 ms is
            // handled, one at 1400 ms (gap 400) is ignored, and one at 1700 ms (gap 700) is
            // handled.
            if (nowClickTime - AppConstants.lastBackClickTime >= 600) {
                AppConstants.lastBackClickTime = SystemClock.elapsedRealtime()
                isClicked = true
            } else {
                isClicked = false
            }
            if (isClicked)
                onBackPressed()
        }
        // super is called for every item, including a home press already handled above.
        return super.onOptionsItemSelected(item)
    }

    companion object {
        /** Called by UploadProgressListener with each percentage ProgressRequestBody posts. */
        fun updateProgress(activity: UploadContentActivity, progress: Int) {
            activity.updateProgressView(progress)
        }

        /**
         * Forwards the integer state codes unchanged to setUploadState.
         */
        fun setProgressVisibility(activity: UploadContentActivity, state: Int) {
            activity.setUploadState(state)
        }

        /**
         * Shows only a success snackbar; the form state is left for the caller to change.
         */
        fun onUploadSuccess(activity: UploadContentActivity) {
            try {
                Snackbar.make(activity.findViewById<CoordinatorLayout>(ViewIds.coordinatorLayoutUploadContent), activity.getString(R.string.upload_success), Snackbar.LENGTH_SHORT).show()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * After the interstitial step: posts the selected file (part "file", media type video) with
         * the "name" and "email" parts to the server's "upload" path. UploadResponseHandler ends it.
         * A form reset meanwhile (no file selected) sends nothing.
         */
        fun proceedAfterAd(activity: UploadContentActivity) {
            // The timeout is cleared first, so dismissAdRunnable cannot dismiss the dialog or
            // reload the ad once the upload is under way.
            activity.cancelAdTimeout()
            val file = activity.selectedFile ?: return
            try {
                // A flag kept on ProgressRequestBody itself and shared across uploads; it is
                // cleared here before each new body is built.
                ProgressRequestBody.cancelled = false
                val fileBody = ProgressRequestBody(file, "video", UploadProgressListener(activity))
                val parts = HashMap<String, RequestBody>()
                // Name and email are read from the fields at send time, so edits made during the
                // ad step are included.
                parts["name"] = RequestBody.create(MediaType.parse("text/plain"), activity.findViewById<AppCompatEditText>(ViewIds.editTextName).text.toString())
                parts["email"] = RequestBody.create(MediaType.parse("text/plain"), activity.findViewById<AppCompatEditText>(ViewIds.editTextEmail).text.toString())
                val call = activity.retrofitHelper.getApiService().uploadPart("upload", MultipartBody.Part.createFormData("file", file.name, fileBody), parts)
                // Kept so that onBackPressed can cancel this request.
                activity.apiCall = call
                activity.retrofitHelper.enqueue(call, UploadResponseHandler(activity))
            } catch (e: Exception) {
                e.printStackTrace()
                // An exception while building or enqueuing the request is reported with code 0 and
                // the exception text, through the same handler type that enqueue is given.
                UploadResponseHandler(activity).onFailure(0, e.toString())
            }
        }
    }
}
