/*
 * Settings screen with rows for feedback, rating, sharing, the privacy policy and an update check.
 * The feedback and privacy rows are hidden when their stored value is empty. Each visible row gets
 * a SettingsClickListener holding an integer action code and this activity, and onClick casts the
 * owner back to SettingsActivity and branches on that code. Both the back key and the toolbar up
 * arrow go through UploadSessionHelper.reset().
 */
package com.melvalia.video.status.whatsapp.main

import app.R
import app.ViewIds
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.FileProvider
import app.list.HomeActivity
import app.prefs.AdHelper
import app.prefs.AppConstants
import com.melvalia.video.status.whatsapp.base.MyApplication
import java.io.File

class SettingsActivity : HomeActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        val toolBarSetting = findViewById<Toolbar>(ViewIds.toolBarSetting)
        setSupportActionBar(toolBarSetting)
        // Title and subtitle are blanked so the toolbar carries only the up arrow enabled below.
        supportActionBar!!.setTitle("")
        supportActionBar!!.setSubtitle("")
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // If getString returns null here, the !! throws before any row listener is attached.
        val feedbackEmail = storeUserData.getString("FEEDBACK_EMAIL")!!
        if (feedbackEmail.isNotEmpty()) {
            findViewById<ConstraintLayout>(ViewIds.layoutFeedback).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(ViewIds.layoutFeedback).setOnClickListener(SettingsClickListener(0,this@SettingsActivity))
        } else {
            findViewById<ConstraintLayout>(ViewIds.layoutFeedback).visibility = View.GONE
        }
        findViewById<ConstraintLayout>(ViewIds.layoutRateApp).setOnClickListener(SettingsClickListener(1,this@SettingsActivity))
        findViewById<ConstraintLayout>(ViewIds.layoutShareApp).setOnClickListener(SettingsClickListener(2,this@SettingsActivity))
        val privacyUrl = storeUserData.getString("PRIVACY_URL")!!
        if (privacyUrl.isNotEmpty()) {
            findViewById<ConstraintLayout>(ViewIds.layoutPrivacy).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(ViewIds.layoutPrivacy).setOnClickListener(SettingsClickListener(3,this@SettingsActivity))
        } else {
            findViewById<ConstraintLayout>(ViewIds.layoutPrivacy).visibility = View.GONE
        }
        findViewById<ConstraintLayout>(ViewIds.layoutCheckUpdate).setOnClickListener(SettingsClickListener(4,this@SettingsActivity))
        try {
            // Only versions above 12 show the update row; if this check throws, the catch also
            // skips setting the version label.
            if (MyApplication.getInstance().getAppVersion() > 12) {
                findViewById<ConstraintLayout>(ViewIds.layoutCheckUpdate).visibility = View.VISIBLE
            } else {
                findViewById<ConstraintLayout>(ViewIds.layoutCheckUpdate).visibility = View.GONE
            }
            // The label is a fixed literal, not read from the package info.
            findViewById<AppCompatTextView>(ViewIds.textViewVersionName).text = "v1.4.2"
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Codes used by onCreate: 0 feedback, 1 rate, 2 share, 3 privacy, 4 update. The owner is typed
     * Any and cast in each branch, so a non-SettingsActivity owner fails with ClassCastException
     * on click.
     */
    internal class SettingsClickListener(private val action: Int, private val owner: Any) : View.OnClickListener {

        override fun onClick(v: View?) {
            when (action) {
                0 -> {
                    (owner as SettingsActivity).startActivity((owner as SettingsActivity).activity.let {
                        Intent(it,
                            FeedbackActivity::class.java
                        )
                    })
                }
                1 -> {
                    // Rate and update rows both end in the same AdHelper.showAd call with an empty
                    // string.
                    AdHelper.showAd((owner as SettingsActivity).activity,"")
                }
                2 -> {
                    val activity: Activity = (owner as SettingsActivity).activity
                    try {
                        val intent = Intent(Intent.ACTION_SEND)
                        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.share_signature_title))
                        // The share attachment is looked up in filesDir/media, and the folder is
                        // created when missing.
                        val innerImageDirectory = File(activity.filesDir.absolutePath, "media")
                        innerImageDirectory.setReadable(true)
                        if (!innerImageDirectory.exists()) {
                            innerImageDirectory.mkdirs()
                            innerImageDirectory.mkdir()
                        }
                        val mediaPath = "${innerImageDirectory.absolutePath}/${AppConstants.mediaFileName}"
                        val mediaFile = File(mediaPath)
                        if (mediaFile.exists()) {
                            intent.type = "*/*"
                            // If the provider authority or path is not configured, getUriForFile
                            // throws, and the catch below ends the share with no chooser.
                            val uri = FileProvider.getUriForFile(activity,
                                "com.melvalia.video.status.for.whatsapp.provider",
                                mediaFile)
                            intent.putExtra(Intent.EXTRA_STREAM, uri)
                        } else {
                            intent.type = "text/plain"
                        }

                        val appShare = MyApplication.getInstance().getAppShare()

                         if(appShare !=null){
                             // The link is written into the shared AppConstants.shareLink, so a
                             // later share that falls to the resource text reuses it.
                             AppConstants.shareLink = "${appShare.link}"
                             // For text "Get it" and link L the message becomes "Get it \n\nL "
                             // with a trailing space.
                             val text = appShare.text+ " \n\n" +AppConstants.shareLink + " "
                            // An attached file keeps its "*/*" type.
                            if (!mediaFile.exists()) intent.type = "text/plain"
                            intent.putExtra(Intent.EXTRA_TEXT, text)
                            // The read grant lets the chosen app open the attached content URI.
                            intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK
                            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_signature_title)))
                            // Returning here keeps the resource-text fallback below from building
                            // a second chooser.
                            return
                         }
                        // Used when no app share is available; it appends whatever shareLink
                        // currently holds, which may be an earlier share's link.
                        val text = activity.getString(R.string.share_signature_message) + " \n\n" +AppConstants.shareLink + " "
                        if (!mediaFile.exists()) intent.type = "text/plain"
                        intent.putExtra(Intent.EXTRA_TEXT, text)
                        intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK
                        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_signature_title)))
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                3 -> {
                    (owner as SettingsActivity).startActivity((owner as SettingsActivity).activity.let {
                        // The privacy URL is reread from storage at click time and passed with the
                        // localized title as extras.
                        Intent(
                            it,
                            WebViewActivity::class.java
                        ).putExtra("url", (owner as SettingsActivity).storeUserData.getString("PRIVACY_URL")).putExtra("title", (owner as SettingsActivity).getString(
                            R.string.actPrivacy))
                    })
                }
                4 -> {
                    val activity: Activity = (owner as SettingsActivity).activity
                    AdHelper.showAd(activity,"")
                }
                else -> {
                    // Any code outside 0 to 4 throws NullPointerException.
                    throw NullPointerException()
                }
            }
        }
    }

    /**
     * super is not called; UploadSessionHelper.reset() leaves the screen.
     */
    override fun onBackPressed() {
        UploadSessionHelper.reset()

    }
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == android.R.id.home) {
            // The up arrow resets, then still falls through to the superclass, whose result is
            // returned.
            UploadSessionHelper.reset()

        }
        return super.onOptionsItemSelected(item)
    }
}
