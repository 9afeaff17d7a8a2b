package app.detail.actions

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import androidx.core.app.ActivityCompat

/**
 * The rationale dialog's OK: asks for storage permission under the screenshot slot's request
 * code, so the result opens the picker for that slot.
 */
class FeedbackPermissionListener(private val activity: Activity, private val requestCode: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), requestCode)
    }
}
