package com.melvalia.video.status.whatsapp

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import app.prefs.AppConstants
import app.status.db.VideoDatabase
import com.melvalia.video.status.whatsapp.main.MainActivity
import com.melvalia.video.status.whatsapp.main.SplashActivity
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.StubServer
import java.time.Duration

/** Runs the app as a user starts it: the stub server on the app's port, then the launcher activity. */
object AppHarness {
    /**
     * Runs the main looper until [done] holds, letting network threads answer meanwhile; the
     * looper's clock moves on with the real one, so delayed posts come due.
     */
    fun waitUntil(timeoutMs: Long = 15000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (done()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting")
            Thread.sleep(20)
        }
    }

    /** The next activity the app started, as an Intent, waiting for it. */
    fun nextStarted(): Intent {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        var intent: Intent? = null
        waitUntil { intent = app.nextStartedActivity; intent != null }
        return intent!!
    }

    fun <T : Activity> launch(intent: Intent, type: Class<T>): T {
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** Splash → main screen, against [server]; returns the main screen once its first tab shows rows. */
    fun startApp(): MainActivity {
        // a new process: static state from an earlier test in this JVM does not carry over
        AppConstants.lastClickTime = 0L
        AppConstants.lastBackClickTime = 0L
        VideoDatabase.database = null
        // the snackbar queue too: a message an earlier test left on screen would hold back new ones
        val manager = Class.forName("com.google.android.material.snackbar.SnackbarManager")
        val queue = manager.getDeclaredMethod("getInstance").apply { isAccessible = true }.invoke(null)
        for (name in listOf("currentSnackbar", "nextSnackbar")) manager.getDeclaredField(name).apply { isAccessible = true }.set(queue, null)
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        return launch(nextStarted(), MainActivity::class.java)
    }

    /** A package with a launcher activity, as an installed app has. */
    fun installApp(pkg: String) {
        val pm = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        val launcher = ComponentName(pkg, "$pkg.Main")
        pm.addActivityIfNotPresent(launcher)
        pm.addIntentFilterForActivity(launcher, IntentFilter(Intent.ACTION_MAIN).apply {
            addCategory(Intent.CATEGORY_LAUNCHER)
            addCategory(Intent.CATEGORY_DEFAULT)
        })
    }

    /**
     * The rows of [adapter] as its notifications announce them to the RecyclerView; an insert
     * announced past the end is kept in [faults].
     */
    class Announced(private val adapter: RecyclerView.Adapter<*>) : RecyclerView.AdapterDataObserver() {
        var count = adapter.itemCount
        val faults = ArrayList<String>()

        init {
            adapter.registerAdapterDataObserver(this)
        }

        override fun onChanged() {
            count = adapter.itemCount
        }

        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
            if (positionStart > count) faults.add("insert at $positionStart of $count rows")
            count += itemCount
        }

        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
            count -= itemCount
        }
    }

    /** The stub server on the port of the app's base_url setting. */
    fun server(): StubServer =
        StubServer.start(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.base_url)).port)
}
