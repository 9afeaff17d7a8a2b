package app.detail.actions

import app.ads.InterstitialManager
import com.melvalia.video.status.whatsapp.base.MyApplication
import com.melvalia.video.status.whatsapp.main.UploadContentActivity

class UploadViewCallbacks(private val activity: UploadContentActivity) : InterstitialManager.InterstitialListener {
    /**
     * Cancelling does not continue the upload flow. Only completion and error call proceedAfterAd.
     */
    override fun onCancelled() {
        // The listener is cleared before the next ad is loaded, the same as in onError.
        MyApplication.getInstance().appState!!.interstitialListener =
                null
        MyApplication.getInstance().appState!!.load()
    }

    override fun onCompleted() {
        UploadContentActivity.proceedAfterAd(activity)
        MyApplication.getInstance().appState!!.show()
        // The dialog may be null or already closed, so both are checked before dismissing.
        if (activity.dialog != null) {
            if (activity.dialog!!.isShowing) {
                activity.dialog!!.dismiss()
            }
        }
    }

    override fun onError() {
        UploadContentActivity.proceedAfterAd(activity)
        MyApplication.getInstance().appState!!.interstitialListener =
                null
        MyApplication.getInstance().appState!!.load()
        if (activity.dialog != null) {
            if (activity.dialog!!.isShowing) {
                activity.dialog!!.dismiss()
            }
        }
    }

    override fun onClosed() {
    }
}
