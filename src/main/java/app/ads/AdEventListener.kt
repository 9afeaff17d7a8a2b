package app.ads

import android.os.Handler
import com.google.android.gms.ads.reward.RewardItem
import com.google.android.gms.ads.reward.RewardedVideoAdListener

/**
 * Only the overrides that reach adBannerLoader's listener do anything; the others are empty.
 */
class AdEventListener(private val adBannerLoader: AdBannerLoader) : RewardedVideoAdListener {
    override fun onRewardedVideoAdLoaded() {

    }

    override fun onRewardedVideoAdClosed() {
        adBannerLoader.interstitialListener?.onAdClosed()
        // load the next ad after a short pause
        Handler().postDelayed({ adBannerLoader.reloadAd() }, 10000L)
    }

    override fun onRewardedVideoAdOpened() {
        adBannerLoader.interstitialListener?.onAdOpened()
    }

    override fun onRewarded(item: RewardItem?) {

    }

    override fun onRewardedVideoAdLeftApplication() {
    }

    override fun onRewardedVideoAdFailedToLoad(errorCode: Int) {
        adBannerLoader.interstitialListener?.onAdFailedToLoad()
        // retry later after a failure
        Handler().postDelayed({ adBannerLoader.reloadAd() }, 40000L)
    }

    override fun onRewardedVideoStarted() {

    }

    override fun onRewardedVideoCompleted() {

    }
}
