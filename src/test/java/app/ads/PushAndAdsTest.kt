/*
 * Robolectric tests for push notifications, interstitial and rewarded ads, and a few helpers: two
 * binder proxies, a dots animation, a parcelable download record and a notification-cancelling
 * task. Three of the tests start the app through AppHarness against a stub server, which is
 * stopped in a finally block so a failed assertion does not leave it running. A push is delivered
 * by starting the service that the manifest registers for the extender action, and the test then
 * reads what the notification manager shadow recorded. Ad behaviour is driven by stepping the main
 * looper's clock and reading a counter from PreferenceStore or a replaced listener.
 */
package app.ads

import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Binder
import android.os.Bundle
import android.os.Looper
import android.os.Parcel
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.customtabs.CustomTabsService
import app.download.NotificationCancelTask
import app.notification.NotificationSideChannel
import app.prefs.PreferenceStore
import app.ui.loading.BounceDotsDrawable
import com.melvalia.video.status.whatsapp.AppHarness
import com.melvalia.video.status.whatsapp.R
import com.melvalia.video.status.whatsapp.base.MyApplication
import com.melvalia.video.status.whatsapp.download.DownloadInfo
import com.melvalia.video.status.whatsapp.main.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PushAndAdsTest {
    /**
     * JUnit builds a new instance for each test, so both fields are read fresh for every test
     * method.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Shared by the push test and the cancel test, which count what was posted through the real
     * NotificationManager.
     */
    private val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    @Test
    fun pushesAreShownWithTheAppsIconsAndPriorityAndATapOpensTheSplash() {
        val server = AppHarness.server()
        try {
            AppHarness.startApp()
            // the push arrives through the extender action that the manifest declares
            val action = Intent("com.onesignal.NotificationExtender").setPackage(app.packageName)
            @Suppress("UNCHECKED_CAST")
            val extender = Class.forName(app.packageManager.resolveService(action, 0)!!.serviceInfo.name) as Class<Service>
            // Each delivery builds a new service instance, puts the JSON under "json_payload" and
            // runs startCommand with flags 0 and start id 1.
            fun deliver(push: String) = Robolectric.buildService(extender, Intent(action).putExtra("json_payload", push)).startCommand(0, 1)
            // Priority 2 and the custom "a" object are checked below: the priority on the
            // notification, and "activityName" as an extra on the activity the tap opens.
            deliver("""{"title":"New videos","alert":"Come and see","pri":2,"custom":{"i":"n1","a":{"activityName":"MainActivity"}}}""")
            assertEquals(1, notifications.allNotifications.size)
            val shown = notifications.allNotifications[0]
            assertEquals(R.drawable.notification_ic2, shown.smallIcon.resId)
            assertNotNull(shown.getLargeIcon())
            assertEquals(2, shown.priority)
            assertEquals("New videos", shadowOf(shown).contentTitle)

            // A second push with pri -1 and no "a" object adds a notification rather than
            // replacing the first, so the count goes from 1 to 2; it is found by title because the
            // list order is not asserted.
            deliver("""{"title":"Quiet news","alert":"Later","pri":-1,"custom":{"i":"n2"}}""")
            assertEquals(2, notifications.allNotifications.size)
            assertEquals(-1, notifications.allNotifications.single { shadowOf(it).contentTitle == "Quiet news" }.priority)

            // Sending the tap intent starts a service, and that started intent is then run through
            // a new extender instance with start id 2, which is what starts the splash.
            shown.contentIntent.send()
            Robolectric.buildService(extender, shadowOf(app).nextStartedService).startCommand(0, 2)
            val opened = AppHarness.nextStarted()
            assertEquals(SplashActivity::class.java.name, opened.component!!.className)
            assertEquals("MainActivity", opened.getStringExtra("activityName"))
        } finally {
            server.stop()
        }
    }

    @Test
    fun sixteenCountedActionsShowOneInterstitialUntilThreeWereShown() {
        val server = AppHarness.server()
        try {
            val main = AppHarness.startApp()
            val list = main.findViewById<RecyclerView>(R.id.recyclerViewContents)
            // Waits for a content row, the kind that has a like layout, since rows without one do
            // not take part in the counting.
            AppHarness.waitUntil { (0 until list.childCount).any { list.getChildAt(it).findViewById<View>(R.id.layoutLikeContent) != null } }
            val row = (0 until list.childCount).map { list.getChildAt(it) }.first { it.findViewById<View>(R.id.layoutLikeContent) != null }
            val store = PreferenceStore(app)
            fun clickRow(times: Int) = repeat(times) {
                // 700 ms of looper time before each click gets past the click guard, so every
                // click counts instead of being dropped as a double tap.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700))
                row.performClick()
            }
            clickRow(15)
            shadowOf(Looper.getMainLooper()).idle()
            // After 15 clicks the counter still reads -1: no interstitial has been counted yet.
            assertEquals(-1, store.getInt("AD_SHOWN_COUNT"))
            clickRow(1)
            // The 16th click brings the counter to 1.
            AppHarness.waitUntil { store.getInt("AD_SHOWN_COUNT") == 1 }

            // With three shown already, a further 16 clicks and 7 s of looper time leave the
            // counter at 3, so no more interstitials are shown.
            store.putInt("AD_SHOWN_COUNT", 3)
            clickRow(16)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7))
            assertEquals(3, store.getInt("AD_SHOWN_COUNT"))
        } finally {
            server.stop()
        }
    }

    @Test
    fun aRewardedAdThatFailedOfflineIsLoadedAgainFortySecondsLater() {
        val server = AppHarness.server()
        val network = shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        try {
            // A null active network makes the device look offline from the start.
            network.setActiveNetworkInfo(null)
            AppHarness.startApp()
            var failures = 0
            // The listener is replaced only after startup and counts onAdFailed calls from then
            // on.
            MyApplication.getInstance().adLoader!!.listener = object : AdBannerLoader.Listener {
                override fun onAdDismissed() {}
                override fun onAdOpened() {}
                override fun onAdClicked() {}
                override fun onAdFailed() { failures++ }
            }
            val looper = shadowOf(Looper.getMainLooper())
            looper.idleFor(Duration.ofSeconds(38))
            assertEquals(0, failures)
            // No failure is heard in the first 38 s and one is heard by 41 s.
            looper.idleFor(Duration.ofSeconds(3))
            assertEquals(1, failures)
            network.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
            // Once wifi is connected, 200 more seconds bring no further failure.
            looper.idleFor(Duration.ofSeconds(200))
            assertEquals(1, failures)
        } finally {
            server.stop()
        }
    }

    @Test
    fun binderProxiesDotsDownloadInfoAndCancelAll() {
        // What a recording Binder reads from the proxies' parcels, in the services' order.
        val seen = ArrayList<Any?>()
        val binder = object : Binder() {
            override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
                // Each call records its transaction code and flags first, then the arguments read
                // in the order the proxy wrote them.
                seen.add(code); seen.add(flags)
                when (code) {
                    4 -> {
                        // enforceInterface throws if the proxy wrote a different interface token.
                        data.enforceInterface("android.support.customtabs.ICustomTabsService")
                        seen.add(data.readStrongBinder())
                        // A nullable parcelable is sent as an int flag, 0 for null, and then the
                        // object when the flag is non-zero.
                        seen.add(if (data.readInt() != 0) Uri.CREATOR.createFromParcel(data) else null)
                        seen.add(data.readInt())
                        seen.add(data.createTypedArrayList(Bundle.CREATOR)?.map { it.getString("k") })
                    }
                    1 -> {
                        data.enforceInterface("android.support.v4.app.INotificationSideChannel")
                        seen.add(data.readString()); seen.add(data.readInt()); seen.add(data.readString()); seen.add(data.readInt())
                    }
                }
                // The proxy reads an exception header and then an int as its boolean result, so 1
                // is what makes mayLaunchUrl return true.
                reply?.writeNoException()
                reply?.writeInt(1)
                return true
            }
        }
        val tabs = CustomTabsService.CustomTabsServiceStub.asInterface(binder)
        assertTrue(tabs.mayLaunchUrl(null, Uri.parse("http://a/b"), null, listOf(Bundle().apply { putString("k", "v") })))
        // Code 4 and flags 0 (a synchronous call), then a null callback binder, the Uri, 0 for the
        // null extras Bundle, and the bundle list read back as its "k" values.
        assertEquals(listOf(4, 0, null, Uri.parse("http://a/b"), 0, listOf("v")), seen)
        seen.clear()
        NotificationSideChannel.NotificationSideChannelStub.asInterface(binder).notify("pkg", 7, "tag", null)
        // Flags 1 is IBinder.FLAG_ONEWAY; the values are the package, id 7, the tag, and 0 for the
        // null notification.
        assertEquals(listOf(1, 1, "pkg", 7, "tag", 0), seen)

        // Three dots pulsing 1 → 0.3 → 1 over 750 ms, each starting 120 ms after the one before.
        val dots = BounceDotsDrawable()
        dots.start()
        assertEquals(listOf(120L, 240L, 360L), dots.animators.map { it.startDelay })
        // At 375 ms, half of the 750 ms cycle, dot 1 is at its low point of 0.3; dot 2 at 100 ms
        // has only started down, so its scale lies between 0.3 and 1.
        dots.animators[1].currentPlayTime = 375
        dots.animators[2].currentPlayTime = 100
        assertEquals(0.3f, dots.scales[1], 0.01f)
        assertTrue(dots.scales[1] < dots.scales[2] && dots.scales[2] < 1f)

        val info = DownloadInfo().apply { state = 2; downloaded = 1.5; total = 3.0; rate = 0.25 }
        val parcel = Parcel.obtain()
        info.writeToParcel(parcel, 0)
        // The parcel is rewound to position 0 so that CREATOR reads the fields from the start.
        parcel.setDataPosition(0)
        val copy = DownloadInfo.CREATOR.createFromParcel(parcel)
        assertEquals(listOf(2, 1.5, 3.0, 0.25), listOf(copy.state, copy.downloaded, copy.total, copy.rate))

        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.notify(1, Notification())
        manager.notify(2, Notification())
        // The task is run directly on the test thread, and both posted notifications are gone
        // afterwards.
        NotificationCancelTask(app).run()
        assertEquals(0, notifications.size())
    }
}
