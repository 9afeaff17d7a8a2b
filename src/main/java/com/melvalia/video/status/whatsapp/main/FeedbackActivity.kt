/*
 * Collects a feedback or issue report, with up to three screenshots, and hands it to a mail app.
 * Tapping an image card runs the storage permission check and then a picker. Its request code, 101
 * to 103, comes back in onActivityResult to fill the matching URI slot and preview. The two radio
 * rows flip feedbackSelected, which later picks the subject suffix. Submit reads the message,
 * appends a device report and sends an ACTION_SEND_MULTIPLE intent aimed at Gmail, falling back to
 * a chooser when no Gmail activity is found. Every click passes the 600 ms debounce kept in
 * AppConstants.lastClickTime.
 */
package com.melvalia.video.status.whatsapp.main

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityManager
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.LabeledIntent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.util.DisplayMetrics
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.contents.list.DismissClickListener
import app.detail.actions.FeedbackPermissionListener
import app.list.HomeActivity
import app.prefs.AppConstants
import app.ViewIds
import com.bumptech.glide.Glide
import com.google.android.material.snackbar.Snackbar
import app.R
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale

/**
 * The activity is the click listener for the submit card and the three image cards, while the two
 * radio rows get their own OptionClickListener instances.
 */
class FeedbackActivity : HomeActivity(), View.OnClickListener {

    /**
     * Each slot holds one picked screenshot URI. It stays null until a pick succeeds, and a later
     * pick for the same slot replaces it.
     */
    private var firstImageUri: Uri? = null
    private var secondImageUri: Uri? = null
    private var thirdImageUri: Uri? = null
    /**
     * True means Feedback and false means Issue; onClick only reads it to build the subject
     * suffix.
     */
    private var feedbackSelected = true

    /**
     * Each code names one screenshot slot and is carried through the permission request and the
     * picker, so the result can be matched back to its slot.
     */
    private val requestCodeImage1 = 101
    private val requestCodeImage2 = 102
    private val requestCodeImage3 = 103


    /**
     * Opens the picker straight away when storage permission is held, or on Android 13 and later,
     * where that permission is never granted and the picker needs none. Otherwise it shows a
     * rationale dialog or asks the system, and the picker opens later from the dialog or the
     * permission result.
     */
    private fun requestStoragePermission(requestCode: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU || ContextCompat.checkSelfPermission(
                activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            openImagePicker(requestCode)
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                openImagePicker(requestCode)
            }
            if (ContextCompat.checkSelfPermission(
                    activity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(
                        activity,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                ) {
                    val alertDialogBuilder = AlertDialog.Builder(activity, R.style.AppMaterialAlertDialog)

                    alertDialogBuilder.setTitle(getString(R.string.alert))
                    alertDialogBuilder.setMessage(getString(R.string.permission_required))

                    // requestCode is handed on with the OK button so the later step still knows
                    // which slot is being filled.
                    alertDialogBuilder.setPositiveButton(
                        getString(R.string.ok), FeedbackPermissionListener(this, requestCode)
                    )

                    alertDialogBuilder.setNegativeButton(
                        getString(R.string.cancel), DismissClickListener
                    )

                    val alertDialog = alertDialogBuilder.create()
                    alertDialog.show()
                } else {
                    // requestCode doubles as the permission request code, so
                    // onRequestPermissionsResult receives the slot it has to reopen the picker
                    // for.
                    ActivityCompat.requestPermissions(
                        activity,
                        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        requestCode
                    )
                }
            } else {
                openImagePicker(requestCode)
            }
        }
    }

    /**
     * Starts an image pick whose result returns to onActivityResult under the same requestCode.
     */
    private fun openImagePicker(requestCode: Int) {
        try {
            val mediaUri = Uri.parse("content://media/external/images/media")
            var intent = Intent()
            intent.setDataAndType(mediaUri, "image/*")
            intent.action = Intent.ACTION_OPEN_DOCUMENT
            intent.addFlags(
                Intent.FLAG_GRANT_READ_URI_PERMISSION or
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION or
                        Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
            )
            // The picked URI comes back in the result intent's data.
            startActivityForResult(intent, requestCode)
        } catch (e: Exception) {
            // If starting the document picker throws, for example because no activity handles it,
            // the same data and type are retried with ACTION_VIEW under the same request code.
            var intent = Intent()
            intent.action = Intent.ACTION_VIEW
            intent.setDataAndType(Uri.parse("content://media/external/images/media"), "image/*")
            intent.addFlags(
                Intent.FLAG_GRANT_READ_URI_PERMISSION or
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION or
                        Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
            )
            startActivityForResult(intent, requestCode)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A cancelled pick or a missing result intent leaves every slot unchanged.
        if (data != null && resultCode == Activity.RESULT_OK) {
            try {
                // A result without a URI ends the method, so no slot is touched.
                val imageUri = data.data ?: return

                // 101 fills slot one and 102 fills slot two. Any other code, including 103, falls
                // to the else branch and fills slot three.
                when (requestCode) {
                    requestCodeImage1 -> {
                        firstImageUri = imageUri
                        // Glide shows the pick as a preview in the card's image view. The !!
                        // throws if that view is missing from the layout.
                        Glide.with(this)
                            .load(imageUri)
                            .into(findViewById<AppCompatImageView>(ViewIds.imgSS1)!!)
                    }

                    requestCodeImage2 -> {
                        secondImageUri = imageUri
                        Glide.with(this)
                            .load(imageUri)
                            .into(findViewById<AppCompatImageView>(ViewIds.imgSS2)!!)
                    }

                    else -> {
                        thirdImageUri = imageUri
                        Glide.with(this)
                            .load(imageUri)
                            .into(findViewById<AppCompatImageView>(ViewIds.imgSS3)!!)
                    }
                }
            } catch (e: Exception) {
                // Failures are only logged. Because the URI is stored before Glide runs, a failed
                // preview can still leave the new URI in its slot.
                e.printStackTrace()
            }
        }
    }

    override fun onClick(view: View) {
        var isClickA = false
        // Example: an accepted tap at elapsed 10,000 ms stores 10,000. A tap at 10,400 gives 400 <
        // 600 and is dropped, while a tap at 10,650 passes and stores 10,650.
        if (SystemClock.elapsedRealtime() - AppConstants.lastClickTime >= 600) {
            AppConstants.lastClickTime = SystemClock.elapsedRealtime()
            isClickA = true
        }
        if (isClickA) {
            // Ids other than the four cards fall to the empty else branch and do nothing.
            when (view.id) {
                ViewIds.cardImg1 -> {
                    requestStoragePermission(requestCodeImage1)
                }

                ViewIds.cardImg2 -> {
                    requestStoragePermission(requestCodeImage2)
                }

                ViewIds.cardImg3 -> {
                    requestStoragePermission(requestCodeImage3)
                }

                ViewIds.cardSubmit -> {
                    val edtMsg = findViewById<AppCompatEditText>(ViewIds.edtMessage)
                    // Trimming makes a message of only spaces or newlines count as empty. That
                    // case shows a short snackbar anchored on the submit card and returns before
                    // any intent is built.
                    if (edtMsg.text.toString().trim().isEmpty()) {
                        val submitCard = findViewById<CardView>(ViewIds.cardSubmit)!!
                        val emptyMessage = getString(R.string.edit_box_empty)

                        try {
                            val emptyMessageSnackbar = Snackbar
                                .make(submitCard, emptyMessage, Snackbar.LENGTH_SHORT)

                            emptyMessageSnackbar.show()

                        } catch (e: Exception) {
                            e.printStackTrace()
                        }


                        return
                    }

                    // Filled slots are attached in slot order and empty ones are skipped. With
                    // slots one and three filled, the list is [first, third].
                    val fileUris = ArrayList<Uri>()

                    firstImageUri?.let { fileUris.add(it) }
                    secondImageUri?.let { fileUris.add(it) }
                    thirdImageUri?.let { fileUris.add(it) }

                    val context: Context = activity

                    // The !! throws if FEEDBACK_EMAIL is absent from the inherited storeUserData.
                    val email: String = storeUserData.getString("FEEDBACK_EMAIL")!!

                    var feedbackOption: String
                    // The subject becomes the app name followed directly by "(Feedback)" or
                    // "(Issue)", with no space between them.
                    if (feedbackSelected) {
                        feedbackOption = "Feedback"
                    } else {
                        feedbackOption = "Issue"
                    }

                    val edtMessage = findViewById<AppCompatEditText>(ViewIds.edtMessage)
                    var message = edtMessage.text.toString().trim()
                    // The text is re-read from the same field and trimmed, and the device report
                    // is then added below it.
                    val emailIntent = Intent(Intent.ACTION_SEND_MULTIPLE)
                    emailIntent.type = "text/plain"
                    // Pinning the package to Gmail makes startActivity throw
                    // ActivityNotFoundException when Gmail has no matching activity, and the catch
                    // below handles that case.
                    emailIntent.setPackage("com.google.android.gm")
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(email))

                    emailIntent.putExtra(
                        Intent.EXTRA_SUBJECT,
                        context.getString(R.string.app_name) + "(" + feedbackOption + ")"
                    )

                    // HH is the 24-hour clock and a adds the AM/PM marker. At 2:05:09 in the
                    // afternoon this gives 14:05:09 PM.
                    val sdf = SimpleDateFormat("HH:mm:ss a", Locale.getDefault())
                    val time: String = sdf.format(Date())

                    var wm: WindowManager =
                        context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                    // The default display's metrics give the pixel size printed as width*height,
                    // for example 1080*2340.
                    val display = wm.defaultDisplay
                    val dm = DisplayMetrics()
                    display.getMetrics(dm)
                    val width: Int = dm.widthPixels
                    val height: Int = dm.heightPixels

                    // availMem is in bytes. mem holds the same figure in whole MiB (1048576 = 1024
                    // × 1024), so 1,610,612,736 bytes gives 1536.
                    val memInfo = ActivityManager.MemoryInfo()
                    val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                    activityManager.getMemoryInfo(memInfo)

                    val mem = memInfo.availMem / 1048576L


                    // The report follows a blank line and a marker line. Free Memory prints
                    // availMem in raw bytes, not mem.
                    message = StringBuilder()
                        .append(message)
                        .append("\n\n")
                        .append("======Do not delete this======\n")
                        .append("App name: ")
                        .append(context.getString(R.string.app_name))
                        .append("\n")
                        .append("Package name: com.melvalia.video.status.for.whatsapp\n")
                        .append("App Version : 1.4.2\n")
                        .append("Brand : ")
                        .append(Build.BRAND).append("\n")
                        .append("Manufacturer : ")
                        .append(Build.MANUFACTURER).append("\n")
                        .append("Model : ")
                        .append(Build.MODEL).append("\n")
                        .append("Android Version : ")
                        .append(Build.VERSION.RELEASE).append("\n")
                        .append("SDK : ")
                        .append(Build.VERSION.SDK_INT).append("\n")
                        .append("Free Memory : ")
                        .append(memInfo.availMem)
                        .append("\n")
                        .append("Screen Resolution : ")
                        .append(width)
                        .append("*")
                        .append(height)
                        .append("\n")
                        .append("Time : ")
                        .append(time)
                        .append("\n")
                        .toString()

                    emailIntent.putExtra(Intent.EXTRA_TEXT, message)

                    // EXTRA_STREAM is added only when at least one screenshot was picked.
                    if (fileUris.size > 0) {
                        emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileUris)
                    }
                    // The receiving app gets read access to the attached content URIs.
                    emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

                    try {
                        context.startActivity(
                            emailIntent
                        )
                    } catch (ex: ActivityNotFoundException) {
                        // This fallback runs only when the Gmail-pinned intent finds no activity.
                        val pm = context.getPackageManager()
                        val sendIntent = Intent(Intent.ACTION_SEND)
                        sendIntent.type = "text/plain"

                        // The query lists every activity that accepts a plain-text ACTION_SEND,
                        // with no extra flags.
                        @SuppressLint("QueryPermissionsNeeded") val resInfo =
                            pm.queryIntentActivities(
                                sendIntent,
                                0
                            )
                        val intentList = ArrayList<LabeledIntent>()

                        // The chooser wraps emailIntent as its target. That intent still carries
                        // the Gmail package set earlier.
                        val chooser = Intent.createChooser(
                            emailIntent, context.getString(R.string.choose_app)
                        )
                        for (i in resInfo.indices) {

                            val ri = resInfo[i]
                            val packageName = ri.activityInfo.packageName
                            // Packages are matched by substring. A name containing android.email
                            // sets emailIntent's package, and one containing android.gm gets its
                            // own labelled entry.
                            if (packageName.contains("android.email")) {
                                emailIntent.setPackage(packageName)
                            } else if (packageName.contains("android.gm")) {

                                // Each matching Gmail activity gets an explicit component intent
                                // that copies the recipient, subject, text, attachments and read
                                // grant of emailIntent.
                                val dePackage = Intent()

                                dePackage.setComponent(
                                    ComponentName(
                                        packageName,
                                        ri.activityInfo.name
                                    )
                                )
                                // Set intent to send auto data

                                dePackage.action = Intent.ACTION_SEND_MULTIPLE
                                dePackage.type = "text/plain"

                                dePackage.putExtra(Intent.EXTRA_EMAIL, arrayOf(email))
                                dePackage.putExtra(
                                    Intent.EXTRA_SUBJECT,
                                    context.getString(R.string.app_name) + "(" + feedbackOption + ")"
                                )

                                dePackage.putExtra(Intent.EXTRA_TEXT, message)

                                if (fileUris.size > 0) {
                                    dePackage.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileUris)
                                }

                                dePackage.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

                                dePackage.setComponent(
                                    ComponentName(
                                        packageName,
                                        ri.activityInfo.name
                                    )
                                )
                                // The label and icon shown in the chooser come from that
                                // activity's resolve info.
                                intentList.add(
                                    LabeledIntent(
                                        dePackage, packageName, ri.loadLabel(pm),
                                        ri.icon
                                    )
                                )
                            }
                        }

                        // Convert intentList to array
                        val extraIntents =
                            intentList.toTypedArray()

                        // EXTRA_INITIAL_INTENTS places the labelled intents in the chooser
                        // alongside its own targets. With none collected, the array is simply
                        // empty.
                        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents)
                        context.startActivity(chooser)
                    }
                }

                else -> {

                }


            }
        }
    }

    /**
     * Sets up the toolbar, the radio rows and the card listeners, and starts the screen in
     * Feedback mode.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)

        setSupportActionBar(findViewById<Toolbar>(ViewIds.toolbar_feedback))
        // The !! relies on setSupportActionBar having just installed the toolbar as the action
        // bar.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        var toolbar = findViewById<Toolbar>(ViewIds.toolbar_feedback)
        // Blank title and subtitle leave the toolbar showing only the up arrow and whatever the
        // layout draws.
        toolbar.title = ""
        toolbar.subtitle = ""

        // Index 0 is the Feedback row and index 1 is the Issues row. Both listeners hold this
        // activity as owner.
        findViewById<ConstraintLayout>(ViewIds.layoutOptionFeedback).setOnClickListener(
            OptionClickListener(
                0,
                this
            )
        )
        findViewById<ConstraintLayout>(ViewIds.layoutOptionIssues).setOnClickListener(
            OptionClickListener(
                1,
                this
            )
        )

        // The flag and the two radio icons are set together so the icons match the value the
        // subject will use.
        feedbackSelected = true
        findViewById<AppCompatImageView>(ViewIds.imageViewOptionFeedback).setImageResource(R.drawable.radio_checked)
        findViewById<AppCompatImageView>(ViewIds.imageViewOptionIssues).setImageResource(R.drawable.radio_unchecked)

        // All four cards route to onClick, which tells them apart by view id.
        findViewById<CardView>(ViewIds.cardSubmit)!!.setOnClickListener(this)
        findViewById<CardView>(ViewIds.cardImg1)!!.setOnClickListener(this)
        findViewById<CardView>(ViewIds.cardImg2)!!.setOnClickListener(this)
        findViewById<CardView>(ViewIds.cardImg3)!!.setOnClickListener(this)

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // UploadSessionHelper.reset() leaves the screen before the default up handling runs.
                UploadSessionHelper.reset()
                return super.onOptionsItemSelected(item)
            }

            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * Reopens the picker for the slot named by requestCode.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // The current permission state is checked instead of grantResults. A denial therefore
        // opens nothing, and the user has to tap the card again.
        if (ContextCompat.checkSelfPermission(
                activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            openImagePicker(requestCode)
        }
    }

    /**
     * It is a nested class, not inner, so it reaches the activity only through owner. The owner
     * must be a FeedbackActivity or the cast throws ClassCastException. Option values other than 0
     * and 1 do nothing.
     */
    class OptionClickListener(private val option: Int, private val owner: Any) : View.OnClickListener {
        override fun onClick(v: View) {
            // This sets feedbackSelected and swaps the two radio icons so only one appears
            // checked. It uses the same 600 ms debounce as the cards.
            if (option == 0) {
                var isClickA = false
                if (SystemClock.elapsedRealtime() - AppConstants.lastClickTime >= 600) {
                    AppConstants.lastClickTime = SystemClock.elapsedRealtime()
                    isClickA = true
                }
                // Because lastClickTime is shared with the cards, a radio tap within 600 ms of any
                // accepted card tap is also dropped.
                if (isClickA) {
                    (owner as FeedbackActivity).feedbackSelected = true
                    (owner as FeedbackActivity).findViewById<AppCompatImageView>(ViewIds.imageViewOptionFeedback).setImageResource(R.drawable.radio_checked)
                    (owner as FeedbackActivity).findViewById<AppCompatImageView>(ViewIds.imageViewOptionIssues).setImageResource(R.drawable.radio_unchecked)
                }
            } else if (option == 1) {
                var isClickA = false
                if (SystemClock.elapsedRealtime() - AppConstants.lastClickTime >= 600) {
                    AppConstants.lastClickTime = SystemClock.elapsedRealtime()
                    isClickA = true
                }
                // Selecting Issues clears the flag, so the next submit uses the "(Issue)" subject
                // suffix.
                if (isClickA) {
                    (owner as FeedbackActivity).feedbackSelected = false
                    (owner as FeedbackActivity).findViewById<AppCompatImageView>(ViewIds.imageViewOptionFeedback).setImageResource(R.drawable.radio_unchecked)
                    (owner as FeedbackActivity).findViewById<AppCompatImageView>(ViewIds.imageViewOptionIssues).setImageResource(R.drawable.radio_checked)
                }
            }
        }
    }
}
