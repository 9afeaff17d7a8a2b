package app.prefs

import android.media.MediaScannerConnection
import android.net.Uri

/**
 * The media scan of a downloaded file needs no follow-up; one shared listener serves every scan.
 */
class MediaScanListener : MediaScannerConnection.OnScanCompletedListener {
    override fun onScanCompleted(path: String?, uri: Uri?) {
    }

    companion object {
        @JvmField
        val scanListener = MediaScanListener()
    }
}
