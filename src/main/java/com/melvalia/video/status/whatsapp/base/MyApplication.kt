/*
 * Application class that holds process-wide state for the status app: a cached settings response,
 * promo data and the shared preference store. On creation it registers itself as the singleton,
 * creates the AdManager and runs InitTask. InitTask's onPreExecute sets up preferences, the device
 * id, analytics and the local database before onCreate returns; its onPostExecute later requests
 * the remote config and starts OneSignal. The update and promo queries read settings through
 * getSettingContent, which parses the JSON stored under RESPONSE_EXTRA_CONTENTS once and caches
 * it, so they depend on storeUserData having been set first.
 */
package com.melvalia.video.status.whatsapp.base

import app.ads.AdBannerLoader
import app.list.ConfigCallback
import app.list.InstallTracker
import app.list.TagHandler
import app.ads.AdManager
import app.prefs.DeviceIdUtils
import app.prefs.NotificationHandler
import app.prefs.PreferenceStore
import app.status.db.StatusDatabase
import com.melvalia.video.status.whatsapp.db.DownloadTable
import com.melvalia.video.status.whatsapp.db.LikeTable
import com.melvalia.video.status.whatsapp.model.ConfigItem
import com.melvalia.video.status.whatsapp.model.DataBean
import com.melvalia.video.status.whatsapp.model.PromoItem
import com.melvalia.video.status.whatsapp.model.SettingContent
import com.melvalia.video.status.whatsapp.retrofit.RetrofitHelper
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.GsonBuilder
import com.onesignal.OneSignal
import com.reactiveandroid.ReActiveAndroid
import com.reactiveandroid.ReActiveConfig
import com.reactiveandroid.internal.database.DatabaseConfig
import com.google.android.gms.ads.AdRequest
import android.content.pm.PackageManager
import android.os.AsyncTask
import android.os.Handler
import android.os.StrictMode
import androidx.multidex.MultiDexApplication
import java.io.UnsupportedEncodingException
import java.security.NoSuchAlgorithmException

class MyApplication : MultiDexApplication() {
     var adLoader: AdBannerLoader? = null
     var configItem: ConfigItem? = null
     var promoItem: PromoItem? = null
     /**
      * Cache filled by getSettingContent; while it is null, each call re-reads and re-parses the
      * stored response.
      */
     @JvmField var settingContent: SettingContent? = null
     var pendingCount: Int = 0
     var adRequest: AdRequest? = null
     lateinit var analytics: FirebaseAnalytics
     lateinit var storeUserData: PreferenceStore

     /**
      * Runs when the object is constructed, before onCreate, so the native library is loaded
      * before any other code here runs; a missing library throws UnsatisfiedLinkError.
      */
     init {
        System.loadLibrary("native-lib")
     }

     companion object {
        private var instance: MyApplication? = null

        @JvmStatic
        fun getInstance(): MyApplication {
            // Only onCreate sets instance, so calling this before the application is created
            // throws.
            if (instance == null) {
                throw UninitializedPropertyAccessException("lateinit property instance has not been initialized")
            }
            return instance!!
        }
    }

     /**
      * Only a force value of 1 counts, so force 1 with app_ver "15" gives true and force 0 with
      * the same version gives false. Any exception, including storeUserData not yet being set, is
      * reported as no update.
      */
     fun isForcedUpdate(): Boolean {
        try {
            val settingContent = getSettingContent() ?: return false
            val updates = settingContent.data.updates
            return if (updates == null) false else if (updates.force == 1) checkNewerVersion(false) else false
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }

     /**
      * The counterpart of isForcedUpdate: only a force value of 0 with a newer app_ver gives true.
      */
     fun isOptionalUpdate(): Boolean {
        try {
            val settingContent = getSettingContent() ?: return false
            val updates = settingContent.data.updates
            return if (updates == null) false else if (updates.force == 0) checkNewerVersion(false) else false
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }

    /**
     * Returns the link whether or not a newer version exists, so callers check hasUpdate or the
     * update flags separately.
     */
    fun getUpdateLink(): String? {
        try {
            val settingContent = getSettingContent() ?: return null
            val updates = settingContent.data.updates
            return if (updates == null) null else updates.link
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * Throws if the settings, updates or app_ver are missing or app_ver is not an integer, so
     * callers wrap it. For example, app_ver "13" returns true and "12" returns false.
     * APP_UPDATE_COUNT is reset to 0 only when resetUpdateCount is true and the version is newer.
     */
    fun checkNewerVersion(resetUpdateCount: Boolean): Boolean {
        val settingContent = getSettingContent()
        // 12 is the version code of this build
        if (12 < settingContent!!.data.updates!!.app_ver!!.toInt()) {
            if (resetUpdateCount) {
                val preferenceStore = storeUserData
                preferenceStore.putInt("APP_UPDATE_COUNT", 0)
            }
            return true
        }
        return false
    }

    /**
     * Not wrapped in try, so a non-numeric app_ver throws here; missing settings or updates give
     * -1.
     */
    fun getAppVersion(): Int {
        val settingContent = getSettingContent() ?: return -1
        return if (settingContent.data.updates == null) -1 else settingContent.data.updates!!.app_ver!!.toInt()
    }

     fun getPromoToShow(): DataBean? {
        try {
                if (promoItem != null && promoItem!!.data.size > 0) {
                    // First promo with a link, or whose app is not installed yet
                    for (promo in promoItem!!.data) {
                        if (promo.link != null && promo.link!!.length > 0 || !appInstalledOrNot(
                                promo.pacakge!!
                            )
                        ) {
                            return promo
                        }
                    }
                }

        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
        return null
    }

    /**
     * getLaunchIntentForPackage gives null when the package is absent or has no launcher entry,
     * and both cases count as not installed.
     */
    private fun appInstalledOrNot(packageName: String): Boolean {
        val packageManager = applicationContext.packageManager
        val launchIntentForPackage = packageManager.getLaunchIntentForPackage(packageName) ?: return false
        // With MATCH_DEFAULT_ONLY, only activities that accept a
        // default-category launch count.
        return packageManager.queryIntentActivities(
            launchIntentForPackage,
            PackageManager.MATCH_DEFAULT_ONLY
        ).isNotEmpty()
    }

     fun getSettingContent(): SettingContent? {
        var settingContent = this.settingContent

        // If the stored string is null, Gson returns null, the cache stays empty and the next call
        // parses again.
        if (settingContent == null) {
            // Of these options, only lenient mode changes how the stored string is read; the
            // others affect Gson output, which is not produced here.
            val gson = GsonBuilder()
                .enableComplexMapKeySerialization()
                .serializeNulls()
                .generateNonExecutableJson()
                .disableHtmlEscaping()
                .setLenient()
                .setPrettyPrinting()
                .create()
            settingContent = gson.fromJson(
                this.storeUserData.getString("RESPONSE_EXTRA_CONTENTS"),
                SettingContent::class.java
            )
            this.settingContent = settingContent
        }

        return settingContent
    }

    /**
     * A null data field raises an exception from the non-null assertion, which is caught and
     * turned into null.
     */
    fun getAppShare(): DataBean? {
        try {
            val settingContent = getSettingContent() ?: return null
            return settingContent.data!!.appshare
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * True for any newer app_ver, forced or optional.
     */
    fun hasUpdate(): Boolean {
        try {
            val settingContent = getSettingContent() ?: return false
            return if (settingContent.data.updates == null) {
                false
            } else checkNewerVersion(false)
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Set before InitTask runs, because InitTask reaches the context through getInstance.
        instance = this
        val builder = StrictMode.VmPolicy.Builder()
        StrictMode.setVmPolicy(builder.build())
        builder.detectFileUriExposure()
        // Create the AdManager singleton once
        if (AdManager.instance == null) {
            synchronized(AdManager.lock) {
                if (AdManager.instance == null) {
                    AdManager.instance = AdManager(this)
                }
            }
        }
        // AsyncTask.execute runs onPreExecute synchronously on this thread, so storeUserData is
        // set before onCreate returns; onPostExecute is posted to the main thread and runs later.
        InitTask().execute()
    }

     /**
      * Removing through the iterator avoids a ConcurrentModificationException while emptying the
      * list; the cache is cleared only when a listener list exists.
      */
     override fun onLowMemory() {
        super.onLowMemory()
        val adManager = AdManager.getInstance()!!
        val listeners = adManager.listeners
        if (listeners != null) {
            val it = listeners.iterator()
            while (it.hasNext()) {
                val listenerRef = it.next()
                if (listenerRef != null) {
                    listenerRef.clear()
                }
                it.remove()
            }
            adManager.clearCache()
        }
    }


     inner class InitTask : AsyncTask<Void, Void, Void>() {

         /**
          * Everything in this method runs on the main thread during onCreate, so a slow step here
          * delays startup.
          */
         override fun onPreExecute() {
            super.onPreExecute()
            storeUserData = PreferenceStore(getInstance().applicationContext)
            val deviceId: String
            try {
                deviceId = DeviceIdUtils.getDeviceId(getInstance().applicationContext)
            } catch (e: UnsupportedEncodingException) {
                // A device id failure is rethrown and stops startup, unlike the analytics and
                // database failures below, which are only logged.
                throw IllegalStateException("Could not determine device identifier", e)
            } catch (e: NoSuchAlgorithmException) {
                throw IllegalStateException("Could not determine device identifier", e)
            }
            storeUserData.putString(
                "ANDROID_DEVICE_TOKEN",
                deviceId
            )
            try {
                // If this throws, analytics stays uninitialized and later reads of the lateinit
                // field throw.
                analytics = FirebaseAnalytics.getInstance(getInstance().applicationContext)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            try {
                // Registers the database with the like and download tables; this must finish
                // before those tables are used.
                val configuration = ReActiveConfig.Builder(this@MyApplication)
                    .addDatabaseConfigs(
                        DatabaseConfig.Builder(StatusDatabase::class.java)
                            .addModelClasses(LikeTable::class.java, DownloadTable::class.java).build()
                    )
                    .build()
                ReActiveAndroid.init(configuration)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

         /**
          * No background work is done; the task only splits setup into the synchronous
          * onPreExecute and the posted onPostExecute.
          */
         override fun doInBackground(vararg voids: Void): Void? {
            return null
        }


         override fun onPostExecute(aVoid: Void?) {
            super.onPostExecute(aVoid)
            try {
                val retrofitHelper = RetrofitHelper()
                val params = retrofitHelper.getParams()
                // Posts the request params to the config endpoint; ConfigCallback receives the
                // reply.
                retrofitHelper.enqueue(retrofitHelper.getApiService().postForm("config", params), ConfigCallback(this@MyApplication))
            } catch (exception: Exception) {
                exception.printStackTrace()
            }

            try {
                // Verbose logcat output with no on-screen log alerts.
                OneSignal.setLogLevel(OneSignal.LOG_LEVEL.VERBOSE, OneSignal.LOG_LEVEL.NONE)
                OneSignal.startInit(this@MyApplication)
                    .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                    .setNotificationOpenedHandler(NotificationHandler())
                    .unsubscribeWhenNotificationsAreDisabled(true)
                    .disableGmsMissingPrompt(true)
                    .filterOtherGCMReceivers(true)
                    .init()
                OneSignal.getTags(TagHandler)
                // Enable notification vibration
                OneSignal.enableVibrate(true)
                OneSignal.setSubscription(true)
            } catch (exception: Exception) {
                exception.printStackTrace()

            }
            // Handler() binds to the current thread's looper, which is the main thread here, so
            // InstallTracker runs on the main thread about six seconds later.
            Handler().postDelayed(InstallTracker(this), 6000)
        }
    }
}
