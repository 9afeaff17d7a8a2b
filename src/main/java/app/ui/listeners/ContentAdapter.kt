/*
 * Feeds a RecyclerView of saved downloads, where each DownloadTable row is either a saved-media
 * card or a native ad slot. getItemType maps each item's viewType to a layout id, and
 * createItemHolder turns that id into one of two holder classes. onBindViewHolder then fills the
 * holders. Saved cards get a Glide image, four tap targets and a height ratio computed from the
 * thumbnail size in the item's JSON, while ad rows request an ad only when a connected network is
 * reported. Taps go through ItemClickListener, which reports the bound position to a callback
 * after a 600 ms debounce shared through AppConstants.lastClickTime.
 */
package app.ui.listeners

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.net.ConnectivityManager
import android.os.SystemClock
import android.util.DisplayMetrics
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.RecyclerView
import app.R
import app.list.BaseListAdapter
import app.prefs.AppConstants
import app.listeners.ItemActionListener
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.melvalia.video.status.whatsapp.base.MyApplication
import com.melvalia.video.status.whatsapp.db.DownloadTable
import com.melvalia.video.status.whatsapp.enums.AdapterItemTypes
import com.melvalia.video.status.whatsapp.model.DataBean
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.GsonBuilder
import java.util.ArrayList

/**
 * Items are typed as Any, but getItemType casts each one to DownloadTable without a check, so any
 * other element throws there, outside the try/catch used when binding.
 */
class ContentAdapter(
    activity: Activity,
    items: ArrayList<Any>,
    recyclerView: RecyclerView,
    adapterType: AdapterItemTypes,
    imageView: ImageView?,
    button: FloatingActionButton?
) :
    BaseListAdapter<Any>(activity, items, recyclerView, adapterType, button) {

    /**
     * Receives the share and delete taps from the three icons; when it is null those taps still
     * pass the debounce and update lastClickTime, but nothing is called.
     */
    var listener: ItemActionListener? = null

    init {
        this.activity = activity

        this.items = items
    }

    /**
     * The returned layout id doubles as the view type, and createItemHolder tests for the same ad
     * layout id to pick the holder.
     */
    override fun getItemType(position: Int, item: Any): Int {
        val download = item as DownloadTable
        return when (download.viewType) {
            AdapterItemTypes.TYPE_AD -> R.layout.list_item_ad_banner
            else -> R.layout.item_saved_v3
        }
    }
    class SavedViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {}

    class AdViewHolder(entity: View) :
        RecyclerView.ViewHolder(entity) {
        // there is no need for any graphical components
    }

    override fun createItemHolder(view: View, viewType: Int): RecyclerView.ViewHolder {
        // Any view type other than the ad banner layout becomes a SavedViewHolder.
        return if (viewType != R.layout.list_item_ad_banner) SavedViewHolder(
            view
        ) else AdViewHolder(
            view
        )
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * The whole bind sits in one try/catch, so a failure at any step is only printed and the row
     * keeps whatever was set before that step.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position1: Int) {
        try {
            if (holder is SavedViewHolder) {
                val savedViewHolder = holder
                val item = items[position1]
                val downloadTable = item as DownloadTable

                // The row is bound before it is sized from the stored item's thumbnail, so an item
                // whose JSON or thumbnail is missing still gets its own image and actions.
                // Loads the saved file with a 15% size thumbnail first. ic_video_saved is shown
                // while loading and on error.
                Glide.with(activity!!)
                    .load(downloadTable.filePath)
                    .thumbnail(0.15f)
                    .apply(
                        RequestOptions()
                            .placeholder(
                                R.drawable.ic_video_saved
                            )
                            .error(R.drawable.ic_video_saved)
                    )
                    .transition(DrawableTransitionOptions().crossFade())
                    .into(savedViewHolder.itemView.findViewById<View>(R.id.imageViewSaved) as AppCompatImageView?)

                // Each listener captures position1 as it is at this bind; the tags 0 to 3 select
                // the branch in ItemClickListener: row tap, then the three icons in layout order,
                // ending with delete.
                savedViewHolder.itemView.setOnClickListener(ItemClickListener(0, position1,this))
                (savedViewHolder.itemView.findViewById<View>(R.id.imageViewWhatsappSaved) as AppCompatImageView).setOnClickListener(
                    ItemClickListener(1, position1, this)
                )
                (savedViewHolder.itemView.findViewById<View>(R.id.imageViewShareSaved) as AppCompatImageView).setOnClickListener(
                    ItemClickListener(2, position1, this)
                )
                (savedViewHolder.itemView.findViewById<View>(R.id.imageViewDeleteSaved) as AppCompatImageView).setOnClickListener(
                    ItemClickListener(3, position1, this)
                )

                val gson = GsonBuilder()
                    .enableComplexMapKeySerialization()
                    .serializeNulls()
                    .generateNonExecutableJson()
                    .setLenient()
                    .disableHtmlEscaping()
                    .setPrettyPrinting()
                    .create()
                // A null or empty contentJson makes fromJson return null, and the video_thumb
                // access below then throws into the outer catch, so the card is not resized.
                val dataBean = gson.fromJson<DataBean>(
                    downloadTable.contentJson,
                    DataBean::class.java
                )
                var imgHeight: Double
                var imgWidth: Int
                val realMetrics = DisplayMetrics()
                activity!!.windowManager.defaultDisplay.getRealMetrics(realMetrics)
                // The bound for the tall-image branch is the full physical display height, system
                // bars included, less 50 px.
                val screenActiveHeight = realMetrics.heightPixels - 50
                val displayMetrics: DisplayMetrics
                displayMetrics = DisplayMetrics()
                activity!!.windowManager.defaultDisplay.getMetrics(displayMetrics)
                val screenWidth = displayMetrics.widthPixels

                val metrics = DisplayMetrics()
                activity!!.windowManager.defaultDisplay.getMetrics(metrics)
                // The screen width in pixels stands in for the image width, so scaleHeight assumes
                // the image spans the whole screen width.
                val imageViewWidth = metrics.widthPixels.toDouble()

                imgHeight = dataBean.video_thumb!!.files.original.height.toDouble()
                imgWidth = dataBean.video_thumb!!.files.original.width
                // Thumbnail height scaled to the full width. For a 1080 x 1920 thumbnail on a 1080
                // px wide screen: 1920 / 1080 * 1080 = 1920.
                val scaleHeight = (imgHeight / imgWidth * imageViewWidth).toInt().toFloat()
                val resources = Resources.getSystem()
                val ratio: Double
                val constraintSet = ConstraintSet()
                //Clone the layout id
                constraintSet.clone(holder.itemView.findViewById<View>(R.id.layoutSaved) as ConstraintLayout)

                // With a real height of 2340 px the limit is (2340 - 50) * 0.7 = 1603, so the 1920
                // px example above takes this branch and gets shortened.
                if (scaleHeight > screenActiveHeight * 0.7f) {
                    // Takes 206 dp, converted with the system density, off the scaled height. At
                    // density 3 that is 618 px, so 1920 - 618 = 1302 px.
                    val viewHeightPx =
                        (scaleHeight - resources.displayMetrics.density * 206f).toInt()
                    // Height as a fraction of the screen width: 1302 / 1080 ≈ 1.206.
                    ratio = viewHeightPx / screenWidth.toDouble()
                    // The "H, 1:r" ratio string reads width:height and has height derived from
                    // width, so the image becomes about 1.206 times as tall as it is wide.
                    constraintSet.setDimensionRatio(
                        holder.itemView.findViewById<View>(R.id.imageViewSaved).id,
                        "H, 1:$ratio"
                    )
                }
                else {
                    // Images that fit under the limit keep the thumbnail's own aspect. For
                    // example, 720 / 1080 ≈ 0.667 gives a card two thirds as tall as it is wide.
                    val ratio1 =
                        dataBean.video_thumb!!.files.original.height.toDouble() / dataBean.video_thumb!!.files.original.width
                    constraintSet.setDimensionRatio(
                        holder.itemView.findViewById<View>(R.id.imageViewSaved).id,
                        "H, 1:$ratio1"
                    )
                }
                val constraintLayout =
                    holder.itemView.findViewById<View>(R.id.layoutSaved) as ConstraintLayout;
                constraintSet.applyTo(constraintLayout)
                // Clears any constraint set stored on the layout, so only the constraints just
                // applied remain.
                constraintLayout.setConstraintSet(null)
            } else {
                // Starts true, but every path through the ad branch reassigns it before it is
                // read.
                var isInternetPresent = true
                if (holder is AdViewHolder) {
                    val context: Context? = activity
                    if (context != null) {
                        try {
                            val connectivityManager =
                                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                            // No active network counts as offline, as does any exception from the
                            // connectivity service.
                            if (connectivityManager.activeNetworkInfo != null) {
                                isInternetPresent =
                                    connectivityManager.activeNetworkInfo!!.isConnected
                            } else {
                                isInternetPresent = false
                            }
                        } catch (e: java.lang.Exception) {
                            isInternetPresent = false
                        }
                    } else {
                        isInternetPresent = false
                    }
                    // An ad is loaded only when the device is online and the application has an
                    // adLoader.
                    if (isInternetPresent && MyApplication.getInstance().adLoader != null) {
                        val adLoader = MyApplication.getInstance().adLoader!!
                        val adsEntity = holder.itemView.findViewById<View>(R.id.layoutAdBanner) as ConstraintLayout
                        val cardView =
                            holder.itemView.findViewById<View>(R.id.cardViewAdBanner) as CardView
                        val nativeID = activity!!.getString(R.string.admob_list_native_id)
                        // A native ad is requested into the banner layout and card each time this
                        // row is bound.
                        adLoader.loadNativeAd(adsEntity, cardView, nativeID)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * One instance is made per tapped view per bind. action picks the callback, and position is
     * the adapter position captured at bind time.
     */
    class ItemClickListener(private val action: Int, private val position: Int, val adapter: ContentAdapter) : View.OnClickListener {
        override fun onClick(v: View) {
            // itemClickListener is not declared in this class; only the row tap uses it, while the
            // icons use listener.
            val callback = adapter.itemClickListener
            when (action) {
                0 -> {
                    var isClickAllowed = false
                    // The clock is shared by all four actions. For example, a tap at 10,000 ms
                    // elapsed sets lastClickTime, a second tap at 10,400 ms (400 < 600) is
                    // dropped, and one at 10,700 ms is accepted. Only accepted taps move the clock
                    // forward.
                    if (SystemClock.elapsedRealtime() - AppConstants.lastClickTime >= 600) {
                        AppConstants.lastClickTime = SystemClock.elapsedRealtime()
                        isClickAllowed = true
                    }
                    if (isClickAllowed) {
                        // Passes null as the parent view and -1 as the item id; only the view and
                        // the position carry information.
                        callback?.onItemClick(null, v, position, -1)
                    }
                }
                1 -> {
                    var isClickAllowed = false
                    if (SystemClock.elapsedRealtime() - AppConstants.lastClickTime >= 600) {
                        AppConstants.lastClickTime = SystemClock.elapsedRealtime()
                        isClickAllowed = true
                    }
                    if (isClickAllowed) {
                        // Same debounce as the row tap, then hands the position to the listener's
                        // first share callback.
                        adapter.listener?.shareToWhatsApp(position)
                    }
                }
                2 -> {
                    var isClickAllowed = false
                    if (SystemClock.elapsedRealtime() - AppConstants.lastClickTime >= 600) {
                        AppConstants.lastClickTime = SystemClock.elapsedRealtime()
                        isClickAllowed = true
                    }
                    if (isClickAllowed) {
                        // The general share action for the second icon, gated by the same shared
                        // debounce.
                        adapter.listener?.shareImage(position)
                    }
                }
                3 -> {
                    var isClickAllowed = false
                    if (SystemClock.elapsedRealtime() - AppConstants.lastClickTime >= 600) {
                        AppConstants.lastClickTime = SystemClock.elapsedRealtime()
                        isClickAllowed = true
                    }
                    if (isClickAllowed) {
                        // Only opens the delete confirmation through the listener.
                        adapter.listener?.showDeleteDialog(position)
                    }
                }

            }
        }
    }
}
