/*
 * Shows a paged feed of content items from the "contents" endpoint, sorted either by creation time
 * or by likes over the last seven days. onViewCreated registers two broadcast receivers, reads the
 * sort mode and starts the first load. loadContents sends the form request, and its callback
 * either passes the parsed page to showList or sets the empty-state text and the paging flags. On
 * page 1 showList rebuilds items and a new ContentsAdapter, and on later pages it hands the data
 * to AppendItemsTask. The shared items list mixes DataBean rows with other entry types, and the
 * pause, resume and destroy callbacks pass on to any AdView entries in it.
 */
package app.contents.list

import app.R
import app.detail.actions.SnackbarRunnable
import app.list.BaseFragment
import app.prefs.AdHelper
import app.prefs.AppConstants
import app.ui.listeners.ContentsAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.melvalia.video.status.whatsapp.base.MyApplication
import com.melvalia.video.status.whatsapp.enums.AdapterItemTypes
import com.melvalia.video.status.whatsapp.main.MainActivity
import com.melvalia.video.status.whatsapp.model.AllContentResponse
import com.melvalia.video.status.whatsapp.model.DataBean
import com.melvalia.video.status.whatsapp.retrofit.RetrofitHelper
import com.google.android.gms.ads.AdView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.GsonBuilder
import okhttp3.ResponseBody
import retrofit2.Response

/**
 * The paging state it reads and writes (pageNumber, isLoading, hasMore, totalCount, apiCall) and
 * the hostActivity, retrofitHelper and storeUserData references are not declared in this class.
 */
class ContentsFragment : BaseFragment() {
    /**
     * Read once from the arguments in onViewCreated. Besides the sort order, only mode 0 lets page
     * 1 carry the rate item and the promo.
     */
    var sortMode = 0 // 0: newest first, otherwise most liked of the last 7 days
    /**
     * Stays null until the first page-1 showList builds it. likeUpdateReceiver and addPromoItem
     * skip their notify calls while it is null.
     */
    var adapter: ContentsAdapter? = null
    /**
     * The same list object is handed to ContentsAdapter in showList, and each edit made here is
     * followed by a notify call on the adapter.
     */
    val items = ArrayList<Any>()
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_contents, container, false)
    }

    override fun onDestroy() {
        // Only AdView entries get the lifecycle calls: destroy() here, pause() on pause and resume() on resume.
        for (item in items) {
            if (item is AdView) {
                item.destroy()
            }
        }
        super.onDestroy()
    }

    override fun onDestroyView() {
        // Pairs with the two registerReceiver calls in onViewCreated, so each view lifetime
        // registers and unregisters both receivers once.
        hostActivity.unregisterReceiver(likeUpdateReceiver)
        hostActivity.unregisterReceiver(retryReceiver)
        super.onDestroyView()
    }

    override fun onPause() {
        for (item in items) {
            if (item is AdView) {
                item.pause()
            }
        }
        super.onPause()
    }

    override fun onResume() {
        for (item in items) {
            if (item is AdView) {
                item.resume()
            }
        }
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val likeUpdateIntentFilter = IntentFilter()
        likeUpdateIntentFilter.addAction(AppConstants.LIKE_UPDATE_ACTION)
        // Registered on the host activity while the view exists, so like updates from other
        // screens reach this list in place.
        hostActivity.registerReceiver(likeUpdateReceiver, likeUpdateIntentFilter)
        hostActivity.registerReceiver(retryReceiver, IntentFilter(AppConstants.ACTION_RETRY_CONTENTS))
        val activity = hostActivity as MainActivity
        // Starts hidden. updateFabVisibility and scrollToTop later show or hide it.
        activity.findViewById<FloatingActionButton>(R.id.fabToTheTop).hide()
        // arguments!! throws when the fragment was created without arguments. A missing "index"
        // key reads as 0, which selects newest first.
        sortMode = arguments!!.getInt("index")
        // isRefresh is false, so page 1 shows the progress bar rather than the swipe indicator.
        loadContents(false)
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutContents).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                try {
                    // A pull that arrives while a load is marked in progress is ignored. Otherwise
                    // pageNumber returns to 1 so that showList replaces items instead of
                    // appending.
                    if (!isLoading) {
                        pageNumber = 1
                        loadContents(true)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
    }
    /**
     * Updates one row's like count in place from the "id" and "likes" extras of a
     * LIKE_UPDATE_ACTION broadcast.
     */
    val likeUpdateReceiver = object : BroadcastReceiver() {
        override fun onReceive ( context : Context , intent : Intent ? ) {
            try {
                if ( intent == null || intent.action == null ) {
                    return
                }
                if ( intent.action!! == AppConstants.LIKE_UPDATE_ACTION && adapter != null ) {
                    // A broadcast with no extras throws here, and the catch below swallows it. A
                    // missing key reads as 0.
                    val id = intent.extras!!.getInt("id")
                    // The row that holds the liked content's id; -1 when this tab holds none, which
                    // changes nothing.
                    val index = items.indexOfFirst { it is DataBean && it.id == id }
                    if ( index >= 0 && index < items.size ) {
                        val newLikes = intent.extras!!.getInt("likes")
                        val item = items[index] as DataBean
                        item.apply {
                            likes = newLikes
                        }
                        // Only the changed row rebinds. showList sets changeDuration to 0, so the
                        // row updates without a crossfade.
                        adapter!!.notifyItemChanged(index)
                    }
                }
            } catch ( e : Exception ) {
                e.printStackTrace()
            }

        }
    }

    // The no-connection snackbar's action sends ACTION_RETRY_CONTENTS: the list loads again from page 1,
    // as on a pull-to-refresh.
    val retryReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Unlike the swipe listener, this passes isRefresh false, so the progress bar shows
            // instead of the swipe indicator.
            if (!isLoading) {
                pageNumber = 1
                loadContents(false)
            }
        }
    }

    // The list loads in onViewCreated, on pull-to-refresh and on the snackbar's retry; a load on
    // every resume would append the current page again.
    override fun loadContent() {}

    /**
     * Builds the paged request and sends it. isRefresh only decides which spinner shows on page 1,
     * and later pages show neither here. The callbacks make every later UI change.
     */
    fun loadContents (isRefresh: Boolean) {
        try {
            requireView().findViewById<AppCompatButton>(R.id.buttonEmptyContents).visibility = View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.textViewEmptyContents).visibility = View.GONE
            // Cancels any call still in flight before apiCall is replaced by the new one.
            apiCall?.cancel()
            if (pageNumber == 1) {
                if (isRefresh) {
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutContents).isRefreshing = isRefresh
                } else {
                    requireView().findViewById<ProgressBar>(R.id.progressBarContentLoad).visibility = View.VISIBLE
                }
            }
            // Example: page 3 in most-liked mode sends limit=20, page=3, order_by=likes, day=7 and
            // order_by_type=desc. Newest-first mode sends order_by=created_at and no day.
            val params = retrofitHelper.getParams()
            params["limit"] = 20.toString()
            params["page"] = pageNumber.toString()
            if (sortMode == 0) {
                params["order_by"] = "created_at"
            } else {
                params["order_by"] = "likes"
                params["day"] = "7"
            }
            params["order_by_type"] = "desc"
            apiCall = retrofitHelper.getApiService().postForm("contents", params)
            retrofitHelper.enqueue(apiCall!!, object : RetrofitHelper.ResponseCallback {
                override fun onResponse(response: Response<ResponseBody>?) {
                    isLoading = false
                    // The response can arrive after the view is gone, where requireView would
                    // throw. The view?.findViewById check guards each spinner update.
                    if (view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutContents) != null) {
                        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutContents).setRefreshing(false)
                    }
                    if (view?.findViewById<ProgressBar>(R.id.progressBarContentLoad) != null) {
                        requireView().findViewById<ProgressBar>(R.id.progressBarContentLoad).visibility = View.GONE
                    }
                    try {
                        // The raw body is read once. On page 1 it is also stored under
                        // "RESPONSE_ALL", and resp!! throws there if the body is null, ending in
                        // the catch.
                        val resp = response?.body()?.string()
                        if (pageNumber == 1) {
                            storeUserDataCopy.putString("RESPONSE_ALL", resp!!)
                        }
                        // A null resp on a later page makes fromJson return null, so reading
                        // status throws and the catch below ends the callback.
                        val allContent = GsonBuilder().enableComplexMapKeySerialization().serializeNulls()
                                .generateNonExecutableJson().disableHtmlEscaping().setLenient()
                                .setPrettyPrinting().create().fromJson(resp, AllContentResponse::class.java)
                        if (allContent.status) {
                            // The response count is stored as totalCount. It is the limit
                            // items.size is compared against when deciding hasMore.
                            totalCount = allContent.count
                            // showList decides between replacing items (page 1) and appending them
                            // (later pages).
                            showList(allContent.data)
                        } else {
                            if (pageNumber == 1) {
                                // A rejected page 1 empties the list, so the empty-state text
                                // below is shown.
                                items.clear()
                            }
                            if (items.size == 0) {
                                // When a failed page leaves items empty but fewer items than
                                // totalCount are held, hasMore stays true and pageNumber steps
                                // back by one (3 becomes 2). Otherwise hasMore is cleared.
                                if (items.size < totalCount) {
                                    hasMore = true
                                    pageNumber = pageNumber - 1
                                } else {
                                    hasMore = false
                                }
                                requireView().findViewById<AppCompatButton>(R.id.buttonEmptyContents).visibility = View.GONE
                                requireView().findViewById<AppCompatTextView>(R.id.textViewEmptyContents).visibility = View.VISIBLE
                                requireView().findViewById<AppCompatTextView>(R.id.textViewEmptyContents).text = getString(R.string.no_contents_found_for_you)
                            }
                            // This runs only after a page-1 showList has built the adapter. Before
                            // that, adapter!! throws and the catch below swallows it.
                            adapter!!.notifyDataSetChanged()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }

                // Stops both spinners at once, then waits 2000 ms before choosing the empty-state
                // text and the paging flags.
                override fun onFailure(errorCode: Int, errorMessage: String) {
                    isLoading = false
                    try {
                        if (view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutContents) != null) {
                            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutContents).setRefreshing(false)
                        }
                        if (view?.findViewById<ProgressBar>(R.id.progressBarContentLoad) != null) {
                            requireView().findViewById<ProgressBar>(R.id.progressBarContentLoad).visibility = View.GONE
                        }
                        Handler().postDelayed({
                            // A network error on an empty list shows the something_went_wrong
                            // text. Any other error code shows contents_not_available instead.
                            if (errorCode == RetrofitHelper.NETWORK_ERROR) {
                                if (items.size == 0 && view?.findViewById<AppCompatButton>(R.id.buttonEmptyContents) != null) {
                                    requireView().findViewById<AppCompatButton>(R.id.buttonEmptyContents).visibility = View.GONE
                                    requireView().findViewById<AppCompatTextView>(R.id.textViewEmptyContents).visibility = View.VISIBLE
                                    requireView().findViewById<AppCompatTextView>(R.id.textViewEmptyContents).text = getString(R.string.something_went_wrong)
                                }
                                // The snackbar is only scheduled while the fragment is still added
                                // and not detached. It runs 3000 ms after the failure: the 2000 ms
                                // outer delay plus 1000 ms here.
                                if (isAdded) {
                                    if (!isDetached) {
                                        val activity = hostActivity as MainActivity
                                        try {
                                            Handler().postDelayed(SnackbarRunnable(activity), 1000)
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                        }
                                    }
                                }
                            } else if (items.size == 0 && view?.findViewById<AppCompatButton>(R.id.buttonEmptyContents) != null) {
                                requireView().findViewById<AppCompatButton>(R.id.buttonEmptyContents).visibility = View.GONE
                                requireView().findViewById<AppCompatTextView>(R.id.textViewEmptyContents).visibility = View.VISIBLE
                                requireView().findViewById<AppCompatTextView>(R.id.textViewEmptyContents).text = getString(R.string.contents_not_available)
                            }
                            // Same rule as a failed success response. With items.size below
                            // totalCount, hasMore stays true and pageNumber drops by one, and the
                            // next scroll to the end asks for the failed page again. Otherwise
                            // paging stops.
                            if (items.size < totalCount) {
                                hasMore = true
                                pageNumber = pageNumber - 1
                                adapter?.loadingMore = false
                            } else {
                                hasMore = false
                            }
                        }, 2000)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }


            })
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun updateFabVisibility() {
        try {
            // The cast assumes showList has already set a LinearLayoutManager. Before that the
            // layout manager is null, the cast throws, and the catch below ends the call.
            val layoutManager = requireView().findViewById<RecyclerView>(R.id.recyclerViewContents).layoutManager as LinearLayoutManager
            val firstVisiblePosition = layoutManager.findFirstVisibleItemPosition()
            if (firstVisiblePosition != RecyclerView.NO_POSITION) {
                // At a first visible position of 20 or more the button is shown. Below that it
                // is hidden. With no position known, neither is called.
                if (firstVisiblePosition >= 20) {
                    (hostActivity as MainActivity).findViewById<FloatingActionButton>(R.id.fabToTheTop).show()
                    return
                }
            }
            if (firstVisiblePosition != RecyclerView.NO_POSITION) {
                (hostActivity as MainActivity).findViewById<FloatingActionButton>(R.id.fabToTheTop).hide()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Runs on the RecyclerView's queue after any pending layout. It hides the button, jumps to row
     * 0 without a smooth scroll and expands the app bar with animation.
     */
    fun scrollToTop() {
        try {
            requireView().findViewById<RecyclerView>(R.id.recyclerViewContents).apply {
                post {
                    (hostActivity as MainActivity).findViewById<FloatingActionButton>(R.id.fabToTheTop).hide()
                    requireView().findViewById<RecyclerView>(R.id.recyclerViewContents).scrollToPosition(0)
                    (hostActivity as MainActivity).findViewById<AppBarLayout>(R.id.appbarLayout).setExpanded(true, true)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun showList(list: ArrayList<DataBean>) {
        try {
            // The page list goes through AdHelper.insertAds before it is shown, with the banner id
            // read from resources.
            AdHelper.insertAds(hostActivity, list, 6, 7, getString(R.string.admob_main_list_banner_id))
            if (pageNumber != 1) {
                // Later pages are posted to the RecyclerView as an AppendItemsTask holding this
                // fragment and the page. The adapter and flags are left as they are.
                requireView().findViewById<RecyclerView>(R.id.recyclerViewContents).post(AppendItemsTask(this, list))
            } else {
                // Page 1 replaces items. Only sortMode 0 may put the rate item first.
                items.clear()
                if (sortMode == 0) {
                    // Example: APP_OPEN_COUNT of 1 adds no rate item. A count of 2 or more adds
                    // it, unless IS_RATE_SELECTED is true.
                    if (storeUserData.getInt("APP_OPEN_COUNT") >= 2 && !storeUserData.getBoolean(
                                    "IS_RATE_SELECTED"
                            )
                    ) {
                        items.add(AppConstants.RATE_ITEM)
                    }
                }
                items.addAll(list)
                // items is empty only when the page is empty and no rate item was added.
                if (items.size == 0) {
                    requireView().findViewById<AppCompatButton>(R.id.buttonEmptyContents).visibility = View.GONE
                    requireView().findViewById<AppCompatTextView>(R.id.textViewEmptyContents).visibility = View.VISIBLE
                    requireView().findViewById<AppCompatTextView>(R.id.textViewEmptyContents).text = getString(R.string.no_contents_found_for_you)
                } else {
                    requireView().findViewById<AppCompatButton>(R.id.buttonEmptyContents).visibility = View.GONE
                    requireView().findViewById<AppCompatTextView>(R.id.textViewEmptyContents).visibility = View.GONE
                }

                if (sortMode == 0) {
                    // On the first load the adapter is still null, so addPromoItem only changes
                    // items. On a refresh the previous adapter gets the notify calls before it is
                    // replaced below.
                    insertPromoIfNeeded()
                }

                requireActivity()

                // Each page-1 load installs a new layout manager and adapter, so the list shows
                // the rebuilt items from the top.
                val linearLayoutManager = LinearLayoutManager(
                        hostActivity, RecyclerView.VERTICAL, false
                )
                requireView().findViewById<RecyclerView>(R.id.recyclerViewContents).layoutManager = linearLayoutManager
                // With zero change duration, the notifyItemChanged calls from like updates redraw
                // a row without an animation.
                requireView().findViewById<RecyclerView>(R.id.recyclerViewContents).itemAnimator!!.changeDuration = 0

                requireView().findViewById<RecyclerView>(R.id.recyclerViewContents).setHasFixedSize(true)
                // The adapter gets the shared items list, the RecyclerView, the item type, the
                // in-layout to-the-top image and the host's floating button.
                adapter = ContentsAdapter(
                        hostActivity, items, requireView().findViewById<RecyclerView>(R.id.recyclerViewContents),
                        AdapterItemTypes.TYPE_ITEM, requireView().findViewById<AppCompatImageView>(R.id.imageViewToTheTop)
                        , (hostActivity as MainActivity).findViewById<FloatingActionButton>(R.id.fabToTheTop)
                )
                requireView().findViewById<RecyclerView>(R.id.recyclerViewContents).adapter = adapter
                requireView().findViewById<RecyclerView>(R.id.recyclerViewContents).setItemViewCacheSize(20)
                // Each listener object receives this fragment, so clicks, likes and load-more
                // requests come back to it.
                adapter!!.itemClickListener = ItemClickListener(this)
                adapter!!.likeCallback = VideoLikeCallback(this)
                adapter!!.loadMoreListener = LoadMoreListener(this)
                // Resets the paging flags after a fresh page 1, so the adapter's load-more
                // listener can request page 2. hasMore starts true whatever the page size was.
                adapter!!.loadingMore = false
                isLoading = false
                hasMore = true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun addPromoItem() {
        try {
            // Returns when the application has no promo to show. The promo is fetched again below
            // for the insert.
            if (MyApplication.getInstance().getPromoToShow() == null) {
                return
            }
            val promoItem = MyApplication.getInstance().getPromoToShow()!!
            // Tagging it TYPE_PROMO lets insertPromoIfNeeded find it and skip a second insert.
            promoItem.viewType = AdapterItemTypes.TYPE_PROMO
            // The promo goes at position 0, ahead of the rate item. notifyItemRangeChanged later covers items.size
            // as read after the 500 ms delay.
            items.add(0, promoItem)
            if (adapter != null) {
                // The insert is announced first. The wider range change after 500 ms rebinds every
                // row, whose positions all moved by one.
                adapter!!.notifyItemRangeInserted(0, 1)
                requireView().findViewById<RecyclerView>(R.id.recyclerViewContents).postDelayed({
                    adapter!!.notifyItemRangeChanged(0, items.size)
                }, 500)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Adds the promo at most once per list. Nothing happens when items is empty or already holds a
     * TYPE_PROMO entry. Example: a page-1 list of 20 rows with no promo gains one at position 0,
     * giving 21 entries.
     */
    fun insertPromoIfNeeded() {
        try {
            var isPromoContains = false
            for (j in 0 until items.size) {
                // Entries other than AdView are cast to DataBean. Any other type throws, and the
                // catch leaves the promo out for this load.
                if (items[j] !is AdView) {
                    val item = items[j] as DataBean
                    if (item.viewType == AdapterItemTypes.TYPE_PROMO) {
                        isPromoContains = true
                    }
                }
            }
            // Checked after the scan, so an empty list returns here without calling addPromoItem.
            if (items.size == 0) {
                return
            }
            if (isPromoContains) {
                return
            }
            addPromoItem()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
