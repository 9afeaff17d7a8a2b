/*
 * Mutable container of DataBean entries with count, status and server_time; each entry may hold a
 * nested AppUpdate. All three classes implement Serializable, so the whole tree can go through
 * Java serialization.
 */
package com.melvalia.video.status.whatsapp.model

import java.io.Serializable

class UpdatesItem : Serializable {
    /**
     * Starts as an empty list, not null, so callers can iterate it before it is filled.
     */
    var data: ArrayList<DataBean> = arrayListOf()
    var count: Int = 0
    var status: Boolean = false
    var server_time: Long = 0L

    class DataBean : Serializable {
        /**
         * Null by default; it is the only DataBean field that holds a nested object.
         */
        var app_update: AppUpdate? = null
        var id: Long = 0
        var name: String = ""
        var status: Int = 0
        var app_ver: String = ""
        var update_type: String = ""
        var link: String = ""
        var link_text: String = ""
        var notice_message: String = ""
        var featured: Int = 0
        var featured_at: String = ""
        var force: Int = 0
        var sort: Int = 0
        var created_at: String = ""
        var updated_at: String = ""
        var deleted_at: String = ""
        var feedback_mail: String? = ""
        var policy_url: String? = ""
        var purchase_policy_url: String? = ""
        var ads: String? = ""

        class AppUpdate : Serializable {
            var app_ver: String = ""
            var url: String = ""
            var type: String = ""
        }
    }
}
