package app.detail.actions

import app.ads.AdBannerLoader
import com.melvalia.video.status.whatsapp.base.MyApplication
import com.melvalia.video.status.whatsapp.main.UploadContentActivity

class UploadViewCallbacks(private val activity: UploadContentActivity) : AdBannerLoader.InterstitialListener {
    /**
     * Closing the ad does not continue the upload flow. Only a load or a failed load calls
     * proceedAfterAd.
     */
    override fun onAdClosed() {
        // The listener is cleared before the next ad is loaded, the same as in onAdFailedToLoad.
        MyApplication.getInstance().adLoader!!.interstitialListener =
                null
        MyApplication.getInstance().adLoader!!.load()
    }

    override fun onAdLoaded() {
        UploadContentActivity.proceedAfterAd(activity)
        MyApplication.getInstance().adLoader!!.show()
        // The dialog may be null or already closed, so both are checked before dismissing.
        if (activity.progressDialog != null) {
            if (activity.progressDialog!!.isShowing) {
                activity.progressDialog!!.dismiss()
            }
        }
    }

    override fun onAdFailedToLoad() {
        UploadContentActivity.proceedAfterAd(activity)
        MyApplication.getInstance().adLoader!!.interstitialListener =
                null
        MyApplication.getInstance().adLoader!!.load()
        if (activity.progressDialog != null) {
            if (activity.progressDialog!!.isShowing) {
                activity.progressDialog!!.dismiss()
            }
        }
    }

    override fun onAdOpened() {
    }
}
