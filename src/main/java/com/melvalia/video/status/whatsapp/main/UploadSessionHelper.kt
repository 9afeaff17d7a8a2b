package com.melvalia.video.status.whatsapp.main

import android.app.Activity
import java.lang.ref.WeakReference

/**
 * Back and up on the splash, settings, feedback and upload screens end here: the screen in front
 * (the last HomeActivity resumed) is finished.
 */
object UploadSessionHelper {
    private var current: WeakReference<Activity>? = null

    fun track(activity: Activity) {
        current = WeakReference(activity)
    }

    fun reset() {
        current?.get()?.finish()
    }

    fun handleBackPress() {
        reset()
    }
}
