package app.ads

import a.d.b.c.a.x.c_2
import a.d.b.c.g.a.zf
import android.os.Handler

/**
 * Only the overrides that reach adBannerLoader's listener do anything; the others are empty.
 */
class AdEventListener(private val adBannerLoader: AdBannerLoader) : c_2 {
    override fun I() {

    }

    override fun A0() {
        adBannerLoader.listener?.onAdDismissed()
        // load the next ad after a short pause
        Handler().postDelayed({ adBannerLoader.reloadAd() }, 10000L)
    }

    override fun H0() {
        adBannerLoader.listener?.onAdOpened()
    }

    override fun I0(item: zf?) {

    }

    override fun K() {
        adBannerLoader.listener?.onAdClicked()
    }

    override fun v0(errorCode: Int) {
        adBannerLoader.listener?.onAdFailed()
        // retry later after a failure
        Handler().postDelayed({ adBannerLoader.reloadAd() }, 40000L)
    }

    override fun B0() {

    }

    override fun C0() {

    }
}
