package app.ads

import android.content.Context
import android.view.View
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import app.prefs.PreferenceStore
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.melvalia.video.status.whatsapp.R
import com.melvalia.video.status.whatsapp.base.MyApplication

/**
 * The app's ads (MyApplication.adLoader): one interstitial whose events go to interstitialListener,
 * a rewarded video that AdEventListener keeps loaded (its events go to listener), banners and native list rows. Every shown
 * interstitial is counted in AD_SHOWN_COUNT.
 */
class AdBannerLoader(private val context: Context) {
    interface InterstitialListener {
        fun onAdLoaded()
        fun onAdFailedToLoad()
        fun onAdClosed()
        fun onAdOpened()
    }

    var interstitialListener: InterstitialListener? = null

    /**
     * The rewarded video's events (AdEventListener).
     */
    interface Listener {
        fun onAdDismissed()
        fun onAdOpened()
        fun onAdClicked()
        fun onAdFailed()
    }

    var listener: Listener? = null

    private val interstitial = InterstitialAd(context).apply {
        adUnitId = context.getString(R.string.admob_interstitial_id)
        adListener = object : AdListener() {
            override fun onAdLoaded() {
                interstitialListener?.onAdLoaded()
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                interstitialListener?.onAdFailedToLoad()
            }

            override fun onAdClosed() {
                interstitialListener?.onAdClosed()
            }

            override fun onAdOpened() {
                interstitialListener?.onAdOpened()
            }
        }
    }

    private val rewardedAd = MobileAds.getRewardedVideoAdInstance(context)

    init {
        rewardedAd.setRewardedVideoAdListener(AdEventListener(this))
        reloadAd()
    }

    val isLoaded: Boolean
        get() = interstitial.isLoaded

    fun load() {
        interstitial.loadAd(request())
    }

    fun show() {
        if (!interstitial.isLoaded) {
            return
        }
        // A key never stored reads as -1, so the first shown ad counts as 1.
        val store = PreferenceStore(context)
        store.putInt("AD_SHOWN_COUNT", maxOf(store.getInt("AD_SHOWN_COUNT"), 0) + 1)
        interstitial.show()
    }

    fun reloadAd() {
        rewardedAd.loadAd(context.getString(R.string.admob_rewarded_id), request())
    }

    fun showBanner(layout: ConstraintLayout, unitId: String) {
        val adView = AdView(layout.context)
        adView.adUnitId = unitId
        layout.removeAllViews()
        layout.addView(adView)
        adView.loadAd(request())
    }

    /**
     * The card is shown once the ad has loaded.
     */
    fun loadNativeAd(layout: ConstraintLayout, card: CardView, unitId: String) {
        val adView = AdView(layout.context)
        adView.adUnitId = unitId
        adView.videoController.setVideoLifecycleCallbacks(EmptyAdListener())
        adView.adListener = object : AdListener() {
            override fun onAdLoaded() {
                card.visibility = View.VISIBLE
            }
        }
        layout.removeAllViews()
        layout.addView(adView)
        adView.loadAd(request())
    }

    /**
     * One request is built and kept in MyApplication.adRequest until AdManager.clearCache drops it.
     */
    private fun request(): AdRequest {
        val app = MyApplication.getInstance()
        return app.adRequest ?: AdRequest.Builder().build().also { app.adRequest = it }
    }
}
