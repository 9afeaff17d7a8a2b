/*
 * Keeps the promo banner reply fetched for SplashActivity: the raw text is saved under
 * RESPONSE_PROMO_BANNER, and the parsed PromoItem is set on the application instance.
 */
package app.detail.actions

import com.google.gson.Gson
import com.melvalia.video.status.whatsapp.base.MyApplication
import com.melvalia.video.status.whatsapp.main.SplashActivity
import com.melvalia.video.status.whatsapp.model.PromoItem
import com.melvalia.video.status.whatsapp.retrofit.RetrofitHelper
import okhttp3.ResponseBody
import retrofit2.Response

class SplashPromoCallback(private val activity: SplashActivity) :
        RetrofitHelper.ResponseCallback {
    override fun onResponse(response: Response<ResponseBody>) {
        try {
            val body = response.body()
            val responseStr = body?.string()
            // The text is saved before parsing, so it is kept even if Gson then throws.
            activity.storeUserData.putString("RESPONSE_PROMO_BANNER", responseStr!!)
            MyApplication.getInstance().promoItem = Gson().fromJson(responseStr, PromoItem::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A failed request leaves any earlier stored banner and promoItem as they were.
     */
    override fun onFailure(code: Int, error: String) {
    }
}
