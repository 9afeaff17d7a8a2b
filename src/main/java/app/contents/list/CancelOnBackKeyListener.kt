/*
 * Cancels the dialog given at construction, not the callback's own argument, when the back key
 * arrives, and returns true to consume it; every other key returns false.
 */
package app.contents.list

import android.content.DialogInterface
import android.view.KeyEvent
import androidx.appcompat.app.AlertDialog

class CancelOnBackKeyListener(val dialog: AlertDialog) : DialogInterface.OnKeyListener {
    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.dialog.cancel()
            true
        } else {
            false
        }
    }
}
