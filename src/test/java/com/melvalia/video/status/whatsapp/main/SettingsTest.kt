/*
 * Robolectric tests for the settings screen reached from the main menu, and for the privacy and
 * feedback screens it opens, run against a StubServer whose appshare, extras and updates modules
 * supply what the screens show and send. Each test gets a fresh server in setUp, which tearDown
 * stops, and reaches settings through openSettings. Started intents are taken in turn from
 * AppHarness.nextStarted and launched as the activity expected next. Robolectric's clock stands
 * still between clicks, so pause() moves the main looper forward between clicks on the feedback
 * screen.
 */
package com.melvalia.video.status.whatsapp.main

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import app.prefs.AppConstants
import com.melvalia.video.status.whatsapp.AppHarness
import com.melvalia.video.status.whatsapp.R
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import server.StubServer
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private lateinit var server: StubServer
    /**
     * A getter, so each use reads the application Robolectric made for the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // AppConstants is static and outlives each test; zeroing lastClickTime keeps a click time
        // left by an earlier test from carrying into this one.
        AppConstants.lastClickTime = 0
        server = AppHarness.server()
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun settingsSharePrivacyAndFeedback() {
        val settings = openSettings()
        // With the server's default extras and updates, the feedback and privacy rows show and the
        // update row stays gone; rowsFollowTheStoredValues flips all three.
        assertEquals(View.VISIBLE, settings.findViewById<View>(R.id.layoutFeedback).visibility)
        assertEquals(View.VISIBLE, settings.findViewById<View>(R.id.layoutPrivacy).visibility)
        assertEquals(View.GONE, settings.findViewById<View>(R.id.layoutCheckUpdate).visibility)
        assertEquals("v1.4.2", settings.findViewById<TextView>(R.id.textViewVersionName).text.toString())

        File(settings.filesDir, "media").mkdirs()
        File(settings.filesDir, "media/" + AppConstants.mediaFileName).writeBytes(byteArrayOf(1, 2, 3))
        settings.findViewById<View>(R.id.layoutShareApp).performClick()
        val chooser = AppHarness.nextStarted()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val appshare = server.module("appshare")
        // The share text joins the appshare module's text and link: with text "Hi" and link "L"
        // the expected extra is "Hi \n\nL ", trailing space included.
        assertEquals(appshare["text"].asString + " \n\n" + appshare["link"].asString + " ", share.getStringExtra(Intent.EXTRA_TEXT))
        assertEquals("content", share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.scheme)

        settings.findViewById<View>(R.id.layoutPrivacy).performClick()
        // The privacy row starts a WebViewActivity that loads extras.policy_url and titles its bar
        // with actPrivacy; its home item finishes it.
        val page = AppHarness.launch(AppHarness.nextStarted(), WebViewActivity::class.java)
        assertEquals(server.module("extras")["policy_url"].asString, shadowOf(page.findViewById<WebView>(R.id.webViewPage)).lastLoadedUrl)
        assertEquals(settings.getString(R.string.actPrivacy), page.supportActionBar!!.title)
        page.onOptionsItemSelected(RoboMenuItem(android.R.id.home))
        assertTrue(page.isFinishing)

        settings.findViewById<View>(R.id.layoutFeedback).performClick()
        val feedback = AppHarness.launch(AppHarness.nextStarted(), FeedbackActivity::class.java)
        // Picking the Issues option checks its radio image and, further on, sets the mail subject
        // suffix to (Issue).
        feedback.findViewById<View>(R.id.layoutOptionIssues).performClick()
        assertEquals(R.drawable.radio_checked, shadowOf(feedback.findViewById<ImageView>(R.id.imageViewOptionIssues).drawable).createdFromResId)
        // Without this, the screenshot click lands at the same virtual instant as the option
        // click, inside the guard.
        pause()
        // on Android 13 and later the picker opens with no storage permission asked
        feedback.findViewById<View>(R.id.cardImg1).performClick()
        // No permission request goes out; the picker is started for a result under request code
        // 101.
        assertNull(shadowOf(feedback).lastRequestedPermission)
        val picker = shadowOf(feedback).nextStartedActivityForResult
        assertEquals(101, picker.requestCode)
        // A real 8x8 PNG in the cache dir, so the picked uri can be decoded into the first
        // screenshot slot.
        val image = Uri.fromFile(File(app.cacheDir, "shot.png").also { ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", it) })
        shadowOf(feedback).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(image))
        // imgSS1 gets its drawable only once the picked image is loaded, so the test waits for it
        // instead of asserting at once.
        AppHarness.waitUntil { feedback.findViewById<ImageView>(R.id.imgSS1).drawable != null }
        feedback.findViewById<EditText>(R.id.edtMessage).setText("The player stops")
        pause()
        feedback.findViewById<View>(R.id.cardSubmit).performClick()

        // With a non-blank message, submit starts a mail intent aimed at the Gmail package,
        // addressed to extras.feedback_mail, with the chosen option in the subject, the message
        // ahead of a marker line in the body and the screenshot as the only stream.
        val email = AppHarness.nextStarted()
        assertEquals("com.google.android.gm", email.`package`)
        assertArrayEquals(arrayOf(server.module("extras")["feedback_mail"].asString), email.getStringArrayExtra(Intent.EXTRA_EMAIL))
        assertEquals(feedback.getString(R.string.app_name) + "(Issue)", email.getStringExtra(Intent.EXTRA_SUBJECT))
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("The player stops\n\n======Do not delete this======\n"))
        assertEquals(listOf(image), email.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM))
    }

    @Test
    fun rowsFollowTheStoredValues() {
        // Blank feedback_mail and policy_url hide their rows, and app_ver 13 shows the update row,
        // whose click opens the market page for this package.
        server.module("extras").addProperty("feedback_mail", "")
        server.module("extras").addProperty("policy_url", "")
        server.module("updates").addProperty("app_ver", "13")
        val settings = openSettings()
        assertEquals(View.GONE, settings.findViewById<View>(R.id.layoutFeedback).visibility)
        assertEquals(View.GONE, settings.findViewById<View>(R.id.layoutPrivacy).visibility)
        assertEquals(View.VISIBLE, settings.findViewById<View>(R.id.layoutCheckUpdate).visibility)
        settings.findViewById<View>(R.id.layoutCheckUpdate).performClick()
        assertEquals(Uri.parse("market://details?id=" + app.packageName), AppHarness.nextStarted().data)
        // Back on settings finishes it.
        settings.onBackPressed()
        assertTrue(settings.isFinishing)
    }

    @Test
    fun feedbackNeedsAMessageAndFallsBackWithoutGmail() {
        val settings = openSettings()
        settings.findViewById<View>(R.id.layoutFeedback).performClick()
        val feedback = AppHarness.launch(AppHarness.nextStarted(), FeedbackActivity::class.java)
        // A message of only spaces counts as empty: the edit_box_empty snackbar shows and nothing
        // is started.
        feedback.findViewById<EditText>(R.id.edtMessage).setText("   ")
        feedback.findViewById<View>(R.id.cardSubmit).performClick()
        AppHarness.waitUntil {
            feedback.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString() == feedback.getString(R.string.edit_box_empty)
        }
        assertNull(shadowOf(app).nextStartedActivity)

        // Only a Gmail-lite compose activity answering text/plain ACTION_SEND and a chooser are
        // registered, and checkActivities(true) makes Robolectric refuse intents that nothing
        // resolves, so the direct Gmail intent cannot start and submit falls back to a chooser.
        val gmailLike = ComponentName("com.google.android.gm.lite", "com.google.android.gm.lite.Compose")
        val chooserApp = ComponentName("android", "com.android.internal.app.ChooserActivity")
        val pm = shadowOf(app.packageManager)
        pm.addActivityIfNotPresent(gmailLike)
        pm.addIntentFilterForActivity(gmailLike, IntentFilter(Intent.ACTION_SEND).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataType("text/plain") })
        pm.addActivityIfNotPresent(chooserApp)
        pm.addIntentFilterForActivity(chooserApp, IntentFilter(Intent.ACTION_CHOOSER).apply { addCategory(Intent.CATEGORY_DEFAULT) })
        shadowOf(app).checkActivities(true)
        feedback.findViewById<EditText>(R.id.edtMessage).setText("It crashes")
        // Lets the click guard pass after the refused submit above.
        pause()
        feedback.findViewById<View>(R.id.cardSubmit).performClick()

        val chooser = AppHarness.nextStarted()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser offers exactly one initial intent, aimed at the lite client; with no option
        // picked, the subject ends in (Feedback).
        val offered = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)!!.single() as Intent
        assertEquals(gmailLike, offered.component)
        assertArrayEquals(arrayOf(server.module("extras")["feedback_mail"].asString), offered.getStringArrayExtra(Intent.EXTRA_EMAIL))
        assertEquals(feedback.getString(R.string.app_name) + "(Feedback)", offered.getStringExtra(Intent.EXTRA_SUBJECT))
    }

    private fun openSettings(): SettingsActivity {
        // Settings is reached as a user would reach it: the main activity's settings menu item,
        // then launching the intent that click started.
        val main = AppHarness.startApp()
        main.onOptionsItemSelected(RoboMenuItem(R.id.action_settings))
        return AppHarness.launch(AppHarness.nextStarted(), SettingsActivity::class.java)
    }

    /** Lets the feedback screen's 600 ms click guard pass. */
    private fun pause() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
}
