/*
 * Models one serializable record whose nested DataBean fields allow category trees, plus mutable
 * fields an adapter can set per item.
 */
package com.melvalia.video.status.whatsapp.model

import com.melvalia.video.status.whatsapp.enums.AdapterItemTypes
import java.io.Serializable

/**
 * As a data class, equals, hashCode, toString and copy use only these constructor parameters.
 */
data class DataBean(
    val id: Int,
    val title: String,
    val name: String,
    val preview_image: Image?,
    val image: Image?,
    val category_id: Int,
    var paid: Int,
    var lock: Int,
    val status: Int,
    val subcategories: ArrayList<DataBean>,
    val home_featured_image: Image?,
    val home_featured: Int,
    val categories: DataBean?,
    val icon_banner_image: Image?,
    val link: String?,
    val pacakge: String?,
    val discription: String?,
    val text: String?,
    val featured_image: Image?,
    val created_at: String?,
    val updated_at: String?,
    val post_count: String?,
    val rate_link: String?,
    val rate_image: Image?,
    val video_thumb: Image?,
    var views: Int = 0,
    var likes: Int = 0,
    val dislikes: Int = 0,
    val video: Image? = null,
    var app_ver: String? = null,
    var link_text: String? = null,
    var update_type: String? = null,
    var notice_message: String? = null,
    var force: Int = 0
) : Serializable {

    /**
     * Body properties are left out of equality and copy, so a copied bean gets these defaults
     * again.
     */
    var isSelected: Boolean = false
    var viewType: AdapterItemTypes = AdapterItemTypes.TYPE_ITEM
    /**
     * Stays -1 until code sets a real position.
     */
    var adapterPosition: Int = -1
    var rateImage: String = ""
    var rateLink: String = ""
    var packExist: Int = 1

    /**
     * Fills the 25 parameters without defaults; link, pacakge, discription and text become empty
     * strings rather than null, and views through force keep their defaults.
     */
    constructor() : this(
        -1, "", "", null, null, -1, 0, 0, 0, ArrayList(), null, 0, null, null,
        "", "", "", "", null, null, null, null, null, null, null
    ) {
        viewType = AdapterItemTypes.TYPE_ITEM
    }

    /**
     * Starts from the blank no-arg record and changes only viewType.
     */
    constructor(viewType: AdapterItemTypes) : this() {
        this.viewType = viewType
    }
}
