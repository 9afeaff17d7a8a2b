/*
 * Dismisses whichever dialog the click came from; the dialog argument must be non-null.
 */
package app.contents.list

import android.content.DialogInterface

object DismissClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog!!.dismiss()
    }
}
