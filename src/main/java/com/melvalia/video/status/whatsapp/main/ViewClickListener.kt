package com.melvalia.video.status.whatsapp.main

import android.view.View
import app.status.download.ProgressRequestBody

/**
 * Clicks on the upload screen: 0 cancel (stops the running upload and resets the form), 1 select
 * video, 2 upload (with a selected file within the size limit: progress state, then the
 * interstitial step).
 */
class ViewClickListener(private val action: Int, private val activity: UploadContentActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (action) {
            0 -> {
                ProgressRequestBody.cancelled = true
                activity.apiCall?.cancel()
                activity.setUploadState(0)
            }
            1 -> activity.pickVideo()
            2 -> {
                if (activity.selectedFile != null && activity.isVideoSizeAllowed()) {
                    activity.setUploadState(3)
                    activity.isUploading = true
                    activity.showAdOrDismiss()
                }
            }
        }
    }
}
