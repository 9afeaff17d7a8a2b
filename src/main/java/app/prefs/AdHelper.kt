package app.prefs

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.melvalia.video.status.whatsapp.db.DownloadTable
import com.melvalia.video.status.whatsapp.enums.AdapterItemTypes

object AdHelper {
    /**
     * Puts a loading banner (an AdView row) at index start and then after every step items, e.g.
     * start 6 and step 7 give rows at 6, 13, 20... while they fall inside the list.
     */
    @JvmStatic
    fun <T> insertAds(activity: Activity, list: ArrayList<T>, start: Int, step: Int, unitId: String) {
        var i = start
        while (i < list.size) {
            val adView = AdView(activity)
            adView.adUnitId = unitId
            adView.loadAd(AdRequest.Builder().build())
            @Suppress("UNCHECKED_CAST")
            list.add(i, adView as T)
            i += step
        }
    }

    /**
     * The saved list's ad rows: DownloadTable entries of type TYPE_AD at the same positions as
     * insertAds; the adapter loads the ad when it binds the row.
     */
    @JvmStatic
    fun addAdsToList(activity: Activity, list: ArrayList<DownloadTable>, start: Int, step: Int, unitId: String) {
        var i = start
        while (i < list.size) {
            list.add(i, DownloadTable(AdapterItemTypes.TYPE_AD))
            i += step
        }
    }

    /**
     * Opens the store page of packageName (this app's when empty), or the web page when no store
     * app handles market links.
     */
    @JvmStatic
    fun showAd(activity: Activity, packageName: String) {
        val appPackage = if (packageName.isEmpty()) activity.packageName else packageName
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPackage")))
        } catch (e: Exception) {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$appPackage")))
        }
    }

    /**
     * For example "Samsung SM-G960F", or just the model when it already starts with the maker.
     */
    @JvmStatic
    fun getDeviceName(): String {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        val name = if (model.startsWith(manufacturer, true)) model else "$manufacturer $model"
        return name.replaceFirstChar { it.uppercase() }
    }
}
