/*
 * Binds the feed and related-contents RecyclerView rows. getItemType returns a layout resource id
 * for each entry, and onBindViewHolder switches on that same id through holder.itemViewType.
 * Content rows get a title, a like count, a liked state from the local like table and a Glide
 * thumbnail. The like tap, the row tap and the rate row's dismiss button go to
 * DebouncedClickListener with action codes 0, 1 and 2 plus the position. Promo rows go to
 * LinkClickListener with the bean. Ad rows ask the application's adLoader for a native banner, but
 * only while the device is online.
 */
package app.ui.listeners

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.R
import app.list.BaseListAdapter
import app.listeners.LikeCallback
import app.status.db.findLike
import com.bumptech.glide.Glide
import com.melvalia.video.status.whatsapp.base.MyApplication
import com.melvalia.video.status.whatsapp.enums.AdapterItemTypes
import com.melvalia.video.status.whatsapp.model.DataBean
import com.google.android.material.floatingactionbutton.FloatingActionButton

/**
 * The feed and related-contents list. Rows are DataBean entries picked by viewType; with
 * TYPE_RELATED_ITEM as the adapter type, content rows use the related-row layout.
 */
class ContentsAdapter(
    activity: Activity,
    items: ArrayList<Any>,
    recyclerView: RecyclerView,
    private val adapterType: AdapterItemTypes,
    imageView: ImageView?,
    button: FloatingActionButton?
) : BaseListAdapter<Any>(activity, items, recyclerView, adapterType, button) {

    /**
     * A public slot for whatever handles like taps. Nothing in this adapter reads it.
     */
    var likeCallback: LikeCallback? = null

    init {
        // The caller's list itself, so its changes show up here.
        this.items = items
    }

    /**
     * One plain holder serves every row type. The layout decides which view ids exist, and binding
     * looks them up per type.
     */
    class ItemHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * Entries that are not DataBean are ad rows.
     */
    override fun getItemType(position: Int, item: Any): Int {
        /**
         * Entries that are not DataBean, and beans of viewType TYPE_AD, get list_item_ad_banner. A
         * TYPE_RATE bean gets list_item_rate. Any other bean type gets list_item_related_content
         * when this adapter was built with TYPE_RELATED_ITEM, and list_item_content otherwise.
         */
        return when (if (item is DataBean) item.viewType else AdapterItemTypes.TYPE_AD) {
            AdapterItemTypes.TYPE_AD -> R.layout.list_item_ad_banner
            AdapterItemTypes.TYPE_PROMO -> R.layout.list_item_promo
            AdapterItemTypes.TYPE_RATE -> R.layout.list_item_rate
            AdapterItemTypes.TYPE_PROGRESS -> R.layout.list_item_progress
            else -> if (adapterType == AdapterItemTypes.TYPE_RELATED_ITEM) R.layout.list_item_related_content else R.layout.list_item_content
        }
    }

    override fun createItemHolder(view: View, type: Int): RecyclerView.ViewHolder = ItemHolder(view)

    /**
     * The count includes progress, rate and ad rows, so each position is a direct index into
     * items.
     */
    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // A failed bind is printed and the row stays as far as it was bound.
        try {
            val view = holder.itemView
            when (holder.itemViewType) {
                R.layout.list_item_content, R.layout.list_item_related_content -> {
                    // The cast holds because getItemType gives content layouts only to DataBean
                    // entries.
                    val bean = items[position] as DataBean
                    view.findViewById<TextView>(R.id.textViewContentTitle).text = bean.title
                    view.findViewById<TextView>(R.id.textViewContentLikes).text = bean.likes.toString()
                    // Selected while the local like table holds this content.
                    view.findViewById<View>(R.id.imageViewLikes).isSelected = findLike(bean.id.toString()) != null
                    // Action 0 is the like tap and action 1 the row tap. Both carry the position
                    // as it was when the row was bound.
                    view.findViewById<View>(R.id.layoutLikeContent).setOnClickListener(DebouncedClickListener(0, position, this))
                    view.setOnClickListener(DebouncedClickListener(1, position, this))
                    // Without video_thumb no Glide load starts, so the image view is left as it
                    // was.
                    if (bean.video_thumb != null) {
                        Glide.with(activity).load(bean.video_thumb.folder_path + bean.video_thumb.name)
                            .placeholder(R.drawable.ic_video_saved)
                            .into(view.findViewById<ImageView>(R.id.imageViewContent))
                    }
                }
                R.layout.list_item_promo -> {
                    val bean = items[position] as DataBean
                    view.findViewById<TextView>(R.id.textViewContentTitle).text = bean.title
                    // A promo tap passes the bean itself, not a position, to LinkClickListener.
                    view.setOnClickListener(LinkClickListener(0, this, bean))
                    if (bean.image != null) {
                        Glide.with(activity).load(bean.image.folder_path + bean.image.name)
                            .into(view.findViewById<ImageView>(R.id.imageViewContent))
                    }
                }
                R.layout.list_item_rate -> {
                    // Action 2 carries the rate row's position so the dismiss can find that row.
                    view.findViewById<View>(R.id.buttonRateDismiss).setOnClickListener(DebouncedClickListener(2, position, this))
                }
                R.layout.list_item_ad_banner -> {
                    // An ad is asked for only while online.
                    val network = (activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
                    if (network != null && network.isConnected) {
                        // adLoader is null until MainActivity creates it, and then no ad is
                        // requested. loadNativeAd makes cardViewAdBanner visible only once the ad
                        // has loaded.
                        MyApplication.getInstance().adLoader?.loadNativeAd(
                            view.findViewById(R.id.layoutAdBanner),
                            view.findViewById(R.id.cardViewAdBanner),
                            activity.getString(R.string.admob_list_native_id)
                        )
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
