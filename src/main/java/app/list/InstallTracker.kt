/*
 * Runnable that sends a one-time install report when the device has a connected active network.
 * The report is posted to the server's install endpoint with the stored device token and a fixed
 * version string. A failed connectivity lookup counts as offline, and any later error is only
 * logged.
 */
package app.list

import android.content.Context
import android.net.ConnectivityManager
import com.melvalia.video.status.whatsapp.base.MyApplication
import com.melvalia.video.status.whatsapp.retrofit.RetrofitHelper

class InstallTracker(private val initTask: MyApplication.InitTask) : Runnable {

    override fun run() {
        val context = MyApplication.getInstance()
        var isConnected: Boolean
        try {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // A null activeNetworkInfo means there is no default network, which is treated as
            // offline.
            isConnected = cm.activeNetworkInfo != null && cm.activeNetworkInfo!!.isConnected
        } catch (ex: Exception) {
            isConnected = false
        }

        if (isConnected) {
            try {
                // the install is reported only until it has been sent once
                val IS_INSTALL_SEND = context.storeUserData.getBoolean("KEY_IS_INSTALL_SEND")
                if (!IS_INSTALL_SEND) {
                    val retrofitHelper = RetrofitHelper()
                    val params = retrofitHelper.getParams()
                    // If no token was stored, getString returns its empty default and that value
                    // is sent.
                    params["unique_token"] = (context.storeUserData.getString("ANDROID_DEVICE_TOKEN")!!)
                    // The version is a fixed literal and is not read from the package info.
                    params["version"] = "1.4.2"

                    // InstallCallback stores KEY_IS_INSTALL_SEND once the server has the install.
                    retrofitHelper.enqueue(retrofitHelper.getApiService()
                        .postForm("install", params), InstallCallback(context))
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }
}
