/*
 * Shows one video item in detail: it plays the video with the Jzvd player, lists related contents
 * below it, and handles like, report, download and share actions. onCreate reads either a stored
 * DownloadTable row or a DataBean from the intent to set contentId and filePath. It then registers
 * two broadcast receivers and launches separateTaskMain on a main-thread coroutine scope whose Job
 * is cancelled in onDestroy. Download state comes from the Downloader singleton:
 * updateDownloadViews reads the stored row and the file on disk, and observeDownloadProgress
 * attaches a StatusCallback that moves the screen between the download and downloading layouts.
 * contentId, localFile, downloadType and items are shared state that the companion's @JvmStatic
 * helpers, the receivers and the callbacks all read and overwrite.
 */
package com.melvalia.video.status.whatsapp.main

import app.detail.actions.CancelDialogListener
import app.detail.actions.ContentDetailLayoutListener
import app.detail.actions.LikeClickListener
import app.detail.actions.LikeToggleHandler
import app.detail.actions.RelatedContentsResponseHandler
import app.detail.actions.RelatedContentsUpdater
import app.detail.actions.RelatedLoadMoreHandler
import app.detail.actions.RelatedScrollListener
import app.detail.actions.ReportSubmitHandler
import app.detail.actions.StoragePermissionDialogListener
import app.download.DownloadHelper
import app.download.Downloader
import app.download.StatusCallback
import app.list.HomeActivity
import app.prefs.AdHelper
import app.prefs.AppConstants
import app.status.download.ApiCallback
import app.ui.listeners.ContentsAdapter

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.res.Resources
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.util.DisplayMetrics
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.melvalia.video.status.whatsapp.R
import com.melvalia.video.status.whatsapp.base.MyApplication
import com.melvalia.video.status.whatsapp.db.DownloadTable
import com.melvalia.video.status.whatsapp.db.LikeTable
import com.melvalia.video.status.whatsapp.enums.AdapterItemTypes
import com.melvalia.video.status.whatsapp.enums.DownloadTypes
import com.melvalia.video.status.whatsapp.model.DataBean
import com.melvalia.video.status.whatsapp.retrofit.RetrofitHelper
import com.google.android.gms.ads.AdView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.reactiveandroid.query.Select

import cn.jzvd.JZUserAction
import cn.jzvd.Jzvd

import java.io.File

import kotlin.coroutines.CoroutineContext

import kotlinx.android.synthetic.main.activity_content_detail.*
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONArray
import org.json.JSONObject

/**
 * Inherits from HomeActivity and is its own CoroutineScope, so every bare launch in this class
 * runs on the main dispatcher under coroutineJob.
 */
class ContentDetailActivity : HomeActivity(), CoroutineScope {

    /**
     * Created in onCreate before doSeparateTask launches anything. coroutineContext reads it, so a
     * launch before that point would throw UninitializedPropertyAccessException. Cancelling it in
     * onDestroy cancels every coroutine started from this scope.
     */
    private lateinit var coroutineJob: Job

    /**
     * Built by setAdapter when a first-page load (mode 1) arrives. Until then it is null, and
     * loadContents only calls notifyDataSetChanged when it is non-null.
     */
    var relatedAdapter: ContentsAdapter? = null

    /**
     * Holds only the "downloading" snackbar shown when the in-progress layout is tapped; the other
     * snackbars in this class are locals.
     */
    var snackbar: Snackbar? = null

    private val coroutineExceptionHandler = CoroutineExceptionHandler { context, exception ->
        exception.printStackTrace()
    }

    /**
     * Main dispatcher plus the lifecycle Job: child coroutines run on the UI thread and are all
     * cancelled together when the Job is cancelled.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + coroutineJob

    /**
     * Set only when the intent carries "item". When the screen is opened with "localItem" it stays
     * null, so startDownload rebuilds the item from downloadTable.contentJson instead.
     */
    internal var dataBean: DataBean? = null

    /**
     * Read from the "index" extra in onCreate. intent.extras!! makes a non-null extras bundle a
     * precondition, and a missing key yields 0.
     */
    var listIndex: Int = 0


    /* Downloading Part */
    var localFile: File? = null
    /**
     * Row of the stored download for contentId. updateDownloadViews re-queries it on each call, so
     * it can be replaced by a fresh row or become null.
     */
    var downloadTable: DownloadTable? = null
    /**
     * These request codes go to requestPermissions. onRequestPermissionsResult maps each one back
     * to its DownloadTypes, and any other code falls back to TYPE_DOWNLOAD.
     */
    val requestDownload = 1001
    val requestWhatsapp = 1002
    val requestShareAll = 1003

    /**
     * Registered in onCreate for AppConstants.downloadAction and unregistered in onDestroy, so it
     * only hears broadcasts while the activity exists.
     */
    private val downloadReceiver = DownloadReceiver()

    // Reloads the related contents from the first page, as prepareContent does.
    private val retryReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            // mode 1 makes loadContents clear items and show the loading bar before it requests
            // page one.
            mode = 1
            loadContents(this@ContentDetailActivity, true)
        }
    }

    /**
     * Backing list of the related RecyclerView, holding content items mixed with AdView banners
     * placed by AdHelper.insertAds. ContentsAdapter is given this same list, so it is cleared and
     * refilled in place rather than replaced.
     */
    var items: ArrayList<Any> = ArrayList()

    /**
     * Delegates straight to findViewById; nothing is cached.
     */
    fun findCachedViewById(id: Int): View? = findViewById(id)

    /**
     * super.onBackPressed is skipped whenever Jzvd.backPress() returns true.
     */
    override fun onBackPressed() {
        if (!Jzvd.backPress())
            super.onBackPressed()
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be inflated before the synthetic view properties below, such as
        // fabToTheTop, are touched, because they resolve against it.
        setContentView(R.layout.activity_content_detail)

        fabToTheTop.hide()

        // Must come before doSeparateTask, whose launch reads coroutineContext and therefore this
        // Job.
        coroutineJob = Job()
        listIndex = intent.extras!!.getInt("index")

        // There are two launch forms: a DownloadTable under "localItem", or a DataBean under
        // "item". Both set contentId and filePath, but only the second sets dataBean.
        if (intent.hasExtra("localItem")) {
            val storedDownload = intent.extras!!.getSerializable("localItem") as DownloadTable
            downloadTable = storedDownload
            // The row stores contentId as a string. parseInt throws NumberFormatException on a
            // non-numeric value, and nothing in onCreate catches it.
            contentId = Integer.parseInt(storedDownload.contentId!!)
            filePath = storedDownload.filePath!!
        } else {
            dataBean = intent.extras!!.getSerializable("item") as DataBean
            contentId = dataBean!!.id
            // The path is folder_path and name joined with no separator added; for example,
            // "videos/" + "a.mp4" gives "videos/a.mp4". An item without a video gets "". onDestroy
            // uses this value to clear the player's saved progress.
            filePath = if (dataBean!!.video != null)
                dataBean!!.video!!.folder_path + dataBean!!.video!!.name
            else
                ""
        }

        // Both receivers registered here are unregistered in onDestroy. Unregistering a receiver
        // that was never registered throws IllegalArgumentException, so these registrations must
        // stay unconditional.
        val filter = IntentFilter()
        filter.addAction(AppConstants.downloadAction)
        registerReceiver(downloadReceiver, filter)
        // The no-connection snackbar's action broadcasts downloadStateAction to retry the load.
        registerReceiver(retryReceiver, IntentFilter(AppConstants.downloadStateAction))

        // Dispatchers.Main posts the coroutine rather than running it inline, so separateTaskMain
        // starts only after onCreate has returned.
        doSeparateTask()

        // Scroll-to-top button: it hides itself, scrolls the outer scroller to the top and
        // re-expands the app bar without animation. It starts hidden, and setAdapter hands it to
        // ContentsAdapter.
        fabToTheTop.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                try {
                    fabToTheTop.hide()
                    layoutScroller.scrollTo(0, 0)
                    appbarLayoutContent.setExpanded(true, false)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        })
    }

    private fun doSeparateTask() {
        launch(Dispatchers.Main) {
            separateTaskMain()
        }
    }

    public override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.menu_content_detail, menu)
        return true
    }

    /**
     * Order matters here. The Job is cancelled first so pending coroutines stop touching views,
     * then the receivers and Downloader hooks are dropped so nothing calls back into this
     * activity, and super runs last.
     */
    public override fun onDestroy() {
        coroutineJob.cancel()

        unregisterReceiver(downloadReceiver)
        unregisterReceiver(retryReceiver)
        // The downloader lets go of this screen; a running download goes on and the next screen
        // that shows it takes it over.
        Downloader.listener = null
        // Only the active entry for this contentId loses its callback. The map is keyed by
        // contentId as a string, the same key observeDownloadProgress uses.
        Downloader.activeDownloads[contentId.toString()]?.callback = null

        // Playback is paused before the saved progress for filePath is cleared, so the next
        // opening of this item plays from the start.
        Jzvd.goOnPlayOnPause()
        Jzvd.clearSavedProgress(activity, filePath)

        // Entries of type AdView receive lifecycle calls from onPause, onResume and onDestroy, so
        // any such entry added to items gets all three.
        for (item in items) {
            if (item is AdView)
                item.destroy()
        }

        super.onDestroy()
    }

    /**
     * Only the stored intent is replaced. contentId, filePath and the loaded content are not
     * re-read, so the screen keeps the item it was created with.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)

    }

    /**
     * Both guarded branches share AppConstants.lastClickTime. For example, a report tap at 1000 ms
     * after a back tap at 700 ms is 300 ms apart, which is under 600, so it is dropped.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home, R.id.action_back -> {
                // Ignore repeated taps within 600 ms
                var clickAllowed = false
                if (SystemClock.elapsedRealtime() - AppConstants.lastClickTime >= 600) {
                    AppConstants.lastClickTime = SystemClock.elapsedRealtime()
                    clickAllowed = true
                }
                if (clickAllowed) {
                    onBackPressed()
                }
            }
            // Builds a bottom sheet with one RadioButton per configured report reason. On Send it
            // checks for a reason, then a message, then connectivity before posting.
            R.id.action_report -> {
                var clickAllowed = false
                if (SystemClock.elapsedRealtime() - AppConstants.lastClickTime >= 600) {
                    AppConstants.lastClickTime = SystemClock.elapsedRealtime()
                    clickAllowed = true
                }
                if (clickAllowed) {
                    val reportView = layoutInflater.inflate(R.layout.dialog_report, null)
                    val dialog = BottomSheetDialog(activity, R.style.ReportDialogTheme)
                    dialog.setContentView(reportView)
                    dialog.setCancelable(true)
                    dialog.setCanceledOnTouchOutside(true)
                    val config = MyApplication.getInstance().configItem
                    // Reasons come from MyApplication's config. If the config is null or its
                    // status is false, the sheet still opens but has no options, so Send can only
                    // show the select-a-type snackbar.
                    if (config != null && config.status) {
                        val reports = config.reports!!
                        for (index in reports.indices step 1) {
                            val id = reports[index].id
                            val name = reports[index].name
                            val radioButton = RadioButton(activity)
                            radioButton.setTextColor(ContextCompat.getColor(activity, R.color.colorPrimary))
                            // The button id is the reason's server id, so checkedRadioButtonId
                            // later becomes the "reports/<id>" path. A value of -1 means no reason
                            // is chosen.
                            radioButton.id = id
                            radioButton.layoutParams = RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT)
                            radioButton.text = name
                            // Converts 10 dp to pixels with the system density. For example,
                            // density 2.75 gives 27.5, which toInt truncates to 27 px for both top
                            // and bottom padding.
                            val paddingTop = (Resources.getSystem().displayMetrics.density * 10.0f).toInt()
                            radioButton.setPadding(
                                0,
                                paddingTop,
                                0,
                                (Resources.getSystem().displayMetrics.density * 10.0f).toInt()
                            )
                            // This second setTextColor replaces the colorPrimary set above, so
                            // textColorPrimary is the colour that shows.
                            radioButton.setTextColor(ContextCompat.getColor(activity, R.color.textColorPrimary))
                            reportView.findViewById<RadioGroup>(R.id.radioGroupReport).addView(radioButton)
                        }
                    }
                    dialog.show()
                    reportView.findViewById<AppCompatButton>(R.id.btnSendReport).setOnClickListener {
                        // No reason chosen shows a snackbar anchored on the Send button; an empty
                        // message shows an error on the text field instead, and the sheet stays
                        // open in both cases.
                        if (reportView.findViewById<RadioGroup>(R.id.radioGroupReport).checkedRadioButtonId == -1) {
                            try {
                                val snackbar = Snackbar.make(
                                    reportView.findViewById<AppCompatButton>(R.id.btnSendReport),
                                    getString(R.string.select_report_type), Snackbar.LENGTH_SHORT
                                )
                                snackbar.show()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        } else if (reportView.findViewById<AppCompatEditText>(R.id.edtMessageReport).text.toString().isEmpty()) {
                            reportView.findViewById<AppCompatEditText>(R.id.edtMessageReport).error =
                                getString(R.string.enter_report_message)
                        } else {
                            var connected = false
                            try {
                                // When there is no active connected network, the tap does nothing:
                                // there is no message and the sheet stays open.
                                val manager = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                                if (manager.activeNetworkInfo != null && manager.activeNetworkInfo!!.isConnected) {
                                    connected = true
                                }
                            } catch (e: Exception) {
                                // Treated as offline
                            }
                            if (connected) {
                                val reportType =
                                    reportView.findViewById<RadioGroup>(R.id.radioGroupReport).checkedRadioButtonId.toString()
                                val mainId = contentId.toString()
                                val message =
                                    reportView.findViewById<AppCompatEditText>(R.id.edtMessageReport).text.toString()
                                try {
                                    var online = false
                                    try {
                                        val manager =
                                            activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                                        if (manager.activeNetworkInfo != null && manager.activeNetworkInfo!!.isConnected) {
                                            online = true
                                        }
                                    } catch (e: Exception) {
                                        // Treated as offline
                                    }
                                    if (!online) {
                                        return@setOnClickListener
                                    }
                                    // The progress indicator is shown before the request is
                                    // queued. ReportSubmitHandler receives both the activity and
                                    // the sheet dialog for handling the response.
                                    showProgress(getString(R.string.submitting_report))
                                    val helper = RetrofitHelper()
                                    // Device details are appended after the user's text with a
                                    // blank line between them: the message, a blank line, then
                                    // phone model, app version and SDK level lines.
                                    val deviceInfo = "Phone Model : " + AdHelper.getDeviceName() + "\n" +
                                            "App Ver : " + "1.4.2" + "\n" +
                                            "Android OS : " + Build.VERSION.SDK_INT + "\n\n"
                                    val params = helper.getParams()
                                    // main_id is contentId, which is -1 until onCreate sets it
                                    // from the intent.
                                    params["main_id"] = mainId
                                    params["message"] = message + "\n\n" + deviceInfo
                                    helper.enqueue(
                                        helper.getApiService().postForm("reports/" + reportType, params),
                                        ReportSubmitHandler(this@ContentDetailActivity, dialog)
                                    )
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        }
                    }
                }
            }
        }
        // The handled items still fall through to super, so the base class also sees home, back
        // and report selections.
        return super.onOptionsItemSelected(item)
    }

    /**
     * Pauses the player and each banner ad in items before super.onPause.
     */
    public override fun onPause() {
        Jzvd.goOnPlayOnPause()
        for (item in items) {
            if (item is AdView)
                item.pause()
        }
        super.onPause()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The result is judged by re-checking the permission, not by reading grantResults. If it
        // is granted, the request code picks the download type; otherwise nothing happens.
        if (ContextCompat.checkSelfPermission(
                activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            val types = when (requestCode) {
                requestDownload -> DownloadTypes.TYPE_DOWNLOAD
                requestWhatsapp -> DownloadTypes.TYPE_WHATSAPP
                requestShareAll -> DownloadTypes.TYPE_SHARE_ALL
                else -> DownloadTypes.TYPE_DOWNLOAD
            }
            downloadType = types
            startDownload(types)
        }
    }

    public override fun onRestart() {
        super.onRestart()
    }

    /**
     * Resumes the player and every banner ad. It then shows the downloaded state when localFile
     * exists on disk and a stored row is known.
     */
    public override fun onResume() {
        super.onResume()
        Jzvd.goOnPlayOnResume()
        for (item in items) {
            if (item is AdView)
                item.resume()
        }
        try {
            if (localFile != null && localFile!!.exists()) {
                if (downloadTable != null) {
                    layoutDownloadContent.visibility = View.VISIBLE
                    layoutDownloadingContent.visibility = View.GONE
                    imageViewDownloads.setImageResource(R.drawable.ic_round_check)
                    textViewContentDownloads.text = getString(R.string.downloaded)
                }
            }
            // Make sure the download helper singleton exists
            if (DownloadHelper.instance == null) {
                synchronized(DownloadHelper::class.java) {
                    DownloadHelper.instance = DownloadHelper()
                }
            }
            DownloadHelper.instance!!
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Main-thread coroutine that starts the related-content load, sizes the player, fills in likes
     * and the like and download state, and schedules the view count. setupToolbar calls it.
     */
    fun prepareContent() {
        try {
            launch(Dispatchers.Main) {
                mode = 1
                loadContents(this@ContentDetailActivity, true)

                // Fit the player to the video's aspect ratio, capped to the visible area
                try {
                    val displayMetrics = DisplayMetrics()
                    activity.windowManager.defaultDisplay.getRealMetrics(displayMetrics)
                    // The player height keeps the thumbnail's aspect ratio across the scroller
                    // width. For example, a 1080×1920 thumbnail on a 1080 px scroller gives 1920.
                    // On a 2400 px screen the limit is 0.7 × 2350 = 1645, so that player is
                    // capped.
                    val screenHeight = displayMetrics.heightPixels - 50
                    val params = viewPlayerView.layoutParams as ConstraintLayout.LayoutParams
                    val scrollerWidth = layoutScroller.width.toDouble()
                    val thumbHeight = dataBean!!.video!!.thumb!!.files.original.height.toDouble()
                    val playerHeight =
                        (thumbHeight / dataBean!!.video!!.thumb!!.files.original.width * scrollerWidth).toInt()
                    // When capped, the player takes the scroller height minus the options bar, the
                    // toolbar, 112 dp and a further 24 dp. Below the limit, it keeps the computed
                    // height.
                    if (playerHeight > screenHeight * 0.7f) {
                        val scrollerHeight = layoutScroller.height
                        val reservedHeight = layoutContentOptions.height + toolBarContent.height +
                                (Resources.getSystem().displayMetrics.density * 112.0f).toInt()
                        params.height = scrollerHeight -
                                (reservedHeight + (Resources.getSystem().displayMetrics.density * 24.0f).toInt())
                    } else {
                        params.height = playerHeight
                    }
                    viewPlayerView.layoutParams = params
                    // With nested scrolling off, the related list moves with the outer
                    // layoutScroller. ContentDetailLayoutListener is then attached to the player's
                    // global layout events.
                    recyclerViewRelatedContents.isNestedScrollingEnabled = false
                    viewPlayerView.viewTreeObserver
                        .addOnGlobalLayoutListener(ContentDetailLayoutListener(this@ContentDetailActivity))
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                try {
                    if (dataBean != null) {
                        textViewContentLikes.text = dataBean!!.likes.toString()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                withContext(Dispatchers.IO) {
                }

                // Liked state is true exactly when a LikeTable row exists for contentId. The query
                // runs on the main thread inside this coroutine.
                imageViewLikes.isSelected =
                    Select.from(LikeTable::class.java).where("contentId='" + contentId.toString() + "'").fetchSingle() != null
                // Besides refreshing labels, updateDownloadViews installs the action click
                // listeners and the Downloader hooks, so it must run once before any action is
                // possible.
                updateDownloadViews()

                // Count a view once the screen has been open for a second
                viewPlayerView.postDelayed({
                    val viewedId = contentId.toString()
                    try {
                        if (viewedId.isNotEmpty()) {
                            val helper = RetrofitHelper()
                            val params = helper.getParams()
                            helper.enqueue(helper.getApiService().postForm("views/" + viewedId, params), ApiCallback())
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }, 1000L)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /*Downloading*/

    private inner class DownloadReceiver : BroadcastReceiver() {
        /**
         * Acts only on downloadAction broadcasts whose DataBean id equals contentId. The "action"
         * extra maps 0, 1 and 2 to download, share-to-chat and share-all, and any other value maps
         * to TYPE_DOWNLOAD.
         */
        override fun onReceive(context: Context, intent: Intent?) {
            try {
                if (intent == null || intent.action == null)
                    return
                val action = intent.action
                if (action == AppConstants.downloadAction) {
                    val item = intent.extras!!.getSerializable("item") as DataBean
                    if (item.id == contentId) {

                        downloadType = when (intent.extras!!.getInt("action")) {
                            0 -> DownloadTypes.TYPE_DOWNLOAD
                            1 -> DownloadTypes.TYPE_WHATSAPP
                            2 -> DownloadTypes.TYPE_SHARE_ALL
                            else -> DownloadTypes.TYPE_DOWNLOAD
                        }
                        // updateDownloadViews sets localFile from the stored row first. A
                        // non-empty "filePath" extra then overwrites it with that path.
                        updateDownloadViews()

                        val filePath = intent.extras!!.getString("filePath")
                        if (filePath != null && filePath.isNotEmpty()) {
                            localFile = File(filePath)
                            if (localFile != null) {
                                localFile!!.exists()
                            }
                        }

                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Remembered so that onComplete in observeDownloadProgress knows whether to just report
     * completion or go on to share the file.
     */
    var downloadType: DownloadTypes = DownloadTypes.TYPE_DOWNLOAD

    /**
     * Checks run in order: this item already downloading gives the wait snackbar, two or more
     * active downloads give the limit snackbar, an existing local file is acted on, and otherwise
     * a new download starts. For example, with two other downloads running, a third is refused.
     */
    fun startDownload(types: DownloadTypes) {
        try {
            if (Downloader.isDownloading("" + contentId)) {
                try {
                    val snackbar = Snackbar.make(
                        layoutDownloadContent,
                        getString(R.string.wait_for_download_complete),
                        Snackbar.LENGTH_SHORT
                    )
                    snackbar.show()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                if (Downloader.activeDownloads.size >= 2) {
                    try {
                        val snackbar = Snackbar.make(
                            layoutDownloadContent,
                            getString(R.string.download_limit_exceed), Snackbar.LENGTH_SHORT
                        )
                        snackbar.show()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    downloadType = types
                    if (localFile == null || !localFile!!.exists()) {
                        // Progress text and bar are reset to 0 before the download starts, so a
                        // previous run's percentage does not show.
                        textViewContentDownloadingProgress.text = "0%"
                        progressBarDownloadingProgress.progress = 0
                        // A stored download opened without its item carries the item in its row.
                        Downloader.startDownload(dataBean ?: Gson().fromJson(downloadTable!!.contentJson, DataBean::class.java), types)
                    } else {
                        handleDownloadAction(types)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Declared without an initializer; the init block below assigns it.
     */
    internal var filePath: String
    internal var contentId: Int = 0

    /**
     * Runs after the property initializers declared above it, so contentId ends at -1 rather than
     * the 0 on its declaration. It stays -1 until onCreate reads the intent.
     */
    init {
        contentId = -1
        filePath = ""
        downloadType = DownloadTypes.TYPE_DOWNLOAD
    }

    /**
     * Acts only when Downloader has an active entry for contentId. It switches to the downloading
     * layout and replaces that entry's callback with one bound to this activity. Each callback
     * moves to the UI thread with runOnUiThread before touching views.
     */
    fun observeDownloadProgress() {
        val downloads = Downloader.activeDownloads
        if (downloads != null && downloads.size > 0 && downloads.containsKey(contentId.toString())) {
            layoutDownloadContent.visibility = View.INVISIBLE
            layoutDownloadingContent.visibility = View.VISIBLE
            downloads[contentId.toString()]!!.callback = object : StatusCallback {
                override fun onComplete() {
                    activity.runOnUiThread {
                        try {
                            layoutDownloadContent.visibility = View.VISIBLE
                            layoutDownloadingContent.visibility = View.GONE
                            updateDownloadViews()
                            // A plain download only shows a snackbar. Share types go to
                            // handleDownloadAction, which needs localFile, and the
                            // updateDownloadViews call just before sets localFile from the stored
                            // row when the file exists.
                            if (downloadType == DownloadTypes.TYPE_DOWNLOAD) {
                                try {
                                    val snackbar = Snackbar.make(
                                        coordinatorLayoutContent,
                                        getString(R.string.download_completed), Snackbar.LENGTH_SHORT
                                    )
                                    snackbar.show()
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            } else {
                                handleDownloadAction(downloadType)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }

                override fun onProgress(progress: Int) {
                    activity.runOnUiThread {
                        try {
                            // The bar is updated only while its layout is visible, but the text
                            // always is; for example, progress 42 shows "42%".
                            if (layoutDownloadingContent.visibility == View.VISIBLE) {
                                progressBarDownloadingProgress.progress = progress
                            }
                            textViewContentDownloadingProgress.text = "$progress%"
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }

                override fun onFailed() {
                    activity.runOnUiThread {
                        try {
                            layoutDownloadContent.visibility = View.VISIBLE
                            layoutDownloadingContent.visibility = View.GONE
                            updateDownloadViews()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        }
    }

    /**
     * Recomputes the download button from storage each time. The item counts as downloaded only if
     * a DownloadTable row exists and its file is on disk; otherwise localFile is cleared. Whether
     * Downloader is still running this item then decides which layout shows.
     */
    fun updateDownloadViews() {
        try {
            downloadTable =
                Select.from(DownloadTable::class.java).where("contentId='" + contentId.toString() + "'").fetchSingle()
            if (downloadTable != null) {
                val filePath = downloadTable!!.filePath!!
                val file = File(filePath)
                if (file.exists()) {
                    localFile = file
                    textViewContentDownloads.text =
                        getString(R.string.downloaded)

                    imageViewDownloads.setImageResource(R.drawable.ic_round_check)
                } else {
                    localFile = null
                    textViewContentDownloads.text =
                        getString(R.string.download)

                    imageViewDownloads.setImageResource(R.drawable.ic_download_gray)
                }
            } else {
                localFile = null
                textViewContentDownloads.text =
                        getString(R.string.download)

                imageViewDownloads.setImageResource(R.drawable.ic_download_gray)
            }

            if (Downloader.isDownloading("" + contentId)) {
                layoutDownloadingContent.visibility =
                    View.VISIBLE
                layoutDownloadContent.visibility =
                    View.GONE
            } else {
                layoutDownloadingContent.visibility =
                    View.INVISIBLE
                layoutDownloadContent.visibility =
                    View.VISIBLE
            }

            // Listeners are reinstalled on every call. Each layout gets an ActionClickListener
            // with its own integer code from 0 to 3.
            layoutDownloadContent.setOnClickListener(ActionClickListener(0, this))
            layoutDownloadingContent.setOnClickListener {
                snackbar = Snackbar.make(
                    layoutDownloadingContent,
                    getString(R.string.downloading),
                    Snackbar.LENGTH_SHORT
                )
                snackbar!!.show()
            }
            imageViewCancelDownload.setOnClickListener(ActionClickListener(1, this))
            layoutWhatsappContent.setOnClickListener(ActionClickListener(2, this))
            layoutShareContent.setOnClickListener(ActionClickListener(3, this))

            // Replaces whatever listener another screen left. When any video finishes,
            // refreshDownloadState reruns observeDownloadProgress, which acts only if this
            // contentId is still active; the bean is ignored.
            Downloader.listener = object : Downloader.DownloadListener {
                override fun onVideoDownloaded(bean: DataBean) {
                    refreshDownloadState(this@ContentDetailActivity)
                }
            }

            // Runs last so the progress callback is attached after the layouts reflect the current
            // state.
            observeDownloadProgress()

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    /**
     * Acts on a file that is already present. TYPE_DOWNLOAD only says it is already downloaded,
     * while the share types pass localFile's absolute path to shareToWhatsApp or shareImage. A
     * null localFile there throws, and the catch below absorbs it.
     */
    fun handleDownloadAction(types: DownloadTypes) {
        try {
            when (types) {
                DownloadTypes.TYPE_DOWNLOAD -> {
                    try {
                        val snackbar = Snackbar.make(
                            layoutDownloadContent,
                            getString(R.string.already_downloaded), Snackbar.LENGTH_SHORT
                        )
                        snackbar.show()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                DownloadTypes.TYPE_WHATSAPP -> {
                    shareToWhatsApp(
                        layoutDownloadContent,
                        localFile!!.absolutePath
                    )
                }

                DownloadTypes.TYPE_SHARE_ALL -> {
                    shareImage(
                        layoutDownloadContent,
                        localFile!!.absolutePath
                    )
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Shows the player's loading spinner on a seek event and on event type 13; all other events
     * leave the spinner as it is.
     */
    inner class PlayerEventListener : JZUserAction {
        override fun onEvent(type: Int, url: Any?, screen: Int, vararg objects: Any?) {

            if (type == JZUserAction.ON_SEEK_POSITION) {
                viewPlayerView.loadingProgressBar.visibility =
                    View.VISIBLE
            } else if (type == 13) {
                viewPlayerView.loadingProgressBar.visibility =
                    View.VISIBLE
            }
        }

    }

    companion object {
        @JvmStatic
        fun requestDownloadPermission(activity: ContentDetailActivity, types: DownloadTypes) {
            val writePermission = ContextCompat.checkSelfPermission(
                activity.activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            if (writePermission == PackageManager.PERMISSION_GRANTED) {
                activity.startDownload(types)
            } else {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    activity.startDownload(types)
                }

                if (ContextCompat.checkSelfPermission(
                        activity.activity,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(
                            activity.activity,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        )
                    ) {
                        val builder = AlertDialog.Builder(activity.activity)
                        builder.setTitle(activity.getString(R.string.permission_request))
                        builder.setMessage(activity.getString(R.string.permission_request_desc))
                        builder.setPositiveButton(
                            activity.getString(R.string.ok),
                            StoragePermissionDialogListener(
                                activity,
                                types
                            )
                        )
                        builder.setNegativeButton(activity.getString(R.string.cancel), CancelDialogListener)
                        builder.create().show()
                    } else {
                        // when is used as an expression here, so every DownloadTypes value needs a
                        // branch. The chosen code comes back to onRequestPermissionsResult.
                        ActivityCompat.requestPermissions(
                            activity.activity,
                            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                            when (types) {
                                DownloadTypes.TYPE_DOWNLOAD -> activity.requestDownload
                                DownloadTypes.TYPE_WHATSAPP -> activity.requestWhatsapp
                                DownloadTypes.TYPE_SHARE_ALL -> activity.requestShareAll
                            }
                        )
                    }
                } else {
                    activity.startDownload(types)
                }
            }
        }

        @JvmStatic
        fun loadContents(activity: ContentDetailActivity, reset: Boolean) {
            try {
                if (activity.apiCall != null)
                    activity.apiCall!!.cancel()

                if (activity.mode == 1) {
                    activity.progressBarLoading.visibility = View.VISIBLE
                    activity.items.clear()

                    if (activity.relatedAdapter != null)
                        activity.relatedAdapter!!.notifyDataSetChanged()
                }

                val data = activity.retrofitHelper.getParams()
                data["limit"] = 20.toString()
                data["page"] = "1"
                data["order_by"] = "random"
                data["order_by_type"] = "desc"
                val array = JSONArray()
                val statusCondition = JSONObject()
                statusCondition.put("key", "status")
                statusCondition.put("condition", "=")
                statusCondition.put("value", "1")
                array.put(statusCondition)
                data["where"] = array.toString()
                // Stored so the next loadContents call can cancel it. The response goes to
                // RelatedContentsResponseHandler with this activity.
                activity.apiCall = activity.retrofitHelper.getApiService()
                    .postForm("contents".trim(), data)
                activity.retrofitHelper.enqueue(
                    activity.apiCall!!,
                    RelatedContentsResponseHandler(activity)
                )

            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        @JvmStatic
        fun refreshDownloadState(activity: ContentDetailActivity) {
            activity.observeDownloadProgress()
        }

        @JvmStatic
        fun setupToolbar(activity: ContentDetailActivity) {
            try {
                activity.setSupportActionBar(activity.toolBarContent)
                activity.supportActionBar!!.title = ""
                activity.supportActionBar!!.subtitle = ""
                activity.supportActionBar!!.setDisplayHomeAsUpEnabled(true)

                activity.prepareContent()

                activity.layoutLikeContent.setOnClickListener(
                    LikeClickListener(
                        activity
                    )
                )

                activity.layoutScroller.setOnScrollChangeListener(RelatedScrollListener(activity))

            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        @JvmStatic
        fun setAdapter(activity: ContentDetailActivity, list: ArrayList<Any>) {
            try {
                AdHelper.insertAds(
                    activity.activity,
                    list,
                    6,
                    7,
                    activity.getString(R.string.admob_detail_list_banner_id)
                )
                if (activity.mode != 1) {
                    activity.recyclerViewRelatedContents.post(RelatedContentsUpdater(activity, list))
                    return
                }
                activity.items.clear()
                activity.items.addAll(list)
                val manager = LinearLayoutManager(activity.activity)
                activity.recyclerViewRelatedContents.layoutManager = manager
                // The !! requires the RecyclerView to still have an item animator. Setting the
                // change duration to 0 removes the change animation on updated rows.
                activity.recyclerViewRelatedContents.itemAnimator!!.changeDuration = 0
                activity.recyclerViewRelatedContents.setHasFixedSize(false)
                activity.recyclerViewRelatedContents.isNestedScrollingEnabled = false
                activity.relatedAdapter = ContentsAdapter(
                    activity.activity,
                    activity.items,
                    activity.recyclerViewRelatedContents,
                    AdapterItemTypes.TYPE_RELATED_ITEM,
                    null,
                    activity.fabToTheTop
                )
                activity.recyclerViewRelatedContents.adapter = activity.relatedAdapter
                activity.recyclerViewRelatedContents.setItemViewCacheSize(20)
                // Load-more, like and item-click hooks are attached to each new adapter.
                // loadingMore, loaded and firstLaunch are then reset for the fresh first page.
                activity.relatedAdapter!!.loadMoreListener = RelatedLoadMoreHandler(activity)
                activity.relatedAdapter!!.likeCallback = LikeToggleHandler(activity)
                activity.relatedAdapter!!.itemClickListener = SetAdapterItemClickListener(activity)
                activity.relatedAdapter!!.loadingMore = false
                activity.loaded = false
                activity.firstLaunch = true
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


}
