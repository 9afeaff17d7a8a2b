/*
 * Provides an open base screen that sets up two preference stores on creation, registers with the
 * shared AdManager and reports a "Home" screen to analytics, then unregisters and closes its
 * progress dialog on destruction. Its helpers prepare a storage folder and record it under
 * STORAGE_PATH, share a file or text through a chooser or straight to WhatsApp or WhatsApp
 * Business, and show a non-cancelable progress dialog. Interstitials come from the
 * application-wide adLoader: showInterstitialAd either shows a loaded ad or starts a load and
 * posts hideRunnable six seconds later. The ad listener and cancelHide make sure that whichever
 * comes first, a load, a failure or the timeout, closes any showing dialog.
 */
package app.list

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.view.View
import android.view.View.SYSTEM_UI_FLAG_FULLSCREEN
import android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
import android.view.View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
import android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
import android.view.View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
import android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import app.ads.ActivityAdListener
import app.ads.AdManager
import app.ads.AdBannerLoader
import app.prefs.AppConstants
import app.prefs.PreferenceStore
import com.melvalia.video.status.whatsapp.R
import com.melvalia.video.status.whatsapp.base.MyApplication
import com.melvalia.video.status.whatsapp.retrofit.RetrofitHelper
import com.google.android.material.snackbar.Snackbar
import java.io.File
import java.io.FileWriter
import okhttp3.ResponseBody
import retrofit2.Call

open class HomeActivity : AppCompatActivity(), ActivityAdListener {
    /**
     * Holds the latest dialog built by showProgress; every path that dismisses it first checks
     * isShowing, so dismissing an already closed dialog is avoided.
     */
    var progressDialog: Dialog? = null
    var apiCall: Call<ResponseBody>? = null
    var counter = 0

    var mode = 1
    var firstLaunch = true
    var loaded = false

    val retrofitHelper: RetrofitHelper = RetrofitHelper()

    /**
     * Runs during construction, so the helper is set up before onCreate.
     */
    init {
        retrofitHelper.setup()
    }

    /**
     * Created with no Looper argument, so it binds to the thread that builds the activity, and
     * hideRunnable runs there.
     */
    private val handler = Handler()

    // Gives up on an interstitial that has not loaded in time and closes the progress dialog
    private val hideRunnable: Runnable = object : Runnable {
        // Posted by showInterstitialAd with a 6000 ms delay; if the ad has loaded by then it does
        // nothing, otherwise it detaches the listener so a late load cannot pop an ad, and starts
        // a fresh load for next time.
        override fun run() {
            if (MyApplication.getInstance().adLoader == null) {
                return
            }
            if (!MyApplication.getInstance().adLoader!!.isLoaded) {
                MyApplication.getInstance().adLoader!!.interstitialListener = null
                MyApplication.getInstance().adLoader!!.load()
                if (progressDialog != null && progressDialog!!.isShowing) {
                    progressDialog!!.dismiss()
                }
            }
        }
    }

    companion object {
        @JvmStatic
        fun cancelHide(target: HomeActivity) {
            try {
                if (target.handler != null && target.hideRunnable != null) {
                    target.handler.removeCallbacks(target.hideRunnable)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    lateinit var activity: AppCompatActivity
    /**
     * Builds a new full-screen dialog showing the text s in writerLabel; any exception, including
     * use before onCreate has set activity, is printed and no dialog appears.
     */
    fun showProgress(s: String) {
        try {
            progressDialog = Dialog(activity)
            // Window features must be requested before setContentView below, or Android throws.
            progressDialog!!.window!!.requestFeature(Window.FEATURE_NO_TITLE)
            // Keeps the dialog from taking input focus, so the screen behind keeps its focus
            // state.
            progressDialog!!.window!!.setFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            )
            val decorView = progressDialog!!.window!!.decorView
            // Hides the status and navigation bars with sticky immersive mode, so they stay hidden
            // after a swipe shows them briefly.
            val uiOptions = (SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or SYSTEM_UI_FLAG_FULLSCREEN
                    or SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
            decorView.setSystemUiVisibility(uiOptions)
            progressDialog!!.setContentView(R.layout.dialog_progress)
            // Back cannot close it; only hideRunnable, the ad listener, the catch in
            // showInterstitialAd or onDestroy dismiss it.
            progressDialog!!.setCancelable(false)
            (progressDialog!!.findViewById<View>(R.id.writerLabel) as AppCompatTextView).setText(s)
            progressDialog!!.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Both stores are built from the same activity in onCreate; only storeUserData is read or
     * written in this class.
     */
    lateinit var storeUserData: PreferenceStore
    lateinit var storeUserData1: PreferenceStore

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    /**
     * Sets activity first because the helpers and showProgress all build on it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity = this
        storeUserData = PreferenceStore(this)
        storeUserData1 = PreferenceStore(activity)
        adManager = AdManager.getInstance()
        // Paired with unregister in onDestroy.
        adManager!!.register(this)
        try {
            // The non-null assertion throws when analytics is absent; the catch turns that into a
            // logged stack trace.
            val f = MyApplication.getInstance().analytics!!
            f.setCurrentScreen(activity, "Home", null)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Runs only with write permission; otherwise it leaves STORAGE_PATH untouched and returns
     * without a message.
     */
    fun prepareStorage() {
        try {
            if (ContextCompat.checkSelfPermission(
                    activity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                val path = storeUserData.getString("STORAGE_PATH")
                // For example, a stored path that is neither empty nor the private images folder
                // returns early at the check below, while an empty path skips this block and is
                // replaced by the external folder.
                if (path != null && path.isNotEmpty()) {
                    val cw = ContextWrapper(activity)
                    val directory: File =
                        cw.getDir(activity.filesDir.name, Context.MODE_PRIVATE)
                    // The private folder lives under getDir, which Android names with an "app_"
                    // prefix plus the files directory name.
                    val dest = File(directory.absolutePath, "images")
                    dest.setReadable(true)
                    dest.setWritable(true, false)
                    // The .nomedia file is created only together with a new folder, so media
                    // scanners skip its images.
                    if (!dest.exists()) {
                        dest.mkdirs()
                        dest.mkdir()
                        val fw = FileWriter(File(dest, ".nomedia"))
                        fw.flush()
                        fw.close()
                    }
                    // A path other than the private images folder is kept as it is
                    if (path != dest.absolutePath) {
                        return
                    }
                }
                // Falls through to here when the path was empty, missing, or equal to the private
                // images folder.
                val mainDirectory = File(
                    Environment.getExternalStorageDirectory(),
                    "Video/Funny Video Status"
                )
                if (!mainDirectory.exists()) {
                    mainDirectory.mkdirs()
                    mainDirectory.mkdir()
                }
                // Overwrites any earlier value, so later calls see this folder and skip the early
                // return.
                storeUserData.putString("STORAGE_PATH", mainDirectory.absolutePath)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    public override fun onDestroy() {
        super.onDestroy()
        // The non-null assertion relies on onCreate having set adManager.
        adManager!!.unregister(this)
        // The dialog goes with the screen, so a later ad callback or timeout finds it not showing.
        progressDialog?.dismiss()
    }

    var adManager: AdManager? = null

    /**
     * Ad state changes from AdManager are ignored here.
     */
    override fun onAdStateChanged(enabled: Boolean) {
    }

    override fun onResume() {
        super.onResume()
        // The screen in front is the one UploadSessionHelper's back/up handling finishes.
        com.melvalia.video.status.whatsapp.main.UploadSessionHelper.track(this)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
    }

    /**
     * Opens a chooser to send the file at path as an image; failures, such as no app handling the
     * intent, show app_not_found in a Snackbar.
     */
    fun shareImage(view: View, path: String) {
        try {
            val shareIntent = Intent()
            shareIntent.setAction(Intent.ACTION_SEND)
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            // With an empty path the intent also carries the share message and
            // AppConstants.shareLink as text.
            if (path.isEmpty()) {
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Funny Video Status")
                val shareText: String = view.context.getString(R.string.share_message)
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText + " \n\n" + AppConstants.shareLink)
            }
            shareIntent.setType("image/*")
            // The stream extra is attached even when path is empty.
            val imageUri: Uri = Uri.fromFile(File(path))
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri)
            startActivity(
                Intent.createChooser(
                    shareIntent, view.context.getString(R.string.share_picture_via)
                )
            )
        } catch (e: Exception) {
            // The Snackbar is wrapped separately so a failure showing it does not hide the
            // original stack trace.
            val errorMessage: String = view.context.getString(R.string.app_not_found)
            try {
                val snackbar = Snackbar.make(view, errorMessage, Snackbar.LENGTH_SHORT)
                snackbar.show()
            } catch (i: Exception) {
                i.printStackTrace()
            }
            e.printStackTrace()
        }
    }

    /**
     * Tries com.whatsapp first, then com.whatsapp.w4b, and counts a package as present only if its
     * launch intent resolves to at least one default activity.
     */
    fun shareToWhatsApp(view: View, path: String) {
        try {
            var existingWhatsApp = false
            var pm = activity.packageManager
            // A null launch intent leaves existingWhatsApp false, which sends control to the
            // business fallback.
            var i = pm.getLaunchIntentForPackage("com.whatsapp")
            if (i != null) {
                var rActivities =
                    pm.queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY)
                existingWhatsApp = !rActivities.isEmpty()
            }
            if (existingWhatsApp) {
                var shareIntent = Intent()
                shareIntent.setAction(Intent.ACTION_SEND)
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                shareIntent.setPackage("com.whatsapp")
                if (path.isEmpty()) {
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Funny Video Status")
                    var shareText: String = view.context.getString(R.string.share_message)
                    shareIntent.putExtra(
                        Intent.EXTRA_TEXT, shareText + " \n\n" + AppConstants.shareLink
                    )
                }
                shareIntent.setType("text/plain")
                val imageUri: Uri = Uri.fromFile(File(path))
                shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri)
                shareIntent.setType("*/*")
                // setPackage limits the chooser to the one WhatsApp package found.
                startActivity(
                    Intent.createChooser(
                        shareIntent, view.context.getString(R.string.share_picture_via)
                    )
                )
            } else {
                // Fall back to WhatsApp Business
                pm = activity.packageManager
                i = pm.getLaunchIntentForPackage("com.whatsapp.w4b")
                if (i != null) {
                    var rActivities =
                        pm.queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY)
                    existingWhatsApp = !rActivities.isEmpty()
                }
                // existingWhatsApp is still false here from the first check, so only a resolving
                // w4b launch intent makes it true.
                if (existingWhatsApp) {
                    var shareIntent = Intent()
                    shareIntent.setAction(Intent.ACTION_SEND)
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    shareIntent.setPackage("com.whatsapp.w4b")
                    if (path.isEmpty()) {
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Funny Video Status")
                        val shareText: String = view.context.getString(R.string.share_message)
                        shareIntent.putExtra(
                            Intent.EXTRA_TEXT, shareText + " \n\n" + AppConstants.shareLink
                        )
                    }
                    shareIntent.setType("text/plain")
                    val imageUri: Uri = Uri.fromFile(File(path))
                    shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri)
                    shareIntent.setType("*/*")
                    startActivity(
                        Intent.createChooser(
                            shareIntent, view.context.getString(R.string.share_picture_via)
                        )
                    )
                } else {
                    // Reached when neither package resolves.
                    val errorMessage: String = view.context.getString(R.string.need_wa_install)
                    try {
                        val snackbar = Snackbar.make(view, errorMessage, Snackbar.LENGTH_SHORT)
                        snackbar.show()
                    } catch (i: Exception) {
                        i.printStackTrace()
                    }
                }
            }
        } catch (e: Exception) {
            // Any exception, including from startActivity, is reported with the same
            // need_wa_install text.
            val errorMessage: String = view.context.getString(R.string.need_wa_install)
            try {
                val snackbar = Snackbar.make(view, errorMessage, Snackbar.LENGTH_SHORT)
                snackbar.show()
            } catch (i: Exception) {
                i.printStackTrace()
            }
            e.printStackTrace()
        }
    }

    /**
     * Acts only when pendingCount exceeds 15 and AD_SHOWN_COUNT is below 3; for example
     * pendingCount 16 with a count of 2 goes on, while pendingCount 15 or a count of 3 does
     * nothing.
     */
    fun showInterstitialAd() {
        try {
            if (MyApplication.getInstance().adLoader == null) {
                return
            }
            val pendingCount = MyApplication.getInstance().pendingCount
            if (pendingCount > 15) {
                if (storeUserData.getInt("AD_SHOWN_COUNT") < 3) {
                    // Reset before the ad is shown, so the count starts over even if the load
                    // later fails.
                    MyApplication.getInstance().pendingCount = 0
                    MyApplication.getInstance().adLoader!!.interstitialListener =
                        object : AdBannerLoader.InterstitialListener {
                            override fun onAdOpened() {
                            }

                            // Detaches itself and preloads the next interstitial.
                            override fun onAdClosed() {
                                MyApplication.getInstance().adLoader!!.interstitialListener =
                                    null
                                MyApplication.getInstance().adLoader!!.load()
                            }

                            // Cancels the pending timeout so hideRunnable does not also run, then
                            // retries loading.
                            override fun onAdFailedToLoad() {
                                cancelHide(this@HomeActivity)
                                MyApplication.getInstance().adLoader!!.interstitialListener = null
                                MyApplication.getInstance().adLoader!!.load()
                                if (progressDialog != null && progressDialog!!.isShowing) {
                                    progressDialog!!.dismiss()
                                }
                            }

                            // Shows the ad as soon as it arrives, once the timeout has been
                            // cancelled.
                            override fun onAdLoaded() {
                                cancelHide(this@HomeActivity)
                                MyApplication.getInstance().adLoader!!.show()
                                if (progressDialog != null && progressDialog!!.isShowing) {
                                    progressDialog!!.dismiss()
                                }
                            }
                        }
                    // A preloaded ad is shown at once and needs no timeout.
                    if (MyApplication.getInstance().adLoader!!.isLoaded) {
                        MyApplication.getInstance().adLoader!!.show()
                        if (progressDialog != null && progressDialog!!.isShowing) {
                            progressDialog!!.dismiss()
                        }
                    } else {
                        MyApplication.getInstance().adLoader!!.load()
                        // If neither callback fires within 6000 ms, hideRunnable gives up on this
                        // ad.
                        handler.postDelayed(hideRunnable, 6000)
                    }
                }
            }
        } catch (e: Exception) {
            // Clears the listener so no later callback acts on this attempt, and closes any
            // showing dialog.
            e.printStackTrace()
            if (MyApplication.getInstance().adLoader != null) {
                MyApplication.getInstance().adLoader!!.interstitialListener = null
            }
            if (progressDialog != null && progressDialog!!.isShowing) {
                progressDialog!!.dismiss()
            }
        }
    }


}
