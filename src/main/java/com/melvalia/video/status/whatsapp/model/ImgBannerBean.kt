/*
 * Mutable serializable banner data: a visibility flag and a list of entries, each holding an image
 * and optional link and id fields.
 */
package com.melvalia.video.status.whatsapp.model

import java.io.Serializable

class ImgBannerBean : Serializable{

    var visibility = false;
    /**
     * Starts empty rather than null, so it can be iterated straight away.
     */
    var list: ArrayList<ListBean> = arrayListOf();

    class ListBean :Serializable{

        /**
         * Defaults to an empty string, while the other fields default to null.
         */
        var img = ""
        var url: String? = null
        var mail: String? = null
        var visibility = false;
        var tag: String? = null
        var tag_name: String? = null
        var video_id: String? = null
        var cat_name: String? = null
        var cat_id: String? = null
        var lang_name: String? = null
        var lang_id: String? = null


    }

}
