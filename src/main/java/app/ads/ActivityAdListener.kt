package app.ads

/**
 * A screen registered with AdManager; told whether ads are on (the app has an ad loader).
 */
interface ActivityAdListener {
    fun onAdStateChanged(enabled: Boolean)
}
