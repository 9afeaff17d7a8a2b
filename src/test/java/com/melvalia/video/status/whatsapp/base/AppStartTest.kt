/*
 * Covers app start against the stub server and the MyApplication checks that depend on server
 * data. Two tests run the real start path, with AppHarness and a stub server. The other two set
 * settingContent or promoItem directly from JSON through Gson and call the checks without any
 * server.
 */
package com.melvalia.video.status.whatsapp.base

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.ViewIds
import app.list.InstallTracker
import com.google.gson.Gson
import com.melvalia.video.status.whatsapp.AppHarness
import com.melvalia.video.status.whatsapp.R
import com.melvalia.video.status.whatsapp.main.SplashActivity
import com.melvalia.video.status.whatsapp.model.PromoItem
import com.melvalia.video.status.whatsapp.model.SettingContent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun startOpensMainScreenWithTheServersData() {
        val server = AppHarness.server()
        try {
            val main = AppHarness.startApp()
            // The main pager holds three pages.
            assertEquals(3, main.findViewById<ViewPager>(ViewIds.viewPagerMain).adapter!!.count)
            val list = main.findViewById<RecyclerView>(R.id.recyclerViewContents)
            // the newest content is first after the promo row
            AppHarness.waitUntil { list.childCount > 1 }
            assertEquals("Sunset Drive", list.getChildAt(1).findViewById<TextView>(R.id.textViewContentTitle).text)

            val app = MyApplication.getInstance()
            // Configuration arrives in the background, so it is awaited; reports index 1 is the
            // second reason listed.
            AppHarness.waitUntil { app.configItem != null }
            assertEquals("Violence", app.configItem!!.reports!![1].name)
            assertEquals("feedback@videostatus.example", app.storeUserData.getString("FEEDBACK_EMAIL"))
            AppHarness.waitUntil { app.storeUserData.getBoolean("KEY_IS_INSTALL_SEND") }
            // The first start reports the install exactly once and stores KEY_IS_INSTALL_SEND.
            assertEquals(1, server.installs().size)
            // a later start finds the install stored and reports none
            InstallTracker(app.InitTask()).run()
            // With a condition that is already true, this idles the main looper for one 20 ms
            // slice and returns, giving posted work a turn.
            AppHarness.waitUntil(1000) { true }
            assertEquals(1, server.installs().size)
        } finally {
            server.stop()
        }
    }

    @Test
    fun aSplashDestroyedAfterItsFetchOpensNoMainScreen() {
        val server = AppHarness.server()
        try {
            val splash = Robolectric.buildActivity(SplashActivity::class.java).setup()
            // Waits until navigateRunnable is posted on navigateHandler, then destroys the splash
            // before the runnable can run.
            AppHarness.waitUntil { splash.get().navigateHandler.hasCallbacks(splash.get().navigateRunnable) }
            splash.pause().stop().destroy()
            val end = System.currentTimeMillis() + 1000
            // One second of real time while the main looper runs, so a delayed navigation would
            // come due within it.
            AppHarness.waitUntil { System.currentTimeMillis() > end }
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
        } finally {
            server.stop()
        }
    }

    @Test
    fun updateChecksFollowTheServersVersionAndForceFlag() {
        val app = MyApplication.getInstance()
        fun updates(json: String) {
            app.settingContent = Gson().fromJson("""{"status":true,"data":{"updates":$json}}""", SettingContent::class.java)
        }
        updates("""{"app_ver":"13","force":1}""")
        assertTrue(app.isForcedUpdate())
        assertFalse(app.isOptionalUpdate())
        // A forced check resets the stored APP_UPDATE_COUNT from 5 to 0.
        app.storeUserData.putInt("APP_UPDATE_COUNT", 5)
        assertTrue(app.checkNewerVersion(true))
        assertEquals(0, app.storeUserData.getInt("APP_UPDATE_COUNT"))
        updates("""{"app_ver":"13","force":0}""")
        assertTrue(app.isOptionalUpdate())
        assertFalse(app.isForcedUpdate())
        // Version 12 counts as no update at all, optional or forced.
        updates("""{"app_ver":"12","force":0}""")
        assertFalse(app.isOptionalUpdate())
        assertFalse(app.hasUpdate())
        // A non-numeric version is not treated as a forced update, even with force set.
        updates("""{"app_ver":"x","force":1}""")
        assertFalse(app.isForcedUpdate())
    }

    @Test
    fun promoToShowSkipsInstalledAppsWithoutLink() {
        val app = MyApplication.getInstance()
        fun promos(json: String) {
            app.promoItem = Gson().fromJson("""{"status":true,"count":2,"data":$json}""", PromoItem::class.java)
        }
        assertNull(app.getPromoToShow())
        // an installed app with a launcher activity is skipped unless the promo has a link
        val pkg = "com.example.frames"
        AppHarness.installApp(pkg)
        promos("""[{"id":1,"pacakge":"$pkg","link":""},{"id":2,"pacakge":"com.example.other","link":""}]""")
        // Item 1 names the installed package and has an empty link, so item 2 is picked.
        assertEquals(2, app.getPromoToShow()!!.id)
        promos("""[{"id":1,"pacakge":"$pkg","link":"https://example.com"}]""")
        assertEquals(1, app.getPromoToShow()!!.id)
        promos("""[{"id":1,"pacakge":"$pkg","link":""}]""")
        // With the only promo skipped, the result is null.
        assertNull(app.getPromoToShow())
    }
}
