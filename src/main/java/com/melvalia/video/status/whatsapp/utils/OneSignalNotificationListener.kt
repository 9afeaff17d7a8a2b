/*
 * Customizes incoming push notifications before they are shown. When the push library hands over a
 * received payload, the service reads its title and optional "type" field, then builds override
 * settings whose extender sets the payload's priority and the app's large and small icons. It
 * displays the notification through those settings, and any exception along the way is printed
 * rather than thrown.
 */
package com.melvalia.video.status.whatsapp.utils

import android.graphics.BitmapFactory
import androidx.core.app.NotificationCompat
import com.melvalia.video.status.whatsapp.R
import com.onesignal.NotificationExtenderService
import com.onesignal.OSNotificationPayload
import com.onesignal.OSNotificationReceivedResult

class OneSignalNotificationListener : NotificationExtenderService() {
    override fun onNotificationProcessing(receivedResult: OSNotificationReceivedResult): Boolean {
        var isHandled = false
        try {
            val appPackage = this.packageName
            // The dot must be escaped because a bare "." regex matches any character. For example,
            // "com.melvalia.video" becomes "com_melvalia_video".
            val appId = appPackage.replace("\\.".toRegex(), "_").toLowerCase()

            receivedResult.payload.toJSONObject()
            val message = receivedResult.payload.title
            var customType: String? = null
            // The "type" key is read only when additional data exists and contains it, so
            // customType otherwise stays null.
            if (receivedResult.payload.additionalData != null && receivedResult.payload.additionalData.has("type")) {
                customType = receivedResult.payload.additionalData.getString("type")
            }
            val overrideSettings = NotificationExtenderService.OverrideSettings()
            // Customizes the notification builder before it is shown
            overrideSettings.extender = NotificationCompat.Extender { builder: NotificationCompat.Builder ->
                val payload: OSNotificationPayload? = receivedResult.payload
                // The extender reads the payload when it is invoked, and a null payload stops
                // building by throwing.
                if (payload != null) {
                    builder.priority = payload.priority
                } else {
                    throw NullPointerException()
                }
                builder.setLargeIcon(
                    BitmapFactory.decodeResource(
                        this@OneSignalNotificationListener.resources,
                        R.drawable.ic_playstore_512
                    )
                )
                builder.setSmallIcon(R.drawable.notification_ic2)
                // The extender returns the same builder it was given, now carrying the priority
                // and icons.
                builder
            }
            // Display the notification only once, reusing the base settings' notification id when
            // present
            displayNotification(overrideSettings)
        } catch (t: Exception) {
            t.printStackTrace()
        }
        return isHandled
    }
}
