package app.detail.actions

import com.melvalia.video.status.whatsapp.main.SplashActivity
import com.melvalia.video.status.whatsapp.retrofit.RetrofitHelper
import k.g0
import m.y

class SplashPromoCallback(private val activity: SplashActivity) :
        RetrofitHelper.ResponseCallback {
    override fun onResponse(response: y<g0>) {
        try {
            val body = response.b
            val responseStr = body?.e()
            // A null body makes !! throw. The catch only logs it and leaves the stored promo value
            // unchanged.
            activity.preferenceStore.putString("RESPONSE_PROMO_BANNER", responseStr!!)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onFailure(t: Int, error: String) {
    }
}
