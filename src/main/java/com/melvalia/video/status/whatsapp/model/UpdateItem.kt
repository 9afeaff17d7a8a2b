/*
 * Holds a server time, a status flag and a DataBean with update info, banners, a list tag and
 * several wrappers that each hold one id string.
 */
package com.melvalia.video.status.whatsapp.model

import java.io.Serializable

class UpdateItem : Serializable {
    var server_time: Long = 0
    var status = false
    var data = DataBean()

    class DataBean : Serializable {
        var app_update: AppUpdate? = null
        var bitly: BitlyBean? = null
        var feedback_mail: FeedbackEmailBean? = null
        var policy_url: PolicyUrlBean? = null
        // These four start as fresh empty instances, unlike the nullable fields above, so they are
        // non-null after plain construction.
        var update = UpdateBean()
        var img_banner = ImgBannerBean()
        var promo_banner = PromoBannerBean()
        var list_tag = ListTagBean()

        class BitlyBean : Serializable {
            var id: String = ""
        }

        class PolicyUrlBean : Serializable {
            var id: String = ""
        }

        class FeedbackEmailBean : Serializable {
            var id: String = ""
        }

        class AppUpdate : Serializable {
            /**
             * Starts at -1 before a version is set, and url may be null, unlike UpdateBean.url.
             */
            var app_ver: Int = -1
            var type: String = ""
            var url: String? = ""
        }

        class ListTagBean : Serializable {
            /**
             * Starts at -1 until an id is assigned.
             */
            var id = -1
            var tag: String = ""
        }

        class UpdateBean : Serializable {
            var cur_ver = 0
            var show_on: String = ""
            var type: String = ""
            var url: String = ""
        }
    }
}
