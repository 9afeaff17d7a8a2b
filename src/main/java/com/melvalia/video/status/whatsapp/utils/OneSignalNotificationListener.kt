package com.melvalia.video.status.whatsapp.utils

import a.d.b.d.h0.h_2
import a.e.a0
import a.e.a1
import a.e.b0
import a.e.c1
import a.e.d1
import android.graphics.BitmapFactory
import com.melvalia.video.status.whatsapp.R
import d.i.e.j_2
import d.i.e.k_2

class OneSignalNotificationListener : a0() {
    override fun h(mNotification: d1): Boolean {
        var isHandled = false
        try {
            val appPackage = this.packageName
            // The dot must be escaped because a bare "." regex matches any character. For example,
            // "com.melvalia.video" becomes "com_melvalia_video".
            val appId = appPackage.replace("\\.".toRegex(), "_").toLowerCase()

            mNotification.a.a()
            val message = mNotification.a.d
            var customType: String? = null
            if (mNotification.a.f != null && mNotification.a.f.has("type")) {
                customType = mNotification.a.f.getString("type")
            }
            val overrideSettings = a0.a_2()
            // Customizes the notification builder before it is shown
            overrideSettings.a = k_2 { notif: j_2 ->
                val notification: c1? = mNotification.a
                if (notification != null) {
                    notif.i = notification.u
                } else {
                    throw NullPointerException()
                }
                notif.g(
                    BitmapFactory.decodeResource(
                        this@OneSignalNotificationListener.resources,
                        R.drawable.ic_playstore_512
                    )
                )
                notif.z.icon = R.drawable.notification_ic2
                notif
            }
            // Display the notification only once, reusing the base settings' value when present
            if (m == null) {
                q?.let {
                    it.b?.let { priority -> overrideSettings.b = priority }
                }
                // Assigning m here means later calls find it non-null and skip this whole setup
                // block.
                m = a1()
                val bob: b0 = f()
                // Attach the settings before bob is passed to h_2.d below.
                bob.l = overrideSettings
                m.a = h_2.d(bob)
            }
        } catch (t: Exception) {
            t.printStackTrace()
        }
        // isHandled is never reassigned, so this always returns false, even after a caught
        // exception.
        return isHandled
    }
}
