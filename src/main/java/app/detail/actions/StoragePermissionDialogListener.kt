/*
 * Cancels the dialog, then asks for WRITE_EXTERNAL_STORAGE with a request code chosen from the
 * DownloadTypes value. The permission result can then be matched to the download, WhatsApp or
 * share-all action.
 */
package app.detail.actions

import android.Manifest
import android.content.DialogInterface
import androidx.core.app.ActivityCompat
import com.melvalia.video.status.whatsapp.enums.DownloadTypes
import com.melvalia.video.status.whatsapp.main.ContentDetailActivity

class StoragePermissionDialogListener(private val activity: ContentDetailActivity,
                                      private val types: DownloadTypes) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.cancel()
        // Ordinals 0, 1 and 2 map to requestDownload, requestWhatsapp and requestShareAll, and any
        // other ordinal throws.
        val requestCode = when (types.ordinal) {
            0 -> activity.requestDownload
            1 -> activity.requestWhatsapp
            2 -> activity.requestShareAll
            else -> throw NoWhenBranchMatchedException()
        }

        ActivityCompat.requestPermissions(activity.activity,
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), requestCode)
    }
}
