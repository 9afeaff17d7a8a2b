/*
 * Parses a successful config response with Gson into a ConfigItem and stores it on the
 * application. A failed fetch changes nothing.
 */
package app.list

import com.google.gson.Gson
import com.melvalia.video.status.whatsapp.base.MyApplication
import com.melvalia.video.status.whatsapp.model.ConfigItem
import com.melvalia.video.status.whatsapp.retrofit.RetrofitHelper
import okhttp3.ResponseBody
import retrofit2.Response

/**
 * Keeps the server's config (the report reasons among it) in MyApplication.configItem.
 */
class ConfigCallback(private val application: MyApplication) : RetrofitHelper.ResponseCallback {
    override fun onResponse(response: Response<ResponseBody>) {
        try {
            // A null body or malformed JSON throws into the catch, so the previous configItem
            // stays in place.
            application.configItem = Gson().fromJson(response.body()!!.string(), ConfigItem::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Failures are ignored, so configItem keeps whatever value it had before.
     */
    override fun onFailure(code: Int, message: String?) {
    }
}
