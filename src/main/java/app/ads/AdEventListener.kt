/*
 * Relays rewarded-video callbacks to the optional listener on the given AdBannerLoader and
 * schedules its reloadAd(). Closing maps to a dismissal and leaving the app maps to a click. A
 * load failure maps to a failed event. The loaded, reward, start and completion callbacks do
 * nothing.
 */
package app.ads

import android.os.Handler
import com.google.android.gms.ads.reward.RewardItem
import com.google.android.gms.ads.reward.RewardedVideoAdListener

class AdEventListener(private val adBannerLoader: AdBannerLoader) : RewardedVideoAdListener {
    override fun onRewardedVideoAdLoaded() {

    }

    override fun onRewardedVideoAdClosed() {
        // The listener may be null, in which case only the 10-second reload below runs, posted on
        // the calling thread's looper.
        adBannerLoader.listener?.onAdDismissed()
        // load the next ad after a short pause
        Handler().postDelayed({ adBannerLoader.reloadAd() }, 10000L)
    }

    override fun onRewardedVideoAdOpened() {
        adBannerLoader.listener?.onAdOpened()
    }

    override fun onRewarded(item: RewardItem?) {

    }

    override fun onRewardedVideoAdLeftApplication() {
        adBannerLoader.listener?.onAdClicked()
    }

    override fun onRewardedVideoAdFailedToLoad(errorCode: Int) {
        adBannerLoader.listener?.onAdFailed()
        // retry later after a failure
        Handler().postDelayed({ adBannerLoader.reloadAd() }, 40000L)
    }

    override fun onRewardedVideoStarted() {

    }

    override fun onRewardedVideoCompleted() {

    }
}
