/*
 * Serializable configuration holder with an analytics id, a status flag, a server time and nested
 * report entries, each of which carries a pivot of two integer ids.
 */
package com.melvalia.video.status.whatsapp.model

import java.io.Serializable

class ConfigItem : Serializable{

    @JvmField
    var analytics_id: String? = null
    var reports: List<ReportsBean>? = null
    var server_time = 0L
    var status = false

    /**
     * Returns analytics_id typed as Any?, so callers need a cast to use it as a String.
     */
    fun getAnalytics_id(): Any? = analytics_id

    fun setAnalytics_id(analytics_id: String) {
        this.analytics_id = analytics_id
    }

    class ReportsBean : Serializable{
        var created_at: String? = null
        var deleted_at: Any? = null
        var id = 0
        var name: String? = null
        var pivot: PivotBean? = null
        var updated_at: String? = null

        class PivotBean : Serializable {
            var application_id = 0
            var report_id = 0
        }
    }
}
