/*
 * Runs a splash screen that checks connectivity on a background thread, fetches remote settings,
 * copies parts of them into storeUserData and the application instance, may request ads, and then
 * opens MainActivity. onCreate starts one coroutine on the activity's own Job. The coroutine does
 * its blocking network work under Dispatchers.IO and, once that returns, posts navigateRunnable to
 * navigateHandler with a 400 ms delay. onBackPressed and onDestroy both remove a runnable that is
 * already posted, and onDestroy also cancels the Job. openNextActivity finishes the splash after
 * starting MainActivity.
 */
package com.melvalia.video.status.whatsapp.main

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Handler
import app.detail.actions.SplashPromoCallback
import app.list.HomeActivity
import app.prefs.AppConstants
import com.melvalia.video.status.whatsapp.R
import com.melvalia.video.status.whatsapp.base.MyApplication
import com.melvalia.video.status.whatsapp.model.SettingContent
import com.melvalia.video.status.whatsapp.retrofit.RetrofitHelper
import com.google.gson.GsonBuilder
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SplashActivity : HomeActivity(), CoroutineScope {

    /**
     * Registered under CoroutineExceptionHandler.Key, so it becomes the handler for this scope;
     * its empty body means an uncaught exception in the coroutine ends it silently.
     */
    val exceptionHandler = SplashExceptionHandler(CoroutineExceptionHandler.Key)
    /**
     * Reads job on every access, so launching before onCreate assigns job throws
     * UninitializedPropertyAccessException.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job + exceptionHandler
    lateinit var job: Job

    /**
     * Passes the key in from outside so the element can sit in a CoroutineContext as the exception
     * handler; handleException drops every exception it receives.
     */
    class SplashExceptionHandler(key: CoroutineContext.Key<*>) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {}
    }

    /**
     * Removing the posted runnable stops a navigation that is already scheduled, but it cannot
     * stop one the coroutine has not posted yet.
     */
    override fun onBackPressed() {
        navigateHandler.removeCallbacks(navigateRunnable)
        UploadSessionHelper.handleBackPress()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        // A new Job is created on every onCreate before launch, because coroutineContext needs it
        // and onDestroy cancels it.
        job = Job()
        launch(Dispatchers.Main) {
            prepareStorage()
            // Switches to IO because the connectivity lookup and the synchronous execute() below
            // block the thread.
            withContext(Dispatchers.IO) {
                var isNetwork = false
                // The network counts as absent when activity is null or the lookup throws, and
                // then the whole fetch is skipped.
                activity?.apply {
                    try {
                        val connectivityManager =
                            getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                        val activeNetwork = connectivityManager.activeNetworkInfo
                        isNetwork = activeNetwork != null && activeNetwork.isConnected
                    } catch (e: Exception) {

                    }
                }

                if (isNetwork) {
                    // AD_STATUS: 0 = facebook, 1 = admob, 2 = both
                    storeUserData.putInt("AD_STATUS", 2)
                    try {
                        val restApi = RetrofitHelper()
                        val map = restApi.getParams().apply {
                            put("modules", "extras-updates-appshare-rateapp")
                        }
                        val retroCall = restApi.getApiService().postForm("modules-contents", map)
                        // Blocks until the server answers, so navigation waits for the whole
                        // request.
                        val response = retroCall.execute()
                        if (response.isSuccessful) {
                            val myData: String? = response.body()?.string()
                            if (!myData.isNullOrEmpty()) {
                                // The raw text is stored before parsing, so it is kept even if
                                // Gson throws on it.
                                storeUserData.putString(
                                    "RESPONSE_EXTRA_CONTENTS", myData
                                )
                                MyApplication.getInstance().settingContent =
                                    GsonBuilder().enableComplexMapKeySerialization().serializeNulls()
                                        .generateNonExecutableJson().disableHtmlEscaping().setLenient()
                                        .setPrettyPrinting().create()
                                        .fromJson(myData, SettingContent::class.java)

                                // Gson returns null for a JSON null literal, so a non-empty body
                                // can still leave settingContent null.
                                if (MyApplication.getInstance().settingContent != null) {
                                    MyApplication.getInstance().settingContent?.data?.extras?.apply {
                                        feedback_mail?.also {
                                            storeUserData.putString("FEEDBACK_EMAIL", it)
                                        }
                                        policy_url?.also {
                                            storeUserData.putString("PRIVACY_URL", it)
                                        }
                                        purchase_policy_url?.also {
                                            storeUserData.putString(
                                                "PRO_PRIVACY_URL", it
                                            )
                                        }
                                        insta_id?.also {
                                            storeUserData.putString("INSTA_ID", it)
                                        }
                                        // Lowercasing makes "AdMob" match "admob" and store 1;
                                        // null or any other value matches no branch, because there
                                        // is no else.
                                        when (ads?.toLowerCase()) {
                                            "admob" -> {
                                                storeUserData.putInt("AD_STATUS", 1)
                                            }

                                            "facebook" -> {
                                                storeUserData.putInt("AD_STATUS", 0)
                                            }

                                            "both" -> {
                                                storeUserData.putInt("AD_STATUS", 2)
                                            }
                                        }
                                    }

                                    //bitly link
                                    MyApplication.getInstance().getAppShare()?.apply {
                                        // A null link throws here, and the outer catch at 131 then
                                        // skips the update check, but the promo check and
                                        // navigation still run.
                                        storeUserData.putString("BITLY_URL", link!!)
                                        // Reads back the value just stored, so shareLink matches
                                        // BITLY_URL.
                                        AppConstants.shareLink =
                                            storeUserData.getString("BITLY_URL")!!
                                    }

                                    try {
                                        if (MyApplication.getInstance().settingContent?.data?.updates != null) {
                                            MyApplication.getInstance().checkNewerVersion(true)
                                        }
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // Runs only when the network check passed, whether or not the settings fetch
                    // succeeded.
                    if (MyApplication.getInstance().getPromoToShow() == null) {
                        loadAds(this@SplashActivity)
                    }
                }
            }
            // Reached only after the IO block returns; if the Job is cancelled or an exception
            // escapes the inner try blocks, nothing is posted and the splash stays.
            navigateHandler.postDelayed(navigateRunnable, 400)
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so it binds to the main looper
     * and runs navigateRunnable there.
     */
    val navigateHandler = Handler()
    val navigateRunnable = Runnable { openNextActivity(this@SplashActivity) }

    override fun onDestroy() {
        // Cancels the startup coroutine and drops a navigation already posted to
        // navigateHandler, so a destroyed splash opens no main screen.
        job.cancel()
        navigateHandler.removeCallbacks(navigateRunnable)
        super.onDestroy()
    }

    /**
     * Repeats the connectivity check, returns without a request when offline, and otherwise
     * enqueues an asynchronous "ads" form post whose response goes to SplashPromoCallback. Any
     * exception is printed.
     */
    fun loadAds(activity: SplashActivity) {
        try {
            var isNetwork = false
            activity.activity?.apply {
                try {
                    val connectivityManager =
                        getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                    val activeNetwork = connectivityManager.activeNetworkInfo
                    isNetwork = activeNetwork != null && activeNetwork.isConnected
                } catch (e: Exception) {

                }
            }
            if (!isNetwork) return
            val restApi = RetrofitHelper()
            val map = restApi.getParams()
            restApi.enqueue(restApi.getApiService()
                .postForm("ads", map), SplashPromoCallback(activity))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Every branch, including the one with no extras, builds the same Intent to MainActivity with
     * CLEAR_TOP and NEW_TASK, so the activityName extra does not change the destination.
     */
    fun openNextActivity(activity: SplashActivity) = try {
        if (activity.intent.extras != null) {
            when {
                activity.intent.extras!!.getString("activityName") == "ProActivity" -> {
                    Intent(activity.activity, MainActivity::class.java).apply {
                        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
                        activity.startActivity(this)
                    }
                }
                activity.intent.extras?.getString("activityName") == "MainActivity" -> {
                    Intent(activity.activity, MainActivity::class.java).apply {
                        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
                        activity.startActivity(this)
                    }
                }
                else -> {
                    Intent(activity.activity, MainActivity::class.java).apply {
                        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
                        activity.startActivity(this)
                    }
                }
            }
        } else {
            Intent(activity.activity, MainActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
                activity.startActivity(this)
            }
        }
        // Removes the splash so back does not return to it; if startActivity throws, the catch
        // skips this line and the splash stays open.
        activity.finish()
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
