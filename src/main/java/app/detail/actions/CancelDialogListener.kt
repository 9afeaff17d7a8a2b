/*
 * Cancels the dialog for any button pressed and holds no state.
 */
package app.detail.actions

import android.content.DialogInterface

object CancelDialogListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.cancel()
    }
}
