/*
 * Lists saved download records from the local DownloadTable store in a RecyclerView, with an empty
 * state, pull-to-refresh, and actions to open, share or delete an entry. loadDownloads does the
 * loading; it runs on view creation when storage permission is granted, on a REFRESH_ACTION
 * broadcast, and from loadContent, and each run rebuilds the list, adapter and listeners. Adapter
 * callbacks hand back positions that index into downloadItems. Coroutines run on the main
 * dispatcher under a Job made in onViewCreated and cancelled in onDestroyView, which also
 * unregisters the receiver registered there. fetchVideoContent posts a filtered request for the
 * last videoContents entry, while scrollToTop and updateFabVisibility drive the activity's
 * back-to-top button.
 */
package app.contents.list

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.AdapterView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.R
import app.ViewIds
import app.list.BaseFragment
import app.listeners.ItemActionListener
import app.prefs.AdHelper
import app.prefs.AppConstants
import app.status.db.VideoDatabase
import app.ui.listeners.ContentAdapter
import com.melvalia.video.status.whatsapp.base.MyApplication
import com.melvalia.video.status.whatsapp.db.DownloadTable
import com.melvalia.video.status.whatsapp.enums.AdapterItemTypes
import com.melvalia.video.status.whatsapp.main.ContentDetailActivity
import com.melvalia.video.status.whatsapp.main.MainActivity
import com.melvalia.video.status.whatsapp.model.DataBean
import com.melvalia.video.status.whatsapp.model.ModelVideo
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.google.gson.GsonBuilder
import com.melvalia.video.status.whatsapp.fragments.migrateOldDatabase
import com.reactiveandroid.query.Select
import java.io.File
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

/**
 * Implements CoroutineScope itself, so launch inside the fragment uses the coroutineContext
 * defined below.
 */
class SavedVideosFragment : BaseFragment(), CoroutineScope {

    // Created but never installed in the coroutine context
    private val exceptionHandler = IgnoringExceptionHandler(CoroutineExceptionHandler.Key)
    /**
     * Set in onViewCreated; stays null if the VideoDatabase constructor throws, and this class
     * never reads it.
     */
    var fileHelper: VideoDatabase? = null
    /**
     * Typed Any; every handler here casts the entry at an adapter position back to DownloadTable.
     * Being a field, it outlives a destroyed view.
     */
    private val downloadItems = ArrayList<Any>()
    /**
     * fetchVideoContent reads only its last element.
     */
    var videoContents: MutableList<ModelVideo> = java.util.ArrayList()
    /**
     * A new Job is created in each onViewCreated and cancelled in onDestroyView; reading
     * coroutineContext before the first onViewCreated throws UninitializedPropertyAccessException.
     */
    private lateinit var job: Job
    /**
     * Replaced by a new ContentAdapter on every loadDownloads that gets that far; null until then.
     */
    private var adapter: ContentAdapter? = null
    /**
     * Reloads the list when a REFRESH_ACTION broadcast arrives; registered only while the view
     * exists.
     */
    private val refreshReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            try {
                // Any exception from the reload is logged and dropped, so the receiver never
                // throws.
                if (intent != null && intent.action != null && intent.action == AppConstants.REFRESH_ACTION) {
                    loadDownloads()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


    /**
     * Main dispatcher plus the view-scoped job: coroutines launched here run on the UI thread and
     * are cancelled together with the view.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.saved, container, false)
    }

    override fun onDestroyView() {
        // Cancels coroutines still queued, such as the migration, before the view is torn down.
        job.cancel()
        // Pairs with the registration in onViewCreated; unregistering a receiver that is not
        // registered throws IllegalArgumentException, so the two calls must stay balanced.
        hostActivity!!.unregisterReceiver(refreshReceiver)
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must come before any launch in this method, because coroutineContext reads the lateinit
        // job.
        job = Job()

        (hostActivity as MainActivity).findViewById<FloatingActionButton>(ViewIds.fabToTheTop).hide()

        // Registered before the permission check, so refresh broadcasts reload the list even when
        // permission was missing at creation; loadDownloads itself checks no permission.
        val intentFilter = IntentFilter()
        intentFilter.addAction(AppConstants.REFRESH_ACTION)
        hostActivity!!.registerReceiver(refreshReceiver, intentFilter)

        try {
            // A failure is only logged and leaves fileHelper null; the rest of the setup still
            // runs.
            fileHelper = VideoDatabase(hostActivity)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            hostActivity!!.let {
                // permissionList stays empty when write-storage permission is granted and
                // otherwise holds that one permission; its size picks the branch below.
                val permission = ContextCompat.checkSelfPermission(it, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                val permissionList: MutableList<String> = java.util.ArrayList()
                if (permission != PackageManager.PERMISSION_GRANTED) {
                    permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                }
                // Granted: hide the empty text, load records, enable pull-to-refresh and start the
                // migration if needed.
                if (permissionList.size == 0) {

                    requireView().findViewById<AppCompatTextView>(ViewIds.textViewEmptySaved).visibility = (View.GONE)

                    loadDownloads()

                    requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayoutSaved).setOnRefreshListener(RefreshListener(this@SavedVideosFragment))

                    // Starts the migration while the DB_MIGRATED flag read from storeUserData is
                    // false; this class only reads the flag.
                    if (storeUserData.getBoolean("DB_MIGRATED").not()) {
                        migrateOldDatabase()
                    }
                } else {
                    // Not granted: nothing is loaded, but downloadItems may still hold rows from
                    // an earlier view of this fragment, so either empty state can apply.
                    if (downloadItems.size == 0) {
                        requireView().findViewById<AppCompatButton>(ViewIds.buttonEmptySaved).visibility = View.GONE
                        requireView().findViewById<AppCompatTextView>(ViewIds.textViewEmptySaved).visibility = (View.VISIBLE)
                        requireView().findViewById<AppCompatTextView>(ViewIds.textViewEmptySaved).text = (getString(R.string.nothing_saved_txt))
                    } else {
                        requireView().findViewById<AppCompatButton>(ViewIds.buttonEmptySaved).visibility = View.GONE
                        requireView().findViewById<AppCompatTextView>(ViewIds.textViewEmptySaved).visibility = (View.GONE)
                    }
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Shares its name with the imported top-level migrateOldDatabase; the call inside the lambda
     * passes an argument, so it resolves to the imported function, not back to this one.
     */
    private fun migrateOldDatabase() {
        // The try only guards starting the coroutine; an exception thrown inside the launched
        // block does not reach this catch.
        try {
            // Queued to the main dispatcher, so this runs after onViewCreated returns, after the
            // direct load.
            launch(Dispatchers.Main) {
                migrateOldDatabase(this@SavedVideosFragment)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Deletes the file at the record's filePath if it exists, deletes the record, then removes row
     * i. Example: with 5 rows, deleting i = 2 leaves 4, notifies a removal at 2 and rebinds rows 0
     * to 3.
     */
    private fun deleteItem(i: Int) {
        try {
            // A non-DownloadTable entry throws ClassCastException here, before anything is
            // deleted; the catch logs it.
            val downloadTable = downloadItems[i] as DownloadTable
            val path: String = downloadTable.filePath
            val file = File(path)
            val record = downloadItems[i] as DownloadTable
            if (file.exists()) {
                // The result of delete() is ignored, so the record is deleted even when the file
                // remains.
                file.delete()
            }
            record.delete()
            // Runs only after the record delete returns; if that delete throws, the row stays in
            // the list.
            downloadItems.removeAt(i)
            adapter!!.notifyItemRemoved(i)
            // Rebinds every remaining row, so each row is bound again with its new index after the
            // shift.
            adapter!!.notifyItemRangeChanged(0, downloadItems.size)

            // Only the text toggles between empty and non-empty; the button is hidden in both
            // cases.
            if (downloadItems.size == 0) {
                requireView().findViewById<AppCompatButton>(ViewIds.buttonEmptySaved).visibility = View.GONE
                requireView().findViewById<AppCompatTextView>(ViewIds.textViewEmptySaved).visibility = (View.VISIBLE)
                requireView().findViewById<AppCompatTextView>(ViewIds.textViewEmptySaved).text = (getString(R.string.nothing_saved_txt))
            } else {
                requireView().findViewById<AppCompatButton>(ViewIds.buttonEmptySaved).visibility = View.GONE
                requireView().findViewById<AppCompatTextView>(ViewIds.textViewEmptySaved).visibility = (View.GONE)
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }


    // Like onViewCreated: records are listed only with the storage permission.
    override fun loadContent() {
        if (ContextCompat.checkSelfPermission(hostActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            loadDownloads()
        }
    }

    /**
     * Rebuilds everything from storage: fetch records, pass them through AdHelper, set the empty
     * state, then create a fresh layout manager, adapter and listeners. Called from onViewCreated,
     * the refresh broadcast and loadContent.
     */
    fun loadDownloads() {
        try {
            // Cleared first, so a failed query leaves an empty list rather than stale rows.
            downloadItems.clear()
            val downloadTables = try {
                // Newest records come first by descending id; any failure, including the cast of
                // the fetched result, falls back to an empty list.
                Select.from(DownloadTable::class.java).orderBy("id DESC").fetch() as ArrayList<DownloadTable>
            } catch (e3: Exception) {
                e3.printStackTrace()
                ArrayList<DownloadTable>()
            }
            // Runs on the fetched list before it is copied into downloadItems, so whatever
            // AdHelper leaves in that list is what the adapter receives. The values 6 and 7 and
            // the banner id string are passed through unchanged.
            AdHelper.addAdsToList(hostActivity, downloadTables, 6, 7, getString(R.string.admob_main_list_banner_id))

            downloadItems.addAll(downloadTables)

            if (downloadItems.size == 0) {
                requireView().findViewById<AppCompatButton>(ViewIds.buttonEmptySaved).visibility = View.GONE
                requireView().findViewById<AppCompatTextView>(ViewIds.textViewEmptySaved).visibility = (View.VISIBLE)
                requireView().findViewById<AppCompatTextView>(ViewIds.textViewEmptySaved).text = (getString(R.string.nothing_saved_txt))
            } else {
                requireView().findViewById<AppCompatButton>(ViewIds.buttonEmptySaved).visibility = View.GONE
                requireView().findViewById<AppCompatTextView>(ViewIds.textViewEmptySaved).visibility = (View.GONE)
            }
            // Stops the pull-to-refresh spinner whether or not any rows were found.
            requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayoutSaved).isRefreshing = false
            requireActivity()
            val layoutManager = LinearLayoutManager(hostActivity, RecyclerView.VERTICAL, false)

            requireView().findViewById<RecyclerView>(ViewIds.recyclerViewSaved).layoutManager = (layoutManager)

            // A zero change duration lets the range rebind after a delete update rows without the
            // cross-fade change animation.
            requireView().findViewById<RecyclerView>(ViewIds.recyclerViewSaved).itemAnimator!!.changeDuration = 0
            // Creates a new adapter on each call, so the click and action listeners below are
            // attached again on every load.
            adapter = ContentAdapter(hostActivity, downloadItems, requireView().findViewById<RecyclerView>(ViewIds.recyclerViewSaved), AdapterItemTypes.TYPE_ITEM, requireView().findViewById<AppCompatImageView>(ViewIds.imageViewToTheTop), (hostActivity as MainActivity).findViewById<FloatingActionButton>(ViewIds.fabToTheTop))

            requireView().findViewById<RecyclerView>(ViewIds.recyclerViewSaved).adapter = (adapter)
            // Keeps up to 20 off-screen item views for reuse without rebinding.
            requireView().findViewById<RecyclerView>(ViewIds.recyclerViewSaved).setItemViewCacheSize(20)

            adapter!!.let { adapter ->

                adapter.itemClickListener = (object : AdapterView.OnItemClickListener {
                    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

                        // Every action in this adapter first increments the application-wide
                        // pendingCount and calls showInterstitialAd before doing its own work.
                        MyApplication.getInstance().pendingCount++
                        (hostActivity as MainActivity).showInterstitialAd()

                        // position indexes downloadItems directly, the same list that was handed
                        // to the adapter.
                        val downloadModel = downloadItems[position] as DownloadTable

                        val gson = GsonBuilder()
                                .enableComplexMapKeySerialization()
                                .serializeNulls()
                                .generateNonExecutableJson()
                                .disableHtmlEscaping()
                                .setLenient()
                                .setPrettyPrinting()
                                .create()
                        // Parses the stored contentJson back into a DataBean, with setLenient
                        // allowing loosely formed JSON; the bean and the position go to
                        // ContentDetailActivity as extras.
                        val dataBean = gson.fromJson(downloadModel.contentJson, DataBean::class.java)

                        val intent = Intent(hostActivity, ContentDetailActivity::class.java)
                                .putExtra("index", position)
                                .putExtra("item", dataBean)
                        startActivity(intent)
                    }
                })

                adapter.listener = (object : ItemActionListener {
                    override fun shareToWhatsApp(position: Int) {

                        MyApplication.getInstance().pendingCount++
                        (hostActivity as MainActivity).showInterstitialAd()

                        val view = requireView().findViewById<RecyclerView>(ViewIds.recyclerViewSaved)

                        val downloadModel = downloadItems[position] as DownloadTable

                        val videoPath: String = downloadModel.filePath
                        try {
                            val packageManager = hostActivity.packageManager
                            var isWhatsappInstalled = false
                            var packageNameToSend = "com.whatsapp"
                            // A package counts as installed only if it has a launch intent that
                            // resolves to at least one activity. Example: if the first package is
                            // missing, getLaunchIntentForPackage returns null and the second
                            // package is tried; if both fail, a snackbar is shown.
                            var intent = packageManager.getLaunchIntentForPackage(packageNameToSend)
                            if (intent != null) {
                                val activities = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
                                isWhatsappInstalled = activities.isNotEmpty()
                            }
                            if (isWhatsappInstalled.not()) {
                                packageNameToSend = "com.whatsapp.w4b"
                                intent = packageManager.getLaunchIntentForPackage(packageNameToSend)
                                isWhatsappInstalled = (intent != null) && packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isNotEmpty()
                            }

                            if (isWhatsappInstalled) {
                                val shareIntent = Intent()
                                shareIntent.action = Intent.ACTION_SEND
                                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                // Limits the send to the package that was detected, even though
                                // the intent is still wrapped in a chooser.
                                shareIntent.setPackage(packageNameToSend)
                                // Subject and text are added only when the path is empty; a
                                // non-empty path sends the file alone.
                                if (videoPath.isEmpty()) {
                                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Funny Video Status")
                                    shareIntent.putExtra(Intent.EXTRA_TEXT, view.context.getString(R.string.share_message) + " \n\n" + AppConstants.shareLink)
                                }
                                shareIntent.type = "text/plain"
                                // Builds a file: URI directly from the stored path.
                                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(File(videoPath)))
                                shareIntent.type = "*/*"
                                val chooserTitle = view.context.getString(R.string.share_via_title)
                                val shareIntentChooser = Intent.createChooser(shareIntent, chooserTitle)
                                startActivity(shareIntentChooser)
                            } else {
                                val message = view.context.getString(R.string.need_wa_install)
                                try {
                                    val snackbar = Snackbar.make(view, message, Snackbar.LENGTH_SHORT)
                                    snackbar.show()
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        } catch (e: Exception) {
                            val message = view.context.getString(R.string.need_wa_install)
                            try {
                                val snackbar = Snackbar.make(view, message, Snackbar.LENGTH_SHORT)
                                snackbar.show()
                            } catch (e2: Exception) {
                                e2.printStackTrace()
                            }
                            e.printStackTrace()
                        }
                    }

                    // Builds an immersive confirmation dialog; deletion runs only from the
                    // negative button.
                    override fun showDeleteDialog(position: Int) {
                        try {

                            MyApplication.getInstance().pendingCount++
                            (hostActivity as MainActivity).showInterstitialAd()

                            val deleteMaterialDialog = AlertDialog.Builder(hostActivity!!, R.style.AppMaterialAlertDialog)
                            deleteMaterialDialog.setTitle(getString(R.string.delete_video_question))
                            deleteMaterialDialog.setMessage(getString(R.string.delete_video_message_question))
                            // Roles and labels are crossed: the positive button shows the cancel
                            // label and only dismisses, while the negative button shows the OK
                            // label and deletes.
                            deleteMaterialDialog.setPositiveButton(R.string.cancel, DismissClickListener)
                            deleteMaterialDialog.setNegativeButton(R.string.ok_txt, object : DialogInterface.OnClickListener {
                                override fun onClick(dialog: DialogInterface?, which: Int) {
                                    dialog!!.dismiss()
                                    // Dismisses before deleting; position is the value captured
                                    // when the dialog was opened.
                                    deleteItem(position)
                                }
                            })
                            val dialog = deleteMaterialDialog.create()
                            dialog.setCancelable(true)
                            val window = dialog.window!!
                            // Set before show() so the dialog window is added without taking focus
                            // from the activity window; cleared once the immersive flags are set, so
                            // the dialog gets key events such as back.
                            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
                            // getButton returns the buttons only after show(), so the colouring
                            // below must stay after this call.
                            dialog.show()
                            val window2 = dialog.window!!
                            val decorView = window2.decorView
                            // Hides the status and navigation bars in sticky immersive mode while
                            // the dialog is up.
                            decorView.systemUiVisibility = ((View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                    or View.SYSTEM_UI_FLAG_FULLSCREEN
                                    or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY))
                            window2.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
                            // Back is handled by the key listener, which cancels the dialog and
                            // consumes the key.
                            dialog.setOnKeyListener(CancelOnBackKeyListener(dialog))
                            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(hostActivity!!, R.color.blue_500))
                            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(hostActivity!!, R.color.grey_900))
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    }

                    override fun shareImage(position: Int) {

                        MyApplication.getInstance().pendingCount++
                        (hostActivity as MainActivity).showInterstitialAd()

                        val view = requireView().findViewById<RecyclerView>(ViewIds.recyclerViewSaved)

                        val downloadModel = downloadItems[position] as DownloadTable

                        val videoPath: String = downloadModel.filePath

                        try {
                            val shareIntent = Intent()
                            shareIntent.action = Intent.ACTION_SEND
                            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            if (videoPath.isEmpty()) {
                                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Funny Video Status")
                                shareIntent.putExtra(Intent.EXTRA_TEXT, view.context.getString(R.string.share_message) + " \n\n" + AppConstants.shareLink)
                            }
                            shareIntent.type = "image/*"
                            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(File(videoPath)))
                            val chooserTitle = view.context.getString(R.string.share_via_title)
                            val shareIntentChooser = Intent.createChooser(shareIntent, chooserTitle)
                            startActivity(shareIntentChooser)
                        } catch (e: Exception) {
                            val message = view.context.getString(R.string.app_not_found)
                            try {
                                val snackbar = Snackbar.make(view, message, Snackbar.LENGTH_SHORT)
                                snackbar.show()
                            } catch (e2: Exception) {
                                e2.printStackTrace()
                            }
                            e.printStackTrace()
                        }
                    }
                })
            }
        } catch (e5: Exception) {
            requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayoutSaved).isRefreshing = false
            e5.printStackTrace()
        }
    }

    /**
     * Takes the id and path of the last videoContents entry, adds a where filter to the request
     * params and posts to contents/<id>. The reply goes to a DownloadCallback built with this
     * fragment, the path and the id. An empty list throws IndexOutOfBoundsException, which is
     * logged, and no request is made.
     */
    fun fetchVideoContent() {
        try {
            val videoID = videoContents[videoContents.size - 1].videoID
            val videoPath = videoContents[videoContents.size - 1].videoPath
            val options = retrofitHelper.getParams()
            val filters: JSONArray = JSONArray()
            val conditionItem: JSONObject = JSONObject()
            conditionItem.put("key", "status")
            conditionItem.put("condition", "=")
            conditionItem.put("value", "1")
            // The filter serialises as [{"key":"status","condition":"=","value":"1"}] and is
            // stored in options under where as a string.
            filters.put(conditionItem)
            options.put("where", filters.toString())
            val call = retrofitHelper.getApiService().postForm("contents/$videoID", options)
            // A null call makes the !! throw; the catch logs it and nothing is enqueued.
            retrofitHelper.enqueue(call!!, DownloadCallback(this, videoPath, videoID))
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Posts the work to the RecyclerView so it runs on the UI thread after pending layout. It
     * hides the button, jumps to row 0 and expands the app bar with animation.
     */
    fun scrollToTop() {
        try {
            requireView().findViewById<RecyclerView>(ViewIds.recyclerViewSaved).post(object : Runnable {
                override fun run() {
                    (hostActivity as MainActivity).findViewById<FloatingActionButton>(ViewIds.fabToTheTop).hide()
                    requireView().findViewById<RecyclerView>(ViewIds.recyclerViewSaved).scrollToPosition(0)
                    (hostActivity as MainActivity).findViewById<AppBarLayout>(ViewIds.appbarLayout).setExpanded(true, true)
                }
            })
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Shows the back-to-top button once the first visible row is 20 or later and hides it for rows
     * 0 to 19. NO_POSITION, as with an empty list, leaves the button unchanged. Example: a first
     * visible row of 25 shows it, and 3 hides it.
     */
    fun updateFabVisibility() {
        try {
            // Before loadDownloads sets a layout manager this cast fails, and the catch logs it.
            val layoutManager = requireView().findViewById<RecyclerView>(ViewIds.recyclerViewSaved).layoutManager as LinearLayoutManager
            val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
            if ((firstVisibleItemPosition != RecyclerView.NO_POSITION) && (firstVisibleItemPosition >= 20)) {
                (hostActivity as MainActivity).findViewById<FloatingActionButton>(ViewIds.fabToTheTop).show()
            } else if (firstVisibleItemPosition != RecyclerView.NO_POSITION) {
                (hostActivity as MainActivity).findViewById<FloatingActionButton>(ViewIds.fabToTheTop).hide()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
