/*
 * Turns a tapped OneSignal notification into a fresh launch of SplashActivity. It copies the
 * payload's activityName into the intent when the payload has one.
 */
package app.prefs

import android.content.Intent
import com.melvalia.video.status.whatsapp.base.MyApplication
import com.melvalia.video.status.whatsapp.main.SplashActivity
import com.onesignal.OSNotificationOpenResult
import com.onesignal.OneSignal

/**
 * A tapped notification opens the splash screen, passing the notification data's activityName.
 */
class NotificationHandler : OneSignal.NotificationOpenedHandler {
    override fun notificationOpened(result: OSNotificationOpenResult) {
        // The handler is given no activity, so it starts the screen from the application context.
        val context = MyApplication.getInstance()
        val intent = Intent(context, SplashActivity::class.java)
        // Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK.
        // CLEAR_TOP clears the screens above an existing splash in that task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        val data = result.notification.payload.additionalData
        // Without additional data, or without the key, the splash opens with no activityName
        // extra.
        if (data != null && data.has("activityName")) {
            intent.putExtra("activityName", data.optString("activityName"))
        }
        context.startActivity(intent)
    }
}
