/*
 * Holds a visibility flag and a list of promo entries, and every field starts as false, empty or
 * null.
 */
package com.melvalia.video.status.whatsapp.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class PromoBannerBean : Serializable {
    var visibility: Boolean = false
    var list = arrayListOf<ListBeanX>()

    class ListBeanX : Serializable {
        var link: String? = null
        var right: String = ""
        var left: String = ""
        var icon: String = ""
        var title: String = ""
        var desc: String = ""
        // Gson reads the JSON key "package" into this field because package is a Kotlin keyword.
        @SerializedName("package")
        var packageX: String = ""
    }
}
